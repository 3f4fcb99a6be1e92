package com.galdetix.android.tntplugin.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.tntplugin.TNTPluginDropDownReceiver;

import gov.tak.api.plugin.IToolbarItem;

/**
 * The plugin's toolbar tool. It shows the plugin's name and icon, and pressing it opens the
 * drop-down by sending SHOW_PLUGIN.
 */
public class TNTPluginTool implements IToolbarItem {

    private final Context pluginContext;

    public TNTPluginTool(Context pluginContext) {
        this.pluginContext = pluginContext;
    }

    @Override
    public String getTitle() {
        // Title and icon come from the plugin context, so they resolve against the plugin's own
        // resources.
        return pluginContext.getString(R.string.app_name);
    }

    @Override
    public Drawable getIcon() {
        return pluginContext.getResources().getDrawable(R.drawable.tnt_icon_80_80);
    }

    @Override
    public void onClick() {
        // The tool opens nothing itself; whatever receiver listens for SHOW_PLUGIN does the
        // opening.
        AtakBroadcast.getInstance().sendBroadcast(new Intent(TNTPluginDropDownReceiver.SHOW_PLUGIN));
    }
}
