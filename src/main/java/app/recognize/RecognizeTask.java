package app.recognize;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.request.RecognizeRequest;
import app.sign.Tc3Signer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Signs the request (TC3-HMAC-SHA256), posts it to the request's host and hands the reply or the
 * error to the listener on the main thread.
 */
public class RecognizeTask extends AsyncTask<String, Void, String> {
    /**
     * One client is shared by every task, so connections are pooled across requests.
     */
    public static final OkHttpClient CLIENT = new OkHttpClient();

    public RecognizeRequest request;
    public RecognizeListener listener;
    public String secretKey;
    public Exception error;

    public RecognizeTask(RecognizeRequest request, RecognizeListener listener, String secretKey) {
        this.request = request;
        this.listener = listener;
        this.secretKey = secretKey;
    }

    @Override
    protected String doInBackground(String... params) {
        // The key is set on the request before sign reads it.
        request.setSecretKey(secretKey);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        // Host and Content-Type are passed to the signer. The request is built from these same map
        // values and the same host.
        headers.put("Host", request.getHost());
        String body = Tc3Signer.toJson(request.getPayload());
        Request.Builder builder = new Request.Builder()
                .url("http://" + request.getHost() + "/")
                .post(RequestBody.create(body, MediaType.parse(headers.get("Content-Type"))))
                .header("Authorization", Tc3Signer.sign(headers, request))
                .header("X-TC-Action", request.getAction())
                .header("X-TC-Version", request.getVersion())
                .header("X-TC-Region", request.getRegion())
                .header("X-TC-Timestamp", String.valueOf(request.getTimestamp()));
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            String reply = response.body().string();
            // A reply with Response.Error counts as an error even on HTTP 200. A reply without a
            // Response object throws and is reported the same way.
            JSONObject error = new JSONObject(reply).getJSONObject("Response").optJSONObject("Error");
            if (error != null) {
                this.error = new Exception(error.optString("Code") + ": " + error.optString("Message"));
            }
            // The reply is still returned, but onPostExecute reports only the error when one is
            // set.
            return reply;
        } catch (Exception e) {
            this.error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String reply) {
        // error is set in doInBackground and read here after it returns.
        if (error != null) {
            listener.onError(this, error.getMessage(), error);
        } else {
            listener.onSuccess(this, reply);
        }
    }
}
