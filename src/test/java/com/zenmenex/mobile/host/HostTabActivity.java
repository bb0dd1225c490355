package com.zenmenex.mobile.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host part: lets the framework's own TabActivity code run, so the tabs host their child activities. */
@Implements(TabActivity.class)
public class HostTabActivity extends ShadowActivity {
}
