/*
 * Holds liveness session settings, fills them from numbered presets, checks them, and serializes
 * them to JSON. The constructor applies preset 0 and then copies the model and storage paths from
 * Constants. Callers can change public fields or apply another preset afterwards. validate throws
 * IllegalArgumentException on the first broken rule. toString builds nested JSON with
 * action_generator, session_validator and facial_action_verifier sections.
 */
package liveness;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import config.Constants;

public class LivenessDetectorConfig
{
  public int totalActions;
  /**
   * The Arrays.asList lists assigned by applyPreset are fixed-size, so adding to or removing from
   * them throws UnsupportedOperationException.
   */
  public List<Integer> candidateActions = new ArrayList();
  public int startIndex;
  public int minPass;
  public int maxFail;
  public int timeoutMs;
  public boolean useActionList = false;
  /**
   * Used instead of candidateActions only when useActionList is true.
   */
  public List<Integer> actionList = new ArrayList();
  public int verifyCount = 1;
  public boolean debugEnabled = false;
  public boolean darkCheckEnabled = false;
  public boolean saveImages = false;
  public boolean logEnabled = false;
  public boolean faceDetectEnabled = false;
  public boolean newPackage = true;
  /**
   * Written as dark_level in the verifier section; zero by default.
   */
  public int darkLevel = 0;
  public String modelPath;
  public String sdcardPath;
  public String sessionName;
  
  public LivenessDetectorConfig()
  {
    // applyPreset never touches modelPath or sdcardPath, so the paths set here survive later
    // preset calls.
    applyPreset(0);
    this.modelPath = Constants.modelPath;
    this.sdcardPath = Constants.sdcardPath;
  }
  
  public String getSessionName()
  {
    return this.sessionName;
  }
  
  public void setSessionName(String sessionName)
  {
    this.sessionName = sessionName;
  }
  
  /**
   * Unknown preset numbers behave like preset 0. Presets 4 and 6 switch on the fixed action list;
   * every other preset switches it off.
   */
  public void applyPreset(int presetNumber)
  {
    // Presets 4 and 6 leave candidateActions as it was, and the other presets leave actionList as
    // it was, so each preset overwrites only its own list.
    this.useActionList = false;
    switch (presetNumber)
    {
    default: 
      totalActions = 3;
      this.candidateActions = Arrays.asList(new Integer[] { Integer.valueOf(53), Integer.valueOf(1), Integer.valueOf(3) });
      this.startIndex = 0;
      this.minPass = 3;
      this.maxFail = 0;
      this.timeoutMs = 10000;
      break;
    case 0: 
      totalActions = 3;
      this.candidateActions = Arrays.asList(new Integer[] { Integer.valueOf(53), Integer.valueOf(1), Integer.valueOf(3) });
      this.startIndex = 0;
      this.minPass = 3;
      this.maxFail = 0;
      this.timeoutMs = 10000;
      break;
    case 1: 
      totalActions = 3;
      this.candidateActions = Arrays.asList(new Integer[] { Integer.valueOf(53), Integer.valueOf(51), Integer.valueOf(52), Integer.valueOf(1), Integer.valueOf(3) });
      this.startIndex = 0;
      this.minPass = 3;
      this.maxFail = 1;
      this.timeoutMs = 10000;
      break;
    case 2: 
      totalActions = 2;
      this.candidateActions = Arrays.asList(new Integer[] { Integer.valueOf(53), Integer.valueOf(51), Integer.valueOf(52), Integer.valueOf(1), Integer.valueOf(3) });
      this.startIndex = 0;
      this.minPass = 2;
      this.maxFail = 0;
      this.timeoutMs = 10000;
      break;
    case 3: 
      totalActions = 1;
      this.candidateActions = Arrays.asList(new Integer[] { Integer.valueOf(53), Integer.valueOf(51), Integer.valueOf(52), Integer.valueOf(1), Integer.valueOf(3) });
      this.startIndex = 0;
      this.minPass = 1;
      this.maxFail = 0;
      this.timeoutMs = 10000;
      break;
    case 4: 
      totalActions = 1;
      this.useActionList = true;
      this.actionList = Arrays.asList(new Integer[] { Integer.valueOf(50) });
      this.startIndex = 0;
      this.minPass = 1;
      this.maxFail = 0;
      // Integer.MAX_VALUE ms is about 24.8 days; preset 6 uses 10,000,000 ms, under three hours.
      this.timeoutMs = Integer.MAX_VALUE;
      break;
    case 6: 
      totalActions = 1;
      this.useActionList = true;
      this.actionList = Arrays.asList(new Integer[] { Integer.valueOf(3) });
      this.startIndex = 0;
      this.minPass = 1;
      this.maxFail = 0;
      this.timeoutMs = 10000000;
      break;
    // Preset 7 adds action 60 and requires all four actions to pass.
    case 7: 
      totalActions = 4;
      this.candidateActions = Arrays.asList(new Integer[] { Integer.valueOf(53), Integer.valueOf(1), Integer.valueOf(3), Integer.valueOf(60) });
      this.startIndex = 0;
      this.minPass = 4;
      this.maxFail = 0;
      this.timeoutMs = 10000;
    }
  }
  
