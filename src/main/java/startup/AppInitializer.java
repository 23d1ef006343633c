package startup;

import android.app.Application;

/**
 * One-time start-up work of the application, run first in BaseApplication.onCreate.
 */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void init(Application app) {
    }
}
