/*
 * Splits an activity into a content area and a right-hand menu panel from one shared layout. It
 * slides the menu by changing the panel's right margin: zero shows it, and minus its width hides
 * it. Subclasses fill both areas after super.onCreate, because the overridden setContentView and
 * setMenuView add into views found there, and they mark menu openers with setMenuClickView. While
 * the menu is open, a press left of it or the back key closes it.
 */
package com.calbedor.components.sidemenuactivity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calbedor.app.TRSBaseActivity;
import com.calbedor.xizang.voice.R;

/**
 * 基于TRSBaseActivity的侧滑Activity.
 * 需被继承后才可使用侧滑功能。
 * 提供了设置侧滑菜单view的方法，请在onCreat()内调用
 */
public abstract class SideMenuActivity extends TRSBaseActivity {
	/**内容区域*/
	private ViewGroup mContentLayout;
	/**菜单区域*/
	private ViewGroup mMenuLayout;
	/**屏幕宽度*/
	private int mScreenWidth;
	/**菜单宽度*/
	private int mMenuWidth;
	/**像素密度*/
	private float mDensity;
	
	/**菜单项点击监听器，用于自定义布局的定制监听器*/
	protected View.OnClickListener menuOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//如果侧滑菜单处于隐藏状态
			if(!isMenuVisible) {
				// Runs each time the menu opens from hidden, before the margin changes.
				if (cacheUpdateListener != null) {
					cacheUpdateListener.updateCacheSize();
				}
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMenuLayout.getLayoutParams();
				params.rightMargin = 0;
				mMenuLayout.setLayoutParams(params);
				//菜单被显示后状态转变
				isMenuVisible = true;
			}
			
		}
	};
	
	/**记录菜单是否被显示的状态*/
	private boolean isMenuVisible;
	
	private CacheUpdateListener cacheUpdateListener = null;
	
	public interface CacheUpdateListener {
		void updateCacheSize();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置侧滑菜单的整体布局
		super.setContentView(R.layout.sidemenu);
		
		mContentLayout = (ViewGroup) findViewById(R.id.content_layout);
		mMenuLayout  = (ViewGroup) findViewById(R.id.menu_layout);
		//设置菜单区域可被点击
		mMenuLayout.setClickable(true);
		
		/**the following code can be use to get the size of the phone*/
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		// setMenuWidth scales by this density, so it must be called after this method.
		mDensity = dm.density;
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		/**the following code can be use to get the width of menu*/
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMenuLayout.getLayoutParams();
		// Re-read on each start so the close boundary matches the panel width, whether that width
		// came from the layout or from setMenuWidth.
		mMenuWidth = params.width;
	}
	
	/**
	 * 分发事件之前先将按下事件上交onTouch进行处理后再正常对事件进行分发
	 * 这样可以避免对其它子控件的按下事件过滤
	 */
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		//如果侧滑菜单已显示，先将事件交给onTouchEvent()方法处理，已被处理就不再继续进行事件分发
		if (isMenuVisible && onTouchEvent(ev)) return true;
		//否则正常进行事件分发
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//如果侧滑菜单处于显示状态且是按下事件
		if (isMenuVisible && event.getAction() == MotionEvent.ACTION_DOWN) {
			int pointX = (int) event.getRawX();
			// Only presses left of the panel close it. On a 1080-pixel screen with a 400-pixel
			// menu, a press at x 700 lands on the menu, while one at x 500 closes it and is
			// consumed, so views beneath never see it.
			if(pointX < mScreenWidth - mMenuWidth) {
				hideMenu();
				//事件已经被处理就不用再继续进行其它处理
				return true;
			}
		}
		
		return super.onTouchEvent(event);
	}
	
	private void hideMenu() {
		//如果菜单为显示状态才隐藏
		if(isMenuVisible) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMenuLayout.getLayoutParams();
			// Pushes the panel off the right edge by exactly its width.
			params.rightMargin = -params.width;
			mMenuLayout.setLayoutParams(params);
			//菜单被隐藏后状态转变
			isMenuVisible = false;
		}
	}

	
	/**
	 * 为内容区设置内容
	 */
	@Override
	public void setContentView(int layoutResID) {
		View view = LayoutInflater.from(this).inflate(layoutResID, null);
		// Adds into the content area instead of replacing the window, so it needs mContentLayout
		// from onCreate, and each call stacks another view.
		mContentLayout.addView(view);
	}
	/**
	 * 设置菜单区域
	 * @param layoutResID 菜单布局的资源ID
	 */
	protected void setMenuView(int layoutResID) {
		View view = LayoutInflater.from(this).inflate(layoutResID, null);
		// The subclass hook runs right after inflation, so menu item views can be found from
		// there.
		mMenuLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		//调用设置监听方法
		setMenuItemClickListener();
	}
	
	/**
	 * 设置菜单区域宽度
	 * @param width 菜单宽度
	 */
	protected void setMenuWidth(int width) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMenuLayout.getLayoutParams();
		// Width is given in dp: 200 at density 2.0 gives a 400-pixel panel, hidden at margin -400.
		params.width =  (int)(width * mDensity);
		params.rightMargin = -params.width;
		mMenuLayout.setLayoutParams(params);
		mMenuWidth = params.width;
	}
	
	//提供给子类实现
	/**
	 * 在此实现对菜单项点击的监听。
	 * 可以用一个统一的点击事件方法控制所有菜单项跳转，
	 * 也可以为每个菜单按钮分别设置点击事件监听。
	 */
	protected abstract void setMenuItemClickListener();

	/**
	 * 给view设置点击监听，当被点击时显示菜单
	 * @param view
	 */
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
	
	public void setCacheUpdateListener(CacheUpdateListener listener){
		this.cacheUpdateListener = listener;
	}
}
