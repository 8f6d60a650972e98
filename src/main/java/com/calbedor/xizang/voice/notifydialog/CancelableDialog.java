/*
 * Confirmation dialog whose choice to appear is stored through Config under a key hashed from the
 * message, or from a tag given to setTag. If the stored flag is on, show() displays the dialog. If
 * it is off, show() calls the OK listener at once instead. OK runs its listener, saves "show
 * again" as the inverse of the checkbox, then dismisses. Cancel only runs its listener and
 * dismisses.
 */
package com.calbedor.xizang.voice.notifydialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.xizang.voice.Config;
import com.calbedor.xizang.voice.R;

public class CancelableDialog extends Dialog {

	private String message;
	private String key;
	private View.OnClickListener onOKListener;
	private View.OnClickListener onCancelListener;
	
	private Button btnOK;
	private Button btnCancel;
	private TextView messageView;
	private CheckBox doNotShowAgainView;

	public CancelableDialog(Context context, String message, View.OnClickListener onOKListener,
			View.OnClickListener onCancelListener) {
		super(context, R.style.alert_dialog);
		this.message = message;
		// message must be non-null because its hashCode is taken; dialogs with equal messages
		// share one stored choice.
		this.key = String.valueOf(message.hashCode());
		this.onOKListener = onOKListener;
		this.onCancelListener = onCancelListener;
	}

	/**
	 * Call this before show(), since needShow reads the key at that moment.
	 */
	public void setTag(String tag){
		this.key = String.valueOf(tag.hashCode());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = getLayoutInflater().inflate(R.layout.cancelable_dialog, null);
		XizangVoiceApplication.getInstance().updateTextFont(contentView);
		setContentView(contentView);
		messageView = (TextView) findViewById(R.id.message);
		doNotShowAgainView = (CheckBox) findViewById(R.id.do_not_show_again);
		btnOK = (Button) findViewById(R.id.btn_ok);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		messageView.setText(message);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onOKListener != null) {
					onOKListener.onClick(v);
				}
				// Only OK saves the choice; ticking the box and then pressing Cancel stores
				// nothing.
				Config.setDisplayDialog(getContext(), key, !doNotShowAgainView.isChecked());
				dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCancelListener != null) {
					onCancelListener.onClick(v);
				}
				dismiss();
			}
		});
	}

	@Override
	public void show(){
		if(needShow()){
			super.show();
		}else if(onOKListener != null){
			// btnOK is assigned in onCreate, which runs only when the dialog is first created, so
			// the listener may receive null here.
			onOKListener.onClick(btnOK);
		}
	}

	public boolean needShow(){
		return Config.getDisplayDialog(getContext(), key);
	}

}
