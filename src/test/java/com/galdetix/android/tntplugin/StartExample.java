/*
 * Starts the plug-in as the host would and sends SHOW_PLUGIN to open the TNT drop-down. It prints
 * the texts the pane shows and requires the Close, Select TNT and hint texts among them. It then
 * renders the whole window at 1280×800 into target/start.png.
 */
package com.galdetix.android.tntplugin;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galdetix.android.ipc.AtakBroadcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start, as the host does it: opens the map activity, starts the plug-in, presses its
 * toolbar tool, prints what the drop-down shows and writes target/start.png of the screen.
 * Run alone with: mvn -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        PluginHost host = PluginHost.start();
        AtakBroadcast.getInstance().sendBroadcast(new Intent(TNTPluginDropDownReceiver.SHOW_PLUGIN));
        PluginHost.idle();

        View pane = host.activity.findViewById(host.activity.getDropDownContainerId());
        List<String> shown = PluginHost.texts(pane);
        System.out.println("The TNT pane shows: " + shown);
        // containsAll passes whatever other texts the pane shows, as long as these three are among
        // them.
        assertTrue(shown.containsAll(java.util.Arrays.asList("Close", "Select TNT", "Select a TNT to browse its files.")));

        View screen = host.activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly the bitmap's 1280×800 before draw(),
        // so it fills the image.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1280, 800);
        Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its target folder is not created
        // here.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        host.lifecycle.onStop();
    }
}
