// Stand-in for the host map application's toolbar tool type: the host shows its title and icon
// and calls onClick when it is pressed.
package gov.tak.api.plugin;

import android.graphics.drawable.Drawable;

public interface IToolbarItem {
    String getTitle();

    Drawable getIcon();

    void onClick();
}
