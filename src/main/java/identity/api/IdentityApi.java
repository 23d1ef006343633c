/*
 * Sends bitmap, video-content and identity-field requests to named server endpoints. Each request
 * method fills a LinkedHashMap from its arguments and from shared state in AppContextHolder
 * (appid, token, stored identity fields). Some methods sign the map with SignUtil. The map is then
 * turned into a query string by buildQuery and posted through an HttpPostTask, together with the
 * device user agent and an ApiCallback tied to the same endpoint name. If anything throws while a
 * request is being prepared or started, the caller's ResultCallback is told of a failure.
 */
package identity.api;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.authui.ImageEncoder;
import app.telemetry.BaseApi;
import app.telemetry.DeviceInfo;
import app.http.HttpPostTask;
import security.SignUtil;
import appcontext.AppContextHolder;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class IdentityApi extends BaseApi {

    /**
     * Public, non-final slot that getInstance fills only while it is null, so code that assigns it
     * directly changes what every later getInstance call returns.
     */
    public static IdentityApi instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static IdentityApi getInstance() {
        if (instance == null) {
            instance = new IdentityApi();
        }
        return instance;
    }

    /**
     * Encodes the bitmap, signs the parameters and posts them to "ocrinfo", with ocr_type fixed at
     * 2 and pictype passed through unchanged. The bitmap is recycled right after the task starts,
     * so the caller must not draw or reuse it after this call.
     */
    public void requestOcr(Bitmap bitmap, int pictype, ResultCallback resultCallback) {
        try {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("ocr_type", 2);
            String image_content = ImageEncoder.encodeBitmap(bitmap);
            map.put("image_content", image_content);
            map.put("pictype", pictype);
            map.put("appid", AppContextHolder.getInfo().appid);
            map.put("token", AppContextHolder.getToken());
            // The signature is computed over the raw content; the content is URL-encoded afterwards.
            String sign = SignUtil.sign(map);
            // Putting an existing key into a LinkedHashMap keeps its original position, so
            // image_content stays between ocr_type and pictype in the query, and sig, added next,
            // comes last.
            map.put("image_content", URLEncoder.encode(image_content, "UTF-8"));
            map.put("sig", sign);
            HttpPostTask task = new HttpPostTask(buildQuery(map), "ocrinfo", DeviceInfo.getInstance(getContext()).getUserAgent(), new ApiCallback("ocrinfo", resultCallback));
            task.execute(null, null, null);
            // This is reached only when nothing above threw; if an earlier step fails, the bitmap
            // is left unrecycled and the callback gets a failure instead.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            // Any exception in the block ends up here and is reported as a failure with a new
            // ErrorResult. That includes an unsupported encoding name and a null from
            // AppContextHolder.getInfo() when its fields are read.
            e.printStackTrace();
            resultCallback.onResult(false, new ApiCallback.ErrorResult());
        }
    }

    /**
     * Posts the bitmap to "anti_attack_1vs1" with the stored ID and name; type is 1 when isLive is
     * true and 0 otherwise. The image is URL-encoded as it goes in, no sig field is added, and the
     * bitmap is recycled after the task starts.
     */
    public void compareFace(Bitmap bitmap, boolean isLive, ResultCallback resultCallback) {
        try {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("image2", URLEncoder.encode(ImageEncoder.encodeBitmap(bitmap), "utf-8"));
            map.put("appid", AppContextHolder.getInfo().appid);
            map.put("token", AppContextHolder.getToken());
            map.put("type", isLive ? 1 : 0);
            map.put("compare_type", 1);
            map.put("ID", AppContextHolder.getInfo().idcard);
            map.put("name", AppContextHolder.getInfo().name);
            HttpPostTask task = new HttpPostTask(buildQuery(map), "anti_attack_1vs1", DeviceInfo.getInstance(getContext()).getUserAgent(), new ApiCallback("anti_attack_1vs1", resultCallback));
            task.execute(null, null, null);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultCallback.onResult(false, new ApiCallback.ErrorResult());
        }
    }

    /**
     * The smallest signed request: appid and token are signed and sig is appended as the last
     * parameter, giving "appid=A&token=T&sig=S".
     */
    public void getLiveCode(ResultCallback resultCallback) {
        try {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("appid", AppContextHolder.getInfo().appid);
            map.put("token", AppContextHolder.getToken());
            String sign = SignUtil.sign(map);
            map.put("sig", sign);
            HttpPostTask task = new HttpPostTask(buildQuery(map), "getlivecode", DeviceInfo.getInstance(getContext()).getUserAgent(), new ApiCallback("getlivecode", resultCallback));
            task.execute(null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            resultCallback.onResult(false, new ApiCallback.ErrorResult());
        }
    }

    /**
     * Follows the same signed pattern, with mobile_phone inserted first so that both the signed
     * map and the query start with it. The number is sent as given, without URL encoding.
     */
    public void sendSmsCode(String phoneNum, ResultCallback resultCallback) {
        try {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("mobile_phone", phoneNum);
            map.put("appid", AppContextHolder.getInfo().appid);
            map.put("token", AppContextHolder.getToken());
            String sign = SignUtil.sign(map);
            map.put("sig", sign);
            HttpPostTask task = new HttpPostTask(buildQuery(map), "sendsmsverifycode", DeviceInfo.getInstance(getContext()).getUserAgent(), new ApiCallback("sendsmsverifycode", resultCallback));
            task.execute(null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            resultCallback.onResult(false, new ApiCallback.ErrorResult());
        }
    }

    /**
     * ApiCallback receives a null ResultCallback and the catch only prints the stack trace, so
     * callers get no report of success or failure. Type and content go into the query without
     * encoding.
     */
    public void postUserInfo(String type, String content) {
        try {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("userinfo_type", type);
            map.put("userinfo_data", content);
            map.put("appid", AppContextHolder.getInfo().appid);
            map.put("token", AppContextHolder.getToken());
            HttpPostTask task = new HttpPostTask(buildQuery(map), "post_userinfo", DeviceInfo.getInstance(getContext()).getUserAgent(), new ApiCallback("post_userinfo", null));
            task.execute(null, null, null);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Passes the idcard and name held in AppContextHolder to liveDetectFour instead of taking them
     * from the caller.
     */
    public void detectLive(String validateData, String videoContent, ResultCallback resultCallback) {
        liveDetectFour(AppContextHolder.getInfo().idcard, AppContextHolder.getInfo().name, validateData, videoContent, resultCallback);
    }

    /**
     * Address is added only when it is non-empty. A null or empty address therefore leaves the key
     * out of the query rather than sending "address=" or "address=null".
     */
    public void updateIdInfo(String name, String id, String address, ResultCallback resultCallback) {
        try {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("name", name);
            map.put("ID", id);
            map.put("appid", AppContextHolder.getInfo().appid);
            map.put("token", AppContextHolder.getToken());
            if (!TextUtils.isEmpty(address)) {
                map.put("address", address);
            }
            HttpPostTask task = new HttpPostTask(buildQuery(map), "updateidinfo", DeviceInfo.getInstance(getContext()).getUserAgent(), new ApiCallback("updateidinfo", resultCallback));
            task.execute(null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            resultCallback.onResult(false, new ApiCallback.ErrorResult());
        }
    }

    /**
     * Base64-encodes the video content and signs the map while it still holds the Base64 text,
     * then swaps in the URL-encoded form, as requestOcr does. video_type is fixed at 2 and level
     * at 1.
     */
    public void liveDetectFour(String idcardNum, String name, String validate_data, String videoContent, ResultCallback resultCallback) {
        try {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("ID", idcardNum);
            map.put("name", name);
            map.put("video_type", 2);
            String encodeVideoContent = ImageEncoder.encodeBase64(videoContent);
            map.put("video_content", encodeVideoContent);
            map.put("validate_data", validate_data);
            map.put("level", 1);
            map.put("appid", AppContextHolder.getInfo().appid);
            map.put("token", AppContextHolder.getToken());
            String sign = SignUtil.sign(map);
            // The overwritten key keeps its slot between video_type and validate_data, so only the
            // value changes in the query, and sig is appended after token.
            map.put("video_content", URLEncoder.encode(encodeVideoContent, "UTF-8"));
            map.put("sig", sign);
            HttpPostTask task = new HttpPostTask(buildQuery(map), "livedetectfour", DeviceInfo.getInstance(getContext()).getUserAgent(), new ApiCallback("livedetectfour", resultCallback));
            task.execute(null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            resultCallback.onResult(false, new ApiCallback.ErrorResult());
        }
    }

    /**
     * Uses the same sign-then-encode flow as liveDetectFour, but the map starts with pic_key and
     * the request is posted to "relivedetectfour".
     */
    public void reliveDetectFour(String idcardNum, String name, String pickey, String validate_data, String videoContent, ResultCallback resultCallback) {
        try {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("pic_key", pickey);
            map.put("video_type", 2);
            String encodeVideoContent = ImageEncoder.encodeBase64(videoContent);
            map.put("video_content", encodeVideoContent);
            map.put("validate_data", validate_data);
            map.put("level", 1);
            map.put("appid", AppContextHolder.getInfo().appid);
            map.put("token", AppContextHolder.getToken());
            String sign = SignUtil.sign(map);
            map.put("video_content", URLEncoder.encode(encodeVideoContent, "UTF-8"));
            map.put("sig", sign);
            HttpPostTask task = new HttpPostTask(buildQuery(map), "relivedetectfour", DeviceInfo.getInstance(getContext()).getUserAgent(), new ApiCallback("relivedetectfour", resultCallback));
            task.execute(null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            resultCallback.onResult(false, new ApiCallback.ErrorResult());
        }
    }

    /**
     * Sends no token; uid carries the device Android ID instead. type is 1 when the user cancelled
     * and 0 otherwise.
     */
    public void appAuth(boolean isUserCancel, ResultCallback resultCallback) {
        try {
            Map<String, Object> map = new LinkedHashMap<>();

            map.put("appid", AppContextHolder.getInfo().appid);
            map.put("type", isUserCancel ? 1 : 0);
            DeviceInfo deviceInfo = DeviceInfo.getInstance(getContext());
            map.put("uid", deviceInfo.getAndroidId());
            // ID and name are included only for auth types 5 and 6; for any other type the request
            // is signed and sent without them.
            if (AppContextHolder.getAuthType() == 5 || AppContextHolder.getAuthType() == 6) {
                map.put("ID", AppContextHolder.getInfo().idcard);
                map.put("name", AppContextHolder.getInfo().name);
            }
            // phone and sceneID are optional, so the set of signed keys, and with it the sig,
            // depends on which of them are non-empty.
            if (!TextUtils.isEmpty(AppContextHolder.getInfo().phoneNum)) {
                map.put("phone", AppContextHolder.getInfo().phoneNum);
            }
            if (!TextUtils.isEmpty(AppContextHolder.getInfo().sceneID)) {
                map.put("sceneID", AppContextHolder.getInfo().sceneID);
            }
            // Signing comes after every optional field is in place, so sig covers exactly the keys
            // that are sent, and is itself appended last.
            map.put("sig", SignUtil.sign(map));
            HttpPostTask task = new HttpPostTask(buildQuery(map), "appauth", DeviceInfo.getInstance(getContext()).getUserAgent(), new ApiCallback("appauth", resultCallback));
            task.execute(null, null, null);

        } catch (Exception e) {
            e.printStackTrace();
            resultCallback.onResult(false, new ApiCallback.ErrorResult());
        }
    }

    /**
     * Passes the pickey, idcard and name stored in AppContextHolder to reliveDetectFour.
     */
    public void reLiveDetect(String validateData, String videoContent, ResultCallback resultCallback) {
        reliveDetectFour(AppContextHolder.getInfo().idcard, AppContextHolder.getInfo().name, AppContextHolder.getInfo().pickey, validateData, videoContent, resultCallback);
    }

    /**
     * Signs mobile_phone, verify_code, appid and token in that order and then appends sig; the
     * phone and code are sent as given.
     */
    public void confirmSmsCode(String phoneNum, String code, ResultCallback resultCallback) {
        try {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("mobile_phone", phoneNum);
            map.put("verify_code", code);
            map.put("appid", AppContextHolder.getInfo().appid);
            map.put("token", AppContextHolder.getToken());
            map.put("sig", SignUtil.sign(map));
            HttpPostTask task = new HttpPostTask(buildQuery(map), "confirmsmsverifycode", DeviceInfo.getInstance(getContext()).getUserAgent(), new ApiCallback("confirmsmsverifycode", resultCallback));
            task.execute(null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            resultCallback.onResult(false, new ApiCallback.ErrorResult());
        }
    }

    /**
     * Sends only appid and token, without a sig or a result callback; failures are printed and not
     * otherwise reported.
     */
    public void postNotify() {
        try {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("appid", AppContextHolder.getInfo().appid);
            map.put("token", AppContextHolder.getToken());
            HttpPostTask task = new HttpPostTask(buildQuery(map), "postnotify", DeviceInfo.getInstance(getContext()).getUserAgent(), new ApiCallback("postnotify", null));
            task.execute(null, null, null);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Puts token before appid, unlike the other requests, and sends no sig; ID and name come from
     * the arguments, not from the stored info.
     */
    public void checkIdInfo(String idCard, String name, ResultCallback resultCallback) {
        try {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("token", AppContextHolder.getToken());
            map.put("appid", AppContextHolder.getInfo().appid);
            map.put("ID", idCard);
            map.put("name", name);
            HttpPostTask task = new HttpPostTask(buildQuery(map), "checkidinfo", DeviceInfo.getInstance(getContext()).getUserAgent(), new ApiCallback("checkidinfo", resultCallback));
            task.execute(null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            resultCallback.onResult(false, new ApiCallback.ErrorResult());
        }
    }

    /**
     * Receives the outcome of a request. The methods here call it directly with false and a new
     * ErrorResult when setup throws; otherwise it is handed to the endpoint's ApiCallback.
     */
    public static interface ResultCallback {
        void onResult(boolean success, ApiCallback.ErrorResult error);
    }

    /**
     * Joins the entries as key=value pairs separated by '&' in the map's iteration order, which
     * for a LinkedHashMap is insertion order; {appid=7, token=t} gives "appid=7&token=t". Values
     * are written in their toString form with no encoding, a null value becomes the text "null",
     * and a null or empty map returns "".
     */
    public static String buildQuery(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder("");
        if (map != null && map.size() > 0) {
            for (String key : map.keySet()) {
                sb.append(key);
                sb.append('=');
                sb.append(map.get(key));
                sb.append('&');
            }
            // Removes the trailing '&' left by the loop; this runs only in the non-empty branch,
            // so there is always a character to remove.
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
}
