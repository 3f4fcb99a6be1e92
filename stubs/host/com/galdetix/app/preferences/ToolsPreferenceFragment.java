// Stand-in for the host map application's tool preference list: keeps each registered tool
// preference so that the host can open its screen.
package com.galdetix.app.preferences;

import android.graphics.drawable.Drawable;
import android.preference.PreferenceFragment;

import java.util.LinkedHashMap;
import java.util.Map;

public class ToolsPreferenceFragment {

    public static class ToolPreference {
        private final String title;
        private final String key;
        private final PreferenceFragment fragment;

        /**
         * The description and icon are dropped in this stub; the host shows them in its tool list.
         */
        public ToolPreference(String title, String description, String key, Drawable icon,
                              PreferenceFragment fragment) {
            this.title = title;
            this.key = key;
            this.fragment = fragment;
        }

        public String getTitle() {
            return title;
        }

        public PreferenceFragment getFragment() {
            return fragment;
        }
    }

    private static final Map<String, ToolPreference> preferences = new LinkedHashMap<>();

    public static synchronized void register(ToolPreference preference) {
        preferences.put(preference.key, preference);
    }

    public static synchronized void unregister(String key) {
        preferences.remove(key);
    }

    public static synchronized ToolPreference getPreference(String key) {
        return preferences.get(key);
    }
}
