/*
 * Shows one topic per ViewPager page as a slide with image, title and description, and reports a
 * tap on the slide to mOnItemClickListener. The PagerAdapter built in createAdapter reads
 * mTopicList directly, so the page count and each page's content follow that list. Because
 * getItemPosition returns POSITION_NONE, every page is rebuilt when the adapter is notified of a
 * change.
 */
package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.utils.ImageLoaderUtil;

public class RecommendNewsController extends RecommendController {

	public RecommendNewsController(Context context, ViewGroup parent) {
		this(context, parent, true);
	}

	public RecommendNewsController(Context context, ViewGroup parent, boolean autoSwitchPage) {
		this(context, R.layout.layout_recommend_news_controller, parent, autoSwitchPage);
	}

	public RecommendNewsController(Context context, int layoutResId, ViewGroup parent, boolean autoSwitchPage) {
		super(context, layoutResId, parent, autoSwitchPage);
	}

	@Override
	protected void createAdapter() {
		mAdapter = new PagerAdapter() {

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				// Page index equals list index, so page 3 shows mTopicList.get(3). The item is
				// final so the click listener keeps this page's item.
				final ListItem listItem = mTopicList.get(position);
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View row = inflater.inflate(R.layout.list_item_news_slider, null);

				ImageView type_news_img = (ImageView) row.findViewById(R.id.type_news_img);
				ImageLoaderUtil.loadImage(mContext,listItem.getImage(),type_news_img);

				TextView type_news_name = (TextView) row.findViewById(R.id.type_news_name);
				type_news_name.setText(listItem.getTitle());

				TextView type_news_info = (TextView) row.findViewById(R.id.type_news_info);
				type_news_info.setText(listItem.getDesc());


				// The whole slide is the tap target, and a tap is ignored while no listener is
				// set.
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnItemClickListener!=null){
							mOnItemClickListener.onItemClick(listItem);
						}
					}
				});

				// The pager expects instantiateItem to add the view itself. destroyItem removes
				// that same object, and isViewFromObject matches by identity because the page
				// object is the view.
				container.addView(row);
				return row;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object o) {
				return view == o;
			}

			@Override
			public int getCount() {
				return mTopicList.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return mTopicList.get(position).getTitle();
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		};
	}

}
