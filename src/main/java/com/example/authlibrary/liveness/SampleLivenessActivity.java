/*
 * Runs after the base liveness screen's face check and reports every outcome as a JSON string
 * through the callback held by the LivenessManager singleton, then finishes. onCreate loads
 * sessionConfig, which the back button, SaveAuthInfoTask and buildVerifyPayload all read later. On
 * success, SaveAuthInfoTask reads the captured image bytes off the main thread and branches on the
 * session mode. NORMAL hands the Base64 image straight back. THIRD, and LAND_VIDEO together with a
 * video taken from the config, build a JSON verification request, encrypt it and POST it. The
 * decrypted reply is reduced to a few fields before it reaches the callback.
 */
package com.example.authlibrary.liveness;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.widget.RelativeLayout;

import com.example.authlibrary.R;
import com.example.authlibrary.liveness.view_controller.LivenessDetectionMainActivity;
import com.example.authlibrary.uicomponents.DangerDialogView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import app.model.LivenessMode;
import app.model.LivenessSessionConfig;
import app.model.VerificationRequest;

import app.json.JsonReader;
import util.LoadingDialog;
import util.RequestCipher;
import util.ResponseBuilder;
import util.StringUtil;

import manager.LivenessManager;

import liveness.Base64Payload;
import liveness.FacePositions;

import okhttp3.Call;

public class SampleLivenessActivity extends LivenessDetectionMainActivity {

    /**
     * Assigned in onCreate from the singleton and read without a null check by onBackPressed, the
     * task and buildVerifyPayload, so it must be set before any of them runs.
     */
    public LivenessSessionConfig sessionConfig;
    /**
     * Written on the background thread in doInBackground; onPostExecute receives the same array as
     * its parameter, which shadows this field.
     */
    public byte[] livenessBytes;//活体照片字节
    public ProgressDialog progressDialog;

