/*
 * Snaps a horizontal scroller so that the child under its visible center ends up centered, then
 * reports that child's index to a listener. When a listener is set, a finger release records the
 * scroll offset and posts a delayed message. The handler re-posts every 200 ms until two readings
 * in a row match. It then binary-searches for the child at the midpoint and, if one is found,
 * scrolls it to the center. Indexes skip a leading and a trailing spacer child inside the single
 * child layout.
 */
package com.calbedor.media.app.radio.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.calbedor.util.log.Log;

/**
 * 横向滚动停止后，自动将中点所在的子项滚动到居中位置并回调选中监听器
 */
public class SelectScrollView extends HorizontalScrollView {
	
	/**
	 * Scroll offset seen at the previous check; if the next check reads the same value, scrolling
	 * has stopped.
	 */
	private int mLastX = 0;
	private OnScrollViewSelectedListener mInterface;
	/**
	 * Polling handler: each message compares the current offset with mLastX, so motion is detected
	 * from two samples 200 ms apart.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int x = getScrollX();
			if(mLastX == x){
				//滚动完毕
				int midpos = mLastX + getWidth()/2;
				int selectIdx = getSelectViewPosition(midpos);
				if(selectIdx >= 0)
					scrollToSelectPosition(selectIdx);
			}else{
				//仍在滚动，稍后再检查
				handler.sendEmptyMessageDelayed(0, 200);
				mLastX = x;
			}
		}
	};
	
	public SelectScrollView(Context context) {
		super(context);
		initView();
	}

	public SelectScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SelectScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	
	private void initView(){
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Polling starts only on release and only when a listener is set, so without a
				// listener a drag is never snapped.
				if(event.getAction() == MotionEvent.ACTION_UP){
					//触屏释放
					if (mInterface != null) {
						mLastX = getScrollX();
						handler.sendEmptyMessageDelayed(0, 200);
					}
				}
				// Returning false leaves the event to HorizontalScrollView, so dragging and
				// flinging still work.
				return false;
			}
		});
	}
	
	
	
	/**
	 * 当获取到中点位置后，用二分查找确定坐标x正处于哪个子项中（确定为lineLayout中的第i个孩子）
	 * 
	 * @param x 最后停留的滚动X坐标值 + 控件宽度一半，即为scrollView中点位置
	 * 
	 * @return 当前选项的位置（从0开始，不计第1个占位子项），未找到时返回-1
	 */
	private int getSelectViewPosition(float x){
		final ViewGroup lineLayout = (ViewGroup) this.getChildAt(0);	//拿到线性布局
		int childCount = lineLayout.getChildCount();
		// The search assumes the children sit left to right without overlap and that at least one
		// real item lies between the two spacers. Example with [spacer, A, B, C, spacer]: left is
		// 1, right is 3, and mid 2 is B; an x inside B returns 1.
		int leftIdx = 1;	//跳过下标为0的占位子项，以下标1作为left下标
		int rightIdx = childCount - 2;	//跳过最后一个占位子项
		int midIdx = 0;
		do{
			midIdx = (leftIdx + rightIdx) / 2;
			
			// An x exactly on a child's left or right edge counts as inside it; an x in a gap
			// between children ends the loop with -1.
			View midView = lineLayout.getChildAt(midIdx);
			
			//判断x坐标处于哪个区间
			if(x < midView.getLeft()){
				//落在该子项之前，继续在前半部分查找
				rightIdx = midIdx - 1;
			}else if(x > midView.getRight()){
				//落在该子项之后，继续在后半部分查找
				leftIdx = midIdx + 1;
			}else{
				//落在该子项范围内
				return midIdx - 1;
			}
			
		}while(leftIdx <= rightIdx);
		return -1;
	}
	
	
	/**
	 * 滚动到选中的位置
	 * @param selectIdx 选中项的位置（不计第1个占位子项）
	 */
	public void scrollToSelectPosition(int selectIdx){
		final ViewGroup lineLayout = (ViewGroup) this.getChildAt(0);	//拿到线性布局
		final int halfScreenWidth = this.getWidth() / 2;
		
		//lineLayout中包含用于占位的子项，因此下标需加1
		View selectView = lineLayout.getChildAt(selectIdx + 1);
		if(selectView != null){
			// Example: a child spanning 300 to 500 has center 400. With width 600 and scrollX 50
			// the visible center is 350, so offset is 50 and scrollTo(100) places 400 in the
			// middle. HorizontalScrollView clamps the target to its scroll range, so edge items
			// may stay off-center.
			int childMidXPos = (selectView.getRight() + selectView.getLeft()) / 2;
			int offset = childMidXPos - (halfScreenWidth + getScrollX());
			this.scrollTo(getScrollX() + offset, 0);
			// Fires both after a snap on release and when callers invoke this method directly.
			if(mInterface != null){
				mInterface.onSelected(selectIdx);
			}
		}else{
			Log.w("SelectScrollView", "scrollToSelectPosition: selectView not found");
		}
	}
	
	
	/**
	 * 为SelectScrollView设置一个选中监听器
	 * @param l
	 */
	public void setOnScrollViewStopListener(OnScrollViewSelectedListener l){
		mInterface = l;
	}
	
	/**
	 * 移除选中监听器
	 */
	public void removeOnScrollViewStopListener(){
		mInterface = null;
	}
	
	/**
	 * 选中滚动视图的监听器
	 */
	public interface OnScrollViewSelectedListener{
		/**
		 * 选中之后的方法，在这里添加选中后的事件
		 * @param selectIdx 刚刚选中的item位置
		 */
		void onSelected(int selectIdx);
	}
	
}
