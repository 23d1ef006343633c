/*
 * Holds the activity and the three credentials that speech-recognition clients share. The
 * constructor rejects an empty appId, secretId or secretKey before it sets any field. Subclasses
 * read these values back through the getters and use isMainThread to decide how to deliver
 * results.
 */
package app.asr;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.sign.RequestValidator;

public abstract class BaseAsrClient {
    public AppCompatActivity activity;
    public String appId;
    public String secretId;
    public String secretKey;

    public BaseAsrClient(AppCompatActivity activity, String appId, String secretId, String secretKey) {
        // The checks run in the order appId, secretId, secretKey, so the first empty one names the
        // exception; the activity itself is not checked.
        if (RequestValidator.isEmpty(appId)) {
            throw new IllegalArgumentException("appId is null or empty");
        }

        if (RequestValidator.isEmpty(secretId)) {
            throw new IllegalArgumentException("secretId is null or empty");
        }

        if (RequestValidator.isEmpty(secretKey)) {
            throw new IllegalArgumentException("secretKey is null or empty");
        }
        this.activity = activity;
        this.appId = appId;
        this.secretId = secretId;
        this.secretKey = secretKey;
    }

    public boolean isMainThread() {
        // Compares the main looper's thread with the calling thread by identity.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public AppCompatActivity getActivity() {
        return this.activity;
    }

    public String getSecretId() {
        return this.secretId;
    }

    public String getSecretKey() {
        return this.secretKey;
    }
}