    @Override
    public void onDetectionFailed(int code, Base64Payload base64Payload) {
        super.onDetectionFailed(code, base64Payload);
        // new Handler() binds to the calling thread's looper, so the dialog dismissal, callback
        // and finish run later from that queue, after the superclass call has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();

                String message = "活检失败，请重试";
                // Code 4 gets the timeout message and every other code gets the generic retry
                // message; state 0 marks failure throughout this class and 1 marks success.
                if (code == 4) {
                    message = "超时，请重试";
                }

                // Without a registered callback the result is dropped, but the activity still
                // finishes.
                if (LivenessManager.getInstance().getCallback() != null) {
                    LivenessManager.getInstance().getCallback().onResult(buildResult(0, message, "", ""));
                }
                finish();
            }
        });
    }

    @Override
    public void onInitializeFailed(Throwable e) {
        // Unlike detection failure, this reports and finishes at once on the current thread.
        super.onInitializeFailed(e);
        if (LivenessManager.getInstance().getCallback() != null) {
            LivenessManager.getInstance().getCallback().onResult(buildResult(0, "无法初始化活体检测", "", ""));
        }
        finish();
    }

    @Override
    public void onPermissionDenied() {
        // Shows the base class's permission dialog instead of reporting a result, so the activity
        // stays open.
        super.onPermissionDenied();
        super.showPermissionDialog();
    }

    /**
     * A non-static inner task, so it can reach the activity's fields. The loading dialog shown
     * before it runs is dismissed either in onPostExecute or, for server modes, in the network
     * callbacks.
     */
    public class SaveAuthInfoTask extends AsyncTask<Void, Void, byte[]> {

        @Override
        protected void onPreExecute() {
            LoadingDialog.show(SampleLivenessActivity.this, "正在保存认证信息...");
        }

        @Override
        protected byte[] doInBackground(Void... params) {
            Base64Payload imgPayload = getLivenessPayload();
            // A missing payload yields a null result, which sends onPostExecute down its failure
            // branch.
            if (imgPayload == null) {
                return null;
            }

            livenessBytes = imgPayload.payload;
            return livenessBytes;
        }

        @Override
        protected void onPostExecute(byte[] livenessBytes) {

            // Read before the null check, so sessionConfig must be non-null even on the failure
            // path.
            LivenessMode livenessMode = sessionConfig.getMode();

            if (livenessBytes == null) {
                LoadingDialog.dismiss();
                if (LivenessManager.getInstance().getCallback() != null) {
                    LivenessManager.getInstance().getCallback().onResult(buildResult(0, "活检失败，请重试", "", ""));
                }
                finish();
                return;
            }

            // No network call here: state 1, an empty value and the image as NO_WRAP Base64 (no
            // line breaks) in the content slot.
            if (livenessMode == LivenessMode.NORMAL) {

                if (LivenessManager.getInstance().getCallback() != null) {
                    LivenessManager.getInstance().getCallback().onResult(buildResult(1, "成功", "", Base64.encodeToString(livenessBytes, Base64.NO_WRAP)));
                }

                LoadingDialog.dismiss();

                finish();

            } else if (livenessMode == LivenessMode.THIRD) {

                // The loading dialog stays up; postVerifyRequest's callbacks dismiss it and finish
                // the activity.
                String livenessBase64 = Base64.encodeToString(livenessBytes, Base64.NO_WRAP);
                postVerifyImage(livenessBase64);

            } else if (livenessMode == LivenessMode.LAND_VIDEO) {

                String videoBase64 = LivenessManager.getInstance().getConfig().getVideo();

                // A video string that StringUtil treats as empty ends the flow with a failure
                // result before any request is sent.
                if (StringUtil.isEmpty(videoBase64)) {

                    if (LivenessManager.getInstance().getCallback() != null) {
                        LivenessManager.getInstance().getCallback().onResult(buildResult(0, "视频文件不存在", "", ""));
                    }

                    LoadingDialog.dismiss();
                    finish();
                    return;
                }

                String livenessBase64 = Base64.encodeToString(livenessBytes, Base64.NO_WRAP);
                postVerifyVideo(livenessBase64, videoBase64);
            }
        }
    }

    @Override
    public void onDetectionSuccess(FacePositions facePositions) {
        // Calls the base class version with a null payload and then starts the task. Calls to the
        // override below are empty, so the base logic is reached only through this explicit super
        // call.
        super.handleDetectionResult(null, facePositions);
        new SaveAuthInfoTask().execute();
    }

    @Override
    public void handleDetectionResult(Base64Payload base64Payload, FacePositions facePositions) {

    }

    @Override
    public void onBackPressed() {
        // In LAND_VIDEO mode a failure result is reported before finishing; other modes finish
        // without calling back.
        super.onBackPressed();

        if (sessionConfig.getMode() == LivenessMode.LAND_VIDEO) {
            if (LivenessManager.getInstance().getCallback() != null) {
                LivenessManager.getInstance().getCallback().onResult(ResponseBuilder.build(0, "语音识别不通过，请重试！", "", ""));
            }
        }

        finish();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (progressDialog != null && progressDialog.isShowing()) {

            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super must run first so the layout holding rl_content exists before findViewById.
        super.onCreate(savedInstanceState);

        sessionConfig = LivenessManager.getInstance().getConfig();

        if (sessionConfig.getMode() == LivenessMode.LAND_VIDEO) {

            String prompt = sessionConfig.getPrompt();

            RelativeLayout rlContent = this.findViewById(R.id.rl_content);
            DangerDialogView dangerDialogView = new DangerDialogView(this);
            dangerDialogView.setContent(prompt);

            // Full width and wrapped height; the ALIGN_PARENT_BOTTOM rule pins the prompt view to
            // the bottom of rl_content.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rlContent.addView(dangerDialogView, layoutParams);
        }
    }

    public final void postVerifyImage(String livenessBase64) {

        // The empty video string makes buildVerifyPayload choose OtherFacePairVerification and
        // skip the video fields.
        postVerifyRequest(livenessBase64,"");
    }

    public final void postVerifyVideo(String livenessBase64, String videoBase64) {

        // The task passes this only a non-empty video, so the request type becomes
        // GTFacePairVerification.
        postVerifyRequest(livenessBase64,videoBase64);
    }

    public final void postVerifyRequest(String livenessBase64, String videoBase64) {

        // The endpoint comes from a string resource. The JSON is encrypted by RequestCipher before
        // it is sent, and the reply is decrypted with the same class.
        String requestUrl = getString(R.string.api_url);

        String requestString = buildVerifyPayload(livenessBase64, videoBase64);

        requestString = RequestCipher.encrypt(requestString);

        // Connect, write and read timeouts are each 60000 ms, which allows for large Base64 image
        // and video bodies.
        OkHttpUtils.postString().url(requestUrl).content(requestString).build()
                .connTimeOut(60000).writeTimeOut(60000).readTimeOut(60000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                        LoadingDialog.dismiss();

                        if (LivenessManager.getInstance().getCallback() != null) {
                            // The call's and exception's toString() values travel in the value and
                            // content slots of the failure result.
                            LivenessManager.getInstance().getCallback().onResult(buildResult(0, "比对信息异常，请重试！", call.toString(), e.toString()));
                        }

                        finish();
                    }

                    @Override
                    public void onResponse(String s) {

                        LoadingDialog.dismiss();

                        // The reply is decrypted before parseVerifyResponse reads any JSON keys
                        // from it.
                        s = RequestCipher.decrypt(s);

                        if (LivenessManager.getInstance().getCallback() != null) {
                            LivenessManager.getInstance().getCallback().onResult(parseVerifyResponse(s));
                        }

                        finish();
                    }
                });
    }

    public final String buildVerifyPayload(String livenessBase64, String videoBase64) {

        // Only name, ID number and mobile come from the session; every other field is a fixed
        // string. The map is serialized and nested as a JSON string under ModuleStr, so the server
        // receives JSON inside JSON.
        Map<String, String> founderMap = new HashMap<>();
        founderMap.put("MEMBER_ID", ""); //用户ID
        founderMap.put("NAME", sessionConfig.getName());
        founderMap.put("SEX", "");
        founderMap.put("FAMILY", "");
        founderMap.put("ID", sessionConfig.getIdNumber());
        founderMap.put("MOBILE", sessionConfig.getMobile());
        founderMap.put("ID_ADDRESS", "");
        founderMap.put("QFJG", "");
        founderMap.put("BDZP", "");
        founderMap.put("FRONTPIC", "");
        founderMap.put("BACKPIC", "");
        founderMap.put("LY", "1");
        founderMap.put("YYTYPE", "0");
        founderMap.put("LZZT", "0");
        founderMap.put("USERPWD", "");
        founderMap.put("AUTHRESULT", "");
        founderMap.put("ISFORMALCERT", "");
        founderMap.put("ID_VALID_DATE", "");
        founderMap.put("BIRTHDATE", "");


        Map<String, String> comparisonMap = new HashMap<>();
        comparisonMap.put("ModuleStr", JsonReader.toJson(founderMap));

        comparisonMap.put("RequestToken", sessionConfig.getRequestToken());
        comparisonMap.put("database_image_type", "3");
        comparisonMap.put("query_image_package", livenessBase64);
        comparisonMap.put("query_image_type", "301");
        comparisonMap.put("true_negative_rate", "99.99");

        // Video and apply type are added only in LAND_VIDEO mode.
        if (sessionConfig.getMode() == LivenessMode.LAND_VIDEO) {
            comparisonMap.put("VideoStr", videoBase64);
            comparisonMap.put("ApplyType", sessionConfig.getApplyType());
        }

        VerificationRequest request = new VerificationRequest();

        //核验的类型
        String type = StringUtil.isEmpty(videoBase64) ? "OtherFacePairVerification" : "GTFacePairVerification";

        // The whole comparisonMap goes in as one JSON string, and the request object is then
        // serialized again, giving a third level of nesting.
        request.getBody().setMethod(type);

        request.getBody().setParams(JsonReader.toJson(comparisonMap));

        return JsonReader.toJson(request);
    }

    public final String parseVerifyResponse(String response) {

        // Value and Content are read as strings and then parsed again for Similarity, TID and
        // LZZT, with 0, "" and "0" passed as fallbacks. Only these fields survive, and Value and
        // Content are re-serialized as JSON strings.
        int state = JsonReader.getValue(response, "State", 0);
        String message = JsonReader.getValue(response, "Message", "");
        String value = JsonReader.getValue(response, "Value", "");
        String sim = JsonReader.getValue(value, "Similarity", "0");
        Map<String, String> valueMap = new HashMap<>();
        valueMap.put("Similarity", sim);

        String content = JsonReader.getValue(response, "Content", "");
        String TID = JsonReader.getValue(content, "TID", "");
        String LZZT = JsonReader.getValue(content, "LZZT", "");

        Map<String, String> contentMap = new HashMap<>();
        contentMap.put("TID", TID);
        contentMap.put("LZZT", LZZT);

        Map<String, Object> map = new HashMap<>();
        map.put("State", state);
        map.put("Message", message);
        map.put("Value", JsonReader.toJson(valueMap));
        map.put("Content", JsonReader.toJson(contentMap));

        return JsonReader.toJson(map);
    }

    public final String buildResult(int state, String message, String value, String content) {
        // Every result in this class goes through here, so all callbacks receive the same
        // four-part shape.
        return ResponseBuilder.build(state, message, value, content);
    }
}
