/*
 * Robolectric shadows for TabHost and its TabSpec that override nothing, so the real TabHost code
 * runs in tests.
 */
package com.telvolia.ylcrmapp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets TabHost run its own code, so the tabs start their screens as on a device. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
