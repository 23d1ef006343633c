// Stand-in for the face-recognition server behind REQUEST_URL (/api/facerecognition/faceauth, voiceauth,
// uploaderror): listens on 127.0.0.1 only, undoes the upload's encryption and zip, checks what it received
// (a JPEG or BMP photo, a WAV that holds sound) and answers from it; stops by itself after its lifetime.
package facerecognition;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.io.inputstream.ZipInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class FaceAuthServer {
    /** Paths of the requests received, in order. */
    public final List<String> received = new ArrayList<>();
    /** Errors reported to uploaderror. */
    public final List<String> errors = new ArrayList<>();
    /** FaceIds whose face on file does not match the photo: faceauth refuses them. */
    public final List<String> mismatched = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> failTimes = new HashMap<>();
    private final HttpServer server;

    private FaceAuthServer(int lifetimeSeconds) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/facerecognition/", this::handle);
        server.start();
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                stop();
            }
        }, lifetimeSeconds * 1000L);
    }

    public static FaceAuthServer start(int lifetimeSeconds) throws IOException {
        return new FaceAuthServer(lifetimeSeconds);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject reply;
        try {
            JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (this) {
                received.add(path);
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            reply = "uploaderror".equals(name) ? uploadError(body)
                    : "faceauth".equals(name) ? auth(body, "facePhoto", null, "faceFinishTime")
                    : "voiceauth".equals(name) ? auth(body, "photo", "voice", "voiceFinishTime") : null;
        } catch (RuntimeException e) {
            reply = state("0", "请求格式错误");
        }
        byte[] out = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JsonObject uploadError(JsonObject body) {
        String error = text(body, "error");
        if (text(body, "faceId").isEmpty() || error.isEmpty()) {
            return state("0", "缺少faceId或error");
        }
        errors.add(error);
        return state("1", "已记录");
    }

    private JsonObject auth(JsonObject body, String photoField, String voiceField, String timeField) {
        String faceId = text(body, "faceId");
        for (String field : new String[]{"faceId", photoField, timeField, "runtimeEnv"}) {
            if (text(body, field).isEmpty()) {
                return state("0", "缺少" + field);
            }
        }
        if (voiceField != null && text(body, voiceField).isEmpty()) {
            return state("0", "缺少" + voiceField);
        }
        try {
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text(body, timeField));
            if (!JsonParser.parseString(text(body, "runtimeEnv")).getAsJsonObject().has("platform")) {
                return state("0", "运行环境信息无效");
            }
        } catch (Exception e) {
            return state("0", "时间或运行环境格式错误");
        }
        String key = faceId.substring(0, Math.min(20, faceId.length()));
        byte[] photo;
        try {
            photo = Base64.getDecoder().decode(decrypt(text(body, photoField), faceId, key));
        } catch (IllegalArgumentException e) {
            return state("0", "照片无法解码");
        }
        if (!isImage(photo)) {
            return refuse(faceId, "照片不是JPEG或BMP图片");
        }
        if (voiceField == null && mismatched.contains(faceId)) {
            return refuse(faceId, "人脸比对不一致");
        }
        JsonObject data = new JsonObject();
        data.addProperty("FaceId", faceId);
        data.addProperty("PhotoBytes", photo.length);
        if (voiceField != null) {
            short[] samples;
            try {
                samples = wavSamples(unzip(Base64.getDecoder().decode(text(body, voiceField)), key));
            } catch (Exception e) {
                return state("0", "语音文件无法解压或不是WAV");
            }
            int peak = 0;
            for (short s : samples) {
                peak = Math.max(peak, Math.abs(s));
            }
            if (peak < 500) {
                return refuse(faceId, "未检测到声音，请大声朗读");
            }
            data.addProperty("VoiceSamples", samples.length);
            data.addProperty("VoicePeak", peak);
        }
        data.addProperty("Success", true);
        data.addProperty("Message", "认证通过");
        synchronized (this) {
            data.addProperty("FailTimes", failTimes.getOrDefault(faceId, 0));
        }
        JsonObject reply = state("1", "成功");
        reply.add("Data", data);
        return reply;
    }

    /** AES-GCM with the key's SHA-256 and the faceId as associated data; the app sends plain Base64 when it cannot encrypt. */
    private static String decrypt(String sealed, String faceId, String key) {
        try {
            byte[] all = Base64.getDecoder().decode(sealed);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, all, 0, 12));
            cipher.updateAAD(faceId.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return sealed;
        }
    }

    private static byte[] unzip(byte[] zip, String password) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip), password.toCharArray())) {
            if (in.getNextEntry() == null) {
                throw new IOException("empty zip");
            }
            return in.readAllBytes();
        }
    }

    private static short[] wavSamples(byte[] wav) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.length < 44 || !new String(wav, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                || !new String(wav, 8, 4, StandardCharsets.US_ASCII).equals("WAVE") || b.getShort(20) != 1 || b.getShort(34) != 16) {
            throw new IOException("not a 16-bit PCM WAV");
        }
        int pos = 12;
        while (pos + 8 <= wav.length) {
            int size = b.getInt(pos + 4);
            if (new String(wav, pos, 4, StandardCharsets.US_ASCII).equals("data")) {
                short[] samples = new short[Math.min(size, wav.length - pos - 8) / 2];
                ((ByteBuffer) b.position(pos + 8)).asShortBuffer().get(samples);
                return samples;
            }
            pos += 8 + size;
        }
        throw new IOException("no data chunk");
    }

    /** A JPEG from its start and end markers, or a BMP (what the engine stand-in keeps) whose header gives its own length. */
    private static boolean isImage(byte[] b) {
        if (b.length > 54 && b[0] == 'B' && b[1] == 'M') {
            ByteBuffer h = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
            return h.getInt(2) == b.length && h.getInt(18) > 0 && h.getInt(22) != 0;
        }
        return b.length > 4 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 && (b[2] & 0xff) == 0xFF
                && (b[b.length - 2] & 0xff) == 0xFF && (b[b.length - 1] & 0xff) == 0xD9;
    }

    private synchronized JsonObject refuse(String faceId, String message) {
        int times = failTimes.merge(faceId, 1, Integer::sum);
        JsonObject data = new JsonObject();
        data.addProperty("Success", false);
        data.addProperty("Message", message);
        data.addProperty("FailTimes", times);
        JsonObject reply = state("1", "成功");
        reply.add("Data", data);
        return reply;
    }

    private static JsonObject state(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("StateCode", code);
        reply.addProperty("Message", message);
        return reply;
    }

    private static String text(JsonObject body, String field) {
        return body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString() : "";
    }
}
