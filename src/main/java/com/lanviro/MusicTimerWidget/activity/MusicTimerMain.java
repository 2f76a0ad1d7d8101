/*
 * Hosts two tabs in one tab activity: the first shows MusicTimerStandard and the second shows
 * MusicTimerWidget, each started from its own Intent as the tab's content. The title bar is turned
 * off, and both tab indicators are set to a fixed height once they have been added.
 */
package com.lanviro.MusicTimerWidget.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.lanviro.MusicTimerWidget.R;

public class MusicTimerMain extends TabActivity {
    
    static final String TAB_STANDARD = "STANDARD";
    static final String TAB_SIMPLE = "SIMPLE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec(TAB_STANDARD)
                .setIndicator(getString(R.string.standard))
                .setContent(new Intent(this, MusicTimerStandard.class)));

        tabHost.addTab(tabHost.newTabSpec(TAB_SIMPLE)
                .setIndicator(getString(R.string.simple))
                .setContent(new Intent(this, MusicTimerWidget.class)));
        // Children 0 and 1 exist only because both tabs were added just above. The layout height
        // is in raw pixels, so the tabs are 100 px tall on every screen density.
        tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = 100;
        tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = 100;
    }
}
