/*
 * Registers the plugin with its host: the constructor gives the base class a tool built on the
 * plugin context and a new map component, then starts native loading with that same context.
 */
package com.galdetix.android.tntplugin.plugin;

import com.alrovio.plugins.impl.AbstractPlugin;
import com.alrovio.plugins.impl.PluginContextProvider;
import com.galdetix.android.tntplugin.TNTPluginMapComponent;

import gov.tak.api.plugin.IServiceController;

public class TNTPluginLifecycle extends AbstractPlugin {

    private static final String TAG = "TNTPluginLifecycle";

    public TNTPluginLifecycle(IServiceController serviceController) {
        super(serviceController, new TNTPluginTool(serviceController.getService(PluginContextProvider.class).getPluginContext()), new TNTPluginMapComponent());
        // Java requires super(...) first, so native loading starts only after the base class is
        // set up.
        PluginNativeLoader.init(serviceController.getService(PluginContextProvider.class).getPluginContext());
    }
}
