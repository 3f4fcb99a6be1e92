// Stand-in for the host map application's service that gives a plug-in its own context.
package com.alrovio.plugins.impl;

import android.content.Context;

public interface PluginContextProvider {
    Context getPluginContext();
}
