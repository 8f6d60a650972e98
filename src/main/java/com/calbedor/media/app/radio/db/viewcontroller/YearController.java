/*
 * Uses a ViewPager of blank pages only for its scroll position, while two overlay TextViews show
 * the year labels. During a swipe, mText shows the item at the current position and mText2 the
 * next one. Each label is rotated about a pivot above it in proportion to the scroll offset. When
 * scrolling settles, mText shows the selected item unrotated and mText2 is cleared. Items, counts
 * and page index tags come through the AbsListViewController superclass, and initValue must run
 * before the pager is used because it binds the adapter and the listener.
 */
package com.calbedor.media.app.radio.db.viewcontroller;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;

public class YearController extends AbsListViewController {
	private TextView mText;
	
	private TextView mText2;
	
	private ViewPager mViewPager;
	
	private int mPivotY;
	
	private int mTextPaddingBottom;
	
	/**
	 * Base geometry of the controller, handed to the superclass through the getOriginal overrides.
	 */
	private static final float W = 260f;
	
	private static final float H = 60f;

	private static final float X = 190f;
	
	private static final float Y = 168f;
	
	/**
	 * Base units that initValue scales by mScaleY into the label padding and the rotation pivot.
	 */
	private static final float TEXT_PADDING_BOTTOM = 18f;
	
	private static final float ROTATE_Y = -100f;
	
	/**
	 * Degrees turned over one full page of scroll: at offset 0.5, mText is at 30 and mText2 at
	 * -30.
	 */
	private static final float ROTATION = 60f;

	public YearController(Activity activity, ViewGroup rootView) {
		super(activity, rootView);
	}
	@Override
	protected float getOriginalX() {
		return X;
	}
	@Override
	protected float getOriginalY() {
		return Y;
	}
	@Override
	protected float getOriginalW() {
		return W;
	}
	@Override
	protected float getOriginalH() {
		return H;
	}



	@Override
	protected void initValue() {
		super.initValue();
		
		mViewPager = (ViewPager) getContentView().findViewById(R.id.view_pager_year);
		mText = (TextView) getContentView().findViewById(R.id.year_text);
		mText2 = (TextView) getContentView().findViewById(R.id.year_text2);

		// The pivot sits above the text, since the value is negative. It is scaled by mScaleY
		// since it is a Y value: with mScaleY 1.5 it becomes -150 px.
		mPivotY = Math.round(ROTATE_Y * mScaleY);
		mTextPaddingBottom = Math.round(TEXT_PADDING_BOTTOM * mScaleY);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		mText.setPadding(0, 0, 0, mTextPaddingBottom);
		mText2.setPadding(0, 0, 0, mTextPaddingBottom);
	}

	@Override
	protected void updateItemView() {
		super.updateItemView();
		// Puts the labels in their resting state, the same one onPageScrollStateChanged sets when
		// scrolling goes idle.
		mText2.setText(null);
		mText.setText(getItem(mViewPager.getCurrentItem()));
		mText.setRotation(0f);
	}
	
	@Override
	protected View getChildView(View parentView, int index) {
		return mViewPager.getChildAt(index);
	}

	@Override
	protected int getChildViewCount(View parentView) {
		return mViewPager.getChildCount();
	}
	
	@Override
	public int getSelectedItemPosition() {
		return mViewPager.getCurrentItem();
	}
	
	/**
	 * Left empty because the pager position and the labels already show the selection.
	 */
	@Override
	protected void updateSelectedItem(View item, boolean smoothScroll) {}

	@Override
	protected void onValueUpdated() {
		// Read before the data change, which itself reports item 0 when it moves the pager there.
		boolean alreadyFirst = mViewPager.getCurrentItem() == 0;
		// Because getItemPosition returns POSITION_NONE, every page is rebuilt for the new values.
		mAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(0, true);
		updateItemView();
		// When the pager was already at 0, no page-selected event comes, so item 0 is reported
		// directly.
		if (alreadyFirst) {
			onItemSelected(0);
		}
	}


	@Override
	public void setSelected(int position) {
		mViewPager.setCurrentItem(position, true);
		updateItemView();
	}
	
	private PagerAdapter mAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return getItemCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is an empty View that carries only its item index, which onPageScrolled
			// reads back to choose the label text.
			View view = new View(getActivity());
			setItemViewIndex(view, position);
			container.addView(view);
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		// New values rebuild every page, so no page of an item past the new end stays behind.
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	};
	
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		private int preSelectPage = 0;
		@SuppressWarnings("unused")
		private int selectedPage = 0;
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// mText绑定第position项，mText2绑定第position+1项
			View[] views = new View[2];
			// Only pages attached to the pager are searched; if a page is not attached, its label
			// keeps its previous text and rotation.
			for (int i = 0; i < mViewPager.getChildCount(); i++) {
				View child = mViewPager.getChildAt(i);
				int index = getItemViewIndex(child);
				if (index == position) {
					views[0] = child;
				} else if (index == position + 1) {
					views[1] = child;
				}
			}
			
			if (views[0] != null) {
				String text = getItem((Integer)views[0].getTag(R.id.item_index));
				mText.setText(text);
				// Pivot at the pager's horizontal center and mPivotY above the text, so the label
				// swings on an arc: at offset 0.25, mText turns 15 degrees.
				mText.setPivotX(mViewPager.getWidth() / 2);
				mText.setPivotY(mPivotY);
				mText.setRotation(ROTATION * positionOffset);
			}
			
			if (views[1] != null) {
				String text = getItem((Integer)views[1].getTag(R.id.item_index));
				mText2.setText(text);
				mText2.setPivotX(mViewPager.getWidth() / 2);
				mText2.setPivotY(mPivotY);
				// mText2 starts at -60 degrees and reaches 0 as the offset nears 1, so it swings
				// in as mText swings out.
				mText2.setRotation(-ROTATION * (1 - positionOffset));
			}
		}
		
		@Override
		public void onPageSelected(int position) {
			Log.i("View Pager Scroll Text", "Select page: " + position);
			// Stored so that the idle state can record which page was settled on.
			preSelectPage = position;
			onItemSelected(position);
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			// Labels are reset only once scrolling stops, so that no reset happens partway through
			// a swipe.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				selectedPage = preSelectPage;
				mText2.setText(null);
				mText.setText(getSelectedItem());
				mText.setRotation(0f);
			}
		}
	};
}
