// Stand-in for the host map application's drop-down pane callbacks.
package com.galdetix.android.dropdown;

public interface DropDown {
    interface OnStateListener {
        void onDropDownSelectionRemoved();

        void onDropDownVisible(boolean v);

        void onDropDownSizeChanged(double width, double height);

        void onDropDownClose();
    }
}
