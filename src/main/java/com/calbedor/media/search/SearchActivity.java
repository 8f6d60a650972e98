/*
 * Runs a keyword search screen that first lists recently used keywords and, after a search, swaps
 * the same list view over to paged results fetched as JSON. onBtnSearchClick records the keyword
 * in a caret-joined history string in shared preferences and then calls loadData. loadData builds
 * the request with getRequestUrl and fills mResultList from the asynchronous callback. mCookieFlag
 * records which adapter is attached and decides what a row click does. Pull-to-refresh reloads
 * page 0, load-more asks for mPageIndex + 1, and onBtnClearClick brings the history view back.
 */
package com.calbedor.media.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.TRSBaseActivity;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.mainactivity.Dispatcher;
import com.calbedor.media.app.video.MyIDataAsynCallback;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.log.Log;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.widget.xlistview.XListView;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import net.jalvaria.util.SAEActivity;
import net.jalvaria.xhtmlparser.HtmlParser;
import net.jalvaria.xhtmlparser.ResourceImageGetter;

public class SearchActivity extends TRSBaseActivity {
	public static final String TAG = "SearchActivity";
	/**
	 * Separator in the stored history string, where each keyword is followed by it, as in "a^b^".
	 * It is escaped with a backslash when used as a split regex because ^ is a regex anchor.
	 */
	private static String SPLITE_SELF = "^";
	/**
	 * When the split history already holds more than this many entries, the oldest one is dropped
	 * before the new keyword is appended.
	 */
	private static int COOKIE_DEFAULT_DEEP = 4;

	/**
	 * A constant's ordinal is what show() puts in the intent and what the request later sends as
	 * the Type parameter.
	 */
	public static enum Type {
		All, Reader, Radio, TV, Music, Video, Picture
	};

