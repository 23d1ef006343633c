package app.asr;

/**
 * RecognizerClient calls this on the main thread, passing itself as sender.
 */
public interface RecognizerCallback {
    void onError(RecognizerClient sender, String err, Exception ex);
}
