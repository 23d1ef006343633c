package org.fensadex.bdc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Starts the app under Robolectric, its host here (see README):
 * mvn -q test -Dtest=StartApp [-Dactivity=.SurCamActivity] [-Dextra.NAME=text] [-DextraInt.NAME=n] [-Drun.seconds=3]
 * launches BaseApplication and the launcher activity (or the named one, with the extras a caller
 * app would send), lets it run, and prints what the screen shows and the result it returns.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Brightness comes from -Dbrightness, 128 if unset.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, Integer.getInteger("brightness", 128));
        String name = System.getProperty("activity");
        Intent intent = new Intent();
        // With no -Dactivity, the package's first launcher activity is used. The run throws if
        // there is none.
        if (name == null) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            name = found.get(0).activityInfo.name;
        } else if (name.startsWith(".")) {
            name = "org.fensadex.bdc" + name;
        }
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
        // -Dextra.NAME becomes a string extra NAME and -DextraInt.NAME an int extra. A value that
        // is not a number throws. 6 and 9 are the prefix lengths.
        for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
            String key = e.getKey().toString();
            if (key.startsWith("extra.")) {
                intent.putExtra(key.substring(6), e.getValue().toString());
            } else if (key.startsWith("extraInt.")) {
                intent.putExtra(key.substring(9), Integer.parseInt(e.getValue().toString()));
            }
        }
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("started: " + name);
        // Runs -Drun.seconds of looper time, 1 s if unset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("run.seconds", 1)));
        System.out.println("screen:");
        print(activity.getWindow().getDecorView(), "  ");
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("finishing: " + activity.isFinishing());
        System.out.println("result code: " + shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // A result may carry no extras.
        if (result != null && result.getExtras() != null) {
            for (String key : result.getExtras().keySet()) {
                System.out.println("result " + key + ": " + result.getExtras().get(key));
            }
        }
    }

    /**
     * Skips invisible views and their subtrees. TextViews print with their text, and other views
     * only when they have an id. Children are indented only below a view with an id.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getId() > 0 leaves out views without an id.
        String id = view.getId() > 0 ? "#" + view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + id + " \"" + ((TextView) view).getText() + "\"");
        } else if (!id.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + (id.isEmpty() ? "" : "  "));
            }
        }
    }
}
