/*
 * Splits mTopicList into ViewPager pages, each a ListView of up to three topics, with each row
 * laid out as audio, video or text-with-picture according to its type. createAdapter cuts the list
 * into three-item windows and hands each window to a SubscribeAdapter. That adapter builds the
 * rows, fills in the title, summary and two counts, and reports a row tap to mOnItemClickListener.
 * A row whose type fails to parse or is unknown, or whose binding throws, becomes an empty View.
 */
package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendSubscribeController extends RecommendController {

	public RecommendSubscribeController(Context context, ViewGroup parent) {
		this(context, parent, true);
	}

	public RecommendSubscribeController(Context context, ViewGroup parent, boolean autoSwitchPage) {
		this(context, R.layout.layout_recommend_subscribe_controller, parent, autoSwitchPage);
	}

	public RecommendSubscribeController(Context context, int layoutResId, ViewGroup parent, boolean autoSwitchPage) {
		super(context, layoutResId, parent, autoSwitchPage);
	}

	@Override
	protected void createAdapter() {
		mAdapter = new PagerAdapter() {

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View row = inflater.inflate(R.layout.list_item_subscribe_view_pager, null);
				List<ListItem> list = new ArrayList<>();
				// Page n covers indices 3n to 3n+2, clipped at the end: with 7 topics, page 2
				// holds only index 6.
				for (int i = position * 3; i < (position + 1) * 3; i++) {
					if (i < mTopicList.size()) {
						list.add(mTopicList.get(i));
					}
				}
				ListView listView = (ListView) row.findViewById(R.id.subscribe_listview);
				listView.setAdapter(new SubscribeAdapter(list));
				listView.setDivider(null);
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
				// Ceiling of size/3: 6 topics give 2 pages, 7 give 3, and none give 0.
				return mTopicList.size() % 3 == 0 ? mTopicList.size() / 3 : mTopicList.size() / 3 + 1;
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


	/**
	 * Wraps one page's slice, keeping the list it was given, and serves rows from it by position.
	 */
	private class SubscribeAdapter extends BaseAdapter {
		private List<ListItem> list;

		public SubscribeAdapter(List<ListItem> li) {
			list = li;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ListItem getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			// convertView is never reused: each call inflates a new row for the item's type, so a
			// recycled row of a different type is never bound to the wrong layout.
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			try {

				final ListItem item = list.get(position);
				// A type that does not parse as an int throws and is caught below. The method then
				// returns an empty row. A type other than 4, 5 or 6 does the
				// same.
				int type = Integer.parseInt(item.getType());
				// 4: audio, 5: video, 6: text with picture
				switch (type) {
					case 4:
						convertView = inflater.inflate(R.layout.list_item_subscribe_list_view_audio, null);
						break;
					case 5:
						convertView = inflater.inflate(R.layout.list_item_subscribe_list_view_video, null);
						break;
					case 6:
						convertView = inflater.inflate(R.layout.list_item_subscribe_list_view_text_pic, null);
						break;
					default:
						return new View(mContext);
				}

				ImageView img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
				RelativeLayout layout_subscribe_img = (RelativeLayout) convertView.findViewById(R.id.layout_subscribe_img);
				// With no image, only type 6 hides its image area, while types 4 and 5 keep the
				// icon as inflated. With an image, each type loads it through its own
				// ImageLoaderUtil method.
				if (TextUtils.isEmpty(item.getImage())) {
					if (type == 6) {
						layout_subscribe_img.setVisibility(View.GONE);
					}
				} else {
					if (type == 4) {
						ImageLoaderUtil.loadVoiceImage(mContext, item.getImage(), img_icon);
					} else if (type == 5) {
						ImageLoaderUtil.loadVideoImage(mContext, item.getImage(), img_icon);
					} else {
						ImageLoaderUtil.loadImage(mContext, item.getImage(), img_icon);
					}
				}

				TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
				txt_title.setText(item.getTitle());

				TextView txt_summary = (TextView) convertView.findViewById(R.id.txt_summary);
				txt_summary.setText(item.getDesc());

				TextView txt_count_play = (TextView) convertView.findViewById(R.id.txt_count_play);
				// Concatenating with an empty string turns the count into a CharSequence, so
				// setText shows it as text whatever its type.
				txt_count_play.setText("" + item.getCountP());

				TextView txt_count_zan = (TextView) convertView.findViewById(R.id.txt_count_zan);
				txt_count_zan.setText("" + item.getCountZ());

				// The item is final so the listener reports this row's topic. A tap is ignored
				// while no listener is set.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnItemClickListener != null) {
							mOnItemClickListener.onItemClick(item);
						}
					}
				});

			} catch (Exception e) {
				// Any failure while binding, such as a view missing from the inflated layout,
				// yields a blank row instead of ending the list's layout pass.
				e.printStackTrace();
				convertView = new View(mContext);
			}
			return convertView;
		}
	}
}
