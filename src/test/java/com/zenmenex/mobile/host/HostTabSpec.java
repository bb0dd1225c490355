package com.zenmenex.mobile.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host part: lets the framework's own TabHost.TabSpec code run. */
@Implements(TabHost.TabSpec.class)
public class HostTabSpec {
}
