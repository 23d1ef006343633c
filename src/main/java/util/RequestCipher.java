package util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The compare server's cipher: AES-128/CBC/PKCS5 under the shared key, Base64 without line breaks.
 */
public class RequestCipher {
    /**
     * Both arrays are 16 bytes: an AES-128 key and a CBC IV of one block.
     */
    public static final byte[] KEY = "cytalin-compare!".getBytes(StandardCharsets.UTF_8);
    public static final byte[] IV = "liveness-package".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String text) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Empty when the text is not this cipher's.
     */
    public static String decrypt(String text) {
        try {
            byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(data, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // An empty plaintext also returns "", which cannot be told apart from a failure.
            return "";
        }
    }

    /**
     * A new Cipher per call, since one instance cannot be shared across threads.
     */
    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
