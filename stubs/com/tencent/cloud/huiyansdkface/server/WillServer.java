// Stand-in for the face-check server of the will check, on 127.0.0.1 only: it unwraps each
// request's AES key with its RSA private key (checking the request's label), decrypts the body,
// checks the app id, session token and order, and answers encrypted with the request's key.
// ASR counts the spoken segments in the WAV it is sent; the compare checks what the order did.
// It stops by itself after a minute.
package com.tencent.cloud.huiyansdkface.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class WillServer {
    private static final Gson GSON = new Gson();
    public final KeyPair keys;
    public final Map<String, String> appIds = new HashMap<>();
    /** The will question it gives out: type, text, expected answer (count of spoken segments), audio. */
    public String willType, question, answer, questionAudio;
    private final HttpServer http;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> asrPassed = new HashMap<>();
    private final Map<String, String> videos = new HashMap<>();
    public String lastAsrAnswer;

    public WillServer() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        keys = gen.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/will/", this::handle);
        http.start();
        Thread stopper = new Thread(() -> {
            try {
                Thread.sleep(60_000);
            } catch (InterruptedException ignored) {
            }
            http.stop(0);
        });
        stopper.setDaemon(true);
        stopper.start();
    }

    public String address() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    private void handle(HttpExchange ex) {
        try {
            Map<String, String> query = split(ex.getRequestURI().getRawQuery());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] raw = ex.getRequestBody().readAllBytes();
            Map<String, byte[]> parts = new HashMap<>();
            if (ctype != null && ctype.startsWith("multipart/form-data")) {
                parts = multipart(raw, ctype.substring(ctype.indexOf("boundary=") + 9));
            } else {
                JsonObject o = GSON.fromJson(new String(raw, StandardCharsets.UTF_8), JsonObject.class);
                for (String k : o.keySet()) parts.put(k, o.get(k).getAsString().getBytes(StandardCharsets.UTF_8));
            }
            String path = ex.getRequestURI().getPath();
            String label = Map.of("/will/login", "willLogin:", "/will/res", "GetFaceWillRes:", "/will/asr", "FaceWillAsr",
                    "/will/compare", "GetFaceWillAsrResult:", "/will/video", "UploadFaceWillVideoResult:").get(path);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            String wrapped = new String(rsa.doFinal(Base64.getDecoder().decode(text(parts, "encryptedAESKey"))), StandardCharsets.UTF_8);
            if (label == null || !wrapped.startsWith(label)) {
                reply(ex, 400, "{\"code\":\"400\",\"msg\":\"bad key label\"}");
                return;
            }
            String key = wrapped.substring(label.length());
            JsonObject body = GSON.fromJson(aes(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(text(parts, "requestBody"))), JsonObject.class);
            JsonObject result = answer(path, query, parts, body);
            JsonObject out = new JsonObject();
            out.addProperty("code", "0");
            out.addProperty("msg", "ok");
            out.addProperty("enMsg", Base64.getEncoder().encodeToString(
                    aes(Cipher.ENCRYPT_MODE, key, result.toString().getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.ISO_8859_1)));
            reply(ex, 200, out.toString());
        } catch (Exception e) {
            try {
                reply(ex, 500, "{\"code\":\"500\",\"msg\":\"" + e + "\"}");
            } catch (Exception ignored) {
            }
        }
    }

    private JsonObject answer(String path, Map<String, String> query, Map<String, byte[]> parts, JsonObject body) {
        String appId = query.get("app_id");
        if (!appIds.containsKey(appId)) {
            return result("66660004", "unknown app_id");
        }
        if (path.equals("/will/login")) {
            if (!body.has("signTime") || query.get("nonce") == null || query.get("sign") == null) {
                return result("66660002", "missing sign");
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, appId);
            JsonObject r = result("0", "ok");
            r.addProperty("gradeCompareType", "1");
            r.addProperty("optimalGradeType", "1");
            r.addProperty("csrfToken", token);
            return r;
        }
        String token = body.has("csrfToken") ? body.get("csrfToken").getAsString() : text(parts, "csrfToken");
        if (!appId.equals(tokens.get(token))) {
            return result("66660005", "not logged in");
        }
        String order = query.containsKey("order_no") ? query.get("order_no") : query.get("Tag_orderNo");
        switch (path) {
            case "/will/res": {
                JsonObject r = result("0", "ok");
                r.addProperty("willType", willType);
                JsonObject content = new JsonObject();
                content.addProperty("question", question);
                content.addProperty("answer", answer);
                content.addProperty("questionAudio", questionAudio);
                com.google.gson.JsonArray list = new com.google.gson.JsonArray();
                list.add(content);
                r.add("willContentList", list);
                return r;
            }
            case "/will/asr": {
                int segments = spokenSegments(body.get("answerAudio").getAsString());
                if (segments < 0) return result("51300", "bad wav");
                lastAsrAnswer = String.valueOf(segments);
                boolean pass = lastAsrAnswer.equals(answer);
                if (pass) asrPassed.put(order, lastAsrAnswer);
                JsonObject r = result("0", "ok");
                r.addProperty("result", pass ? "1" : "2");
                r.addProperty("answer", lastAsrAnswer);
                r.addProperty("asrRetryNum", body.get("asrRetryNum").getAsString());
                return r;
            }
            case "/will/compare": {
                String type = body.has("willType") ? body.get("willType").getAsString() : "";
                if (!type.equals(willType)) return result("66661001", "will type mismatch");
                if ("0".equals(type) && !asrPassed.containsKey(order)) return result("66661002", "answer not recognised");
                if ("3".equals(type) && (!body.has("answerAudio") || spokenSegments(body.get("answerAudio").getAsString()) < 1)) {
                    return result("66661003", "nothing read aloud");
                }
                String md5 = body.has("videoMd5") ? body.get("videoMd5").getAsString() : null;
                if (md5 != null && !md5.equals(videos.get(order))) return result("66661004", "video not uploaded");
                JsonObject r = result("0", "ok");
                r.addProperty("isRecorded", md5 != null ? "1" : "0");
                return r;
            }
            case "/will/video": {
                String md5 = String.format("%032x", new java.math.BigInteger(1, md5(parts.get("videoFile"))));
                if (!md5.equals(body.get("videoMd5").getAsString())) return result("66662001", "video damaged");
                videos.put(order, md5);
                return result("0", "ok");
            }
            default:
                return result("66669999", "unknown path");
        }
    }

    /** Voiced runs of 100 ms blocks (level >= 40 dB), after a valid 16 kHz mono 16-bit header. */
    static int spokenSegments(String wavBase64) {
        ByteBuffer wav = ByteBuffer.wrap(Base64.getDecoder().decode(wavBase64)).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.limit() < 44 || wav.getInt(4) != wav.limit() - 8 || wav.getInt(24) != 16000
                || wav.getInt(28) != 32000 || wav.getInt(40) != wav.limit() - 44) {
            return -1;
        }
        int segments = 0, quiet = 2;
        for (int block = 44; block + 3200 <= wav.limit(); block += 3200) {
            double sum = 0;
            for (int i = block; i < block + 3200; i += 2) sum += wav.getShort(i) * (double) wav.getShort(i);
            boolean voiced = 10 * Math.log10(1 + sum / 1600) >= 40;
            if (voiced && quiet >= 2) segments++;
            quiet = voiced ? 0 : quiet + 1;
        }
        return segments;
    }

    private static byte[] md5(byte[] data) {
        try {
            return java.security.MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject result(String code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        return r;
    }

    private static String aes(int mode, String key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] out = c.doFinal(data);
        return new String(out, mode == Cipher.DECRYPT_MODE ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] b = parts.get(name);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    private static Map<String, String> split(String query) throws Exception {
        Map<String, String> m = new HashMap<>();
        if (query == null) return m;
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static Map<String, byte[]> multipart(byte[] raw, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String n = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4, part.length() - 2);
            parts.put(n, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static void reply(HttpExchange ex, int status, String json) throws Exception {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
