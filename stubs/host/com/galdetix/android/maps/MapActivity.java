// Stand-in for the host map application's main activity: the map view beside a drop-down
// container, a toolbar for plug-in tools, and the host's back button.
package com.galdetix.android.maps;

import android.preference.PreferenceFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.galdetix.android.dropdown.DropDownReceiver;

import gov.tak.api.plugin.IToolbarItem;

public class MapActivity extends FragmentActivity {

    private LinearLayout toolbar;
    private FrameLayout dropDownContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new LinearLayout(this);
        Button back = new Button(this);
        back.setText("Back");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.addView(back);
        root.addView(toolbar);
        LinearLayout content = new LinearLayout(this);
        content.addView(new MapView(this), new LinearLayout.LayoutParams(0, -1, 1));
        dropDownContainer = new FrameLayout(this);
        dropDownContainer.setId(View.generateViewId());
        content.addView(dropDownContainer, new LinearLayout.LayoutParams(0, -1, 1));
        root.addView(content, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
    }

    public int getDropDownContainerId() {
        return dropDownContainer.getId();
    }

    /** Puts a plug-in tool on the toolbar: its title and icon, pressing it calls the tool. */
    public void addTool(final IToolbarItem tool) {
        Button button = new Button(this);
        button.setText(tool.getTitle());
        button.setCompoundDrawablesWithIntrinsicBounds(tool.getIcon(), null, null, null);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tool.onClick();
            }
        });
        toolbar.addView(button);
    }

    /** Opens a registered tool preference's screen in place of the map. */
    public void showPreferenceFragment(PreferenceFragment fragment) {
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (!DropDownReceiver.onHostBackButton()) super.onBackPressed();
    }
}
