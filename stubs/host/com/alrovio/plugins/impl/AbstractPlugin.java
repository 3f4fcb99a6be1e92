// Stand-in for the host map application's plug-in base class: on start it puts the plug-in's
// tool on the host toolbar and creates its map component; on stop it destroys the component.
package com.alrovio.plugins.impl;

import android.content.Context;
import android.content.Intent;

import com.galdetix.android.dropdown.DropDownMapComponent;
import com.galdetix.android.maps.MapActivity;
import com.galdetix.android.maps.MapView;

import gov.tak.api.plugin.IServiceController;
import gov.tak.api.plugin.IToolbarItem;

public abstract class AbstractPlugin {

    private final Context pluginContext;
    private final IToolbarItem tool;
    private final DropDownMapComponent component;

    protected AbstractPlugin(IServiceController serviceController, IToolbarItem tool,
                             DropDownMapComponent component) {
        this.pluginContext = serviceController.getService(PluginContextProvider.class).getPluginContext();
        this.tool = tool;
        this.component = component;
    }

    public void onStart() {
        MapView mapView = MapView.getMapView();
        ((MapActivity) mapView.getContext()).addTool(tool);
        component.onCreate(pluginContext, new Intent(), mapView);
    }

    public void onStop() {
        component.onDestroy(pluginContext, MapView.getMapView());
    }
}
