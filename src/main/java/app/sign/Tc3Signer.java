/*
 * Builds a TC3-HMAC-SHA256 Authorization value for a POST request. sign makes a canonical request
 * from the sorted headers and the SHA-256 hash of the Gson-encoded payload. It hashes that into a
 * string-to-sign with the UTC date and service scope, then signs it with a key derived through
 * chained hmacSha256 calls. The helpers hex-encode with lowercase digits and use UTF8 for every
 * string-to-bytes step.
 */
package app.sign;

import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import request.RequestParams;

public abstract class Tc3Signer {
    public final static Charset UTF8 = StandardCharsets.UTF_8;

    public static byte[] hmacSha256(byte[] key, String msg) {
        Mac mac = null;
        try {
            mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, mac.getAlgorithm());
            mac.init(secretKeySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return mac.doFinal(msg.getBytes(UTF8));
    }

    public static String toJson(Map map) {
        return new Gson().toJson(map);
    }

    /**
     * A failed digest leaves digest null, so bytesToHex then throws NullPointerException.
     */
    public static String sha256Hex(String s) {
        MessageDigest md = null;
        byte[] digest = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
            digest = md.digest(s.getBytes(UTF8));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return bytesToHex(digest).toLowerCase();
    }

    public static String byteToHex(byte b) {
        // Splits the byte into high and low nibbles, masking after the shift so a negative byte
        // does not sign-extend; (byte)0xAB gives 0xA and 0xB, and Character.forDigit yields "ab".
        char[] digits = {Character.forDigit((b >> 4) & 0xF, 16),
                Character.forDigit(b & 0xF, 16)};
        return new String(digits);
    }

    public static String bytesToHex(byte[] bytes) {
        // Each byte becomes exactly two hex characters, so a 32-byte SHA-256 digest gives 64
        // characters.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(byteToHex(bytes[i]));
        }
        return sb.toString();
    }

    public static String sign(Map headers, RequestParams req) {
        String service = req.getService();
        req.getHost();
        req.getRegion();
        req.getAction();
        req.getVersion();

        String timestamp = "" + req.getTimestamp();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The timestamp is in seconds; appending "000" turns it into milliseconds for Date, so 5
        // becomes 5000, and the formatter computes the day in UTC.
        String date = sdf.format(new Date(Long.valueOf(timestamp + "000")));

        // ************* 步骤 1：拼接规范请求串 *************
        TreeMap headerMap = new TreeMap(headers);
        String canonicalUri = "/";
        String canonicalQueryString = "";
        String canonicalHeaders = "";
        StringBuilder headerEntry = new StringBuilder();
        StringBuilder signedHeadersEntry = new StringBuilder();

        // The TreeMap orders headers by their original keys, which are lowercased only afterwards,
        // so the order is case-sensitive and "B" sorts before "a". Keys and values are cast to
        // String, and both are lowercased in the canonical header lines.
        Set entries = headerMap.entrySet();
        for (Iterator it = entries.iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            headerEntry.append(((String) entry.getKey()).toLowerCase());
            headerEntry.append(":").append(((String) entry.getValue()).toLowerCase()).append("\n");

            signedHeadersEntry.append(((String) entry.getKey()).toLowerCase());
            signedHeadersEntry.append(";");
        }
        // Drops the trailing ';'. The header map must hold at least one entry: on an empty map the
        // builder is empty and deleteCharAt(-1) throws.
        signedHeadersEntry.deleteCharAt(signedHeadersEntry.length() - 1);
        canonicalHeaders = headerEntry.toString();
        String signedHeaders = signedHeadersEntry.toString().toLowerCase();

        String requestPayload = toJson(req.getPayload());
        String hashedRequestPayload = sha256Hex(requestPayload);

        // canonicalHeaders already ends in a newline, so the added one leaves a blank line before
        // the signed header list, as in "host:x\n\nhost".
        String canonicalRequest = "POST" + "\n"
                + canonicalUri + "\n"
                + canonicalQueryString + "\n"
                + canonicalHeaders + "\n"
                + signedHeaders + "\n"
                + hashedRequestPayload;
        System.out.println(canonicalRequest);

        // ************* 步骤 2：拼接待签名字符串 *************
        String algorithm = "TC3-HMAC-SHA256";
        String hashedCanonicalRequest = sha256Hex(canonicalRequest);
        // The scope joins date, service and the fixed "tc3_request", and the same three values
        // seed the key chain below, so both steps see the same date.
        String credentialScope = date + "/" + service + "/" + "tc3_request";
        String stringToSign = algorithm + "\n"
                + timestamp + "\n"
                + credentialScope + "\n"
                + hashedCanonicalRequest;
        System.out.println(stringToSign);

        // ************* 步骤 3：计算签名 *************
        byte[] secretDate = hmacSha256(("TC3" + req.getSecretKey()).getBytes(UTF8), date);
        // Each HMAC result keys the next: "TC3" plus the secret key signs the date, that result
        // signs the service, that one signs "tc3_request", and the last key signs stringToSign,
        // whose hex is the signature.
        byte[] secretService = hmacSha256(secretDate, service);
        byte[] secretSigning = hmacSha256(secretService, "tc3_request");
        String signature = bytesToHex(hmacSha256(secretSigning, stringToSign));
        // ************* 步骤 4：拼接 Authorization *************

        return algorithm + " "
                + "Credential=" + req.getSecretId() + "/" + credentialScope + ", "
                + "SignedHeaders=" + signedHeaders + ", "
                + "Signature=" + signature;
    }

}
