// Stand-in for the cloud one-sentence speech recognition server (served by no one here): listens on
// 127.0.0.1 only, checks the TC3-HMAC-SHA256 signature with the same scheme as app.sign.Tc3Signer,
// reads the WAV in the request and answers the words its sound encodes: each stretch of tone between
// silences is one word, the tone's pitch (400 Hz + 100 Hz per step) picks it from the word list the
// server was given. It stops by itself after the given time.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import app.sign.Tc3Signer;

public class RecognitionServer implements AutoCloseable {
    public final HttpServer server;
    public final Map<String, String> keys;
    public final List<String> words;

    public RecognitionServer(Map<String, String> keys, List<String> words, long lifeMs) throws IOException {
        this.keys = keys;
        this.words = words;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        Thread stopper = new Thread(() -> {
            try {
                Thread.sleep(lifeMs);
            } catch (InterruptedException ignored) {
            }
            server.stop(0);
        });
        stopper.setDaemon(true);
        stopper.start();
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> response = new HashMap<>();
        String error = checkSignature(exchange, body);
        if (error == null) {
            try {
                JsonObject payload = JsonParser.parseString(body).getAsJsonObject();
                response.put("Result", recognize(Base64.getDecoder().decode(payload.get("Data").getAsString()),
                        payload.get("EngSerViceType").getAsString()));
            } catch (RuntimeException e) {
                error = "FailedOperation.ErrorRecognize:" + e.getMessage();
            }
        }
        if (error != null) {
            Map<String, String> err = new HashMap<>();
            err.put("Code", error.substring(0, error.indexOf(':')));
            err.put("Message", error.substring(error.indexOf(':') + 1));
            response.put("Error", err);
        }
        response.put("RequestId", UUID.randomUUID().toString());
        byte[] out = new Gson().toJson(Map.of("Response", response)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** null when the Authorization header carries the right signature of this request. */
    private String checkSignature(HttpExchange exchange, String body) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String timestamp = exchange.getRequestHeaders().getFirst("X-TC-Timestamp");
        if (auth == null || timestamp == null || !auth.startsWith("TC3-HMAC-SHA256 Credential=")) {
            return "AuthFailure.SignatureFailure:missing signature";
        }
        String[] parts = auth.substring("TC3-HMAC-SHA256 ".length()).split(", ");
        String[] credential = parts[0].substring("Credential=".length()).split("/");
        String signedHeaders = parts[1].substring("SignedHeaders=".length());
        String secretKey = keys.get(credential[0]);
        if (secretKey == null) {
            return "AuthFailure.SecretIdNotFound:unknown secret id";
        }
        StringBuilder canonicalHeaders = new StringBuilder();
        for (String name : signedHeaders.split(";")) {
            String value = "host".equals(name) ? exchange.getRequestHeaders().getFirst("Host")
                    : exchange.getRequestHeaders().getFirst(name);
            canonicalHeaders.append(name).append(':').append(String.valueOf(value).toLowerCase()).append('\n');
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = sdf.format(new Date(Long.parseLong(timestamp) * 1000));
        String scope = date + "/" + credential[2] + "/tc3_request";
        String canonicalRequest = "POST\n/\n\n" + canonicalHeaders + "\n" + signedHeaders + "\n" + Tc3Signer.sha256Hex(body);
        String stringToSign = "TC3-HMAC-SHA256\n" + timestamp + "\n" + scope + "\n" + Tc3Signer.sha256Hex(canonicalRequest);
        byte[] secretDate = Tc3Signer.hmacSha256(("TC3" + secretKey).getBytes(StandardCharsets.UTF_8), date);
        byte[] secretService = Tc3Signer.hmacSha256(secretDate, credential[2]);
        byte[] secretSigning = Tc3Signer.hmacSha256(secretService, "tc3_request");
        String signature = Tc3Signer.bytesToHex(Tc3Signer.hmacSha256(secretSigning, stringToSign));
        return parts[2].equals("Signature=" + signature) ? null : "AuthFailure.SignatureFailure:signature mismatch";
    }

    /** The words of the WAV's tones; 20 ms frames, louder than 1000 count as sound. */
    private String recognize(byte[] wav, String engine) {
        ByteBuffer in = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int rate = in.getInt(24);
        int channels = in.getShort(22);
        if (!engine.startsWith(rate / 1000 + "k") || channels != 1) {
            throw new IllegalArgumentException("audio " + rate + " Hz x" + channels + " does not match " + engine);
        }
        int frame = rate / 50;
        StringBuilder text = new StringBuilder();
        int crossings = 0, loudSamples = 0;
        boolean inWord = false;
        for (int start = 44; start + frame * 2 <= wav.length; start += frame * 2) {
            long energy = 0;
            int frameCrossings = 0;
            short last = 0;
            for (int i = 0; i < frame; i++) {
                short s = in.getShort(start + i * 2);
                energy += Math.abs(s);
                if (i > 0 && (last < 0) != (s < 0)) {
                    frameCrossings++;
                }
                last = s;
            }
            boolean loud = energy / frame > 1000;
            if (loud) {
                crossings += frameCrossings;
                loudSamples += frame;
                inWord = true;
            } else if (inWord) {
                text.append(word(crossings, loudSamples, rate));
                crossings = loudSamples = 0;
                inWord = false;
            }
        }
        if (inWord) {
            text.append(word(crossings, loudSamples, rate));
        }
        return text.toString();
    }

    private String word(int crossings, int samples, int rate) {
        double hz = crossings / 2.0 * rate / samples;
        int index = (int) Math.round((hz - 400) / 100);
        return index >= 0 && index < words.size() ? words.get(index) : "";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
