/*
 * Shows one channel as a list with a header card (image, title, description, subscribe, praise and
 * share buttons) and a row of sub-channel tabs. The first request asks for the channel info.
 * onDataLoad parses it into item, flips isLoadTop and posts to handler. setHeaderData then fills
 * the header, builds the tab labels and loads page 0 of the selected sub-channel, which
 * getRequestUrl now builds as a list URL. On each resume it queries the LeanCloud backend for the
 * user's Like and Subscribe records and the shared DocProperty counts. The subscribe and praise
 * handlers toggle those records and keep the counts in step.
 */
package com.calbedor.xizang.voice.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.google.gson.Gson;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.VtibetApplication;
import com.calbedor.xizang.voice.adapter.AbsListAdapter;
import com.calbedor.xizang.voice.adapter.ContentListAdapter;
import com.calbedor.xizang.voice.entity.DocItem;
import com.calbedor.xizang.voice.entity.DocProperty;
import com.calbedor.xizang.voice.entity.HeaderItem;
import com.calbedor.xizang.voice.entity.Like;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.entity.MyUser;
import com.calbedor.xizang.voice.entity.Subscribe;
import com.calbedor.xizang.voice.utils.Constant;
import com.calbedor.xizang.voice.utils.ImageLoaderUtil;
import com.calbedor.xizang.voice.utils.TRSToastUtil;
import com.calbedor.xizang.voice.view.SlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ChannelFragment extends ListFragment {

	private View headerView;
	private String channelID;
	private LayoutInflater mInflater;
	private LinearLayout channel_tab_layout;
	private SlidingTabStrip toptabStrip, itemtabStrip;
	/**
	 * Index of the selected sub-channel tab; getRequestUrl uses it to pick which entry of
	 * item.getSubChannels() to load, starting at the first.
	 */
	private int mPreviousActionBarId = 0;

	/**
	 * Starts at -1 so the first scroll past the header always differs from it and resets the
	 * pinned tab bar's top margin.
	 */
	private int lastFirstVisibleItem = -1;
	private LinearLayout item_tab_layout;

	// 频道头部信息
	private HeaderItem item;
	private ImageView channel_top_image, channel_bg_image, image_subscribe;
	private TextView channel_top_title, channel_top_name, channel_top_desc,
			txt_subscribe, txt_praise;
	private LinearLayout layout_subscribe, layout_praise, layout_share;
	private ArrayList<String> conditions;
	/**
	 * True until a channel-info response with code 0 is parsed; both getRequestUrl and onDataLoad
	 * branch on it to choose between header mode and list mode.
	 */
	private boolean isLoadTop = true;
	/**
	 * Stays empty until the header loads, and share() does nothing while it is empty or null.
	 */
	private String shareUrl = "";
	private boolean isLike = false;
	private boolean isSubscribe = false;// 订阅
	private ListItem listItem;
	private DocProperty docProperty;
	/**
	 * Backend IDs of the current user's Like and Subscribe records, needed to delete them when the
	 * user toggles off; set by the queries on resume or by a successful save.
	 */
	private String likeObjectId, subscribeObjectId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// channelID is only used to build the channel-info URL, while listItem's own channel ID
		// keys every backend query and saved record.
		channelID = getArguments().getString("channelID");
		listItem = (ListItem) getArguments().getSerializable("item");
	}

	private void initChildView() {
		mInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// inflate headerview
		headerView = mInflater.inflate(R.layout.channel_headerview_layout, null);

		// 设置tab条
		channel_tab_layout = (LinearLayout) getViewById(R.id.channel_tab_layout);
		toptabStrip = (SlidingTabStrip) getViewById(R.id.tab);
		toptabStrip.setOnTabItemClickListener(onTabItemClickListener);

		// The header takes list position 0, so the adapter's tab row sits at position 1; onScroll
		// depends on this offset.
		listView.addHeaderView(headerView);
		listView.setOnScrollListener(onScrollListener);

		// init inner
		initTopView();
	}

	/**
	 * 查询当前文档是否被当前用户订阅
	 */
	private void querySubscribe() {
		// Nothing is queried when logged out, so isSubscribe keeps its previous value. The two
		// queries are ANDed to find this user's record for this channel, and only the first match
		// is used.
		if (AVUser.getCurrentUser() != null) {
			AVQuery<Subscribe> queryuser = new AVQuery<Subscribe>("Subscribe");
			queryuser.whereEqualTo("user", AVUser.getCurrentUser());

			AVQuery<Subscribe> queryid = new AVQuery<Subscribe>("Subscribe");
			queryid.whereEqualTo("docId", listItem.getChannelID());

			AVQuery<Subscribe> query = AVQuery.and(Arrays.asList(queryuser,
					queryid));
			query.getFirstInBackground(new GetCallback<Subscribe>() {
				@Override
				public void done(Subscribe subscribe, AVException e) {
					if (e == null && subscribe != null) {
						isSubscribe = true;
						subscribeObjectId = subscribe.getObjectId();
						image_subscribe.setSelected(true);
					} else {
						isSubscribe = false;
						image_subscribe.setSelected(false);
					}
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The three queries run in parallel and their callbacks can arrive in any order;
		// subscribe() and praise() do nothing until queryDoc has set docProperty.
		queryLike();
		queryDoc();
		querySubscribe();
	}

	/**
	 * 查询当前文档是否被当前用户收藏
	 */
	public void queryLike() {
		// Same pattern as querySubscribe, but it only records the flag and ID; no view reflects
		// the liked state.
		if (AVUser.getCurrentUser() != null) {
			AVQuery<Like> queryuser = new AVQuery<Like>("Like");
			queryuser.whereEqualTo("user", AVUser.getCurrentUser());

			AVQuery<Like> queryid = new AVQuery<Like>("Like");
			queryid.whereEqualTo("docId", listItem.getChannelID());

			AVQuery<Like> query = AVQuery.and(Arrays.asList(queryuser, queryid));
			query.getFirstInBackground(new GetCallback<Like>() {
				@Override
				public void done(Like like, AVException e) {
					if (e == null && like != null) {
						isLike = true;
						likeObjectId = like.getObjectId();
					} else {
						isLike = false;
					}
				}
			});
		}
	}

	/**
	 * Runs even when logged out, because the counts are public; docProperty stays null if the
	 * query fails with any error other than "not found".
	 */
	private void queryDoc() {
		AVQuery<AVObject> query = new AVQuery<AVObject>("DocProperty");
		query.whereEqualTo("docId", listItem.getChannelID());
		query.getFirstInBackground(new GetCallback<AVObject>() {
			@Override
			public void done(AVObject object, AVException e) {
				// The callback can arrive after the fragment is detached, and getResources() needs
				// an attached activity.
				if (getActivity() != null) {
					if (e == null && object != null) {
						docProperty = (DocProperty) object;

						List<MyUser> subscribeUsers = docProperty.getSubscribeUsers();
						// A missing list is shown as 0; for example, three subscribers format
						// R.string.subscribe_ with "3".
						if (subscribeUsers != null) {
							txt_subscribe.setText(String.format(
									getResources().getString(R.string.subscribe_),
									""+subscribeUsers.size()));
						} else {
							txt_subscribe.setText(String.format(
									getResources().getString(R.string.subscribe_),"0"));
						}

						List<MyUser> likeUsers = docProperty.getLikeUsers();
						if (likeUsers != null) {
							txt_praise.setText(String.format(getResources()
									.getString(R.string.praise_),
									Integer.toString(likeUsers.size())));
						} else {
							txt_praise.setText(String.format(
									getResources().getString(R.string.praise_),
									"0"));
						}
					} else if (e == null || e.getCode() == AVException.OBJECT_NOT_FOUND) {
						// "Not found" ends here. A fresh record is saved
						// so that later subscribe and praise taps have an object to update, and
						// both counts show 0.
						docProperty = new DocProperty();
						docProperty.setDocId(listItem.getChannelID());
						docProperty.saveInBackground();
						txt_subscribe.setText(String.format(getResources()
								.getString(R.string.subscribe_), "0"));
						txt_praise.setText(String.format(getResources()
								.getString(R.string.praise_), "0"));
					}
				}
			}
		});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_subscribe:
				subscribe();
				break;
			case R.id.layout_praise:
				praise();
				break;
			case R.id.layout_share:
				share();
				break;
			default:
				break;
			}
		}

	};

	private void share() {
		// item is non-null here whenever shareUrl is non-empty, because both are set from the
		// header response.
		if (!TextUtils.isEmpty(shareUrl)) {
			Constant.showShare(getActivity(), item.getTitle(), item.getDesc(),
					item.getImage(), shareUrl);
		}
	}

	/**
	 * 订阅当前文档
	 */
	private void subscribe() {
		MyUser user = AVUser.getCurrentUser(MyUser.class);
		// Logged-out users only get a toast. A tap before queryDoc finishes is ignored, because
		// the user lists are read from and saved into docProperty.
		if (user == null) {
			TRSToastUtil.getInstance().showToast(
					getResources().getString(R.string.login_tips));
		} else {
			if (docProperty == null) {
				return;
			}
			if (isSubscribe) {
				try {
					// Builds a reference from the stored ID so the existing record can be deleted
					// without fetching it first.
					Subscribe subscribe = AVObject.createWithoutData(
							Subscribe.class, subscribeObjectId);
					subscribe.deleteInBackground(new DeleteCallback() {
						@Override
						public void done(AVException e) {
							if (e == null) {
								isSubscribe = false;

								List<MyUser> users = docProperty.getSubscribeUsers();
								if (users == null) {
									users = new ArrayList<MyUser>();
								}
								// The list and count change only if the user is actually in the
								// list, so repeated toggles cannot push the count below the real
								// membership.
								if (users.contains(MyUser.getCurrentUser())) {
									users.remove(MyUser.getCurrentUser());

									docProperty.setSubscribeUsers(users);
									docProperty.saveInBackground();
									if (getActivity() != null) {
										txt_subscribe.setText(String.format(getResources().getString(R.string.subscribe_),""+users.size()));
									}
								}
								// The icon is cleared after any successful delete, even when the
								// user was not in docProperty's list.
								image_subscribe.setSelected(false);
							}
						}
					});
				} catch (AVException e) {
					e.printStackTrace();
				}
			} else {
				// The new record stores the channel's ListItem and the application's language
				// flag, and the ID is captured once the save succeeds.
				final Subscribe subscribe = new Subscribe();
				subscribe.setUser(AVUser.getCurrentUser(MyUser.class));
				subscribe.setDocId(listItem.getChannelID());
				subscribe.setDocValue(listItem);
				subscribe.setZh_CN(VtibetApplication.zh_CN);
				subscribe.saveInBackground(new SaveCallback() {
					@Override
					public void done(AVException e) {
						if (e == null) {
							isSubscribe = true;
							subscribeObjectId = subscribe.getObjectId();
							if (getActivity() != null) {
								TRSToastUtil.getInstance().showToast(getResources().getString(R.string.subscribe_s));
							}
							List<MyUser> users = docProperty.getSubscribeUsers();
							if (users == null) {
								users = new ArrayList<MyUser>();
							}
							// Prevents a duplicate entry, and so a double count, if the user is
							// already listed.
							if (!users.contains(MyUser.getCurrentUser())) {
								users.add(MyUser.getCurrentUser());
								docProperty.setSubscribeUsers(users);
								docProperty.saveInBackground();
								if (getActivity() != null) {
									txt_subscribe.setText(String.format(getResources().getString(R.string.subscribe_),""+users.size()));
								}
							}
							// The subscriber count is copied into listItem and the record is saved
							// a second time, so its stored docValue carries the count. For
							// example, 4 subscribers before the tap gives setCountP(5).
							listItem.setCountP(users.size());
							subscribe.setDocValue(listItem);
							subscribe.saveInBackground();
							image_subscribe.setSelected(true);
						}
					}
				});
			}
		}
	}

	/**
	 * 收藏当前文档
	 */
	private void praise() {
		MyUser user = AVUser.getCurrentUser(MyUser.class);
		if (user == null) {
			TRSToastUtil.getInstance().showToast(
					getResources().getString(R.string.login_tips));
		} else {
			if (docProperty == null) {
				return;
			}
			// Mirrors subscribe() for the Like record and likeUsers, but without the icon state or
			// the second save of the record.
			if (isLike) {
				try {
					Like like = AVObject.createWithoutData(Like.class,
							likeObjectId);
					like.deleteInBackground(new DeleteCallback() {
						@Override
						public void done(AVException e) {
							if (e == null) {
								isLike = false;
								List<MyUser> users = docProperty
										.getLikeUsers();
								if (users == null) {
									users = new ArrayList<MyUser>();
								}
								// As in subscribe(), the count changes only when the user is
								// really in likeUsers.
								if (users.contains(MyUser.getCurrentUser())) {
									users.remove(MyUser.getCurrentUser());

									docProperty.setLikeUsers(users);
									docProperty.saveInBackground();
									if (getActivity() != null) {
										txt_praise.setText(String.format(
												getResources().getString(
														R.string.praise_),
												Integer.toString(users.size())));
									}
								}
							}
						}
					});
				} catch (AVException e) {
					e.printStackTrace();
				}
			} else {
				final Like like = new Like();
				like.setUser(AVUser.getCurrentUser(MyUser.class));
				like.setDocId(listItem.getChannelID());
				like.setDocValue(listItem);
				like.setZh_CN(VtibetApplication.zh_CN);
				like.saveInBackground(new SaveCallback() {
					@Override
					public void done(AVException e) {
						if (e == null) {
							isLike = true;
							likeObjectId = like.getObjectId();
							if (getActivity() != null) {
								TRSToastUtil
										.getInstance()
										.showToast(
												getResources().getString(
														R.string.praise_s));
							}
							List<MyUser> users = docProperty
									.getLikeUsers();
							if (users == null) {
								users = new ArrayList<MyUser>();
							}
							// Adds the user only once, then saves docProperty and shows the new
							// size. For example, 2 likes become 3.
							if (!users.contains(MyUser.getCurrentUser())) {
								users.add(MyUser.getCurrentUser());
								docProperty
										.setLikeUsers(users);
								docProperty.saveInBackground();
								if (getActivity() != null) {
									txt_praise.setText(String.format(
											getResources().getString(
													R.string.praise_),
											Integer.toString(users.size())));
								}
							}
						}
					}
				});
			}
		}
	}

	private void initTopView() {
		// All lookups go through headerView rather than the fragment layout, so this must run
		// after headerView is inflated in initChildView.
		channel_bg_image = (ImageView) headerView
				.findViewById(R.id.channel_bg_image);
		channel_top_image = (ImageView) headerView
				.findViewById(R.id.channel_top_image);
		channel_top_title = (TextView) headerView
				.findViewById(R.id.channel_top_title);
		channel_top_name = (TextView) headerView
				.findViewById(R.id.channel_top_name);
		channel_top_desc = (TextView) headerView
				.findViewById(R.id.channel_top_desc);
		txt_subscribe = (TextView) headerView.findViewById(R.id.txt_subscribe);
		txt_praise = (TextView) headerView.findViewById(R.id.txt_praise);
		image_subscribe = (ImageView) headerView.findViewById(R.id.image_subscribe);
		layout_subscribe = (LinearLayout) headerView
				.findViewById(R.id.layout_subscribe);
		layout_praise = (LinearLayout) headerView
				.findViewById(R.id.layout_praise);
		layout_share = (LinearLayout) headerView
				.findViewById(R.id.layout_share);

		layout_subscribe.setOnClickListener(onClickListener);
		layout_praise.setOnClickListener(onClickListener);
		layout_share.setOnClickListener(onClickListener);
	}

	/**
	 * 显示头部信息
	 */
	private void setHeaderData() {
		// top
		ImageLoaderUtil.loadImage(getActivity(), item.getImage(),
				channel_top_image);
		// Runs through handler once the header JSON has parsed, so item is non-null from here on.
		channel_top_title.setText(item.getTitle());
		channel_top_name.setText(item.getChannelName());
		channel_top_desc.setText(item.getDesc());

		// Falls back to a bundled background when the channel has no image of its own.
		if (TextUtils.isEmpty(item.getChannelImage())) {
			channel_bg_image
					.setImageResource(R.drawable.ic_channel_headerview_bg);
		} else {
			ImageLoaderUtil.loadImage(getActivity(), item.getChannelImage(),
					channel_bg_image);
		}

		// list
		// 处理一级频道标题
		conditions = new ArrayList<String>();
		// Tab labels keep the order of getSubChannels(), so a tab's position is the index
		// getRequestUrl uses.
		for (int i = 0; i < item.getSubChannels().size(); i++) {
			conditions.add(((HeaderItem.SubChannel) item.getSubChannels().get(i)).getsChannelName());
		}
		shareUrl = item.getChnlweburl();
		toptabStrip.setTabTexts(conditions);
		// isLoadTop is already false at this point, so getRequestUrl(0) builds the list URL for
		// the sub-channel at mPreviousActionBarId rather than the channel-info URL again.
		loadData(getRequestUrl(0));
	}

	/**
	 * Reused for every URL and cleared at the start of each branch.
	 */
	private StringBuffer buffer = new StringBuffer();

	@Override
	protected String getRequestUrl(int requestIndex) {
		try {
			// 子频道列表
			if (!isLoadTop && item != null) {
				buffer.setLength(0);

				buffer.append(
						Constant.getUrl("channel_lists.json")).append(
						"?channelID="
								+ ((HeaderItem.SubChannel) item.getSubChannels()
										.get(mPreviousActionBarId))
										.getsChannelID())
						.append("&channelurl="
								+ ((HeaderItem.SubChannel) item.getSubChannels()
										.get(mPreviousActionBarId))
										.getsChannelUrl().replace(
												"http://", ""))
						.append("&pageindex=" + requestIndex + "&pagesize=20");
			} else {
				// 频道信息
				buffer.setLength(0);
				buffer.append(Constant.getUrl("channel.json"))
						.append("?channelID=" + channelID)
						.append("&channelurl=" + getUrl());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	@Override
	protected AbsListAdapter createAdapter() {
		// View setup is done here, so the header and both listeners are in place on listView
		// before the returned adapter is used.
		initChildView();
		return new MyAdapter(getActivity());
	}

	/* 监听滚动 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView absListView, int i) {
			Log.d("onScrollStateChanged", "onScrollStateChanged: " + i);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Log.i("onScroll", "firstVisibleItem=" + firstVisibleItem
					+ " visibleItemCount=" + visibleItemCount
					+ " totalItemCount=" + totalItemCount);

			// 隐藏滑动条
			if (firstVisibleItem < 1) {
				channel_tab_layout.setVisibility(View.INVISIBLE);
			} else {
				channel_tab_layout.setVisibility(View.VISIBLE);
				// The margin reset runs only when the first visible row changes, not on every
				// scroll callback.
				if (firstVisibleItem != lastFirstVisibleItem) {
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) channel_tab_layout
							.getLayoutParams();
					mlp.topMargin = 0;
					channel_tab_layout.setLayoutParams(mlp);
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
		}
	};

	/**
	 * tab点击
	 */
	private SlidingTabStrip.OnTabItemClickListener onTabItemClickListener = new SlidingTabStrip.OnTabItemClickListener() {
		@Override
		public void onTabItemClick(View v, int position) {
			switchTab(position);
		}
	};

	private void switchTab(int id) {
		// Tapping the tab that is already selected does nothing. Otherwise both strips are moved
		// together so the pinned bar and the in-list row show the same selection.
		if (mPreviousActionBarId != id) {
			mPreviousActionBarId = id;
			toptabStrip.onTabClick(id);
			itemtabStrip.onTabClick(id);

			// 处理一级频道加载数据
			pullToRefreshView.setRefresh();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_channel;
	}

	private class MyAdapter extends ContentListAdapter {

		/**
		 * A placeholder DocItem with channel type 0 reserves row 0 for the tab strip before any
		 * data arrives.
		 */
		public MyAdapter(Context context) {
			super(context);
			DocItem item = new DocItem();
			item.setChannelType(0);
			mListItems.add(0, item);
		}

		/**
		 * After each page is appended, the old placeholder is removed (matched by DocItem
		 * equality) and put back at the front, so the tab row stays first.
		 */
		@Override
		public void addAll(List<DocItem> dataList) {
			mListItems.addAll(dataList);
			DocItem item = new DocItem();
			item.setChannelType(0);
			if (mListItems.contains(item)) {
				mListItems.remove(item);
			}
			mListItems.add(0, item);
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return 0;
			}
			return super.getItemViewType(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (position == 0) {
				// The tab row is inflated once and reused; its labels are refreshed on every bind,
				// in case conditions changed.
				if (item_tab_layout == null) {
					item_tab_layout = (LinearLayout) mInflater.inflate(
							R.layout.channel_tab_layout, null);
					itemtabStrip = (SlidingTabStrip) item_tab_layout
							.findViewById(R.id.tab);
					itemtabStrip.setOnTabItemClickListener(onTabItemClickListener);
				}
				itemtabStrip.setTabTexts(conditions);
				view = item_tab_layout;
			} else {
				view = super.getView(position, convertView, parent);
			}

			return view;
		}
	}

	/**
	 * 处理 headerview 需要单独解析
	 */
	@Override
	protected void onDataLoad(String json) {
		// Only the first successful response is parsed as header data. A non-zero code or a parse
		// exception is swallowed and leaves isLoadTop true, so the next request again asks for
		// channel info.
		if (isLoadTop) {
			try {
				JSONObject object = new JSONObject(json);
				Gson gson = new Gson();
				int code = object.getInt("code");
				if (code == 0) {
					item = gson.fromJson(object.getString("datas"),
							HeaderItem.class);
					isLoadTop = false;
					// setHeaderData is posted through handler rather than called directly, so the
					// view updates run on the thread whose looper created the handler.
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
			}
		} else {
			super.onDataLoad(json);
		}
	}

	/**
	 * Only message 1, which means header data is ready, is handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setHeaderData();
				break;

			default:
				break;
			}
		}
	};
}
