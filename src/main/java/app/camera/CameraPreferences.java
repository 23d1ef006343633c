package app.camera;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.hardware.Camera;

import com.cytalin.camerasdk.data.ChoiceSet;

import c5.PreferenceStore;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the camera settings layout (an XML of entries with android:key, title, defaultValue and
 * entryValues) into a ChoiceSet, keeping only the values this camera supports.
 */
public class CameraPreferences {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String KEY_CAMERA_ID = "pref_camera_id_key";
    private static final String KEY_FLASH_MODE = "pref_camera_flashmode_key";
    private static final String KEY_EXPOSURE = "pref_camera_exposure_key";
    private static final String KEY_VERSION = "pref_version_key";
    private static final int VERSION = 1;

    private final Activity activity;
    private final Camera.Parameters parameters;
    private final Camera.CameraInfo[] cameraInfos;

    /**
     * cameraId is not stored; the camera id entry is filled from cameraInfos instead.
     */
    public CameraPreferences(Activity activity, Camera.Parameters parameters, int cameraId, Camera.CameraInfo[] cameraInfos) {
        this.activity = activity;
        this.parameters = parameters;
        this.cameraInfos = cameraInfos;
    }

    public ChoiceSet load(int xmlResId) {
        ChoiceSet set = new ChoiceSet();
        Resources res = activity.getResources();
        XmlResourceParser parser = res.getXml(xmlResId);
        try {
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                // Only start tags that carry android:key become choices. Every other event, such
                // as a root or category tag, is skipped.
                String key = ev == XmlPullParser.START_TAG ? parser.getAttributeValue(ANDROID_NS, "key") : null;
                if (key == null) continue;
                int entryValues = parser.getAttributeResourceValue(ANDROID_NS, "entryValues", 0);
                // An entry without entryValues gets an empty list, so it is dropped unless it is
                // the camera id entry, whose values come from the device.
                CharSequence[] values = supported(key, entryValues == 0 ? new CharSequence[0] : res.getTextArray(entryValues));
                // An entry left with no supported value is not added to the set.
                if (values.length > 0) {
                    // Each kept entry must give title and defaultValue as resource references; a
                    // missing one reaches getString as id 0.
                    set.choices.add(new ChoiceSet.Choice(key,
                            res.getString(parser.getAttributeResourceValue(ANDROID_NS, "title", 0)),
                            res.getString(parser.getAttributeResourceValue(ANDROID_NS, "defaultValue", 0)),
                            values, PreferenceStore.getSharedPreferences(key)));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // A malformed layout fails with its resource id in the message instead of yielding a
            // partial set.
            throw new IllegalStateException("camera settings layout " + xmlResId, e);
        } finally {
            // Closed on every path, including the failing one.
            parser.close();
        }
        return set;
    }

    /** The camera ids of this device, and the flash modes of this camera. */
    private CharSequence[] supported(String key, CharSequence[] values) {
        List<CharSequence> kept = new ArrayList<>();
        if (KEY_CAMERA_ID.equals(key)) {
            // The ids are 0..n-1 whatever the layout lists, e.g. "0" and "1" on a two-camera
            // device.
            for (int i = 0; i < cameraInfos.length; i++) kept.add(String.valueOf(i));
        } else {
            List<String> flash = parameters.getSupportedFlashModes();
            for (CharSequence v : values) {
                // Entries other than flash keep all their values. A flash value is kept only if
                // the camera lists it, so none is kept when the camera reports no flash modes
                // (null).
                if (!KEY_FLASH_MODE.equals(key) || (flash != null && flash.contains(v.toString()))) kept.add(v);
            }
        }
        return kept.toArray(new CharSequence[0]);
    }

    /** Marks the store as holding values of this settings layout version. */
    public static void bindPreferences(SharedPreferences preferences) {
        // Writes only when the stored version differs, e.g. 0 on a fresh store. No stored value is
        // converted.
        if (preferences.getInt(KEY_VERSION, 0) != VERSION) {
            preferences.edit().putInt(KEY_VERSION, VERSION).apply();
        }
    }

    public static int getDefaultCameraId(SharedPreferences preferences) {
        // Integer.parseInt throws NumberFormatException if the stored id is not an integer string.
        return Integer.parseInt(preferences.getString(KEY_CAMERA_ID, "0"));
    }

    public static int getSavedExposure(PreferenceStore store) {
        // Same as the camera id: the stored exposure must be an integer string, "0" when absent.
        return Integer.parseInt(store.getCameraPreferences().getString(KEY_EXPOSURE, "0"));
    }
}
