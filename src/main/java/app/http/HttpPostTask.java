package app.http;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.callback.ResponseListener;
import appcontext.AppContextHolder;

/**
 * Posts a form body and hands the JSON answer to the listener on the main thread. Given an
 * endpoint name instead of a URL, it posts to that endpoint of the identity server (serverUrl).
 */
public class HttpPostTask extends AsyncTask<Void, Void, Object[]> {
    public final String body;
    public final String url;
    public final String userAgent;
    public final ResponseListener listener;

    public HttpPostTask(String body, String url, ResponseListener listener) {
        this(body, url, null, listener);
    }

    public HttpPostTask(String body, String action, String userAgent, ResponseListener listener) {
        this.body = body;
        // A value that contains "://" is used as a full URL. Otherwise "login", e.g., becomes
        // serverUrl + "/login".
        this.url = action.contains("://") ? action : AppContextHolder.getInfo().serverUrl + "/" + action;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    protected Object[] doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect timeout is 10 s and read timeout 20 s. A timeout ends in the catch below as
            // status -1.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            try (OutputStream out = connection.getOutputStream()) {
                // The body is sent as given, in UTF-8, so it must already be form-encoded.
                out.write(body.getBytes("UTF-8"));
            }
            int status = connection.getResponseCode();
            // From status 400 up the error stream is read. It can be null, which leaves the text
            // empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                in.close();
            }
            return new Object[]{status, text.toString("UTF-8")};
        } catch (Exception e) {
            e.printStackTrace();
            // -1 marks a failure before any status. The text is the exception message, or "null"
            // when there is none.
            return new Object[]{-1, String.valueOf(e.getMessage())};
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Object[] result) {
        int status = (Integer) result[0];
        String text = (String) result[1];
        JSONObject json = null;
        try {
            json = new JSONObject(text);
        } catch (Exception e) {
            // not JSON: the text is kept as the message
        }
        // Only a 200 with a JSON body succeeds. A 201, or a 200 with plain text, goes to
        // onFailure.
        if (status == 200 && json != null) {
            listener.onSuccess(json);
        } else {
            // The message is the JSON "message" field when present, otherwise the raw text.
            listener.onFailure(status, json != null ? json.optString("message", text) : text, json);
        }
    }
}
