// Stand-in for the host map application's plug-in preference screen base class.
package com.galdetix.android.preference;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;

public class PluginPreferenceFragment extends PreferenceFragment {

    protected Context pluginContext;
    private final int resId;

    public PluginPreferenceFragment(Context pluginContext, int resId) {
        this.pluginContext = pluginContext;
        this.resId = resId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates through the fragment's context, not pluginContext, unlike the host class.
        addPreferencesFromResource(resId);
    }

    public String getSubTitle(String parent, String title) {
        return parent + " > " + title;
    }
}
