/*
 * Builds a popup from an inflated layout that holds share and favourite buttons. Its width wraps
 * the content and its height is 85 dp, converted with the activity's display density. A key
 * listener on the content view closes the popup on the back key. Each button click shows a short
 * toast and then dismisses the popup.
 */
package com.calbedor.media.app.radio.db.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

/**
 * Menu popup with share and favourite buttons
 */
public class MenuPopup extends PopupWindow {
	private Activity mActivity;
	private DisplayMetrics mMetrics = new DisplayMetrics();
	private ImageView mImg;
	
	public MenuPopup(final Activity activity) {
		mActivity = activity;
		// The metrics must be filled here, because the height set below is derived from their
		// density.
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		
		setContentView(createContentView());
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		// Converts 85 dp to pixels, for example a density of 1.5 gives 127.5, which rounds to 128.
		setHeight(Math.round(85*mMetrics.density));
		// PopupWindow needs a background drawable for outside touches to close it, so an empty
		// bitmap drawable is set.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
	    setFocusable(true);
	    setTouchable(true);
	    
	    // The content view must be focusable, even in touch mode, to receive the back key in the
	    // listener below.
	    getContentView().setFocusable(true);
	    getContentView().setFocusableInTouchMode(true);
	    getContentView().setOnKeyListener(new View.OnKeyListener() {			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the first back press acts, because auto-repeated key events have a repeat
				// count above zero.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					dismiss();
					return true;
	            }
				return false;
			}
		});
	    
	    getContentView().findViewById(R.id.btn_share).setOnClickListener(new Button.OnClickListener() {			
			@Override
			public void onClick(View v) {
				MenuPopup.this.onBtnShareClick(v);
			}
		});
	    
	    getContentView().findViewById(R.id.btn_myfavourite).setOnClickListener(new Button.OnClickListener() {			
			@Override
			public void onClick(View v) {
				MenuPopup.this.onBtnMyFavouriteClick(v);
			}
		});
	}

	private View createContentView() {
		return View.inflate(mActivity, R.layout.radio_db_menu_popup, null);
	}

	
	public void onBtnShareClick(View btn) {
		BoToast.makeToast(mActivity, "TODO: Share", Toast.LENGTH_SHORT).show();
		dismiss();
	}
	
	public void onBtnMyFavouriteClick(View btn) {
		BoToast.makeToast(mActivity, "TODO: My Favourite", Toast.LENGTH_SHORT).show();
		dismiss();
	}
}
