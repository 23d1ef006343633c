package security;

import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request form: HMAC-SHA256, keyed with the form's appid, over "key=value" pairs joined
 * by '&' in the form's order, as lowercase hex.
 */
public class SignUtil {
    public static String sign(Map<String, Object> map) throws Exception {
        StringBuilder text = new StringBuilder();
        // The signed text follows the map's iteration order, so pass an ordered map or the
        // signature varies between runs.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            // Values go in through toString, so a null value becomes "null".
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(String.valueOf(map.get("appid")).getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.toString().getBytes("UTF-8"))) {
            // %02x writes each byte as two unsigned hex digits, so the result is always 64
            // characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