	/**
	 * Only the ordinal travels in the intent, so reordering the constants changes which type a
	 * caller requests.
	 */
	public static void show(Context context, Type type) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra(EXTRA_TYPE, type.ordinal());
		context.startActivity(intent);
	}

	public static final String EXTRA_TYPE = "type";
	private int mType;
	private RemoteDataService mRDS;
	private String mUrl;
	private String mKeyword;
	private int mCount;
	/**
	 * Paging state copied from the last parsed response; mPageIndex is zero-based, and load-more
	 * requests the page after it.
	 */
	private int mPageCount, mPageIndex;
	private XListView mListView;
	private EditText mKeywordView;
	private View mComment;
	private ArrayList<SearchResult.Data> mResultList = new ArrayList<SearchResult.Data>();
	private BaseAdapter mAdapter = new BaseAdapter() {

		public int getCount() {
			return mResultList.size();
		}

		public Object getItem(int i) {
			return mResultList.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		// Reuses a recycled row when one is given, then fills its three text views from the result
		// at position i.
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			View view;
			if (convertView != null) {
				view = convertView;
			} else {
				view = getLayoutInflater().inflate(R.layout.search_result_item, null);
			}
			TextView type, title, content;
			type = (TextView) view.findViewById(R.id.type);
			title = (TextView) view.findViewById(R.id.title);
			content = (TextView) view.findViewById(R.id.content);
			SearchResult.Data item = (SearchResult.Data) getItem(i);
			type.setText(getTypeText(item.getType()));
			title.setText(item.getTitle());
			content.setText(item.getContent());
			return view;
		}
	};

	/**
	 * False while the keyword history adapter is attached to the list, true once the first result
	 * page has replaced it with mAdapter.
	 */
	private boolean mCookieFlag = false;
	private SearchCookieAdapter mCookieAdapter;
	private SharedPreferences sharedPreferences;

	/**
	 * Maps a result type code to a bracketed label, for example 4 gives the radio string inside
	 * square brackets. Codes without a case yield an empty string rather than null.
	 */
	private String getTypeText(int type) {
		String strType = null;
		switch (type) {
		case 2:
			strType = getString(R.string.search_result_type_reader);
			break;
		case 6:
			strType = getString(R.string.search_result_type_picture);
			break;
		case 7:
			strType = getString(R.string.search_result_type_tv);
			break;
		case 4:
			strType = getString(R.string.search_result_type_radio);
			break;
		case 3:
			strType = getString(R.string.search_result_type_music);
			break;
		case 0:
			strType = getString(R.string.search_result_type_single_video_clip);
			break;
		default:
			;
		}
		return strType != null ? String.format("[%s]", strType) : "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sharedPreferences = getSharedPreferences("search_key", Context.MODE_PRIVATE);

		// A missing extra gives 0, the ordinal of All.
		mType = getIntent().getIntExtra(EXTRA_TYPE, 0);
		mRDS = new RemoteDataService();
		mUrl = XizangVoiceApplication.getInstance().getWCMUrl(R.string.search_path);
		setContentView(R.layout.search);

		if (mType == Type.Reader.ordinal()) {
			// 阅读类型时更换顶部背景
			findViewById(R.id.head_Layout).setBackgroundResource(R.drawable.reader_top_bg);
		}

		mListView = (XListView) findViewById(R.id.list);
		mKeywordView = (EditText) findViewById(R.id.keyword);
		mComment = findViewById(R.id.comment);
		((TextView) findViewById(R.id.title)).setText(R.string.search_title);
		mStatics = (TextView) findViewById(R.id.statics);
		mLoadingView = findViewById(R.id.loading_layout);
		findViewById(R.id.tv_back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				loadData(mType, mKeyword, 0);
			}

			@Override
			public void onLoadMore() {
				loadData(mType, mKeyword, mPageIndex + 1);
			}
		});
		// 关键字cookie
		mCookieAdapter = new SearchCookieAdapter(this, sharedPreferences.getString("search_key_set", "" + ""));
		// The history adapter is attached first; loadData swaps in mAdapter when the first results
		// arrive.
		mListView.setAdapter(mCookieAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (mCookieFlag) {// 显示搜索结果，点击搜索结果中的条目

					// Results are looked up by row id, which mAdapter sets equal to the item's
					// position in mResultList.
					SearchResult.Data item = mResultList.get((int) id);
					Dispatcher dispatcher = new Dispatcher(SearchActivity.this, item.getLink(), item.getType(), item.getTitle(), new Dispatcher.OnLoadingListener() {

						@Override
						public void startLoading() {
							mLoadingView.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);

						}

						@Override
						public void stopLoading() {
							mLoadingView.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}

					});
					dispatcher.dispatch();
				} else {// 显示搜索关键字cookie中的条目。

					// Rebuilds the same newest-first order that SearchCookieAdapter displays, so a
					// clicked row maps to its keyword. Position 1 selects the most recently saved
					// keyword.
					String[] keySetArr = sharedPreferences.getString("search_key_set", null).split("\\" + SPLITE_SELF);
					ArrayList<String> list = new ArrayList<String>();
					for (String string : keySetArr) {
						list.add(string);
					}
					Collections.reverse(list);
					String keyword = list.get(position - 1);
					// This only fills the search box; the search itself starts when the search
					// button is pressed.
					mKeywordView.setText(keyword);
				}
			}
		});

		mStatics.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// Pulling stays disabled until a result page arrives, because refresh and load-more both
		// need a current keyword.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
	}

	/**
	 * Keywords containing the separator are rejected because they would split into several history
	 * entries, and empty keywords are rejected too. A keyword already in the history starts the
	 * search without being saved again, so the history never holds duplicates. Otherwise, history
	 * "a^b^c^d^e^" splits into five entries, which is more than four, so it becomes "b^c^d^e^" and
	 * then "b^c^d^e^f^" for keyword f.
	 */
	public void onBtnSearchClick(View view) {
		String keyword = mKeywordView.getText().toString().trim();
		// 搜索时，关键字cookie处理
		if (keyword.contains(SPLITE_SELF)) {
			BoToast.makeToast(SearchActivity.this,"ccccccccc", Toast.LENGTH_SHORT).show();
			return;
		}
		if (keyword.length() == 0) {
			BoToast.makeToast(SearchActivity.this, R.string.search_empty_keyword_notice, Toast.LENGTH_SHORT).show();
			mKeywordView.requestFocus();
			return;
		} else {
			// Opens the same preferences file as the field set up in onCreate.
			SharedPreferences sharedPreferences = getSharedPreferences("search_key", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			String keySet = sharedPreferences.getString("search_key_set", "" + "");
			String[] keySetArr = keySet.toString().split("\\" + SPLITE_SELF);
			for (String string : keySetArr) {
				if (string.equals(keyword)) {
					mKeyword = keyword;
					// Resetting the page index makes later load-more requests follow this
					// keyword's paging.
					mPageIndex = 0;
					loadData(mType, mKeyword, 0);
					return;
				}
			}
			if (keySetArr.length > COOKIE_DEFAULT_DEEP) {
				StringBuilder focusKeySet = new StringBuilder("");
				for (int i = 0; i < keySetArr.length; i++) {
					if (i != 0) {// 丢弃最早的一条
						focusKeySet.append(keySetArr[i] + SPLITE_SELF);
					}
				}
				keySet = focusKeySet.toString();
			}
			keySet = new StringBuilder(keySet).append(keyword).append(SPLITE_SELF).toString(); // save
																								// into
																								// file
			editor.putString("search_key_set", keySet);
			editor.commit();
		}
		
		mKeyword = keyword;
		mPageIndex = 0;
		loadData(mType, mKeyword, 0);
	}

	public static final int REQUEST_START_ASR_ENGINE = 4001;

	/**
	 * Launches the speech recognizer; its candidates come back in onActivityResult.
	 */
	public void onBtnASRClick(View view) {
		Intent intent = new Intent(this, SAEActivity.class);
		startActivityForResult(intent, REQUEST_START_ASR_ENGINE);
	}

	/**
	 * Returns to the history view, building a new adapter so that keywords saved or deleted since
	 * the last one are shown.
	 */
	public void onBtnClearClick(View view) {
		mKeywordView.setText("");
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mStatics.setVisibility(View.GONE);

		mListView.setAdapter(new SearchCookieAdapter(this, sharedPreferences.getString("search_key_set", "" + "")));
		mCookieFlag = false;
	}

	private TextView mStatics;

	private View mLoadingView;

	/**
	 * The loading view replaces the list only when nothing was shown before. A new search (page 0)
	 * clears the results first; load-more keeps them and appends the next page.
	 */
	private void loadData(int type, String keyword, int index) {
		if (mResultList.size() == 0) {
			mStatics.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
		}
		if (index == 0) {
			mResultList.clear();
			mAdapter.notifyDataSetChanged();
		}
		// Captured for the callback, which must know whether to replace the results or append to
		// them.
		final boolean isRefresh = index == 0;
		String requestUrl = getRequestUrl(type, keyword, index);
		Log.i(TAG, "request url: " + requestUrl);
		mRDS.alwaysLoadJSON(requestUrl, new MyIDataAsynCallback(this) {
			@Override
			public void onDataReceived(String data, boolean isChanged) throws Throwable {
				mListView.stopRefresh();
				mListView.stopLoadMore();

				mListView.setPullRefreshEnable(true);
				mListView.setPullLoadEnable(true);
				// The result adapter is swapped in only on the first response after the history
				// view was shown.
				if (!mCookieFlag) {
					mListView.setAdapter(mAdapter);
				}
				mCookieFlag = true;
				TRSJSONObject jsonObject = new TRSJSONObject(data);
				SearchResult searchResult = SearchResult.parse(jsonObject);
				mPageCount = searchResult.getPageCount();
				mPageIndex = searchResult.getPageIndex();
				mCount = searchResult.getCount();
				// The list was cleared when the request started. It is cleared again here only
				// when the new page has rows, and the view then scrolls back to the top.
				if (isRefresh) {
					if (searchResult.getDataList().size() > 0) {
						mResultList.clear();
						mListView.smoothScrollToPosition(0);
					}
				}
				mResultList.addAll(searchResult.getDataList());

				// Page indexes are zero-based. With mPageCount 3, indexes 0 and 1 allow load-more,
				// and index 2 is the last page.
				boolean hasMore = mPageIndex < mPageCount - 1;
				mListView.setPullLoadEnable(hasMore);
				mAdapter.notifyDataSetChanged();
				Log.i(TAG, String.format("got result page count: %s page index: %s is refresh: %s has more: %s", mPageCount, mPageIndex, isRefresh, hasMore));
				if (mResultList.size() == 0) {
					mStatics.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mLoadingView.setVisibility(View.GONE);
					showToastLong(R.string.search_no_result);
				} else {
					mStatics.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.VISIBLE);
					mLoadingView.setVisibility(View.GONE);
					updateStatics();
				}
			}

			@Override
			public void onNetworkError() {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// With nothing loaded, every view is hidden and only the toast remains; otherwise
				// the existing results stay visible.
				if (mResultList.size() == 0) {
					mStatics.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.GONE);
				} else {
					mStatics.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.VISIBLE);
					mLoadingView.setVisibility(View.GONE);
				}
				showToastLong(R.string.internet_unavailable);
			}

			@Override
			public void onParseError(Throwable t) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if (mResultList.size() == 0) {
					mStatics.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.GONE);
				} else {
					mStatics.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.VISIBLE);
					mLoadingView.setVisibility(View.GONE);
				}
				showToastLong(R.string.data_parse_wrong);
			}
		});
	}

	/**
	 * Cuts the keyword to its first ten characters plus "...", so a twelve-character keyword shows
	 * ten characters and the ellipsis. The text also carries the total count and goes through the
	 * HTML parser, so markup in the string resource renders as spans.
	 */
	private void updateStatics() {
		String keyword = mKeyword;
		if (keyword.length() > 10) {
			keyword = keyword.substring(0, 10) + "...";
		}
		String text = getString(R.string.search_statics, keyword, mCount);
		HtmlParser parser = new HtmlParser(new ResourceImageGetter(this));
		Spannable spannable = parser.parseText(text);
		mStatics.setText(spannable);
	}

	/**
	 * Builds mUrl?Type=t&Searchword=encoded and adds PageIndex only for pages after the first. For
	 * example, type 2, keyword "a b" and index 1 give ...?Type=2&Searchword=a+b&PageIndex=1.
	 */
	private String getRequestUrl(int type, String keyword, int index) {
		try {
			// If encoding throws, the raw keyword is used.
			keyword = URLEncoder.encode(keyword, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		sb.append(mUrl).append('?').append("Type=").append(type).append('&').append("Searchword=").append(keyword);
		if (index > 0) {
			sb.append("&PageIndex=").append(index);
		}
		return sb.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each recognized candidate is offered in a dialog, and picking one appends it to the text
		// already in the box instead of replacing it.
		if (requestCode == REQUEST_START_ASR_ENGINE && resultCode == RESULT_OK) {
			final String[] result = data.getStringArrayExtra("result");
			if (result.length > 0) {
				new AlertDialog.Builder(this).setTitle("您说的是: ").setItems(result, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String selected = result[which];
						mKeywordView.append(selected);
					}
				}).setNegativeButton("取消", null).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
