/*
 * Splits mTopicList into ViewPager pages that each hold a grid of up to eight topics, and forwards
 * a tap on a grid cell to mOnItemClickListener. createAdapter builds the PagerAdapter: getCount
 * derives the page count from the list size, and instantiateItem cuts that page's eight-item
 * window out of the same list.
 */
package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.adapter.ChannelSelectorGridAdapter;
import com.calbedor.xizang.voice.entity.ListItem;

import java.util.ArrayList;
import java.util.List;

public class RecommendChannelController extends RecommendController {

	public RecommendChannelController(Context context, ViewGroup parent) {
		this(context, parent, true);
	}

	public RecommendChannelController(Context context, ViewGroup parent, boolean autoSwitchPage) {
		this(context, R.layout.layout_recommend_channel_controller, parent, autoSwitchPage);
	}

	public RecommendChannelController(Context context, int layoutResId, ViewGroup parent, boolean autoSwitchPage) {
		super(context, layoutResId, parent, autoSwitchPage);
	}

	@Override
	protected void createAdapter() {
		mAdapter = new PagerAdapter() {

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View row = inflater.inflate(R.layout.list_item_channel_selector, null);
				// Final so the click listener below can index into this page's own slice, where
				// the grid position runs from 0 to 7 within the page.
				final List<ListItem> list = new ArrayList<>();
				// Page n covers indices 8n to 8n+7, clipped at the end of the list: with 19
				// topics, page 2 gets indices 16 to 18.
				for (int i = position * 8; i < (position + 1) * 8; i++) {
					if (i < mTopicList.size()) {
						list.add(mTopicList.get(i));
					}
				}
				ExGridView listView = (ExGridView) row.findViewById(R.id.channel_selector_grid);
				listView.setAdapter(new ChannelSelectorGridAdapter(list, mContext));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (mOnItemClickListener!=null){
							mOnItemClickListener.onItemClick(list.get(position));
						}
					}
				});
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
				// Ceiling of size/8: 16 topics give 2 pages, 17 give 3, and an empty list gives 0.
				return mTopicList.size() % 8 == 0 ? mTopicList.size() / 8 : mTopicList.size() / 8 + 1;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return mTopicList.get(position).getTitle();
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager drop and rebuild every page on
				// notifyDataSetChanged, so a changed topic list is sliced again.
				return POSITION_NONE;
			}
		};
	}
}
