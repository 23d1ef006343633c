package app.recognize;

public interface RecognizeListener {
    /**
     * Called on the main thread when the call fails or the reply carries an Error object.
     */
    void onError(RecognizeTask task, String message, Exception exception);

    /**
     * The service's reply, e.g. {"Response":{"Result":"...","RequestId":"..."}}.
     */
    void onSuccess(RecognizeTask task, String response);
}
