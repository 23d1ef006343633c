// Stand-in for the camera SDK's adapt server (its address is not in the code; the setting
// R.string.cytalin_camera_adapt_url points here). It listens on 127.0.0.1 only, keeps the
// reports it gets, and answers each with the adaptation it holds for the reporting device model
// and the version of its adaptation table. It stops by itself after its lifetime.
package com.cytalin.camerasdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdaptReportServer implements HttpHandler {
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    private final Map<String, Boolean> keepFrontOrientation = new ConcurrentHashMap<>();
    private volatile int tableVersion;
    private final HttpServer server;

    public AdaptReportServer(int port, long lifetimeMillis) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/camerasdk/adapt", this);
        server.start();
        Thread stopper = new Thread(() -> {
            try {
                Thread.sleep(lifetimeMillis);
            } catch (InterruptedException ignored) {
            }
            stop();
        });
        stopper.setDaemon(true);
        stopper.start();
    }

    /** Adds an adaptation for a device model; the table's version goes up. */
    public void adapt(String model, boolean keepFront) {
        keepFrontOrientation.put(model, keepFront);
        tableVersion++;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            JSONObject report = new JSONObject(read(exchange.getRequestBody()));
            reports.add(report);
            Boolean keepFront = keepFrontOrientation.get(report.getString("model"));
            answer = new JSONObject().put("adaptVersion", tableVersion)
                    .put("keepFrontOrientation", keepFront != null && keepFront).toString();
        } catch (JSONException e) {
            status = 400;
            answer = "{}";
        }
        byte[] body = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toString("UTF-8");
    }
}
