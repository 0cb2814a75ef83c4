package com.eldaria.carwash;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's TabHost shadow, which fakes addTab, so the real TabHost runs. */
@Implements(TabHost.class)
public class PassThroughTabHost extends ShadowViewGroup {
}
