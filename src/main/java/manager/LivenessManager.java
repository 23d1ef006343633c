package manager;

import app.model.LivenessSessionConfig;

/**
 * Holds the session's config and the host's result callback for the read-aloud and liveness screens.
 */
public class LivenessManager {
    public static volatile LivenessManager instance;

    public LivenessSessionConfig config;
    public ResultCallback callback;

    public static LivenessManager getInstance() {
        // Double-checked locking; volatile makes the new instance visible to other threads.
        if (instance == null) {
            synchronized (LivenessManager.class) {
                if (instance == null) {
                    instance = new LivenessManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces any earlier config and callback; both stay null until this is called.
     */
    public void init(LivenessSessionConfig config, ResultCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    public LivenessSessionConfig getConfig() {
        return config;
    }

    public ResultCallback getCallback() {
        return callback;
    }

    /**
     * Same callback as getCallback.
     */
    public ResultCallback getResultCallback() {
        return callback;
    }

    public interface ResultCallback {
        /**
         * The result JSON: State, Message, Value, Content.
         */
        void onResult(String result);
    }
}
