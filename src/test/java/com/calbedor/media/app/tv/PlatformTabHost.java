package com.calbedor.media.app.tv;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs to itself and never puts the indicators into the
 * TabWidget, so getTabWidget().getChildTabViewAt(i) is null. These two empty shadows take its place
 * and let the platform's TabHost and TabSpec run as they are.
 */
@Implements(TabHost.class)
public class PlatformTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
