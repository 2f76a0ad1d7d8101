package com.lanviro.MusicTimerWidget.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host configuration: replaces Robolectric's own TabHost shadow, which only records tabs, so that
 * Android's tab code runs and creates the tab activities.
 */
@Implements(android.widget.TabHost.class)
public class HostTabHost extends ShadowViewGroup {
}
