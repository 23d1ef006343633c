package startup;

import android.app.Application;

import org.fensadex.bdc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One-time start-up work of the application, run first in BaseApplication.onCreate: loads the
 * face engine behind OpenCVJNI and puts its cascade file where the auth screens point it.
 */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void init(Application app) {
        // Loaded first, so the native engine is ready before any screen uses it.
        System.loadLibrary("opencvjni");
        // Rewritten on every start, overwriting any earlier copy.
        File cascade = new File(app.getExternalFilesDir(null), "lbpcascade_frontalface.xml");
        try (InputStream in = app.getResources().openRawResource(R.raw.lbpcascade_frontalface);
             OutputStream out = new FileOutputStream(cascade)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A failed copy is only logged, and start-up goes on without a complete cascade file.
            e.printStackTrace();
        }
    }
}
