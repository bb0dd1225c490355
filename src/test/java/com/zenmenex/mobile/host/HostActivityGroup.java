package com.zenmenex.mobile.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host part: lets the framework's own ActivityGroup code start the tabs' child activities. */
@Implements(ActivityGroup.class)
public class HostActivityGroup extends ShadowActivity {
}
