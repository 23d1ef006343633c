/*
 * Parses one JSON frame result string into public fields: the result code, session state, current
 * action index, remaining time, face point positions and per-action lists. fromString fills the
 * fields in order, and if any required key is missing or mistyped it logs and returns false.
 * toString prints only a short summary.
 */
package liveness;

import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public class LivenessFrameResult
{
  public int resultCode;
  public int sessionState;
  public boolean actionChanged;
  public int currentActionIndex;
  /**
   * The eyes default to (0, 0), while mouth and chin stay null until fromString succeeds past
   * them.
   */
  public Pair<Double, Double> leftEye = new Pair(Double.valueOf(0.0D), Double.valueOf(0.0D));
  public Pair<Double, Double> rightEye = new Pair(Double.valueOf(0.0D), Double.valueOf(0.0D));
  public Pair<Double, Double> mouthPosition;
  public Pair<Double, Double> chinPosition;
  public ArrayList<Integer> actionTypes;
  public ArrayList<Integer> actionResults;
  public int remainTimeoutMillis;
  public ArrayList<Integer> errorCodes;
  
  /**
   * The lists start empty; fromString appends to them and never clears them.
   */
  public LivenessFrameResult()
  {
    this.actionTypes = new ArrayList();
    this.actionResults = new ArrayList();
    this.errorCodes = new ArrayList();
  }
  
  /**
   * Calling this twice on one object appends the second frame's list entries after the first. A
   * failure part way through leaves the fields read before the bad key already changed.
   */
  public boolean fromString(String frameResult)
  {
    try
    {
      Logger.debug("LivenessFrameResult", "Read LivenessFrameResult from String: " + frameResult);
      JSONObject object = new JSONObject(frameResult);
      
      this.resultCode = object.getInt("rtn");
      this.sessionState = object.getInt("sessionState");
      this.actionChanged = object.getBoolean("isActionChanged");
      this.currentActionIndex = object.getInt("currentActionIndex");
      this.remainTimeoutMillis = object.getInt("remainTimeoutMilliSecond");
      
      // Eye positions are nested one level deeper than mouth and chin: eyePosition.leftEye.x
      // versus mouthPosition.x.
      JSONObject eyePositions = object.getJSONObject("eyePosition");
      JSONObject leftEyePosition = eyePositions.getJSONObject("leftEye");
      JSONObject rightEyePosition = eyePositions.getJSONObject("rightEye");
      this.leftEye = new Pair(Double.valueOf(leftEyePosition.getDouble("x")), Double.valueOf(leftEyePosition.getDouble("y")));
      this.rightEye = new Pair(Double.valueOf(rightEyePosition.getDouble("x")), Double.valueOf(rightEyePosition.getDouble("y")));
      
      JSONObject singleMouthPosition = object.getJSONObject("mouthPosition");
      this.mouthPosition = new Pair(Double.valueOf(singleMouthPosition.getDouble("x")), Double.valueOf(singleMouthPosition.getDouble("y")));
      
      JSONObject singleChinPosition = object.getJSONObject("chinPosition");
      this.chinPosition = new Pair(Double.valueOf(singleChinPosition.getDouble("x")), Double.valueOf(singleChinPosition.getDouble("y")));
      
      // errorCodeOfInAction is read before actionTypes, so a malformed actionTypes still leaves
      // the error codes added.
      JSONArray array = object.getJSONArray("errorCodeOfInAction");
      for (int i = 0; i < array.length(); i++) {
        this.errorCodes.add(Integer.valueOf(array.getInt(i)));
      }
      JSONArray typesOfActions = object.getJSONArray("actionTypes");
      for (int i = 0; i < typesOfActions.length(); i++) {
        this.actionTypes.add(Integer.valueOf(typesOfActions.getInt(i)));
      }
      JSONArray allActionResults = object.getJSONArray("actionResults");
      for (int i = 0; i < allActionResults.length(); i++)
      {
        // Each actionResults entry is an object; only its state integer is kept, in array order.
        JSONObject actionResult = allActionResults.getJSONObject(i);
        this.actionResults.add(Integer.valueOf(actionResult.getInt("state")));
      }
      return true;
    }
    catch (JSONException e)
    {
      Logger.error("LivenessFrameResult", "JSONException at LivenessFrameResult::fromString, frameResult = " + frameResult, e);
    }
    return false;
  }
  
  @Override
  public String toString()
  {
    // Leaves out positions, error codes and timing.
    return "SessionState: " + this.sessionState + ", actionTypes: " + this.actionTypes.toString() + ", actionResults: " + this.actionResults.toString();
  }
}
