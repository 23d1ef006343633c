/*
 * Stores and reads one auth string under a fixed key in the SPUtils file, where an absent key
 * reads as an empty string. Removal clears every key in that file.
 */
package org.fensadex.bdc.bean;

public class UserManager {
    public static final String KEY_AUTH = "key_auth";

    public static boolean saveAuthInfo(String Auth) {
        SPUtils.getGAAuthInstance().put(KEY_AUTH, Auth);
        return true;
    }

    public static String getKeyAuth() {
        return (String) SPUtils.getGAAuthInstance().get(KEY_AUTH, "");
    }

    public static boolean reoveAuthInfo() {
        SPUtils.getGAAuthInstance().clear();
        return true;
    }


}
