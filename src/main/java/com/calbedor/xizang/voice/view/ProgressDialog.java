/*
 * Keeps one app-wide progress dialog with an optional message in static fields. Dismiss closes
 * whichever dialog show created last.
 */
package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;

public class ProgressDialog {
	private static CommonDialog dialog;
	private static TextView textView;

	/**
	 * Every show builds a new view and dialog and overwrites the static fields, after dismissing
	 * any previously shown dialog.
	 */
	private static void init(Context context) {
		if (dialog != null) {
			dialog.dismiss();
		}
		View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog_layout, null);
		textView = (TextView) view.findViewById(R.id.text);
		dialog = new CommonDialog(context, view);
	}

	public static void show(Context context) {
		init(context);
		dialog.show();
	}

	public static void show(Context context, String msg) {
		init(context);
		// Only this variant makes the text view visible; the plain show leaves it as the layout
		// defines it.
		textView.setText(msg);
		textView.setVisibility(View.VISIBLE);
		dialog.show();
	}

	/**
	 * Does nothing until a show has run, since dialog starts out null.
	 */
	public static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
