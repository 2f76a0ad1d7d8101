package com.lanviro.MusicTimerWidget.host;

import org.robolectric.annotation.Implements;

/**
 * Host configuration: replaces Robolectric's own TabSpec shadow, which only records tabs, so that
 * Android's tab code runs and creates the tab activities.
 */
@Implements(android.widget.TabHost.TabSpec.class)
public class HostTabSpec {
}
