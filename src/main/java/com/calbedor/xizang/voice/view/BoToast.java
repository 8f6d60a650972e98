/*
 * Creates toasts as Toast.makeText does, then applies the application's text font to the toast's
 * view. With a null context no toast is made and null is returned, so callers must check before
 * calling show().
 */
package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.calbedor.media.XizangVoiceApplication;

public class BoToast {

	public static Toast makeToast(Context context, String text, int duration) {
		Toast toast = null;
		if (context != null) {
			toast = Toast.makeText(context, text, duration);
			View v = toast.getView();
			XizangVoiceApplication.getInstance().updateTextFont(v);
		}
		return toast;
	}

	public static Toast makeToast(Context context, int textId, int duration) {
		Toast toast = null;
		if (context != null) {
			toast = Toast.makeText(context, textId, duration);
			View v = toast.getView();
			XizangVoiceApplication.getInstance().updateTextFont(v);
		}
		return toast;
	}
}
