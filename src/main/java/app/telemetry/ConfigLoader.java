/*
 * Requests the app's verification config from the server and turns the returned JSON into a
 * VerifyConfig. fetchConfig posts the app id through HttpPostTask with a ConfigFetchListener. On
 * success that listener calls back into parse, then invokes the caller's Callback. parse also
 * writes the agreement text from the response to a file.
 */
package app.telemetry;

import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;

import org.json.JSONObject;

import app.http.HttpPostTask;
import appcontext.AppContextHolder;
import app.verify.VerifyConfig;

/**
 * @desc 从服务端获取配置
 */
public class ConfigLoader extends BaseApi {
    /**
     * getInstance creates it on first call, without locking.
     */
    public static ConfigLoader instance;

    public static ConfigLoader getInstance(){
        if(instance==null){
            instance=new ConfigLoader();
        }
        return instance;
    }

    public interface Callback{
        //成功或失败时项目的名字,合作的名字,和verifyConfig
        void onResult(boolean success,String projectName,String cooperationName,VerifyConfig verifyConfig);
    }


    public void fetchConfig(final Callback callback) {
        //1.获取url以及appid
        StringBuilder sb=new StringBuilder("https://");
        try {
            // Only the host and port of the configured server URL are kept; the scheme becomes
            // https and the path becomes /config/webappconfig. If the URL fails to parse, the
            // error is logged and the request goes to that path with no host.
            URL url=new URL(AppContextHolder.getInfo().serverUrl);
            sb.append(url.getAuthority());
        }catch (Exception e){
            e.printStackTrace();
        }
        sb.append("/config/webappconfig");
        // Form-style body: the app id with a sdk_ prefix.
        String body="appid=sdk_"+AppContextHolder.getInfo().appid;
        HttpPostTask task=new HttpPostTask(body,sb.toString(),new ConfigFetchListener(this,callback));
        task.execute();
    }


    /**
     *  解析VerifyConfig
     * @param response 配置的json字符串
     * @return VerifyConfig
     */
    public final VerifyConfig parse(String response){
        VerifyConfig.Builder builder=new VerifyConfig.Builder();
        // Null or empty input returns a VerifyConfig with the builder's defaults.
        if (TextUtils.isEmpty(response)) {
            return builder.build();
        }
        // Missing keys fall back to the defaults given, or else to false, 0 or an empty string.
        try {
            JSONObject jsonObject=new JSONObject(response);
            //准备打包VerifyConfig
            builder.setTitle(jsonObject.optString("title"))
                    .setEnableSms(jsonObject.optBoolean("enableSms"))
                    .setEditOcrName(jsonObject.optBoolean("editeOcrName",true))
                    .setEditOcrIdcard(jsonObject.optBoolean("editeOcrIdcard",true))
                    .setEditOcrOther(jsonObject.optBoolean("editeOcrOther",true))
                    .setTipText(jsonObject.optString("ocrFrontResultTip"))
                    .setShowLiveSuccessTip(jsonObject.optBoolean("showLiveSuccTip",true))
                    .setManualCheck(jsonObject.optBoolean("manualCheck",false))
                    .setShowLogo(jsonObject.optBoolean("showLogo",true))
                    .setTimeoutMillis(jsonObject.optLong("autoRedirectDelayTime",3000L))
                    .setResultNotice(jsonObject.optString("liveSuccTip", "最终验证结果将稍后通知您"))
                    .setHomeButtonText(jsonObject.optString("liveFailBackBtnContent","返回首页"))
                    .setShowAgreement(jsonObject.optBoolean("showAgreement",true))
                    .setNextButtonText(jsonObject.optString("liveSuccNextBtnContent","下一步"))
                    .setFlowTitle(jsonObject.optString("liveGuidPageTip","实名核身验证流程"))
                    .setCheckExternalIdInfo(jsonObject.optBoolean("checkExternalIdinfor",false))
                    .setMismatchTip(jsonObject.optString("externalIdinforErrorMsg"))
                    .setLiveType(jsonObject.optBoolean("liveType",true))
                    .setRandomActions(jsonObject.optInt("randomActions",3))
                    .setMaxActionFailures(jsonObject.optInt("actionDetectFailed",5))
                    .setDeleteVideoFile(jsonObject.optBoolean("deleteVideoFile",true))
                    .setEnableManualPicture(jsonObject.optBoolean("enableManualPicture",true))
                    .setManualPictureType(jsonObject.optInt("manualPictureType",0))
                    .setPostLocationState(jsonObject.optInt("postLocationState",0))
                    .setCheckIdentity(jsonObject.optBoolean("isCheckIdentity",true));
            String text=jsonObject.optString("agreement");
            // The agreement text goes to agreement.txt in the app's external files directory,
            // replacing any earlier file; a missing key writes an empty file.
            File file=new File(AppContextHolder.getInstance().context.getExternalFilesDir(null),"agreement.txt");
            FileWriter fileWriter=new FileWriter(file);
            fileWriter.write(text);
            fileWriter.flush();
            fileWriter.close();
            // Removing the key changes only this local JSON object, after the text has been saved.
            jsonObject.remove("agreement");
        }catch (Exception e){
            e.printStackTrace();
        }
        return builder.build();
    }
}
