/*
 * Checks and requests runtime permissions through the androidx compat helpers, using the
 * application context taken at construction for checks. lacksPermission is the single check that
 * hasMissingPermission and getMissingPermissions repeat over a list, and isGranted reads one
 * permission's outcome from the arrays a request returns.
 */
package app.authui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {
    public final Context appContext;
    public static final int[] requestCodesFirst = new int[]{35, 36};
    public static final int[] requestCodesSecond = new int[]{26, 27};

    public PermissionHelper(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void requestPermissions(Activity activity, int requestCode, String... permission) {
        ActivityCompat.requestPermissions(activity, permission, requestCode);
    }

    public static boolean isGranted(String[] permission, int[] grantResults, String requestPermission) {
        // Null or empty arrays, or arrays of different lengths, give false; otherwise the first
        // matching name decides, e.g. names {A, B} with results {GRANTED, DENIED} and request B
        // give false.
        if (permission == null || grantResults == null || grantResults.length != permission.length
                || permission.length <= 0) {
            return false;
        }
        for (int i = 0; i < permission.length; i++) {
            if (permission[i].equals(requestPermission)) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    public final boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(this.appContext, permission)
                != PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasMissingPermission(String... permission) {
        // Stops at the first missing permission; an empty list gives false.
        for (String item : permission) {
            if (lacksPermission(item)) {
                return true;
            }
        }
        return false;
    }


    public String[] getMissingPermissions(String... permission) {
        // Missing names are joined with & and the trailing & is cut before splitting, e.g. missing
        // A and B give A&B&, then A&B, then {A, B}; none missing gives null, not an empty array.
        StringBuilder permissions = new StringBuilder("");
        for (String item : permission) {
            if (lacksPermission(item)) {
                permissions.append(item);
                permissions.append("&");
            }
        }
        if (permissions.toString().equals("")) {
            return null;
        }
        permissions.delete(permissions.length() - 1, permissions.length());
        return permissions.toString()
                .split("&");
    }
}
