package app.asr;

/**
 * RecognizerClient calls this on the main thread, passing itself as sender: the service's reply with
 * ex null, or the error message with its exception.
 */
public interface RecognizerCallback {
    void onResult(RecognizerClient sender, String result, Exception ex);
}
