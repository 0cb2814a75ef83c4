package com.eldaria.carwash;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's TabSpec shadow so the real indicator views are used. */
@Implements(TabHost.TabSpec.class)
public class PassThroughTabSpec {
}
