/*
 * Declares a PopupWindow subclass that is constructed from an activity.
 */
package com.calbedor.media.app.radio.db.view;

import android.app.Activity;
import android.widget.PopupWindow;

public class VolumePopup extends PopupWindow {

	public VolumePopup(Activity activity) {
	}
	
}
