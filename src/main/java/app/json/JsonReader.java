/*
 * Reads one top-level key from a JSON string. The default value is both the fallback and the type
 * selector: its runtime class picks getString, getInt, getBoolean, getDouble or getLong.
 * getJsonValue parses the string and delegates to readValue, getValue adds a generic cast, and
 * toJson serializes with Gson.
 */
package app.json;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonReader {
    public static Object getJsonValue(String jsonString, String key, Object defaultValue) {
        Object object = defaultValue;
        // Null or empty input returns the default without parsing.
        if (TextUtils.isEmpty(jsonString)) {
            return object;
        }

        if (TextUtils.isEmpty(key)) {
            return object;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            return readValue(jsonObject, key, defaultValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static Object readValue(JSONObject jsonObject, String key, Object defaultValue) {
        Object object = defaultValue;
        if (null == jsonObject) {
            return object;
        }
        if (TextUtils.isEmpty(key)) {
            return object;
        }
        try {
            // A null default, or one of any other type, matches no branch and is returned as it
            // is, so the key is never read.
            if (object instanceof String) {
                return jsonObject.getString(key);
            } else if (object instanceof Integer) {
                return jsonObject.getInt(key);
            } else if (object instanceof Boolean) {
                return jsonObject.getBoolean(key);
            } else if (object instanceof Float) {
                // Read as a double and narrowed, so 0.1 becomes 0.1f.
                return (float) jsonObject.getDouble(key);
            } else if (object instanceof Long) {
                return jsonObject.getLong(key);
            } else {
                return object;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * getJsonValue typed by the default value.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(String jsonString, String key, T defaultValue) {
        // The result is either the default itself or a value of the default's runtime class.
        return (T) getJsonValue(jsonString, key, defaultValue);
    }

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
