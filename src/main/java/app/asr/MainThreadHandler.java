/*
 * Lazily creates a shared Handler bound to the main looper, so that Runnables posted from any
 * thread run on the main thread.
 */
package app.asr;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler extends Handler {
    public static volatile MainThreadHandler instance = null;

    public MainThreadHandler() {
        super(Looper.getMainLooper());
    }

    public static MainThreadHandler getInstance() {
        // Double-checked locking: the volatile field makes the newly published instance visible to
        // other threads.
        if (instance == null) {
            synchronized (MainThreadHandler.class) {
                if (instance == null) {
                    instance = new MainThreadHandler();
                }
            }
        }
        return instance;
    }
}
