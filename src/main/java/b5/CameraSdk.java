package b5;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import com.cytalin.camerasdk.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import util.Logger;

/**
 * State of the camera SDK in this install: its preferences (open failures, the disable flag),
 * and the device adaptation the adapt server returns for the version reported to it. The
 * server's address is the setting R.string.cytalin_camera_adapt_url.
 */
public class CameraSdk {
    private static final String TAG = "CameraSdk";
    private static final int MSG_CHECK_ADAPT_VERSION_FINISH = 5002;
    private static final String KEY_DISABLE = "pref_camerasdk_disable";
    private static final String KEY_ADAPT_VERSION = "pref_camerasdk_adapt_version";
    private static final String KEY_KEEP_FRONT = "pref_camerasdk_keep_front_orientation";

    private static CameraSdk instance;

    /** Front pictures keep the sensor's pixel orientation (a device adaptation). */
    public Boolean keepFrontOrientation = Boolean.FALSE;
    private Context context;
    private SharedPreferences preferences;

    public static synchronized CameraSdk getInstance() {
        if (instance == null) {
            instance = new CameraSdk();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("camerasdk", Context.MODE_PRIVATE);
        // The adaptation stored last holds until a new answer from the server is applied.
        keepFrontOrientation = preferences.getBoolean(KEY_KEEP_FRONT, false);
    }

    /** Null before init. */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    public boolean isDisabled() {
        return preferences != null && preferences.getBoolean(KEY_DISABLE, false);
    }

    public int getAdaptVersion() {
        return preferences == null ? 0 : preferences.getInt(KEY_ADAPT_VERSION, 0);
    }

    /**
     * Sends package, report type and adapt version with the device model to the adapt server,
     * off the main thread. The adaptation it answers is kept, then handler gets 5002.
     */
    public void reportAdaptVersion(final Handler handler, String packageName, String type, String version) {
        final JSONObject report = new JSONObject();
        try {
            report.put("package", packageName).put("type", type).put("version", version)
                    .put("model", Build.MODEL).put("sdk", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            // JSONObject.put throws only for a null key or a non-finite number, and none is given
            // here.
            throw new IllegalStateException(e);
        }
        // context is only set by init, so calling this before init throws a NullPointerException.
        final String url = context.getString(R.string.cytalin_camera_adapt_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject answer = new JSONObject(post(url, report.toString()));
                    // The answer is applied on the handler's thread, so the field, the stored
                    // values and adaptChecked all change there, before 5002 is sent.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An answer that lacks these keys resets the adaptation to false and
                            // version 0.
                            keepFrontOrientation = answer.optBoolean("keepFrontOrientation", false);
                            preferences.edit().putInt(KEY_ADAPT_VERSION, answer.optInt("adaptVersion", 0))
                                    .putBoolean(KEY_KEEP_FRONT, keepFrontOrientation).apply();
                            AdaptState.adaptChecked = true;
                            handler.sendEmptyMessage(MSG_CHECK_ADAPT_VERSION_FINISH);
                        }
                    });
                } catch (IOException | JSONException e) {
                    // On a network or parse failure nothing is stored, adaptChecked stays false
                    // and 5002 is never sent.
                    Logger.w(TAG, "adapt report failed: " + e);
                }
            }
        }, "camerasdk-adapt").start();
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 10 s to connect and 10 s for each read.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try {
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any status other than 200 is reported to the caller as an IOException.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Reads until the end of the stream.
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            in.close();
            return buf.toString("UTF-8");
        } finally {
            // The connection is released whether the exchange succeeds or throws.
            conn.disconnect();
        }
    }
}
