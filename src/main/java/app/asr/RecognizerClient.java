/*
 * Binds to the MP3 recorder service on construction. recognize fills a RecognizeRequest with the
 * stored credentials, validates it and executes a RecognizeTask with this client as its listener.
 * The task reports through onSuccess or onError, and both go through notifyResult, which hands the
 * text to the callback on the main thread. recorderService is set only after the asynchronous
 * binding connects and is cleared on disconnect, so it can still be null right after construction.
 */
package app.asr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import app.sign.RequestValidator;

import com.tencent.cloud.qcloudasrsdk.recorder.service.QCloudAudioMp3RecoderService;

import java.text.SimpleDateFormat;

import app.request.RecognizeRequest;
import app.recognize.RecognizeListener;
import app.recognize.RecognizeTask;

public class RecognizerClient extends BaseAsrClient implements RecognizeListener {
    /**
     * The pattern yields a fourteen-digit timestamp, from year through second.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
    public RecognizerCallback callback;
    public QCloudAudioMp3RecoderService recorderService;
    public RequestValidator validator = new RequestValidator();
    public Intent serviceIntent;
    public ServiceConnection serviceConnection;
    public int timeoutSeconds = 60;
    public int bitrate = 921600;

    public RecognizerClient(AppCompatActivity activity, String appId, String secretId, String secretKey) {
        super(activity, appId, secretId, secretKey);
        // Runs after super has validated the credentials and stored the activity, which binding
        // needs through getActivity().
        initServiceConnection();
    }

    public void setCallback(RecognizerCallback recognizerCallback) {
        this.callback = recognizerCallback;
    }

    public final void initServiceConnection() {
        // The guard makes repeated calls do nothing, so the connection is created and the service
        // bound once per client.
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    // Casts the binder to QCloudAudioMp3RecoderService.b_2 and keeps what its a()
                    // returns as the recorder service.
                    recorderService = ((QCloudAudioMp3RecoderService.b_2) iBinder).a();
                    // Only the start and stop events act here, and they only print the thread
                    // name; level updates and errors are ignored.
                    recorderService.setOnAudioStatusUpdateListener(new QCloudAudioMp3RecoderService.c_2() {
                        @Override
                        public void onUpdate(double level, long time) {

                        }

                        @Override
                        public void onStartRecod() {
                            System.out.println("here start Recod" + Thread.currentThread().getName());
                        }

                        @Override
                        public void onStopRecod(String text, String detail) {
                            System.out.println("here StopRecod" + Thread.currentThread().getName());
                        }

                        @Override
                        public void error(int code, String message) {

                        }

                        @Override
                        public void m() {

                        }
                    });
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    // Cleared when the connection is lost; with BIND_AUTO_CREATE a later reconnect
                    // calls onServiceConnected again and sets it anew.
                    recorderService = null;
                }
            };
            bindRecorderService();
        }
    }

    public final void bindRecorderService() {
        serviceIntent = new Intent(getActivity(), QCloudAudioMp3RecoderService.class);
        getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void recognize(RecognizeRequest recognizeRequest) {
        // Overwrites any credentials already in the request with this client's before validation.
        recognizeRequest.setSecretId(getSecretId());
        recognizeRequest.setSecretKey(getSecretKey());
        System.out.println("before recognize thread id:" + Thread.currentThread().getId() + " name:" + Thread.currentThread().getName());
        try {
            // Any exception from validate or from starting the task reaches the caller after the
            // finally block logs; the callback is not told of it.
            this.validator.validate(recognizeRequest);
            // The secret key goes to the task separately as well as inside the request.
            new RecognizeTask(recognizeRequest, this, getSecretKey()).execute();
        } finally {
            System.out.println("finally recognize thread id:" + Thread.currentThread().getId() + " name:" + Thread.currentThread().getName());
        }
    }

    @Override
    public void onError(RecognizeTask recognizeTask, final String errorMessage, final Exception exception) {
        // Errors take the same path as results, with the message in place of the result text.
        notifyResult(errorMessage, exception);
    }

    @Override
    public void onSuccess(RecognizeTask recognizeTask, String response) {
        notifyResult(response, null);
    }

    /**
     * Delivers results and errors on the main thread, either directly or by posting. They are
     * dropped when no callback is set at call time.
     */
    public final void notifyResult(final String result, final Exception exception) {
        if (this.callback != null) {
            // On the main thread the callback runs synchronously inside this call.
            if (isMainThread()) {
                this.callback.onResult(this, result, exception);
            } else {
                // Otherwise it is posted, and the field is read again when the Runnable runs, so a
                // callback set after posting receives the result.
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(RecognizerClient.this, result, exception);
                    }
                });
            }
        }
    }
}
