package com.calbedor.media.app.radio;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code (the host's stock shadow keeps tab specs aside and builds no tab
 * views, which the radio home colours).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    /** Lets TabSpec keep its own indicator and content. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
