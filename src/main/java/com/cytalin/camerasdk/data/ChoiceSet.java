package com.cytalin.camerasdk.data;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera settings the user can choose, each a list of values kept in a preference store.
 */
public class ChoiceSet {
    public final List<Choice> choices = new ArrayList<>();

    public Choice findPreference(String key) {
        for (Choice c : choices) {
            // The first match wins; null when no choice has the key.
            if (c.key.equals(key)) return c;
        }
        return null;
    }

    public static class Choice {
        public final String key;
        public final String title;
        public final String defaultValue;
        public final CharSequence[] values;
        private final SharedPreferences store;

        public Choice(String key, String title, String defaultValue, CharSequence[] values, SharedPreferences store) {
            this.key = key;
            this.title = title;
            this.defaultValue = defaultValue;
            this.values = values;
            this.store = store;
        }

        public String getValue() {
            return store.getString(key, defaultValue);
        }

        public void setValue(String value) {
            store.edit().putString(key, value).apply();
        }

        /** Moves to the value after the current one, wrapping round. */
        public String next() {
            int i = 0;
            while (i < values.length && !values[i].toString().equals(getValue())) i++;
            String value = values[(i + 1) % values.length].toString();
            setValue(value);
            return value;
        }
    }
}
