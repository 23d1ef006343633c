package appcontext;

import android.content.Context;

import com.tencent.authsdk.callback.IdentityCallback;

import app.verify.VerifyConfig;

/**
 * The SDK's one global holder: application context, the caller's user info and settings, the
 * flow mode and the server config.
 */
public class AppContextHolder {

    /**
     * User info and settings given by the caller; serverUrl is the identity server's base URL.
     */
    public static class Info {
        public String appid;
        public String name;
        public String idcard;
        public String phoneNum;
        public String sceneID;
        public String pickey;
        public String serverUrl;
        public boolean secondary;
    }

    /**
     * All state but context is static; the instance only carries the application context.
     */
    public static final AppContextHolder instance = new AppContextHolder();
    public static Info info = new Info();
    public static VerifyConfig config;
    public static int mode;
    public static int notifyMode;
    public static int authType;
    public static String token;
    public static String statExtra;
    public static IdentityCallback identityCallback;

    public Context context;

    public static AppContextHolder getInstance() {
        return instance;
    }

    public static Info getInfo() {
        return info;
    }

    /**
     * Only the keys name and idcard are stored; any other key is dropped without notice.
     */
    public static void putInfo(String key, String value) {
        if ("name".equals(key)) {
            info.name = value;
        } else if ("idcard".equals(key)) {
            info.idcard = value;
        }
    }

    public static VerifyConfig getConfig() {
        // Built from the builder's defaults the first time it is asked for, unless setVerifyConfig
        // ran first.
        if (config == null) {
            config = new VerifyConfig.Builder().build();
        }
        return config;
    }

    public static void setVerifyConfig(VerifyConfig verifyConfig) {
        config = verifyConfig;
    }

    public static int getMode() {
        return mode;
    }

    public static void setBusinessFlow(int businessFlow) {
        mode = businessFlow;
    }

    public static int getNotifyMode() {
        return notifyMode;
    }

    public static int getAuthType() {
        return authType;
    }

    public static String getToken() {
        return token;
    }

    public static String getStatExtra() {
        return statExtra;
    }

    public static IdentityCallback getIdentityCallback() {
        return identityCallback;
    }
}
