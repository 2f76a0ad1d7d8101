package com.lanviro.MusicTimerWidget.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host configuration: replaces Robolectric's own ActivityGroup shadow, which only records tabs, so that
 * Android's tab code runs and creates the tab activities.
 */
@Implements(android.app.ActivityGroup.class)
public class HostActivityGroup extends ShadowActivity {
}
