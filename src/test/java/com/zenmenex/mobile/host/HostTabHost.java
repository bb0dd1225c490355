package com.zenmenex.mobile.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host part: lets the framework's own TabHost code run. */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {
}
