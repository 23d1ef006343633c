// Stand-in for the vendor face SDK's request crypto: the AES key (with its label) is wrapped with
// the server's RSA public key (a setting), bodies are AES/ECB/PKCS5 in Base64, replies are
// decrypted with the request's key and read with gson.
package com.tencent.cloud.huiyansdkface.facelight.common;

import android.util.Base64;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class WbCloudNetGjSecurityManger {
    /** The server's public key; set by whoever points the SDK at a server. */
    public static PublicKey serverPublicKey;

    public interface ResultCallback<T> {
        void callback(T result);
    }

    public static String encryptAESKey(String key, String label) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, serverPublicKey);
            return Base64.encodeToString(c.doFinal((label + key).getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String base64Encry(String json, String key) throws Exception {
        return Base64.encodeToString(aes(Cipher.ENCRYPT_MODE, key).doFinal(json.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static <T> T decry(String enMsg, Class<T> type, String key) throws Exception {
        byte[] plain = aes(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(enMsg, Base64.NO_WRAP));
        return new Gson().fromJson(new String(plain, StandardCharsets.UTF_8), type);
    }

    public static <T> void decryAsyn(String enMsg, Class<T> type, String key, ResultCallback<T> callback) {
        new Thread(() -> {
            T result = null;
            try {
                result = decry(enMsg, type, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.callback(result);
        }, "wbcfDecry").start();
    }

    private static Cipher aes(int mode, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return c;
    }
}
