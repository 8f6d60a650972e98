/*
 * Gives a fragment-based activity a content area and a right-hand menu panel from one shared
 * layout. The menu is shown by a zero right margin and hidden by a margin of minus its width.
 * While it is open, a press left of it or the back key closes it, and subclasses fill both areas
 * after super.onCreate.
 */
package com.calbedor.components.sidemenuactivity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calbedor.app.TRSBaseFragmentActivity;
import com.calbedor.xizang.voice.R;

/**
 * 基于FragmentActivity的侧滑Activity.
 * 需被继承后才可使用侧滑功能。
 * 提供了设置侧滑菜单view的方法，请在onCreat()内调用
 */
public abstract class SideMenuFragmentActivity extends TRSBaseFragmentActivity {
	private ViewGroup mContentLayout;
	private ViewGroup mMenuLayout;
	private int mScreenWidth;
	private int mMenuWidth;
	private float mDensity;
	
	protected View.OnClickListener menuOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opening only changes the margin; no callback runs here.
			if(!isMenuVisible) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMenuLayout.getLayoutParams();
				params.rightMargin = 0;
				mMenuLayout.setLayoutParams(params);
				isMenuVisible = true;
			}
			
		}
	};
	private boolean isMenuVisible;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.sidemenu);
		
		mContentLayout = (ViewGroup) findViewById(R.id.content_layout);
		mMenuLayout  = (ViewGroup) findViewById(R.id.menu_layout);
		mMenuLayout.setClickable(true);
		
		/**the following code can be use to get the size of the phone*/
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		// setMenuWidth scales by this density, so it belongs after super.onCreate.
		mDensity = dm.density;
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		/**the following code can be use to get the width of menu*/
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMenuLayout.getLayoutParams();
		// Refreshed on every start so the close boundary follows the current panel width.
		mMenuWidth = params.width;
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		// A press that closes the menu is consumed here and never reaches the views beneath.
		if (isMenuVisible && onTouchEvent(ev)) return true;
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (isMenuVisible && event.getAction() == MotionEvent.ACTION_DOWN) {
			// If reading the raw X throws, the press counts as x 0, which lies left of any panel
			// narrower than the screen, so the menu still closes.
			int pointX = 0;
			try {
			    pointX = (int) event.getRawX();
			} catch (IllegalArgumentException e) {
			    e.printStackTrace();
			}
			// With a 1080-pixel screen and a 400-pixel panel, presses below x 680 close the menu.
			if(pointX < mScreenWidth - mMenuWidth) {
				hideMenu();
				return true;
			}
		}
		
		return super.onTouchEvent(event);
	}
	
	private void hideMenu() {
		if(isMenuVisible) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMenuLayout.getLayoutParams();
			params.rightMargin = -params.width;
			mMenuLayout.setLayoutParams(params);
			isMenuVisible = false;
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		View view = LayoutInflater.from(this).inflate(layoutResID, null);
		// Each call adds another view to the content area rather than replacing it.
		mContentLayout.addView(view);
	}
	
	protected void setMenuView(int layoutResID) {
		View view = LayoutInflater.from(this).inflate(layoutResID, null);
		mMenuLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Lets the subclass wire up menu items right after they are inflated.
		setMenuItemClickListener();
	}
	
	protected void setMenuWidth(int width) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMenuLayout.getLayoutParams();
		// Width is in dp: 150 at density 3.0 gives 450 pixels and a hiding margin of -450.
		params.width =  (int)(width * mDensity);
		params.rightMargin = -params.width;
		mMenuLayout.setLayoutParams(params);
		mMenuWidth = params.width;
	}
	
	protected abstract void setMenuItemClickListener();

	protected void setMenuClickView(View view) {
		view.setOnClickListener(menuOnClickListener);
	}

	@Override
	public void onBackPressed() {
		if (isMenuVisible) {
			hideMenu();
		} else {
			super.onBackPressed();
		}
	}
}