  public void validate()
  {
    // Only the list in force is checked, and its size must cover totalActions; for example, preset
    // 2 has 5 candidates for 2 actions.
    if (this.useActionList)
    {
      if ((this.actionList == null) || (this.actionList.isEmpty())) {
        throw new IllegalArgumentException("动作列表不能为空或null");
      }
      if (this.actionList.size() < this.totalActions) {
        throw new IllegalArgumentException("动作列表中的动作数少于需要完成的动作数");
      }
    }
    else
    {
      if ((this.candidateActions == null) || (this.candidateActions.isEmpty())) {
        throw new IllegalArgumentException("候选动作列表不能为空或null");
      }
      if (this.candidateActions.size() < this.totalActions) {
        throw new IllegalArgumentException("候选动作列表中的动作少于需要完成的动作数。无法生成合法的动作序列");
      }
    }
    // Runs after the list checks, so an empty list is reported before a non-positive totalActions.
    if ((this.totalActions <= 0) || (this.maxFail < 0) || (this.minPass < 0)) {
      throw new IllegalArgumentException("需要完成的动作数、最少通过动作数、最多允许失败动作数不能<0");
    }
    if (this.minPass > this.totalActions) {
      throw new IllegalArgumentException("最少通过动作数不能大于需要完成的动作数");
    }
    // maxFail must stay below totalActions: preset 1 has 3 actions and allows 1 failure, which
    // passes, while allowing 3 failures out of 3 would throw.
    if (this.maxFail >= this.totalActions) {
      throw new IllegalArgumentException("最多允许失败的动作数不能大于需要完成的动作数，否则用户永远不会失败");
    }
    // Any timeout of 100 ms or less is rejected; every preset uses at least 10000.
    if (this.timeoutMs <= 100) {
      throw new IllegalArgumentException("超时时间不能太小");
    }
  }
  
  @Override
  public String toString()
  {
    JSONObject object = new JSONObject();
    JSONObject generator = new JSONObject();
    JSONObject validator = new JSONObject();
    JSONObject verifier = new JSONObject();
    
    JSONArray allActionList = new JSONArray();
    // Only one of the two arrays is filled, depending on useActionList.
    JSONArray localActionList = new JSONArray();
    
    int i;
    if (this.useActionList) {
      for (i = 0; i < this.actionList.size(); i++) {
        localActionList.put(this.actionList.get(i));
      }
    } else {
      for (i = 0; i < this.candidateActions.size(); i++) {
        allActionList.put(this.candidateActions.get(i));
      }
    }
    try
    {
      generator.put("total_actions", this.totalActions);
      // candidate_action_list is always written, and it is an empty array when the fixed action
      // list is used.
      generator.put("candidate_action_list", allActionList);
      
      if (this.useActionList) {
        generator.put("action_list", localActionList);
      }
      validator.put("min_pass", this.minPass);
      validator.put("max_fail", this.maxFail);
      // max_actions repeats totalActions for the validator section.
      validator.put("max_actions", this.totalActions);
      validator.put("timeout_ms", this.timeoutMs);
      
      verifier.put("model_path", this.modelPath);
      verifier.put("dark_level", this.darkLevel);
      
      object.put("action_generator", generator);
      object.put("session_validator", validator);
      object.put("facial_action_verifier", verifier);
      object.put("sdcard_path", this.sdcardPath);
      object.put("new_package", this.newPackage);
    }
    catch (JSONException e)
    {
      // After logging, the partly built object is still serialized and returned.
      Logger.error("LivenessDetectorConfig", "JSONException at LivenessDetector::init", e);
    }
    return object.toString();
  }
}
