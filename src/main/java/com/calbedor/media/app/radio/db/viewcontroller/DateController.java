/*
 * Shows a paged, remotely loaded list of dates in a ListView. refreshData requests page 0 for a
 * channel and year and clears the current list. Scrolling near the end calls loadMoreData, which
 * requests the next page while no load is running and more pages remain. Each JSON response is
 * parsed into a page whose date items are appended, or replace the list on a refresh. The items go
 * to the data-load listener, and their titles pass through setValue so the adapter redraws with
 * formatted labels. mSelectedItem tracks the selection, set by clicks or setSelected, and a
 * loading view stays visible during each request.
 */
package com.calbedor.media.app.radio.db.viewcontroller;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.media.app.radio.entity.RadioDBDatePage;
import com.calbedor.media.app.radio.entity.RadioDBDatePage.DateItem;
import com.calbedor.media.app.video.MyIDataAsynCallback;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateController extends AbsListViewController {

	public static final String TAG = "DateController";
	private ListView mListView;
	private BaseAdapter mAdapter;
	/**
	 * Kept index-aligned with the base class's title list, which getSelectedDateItem relies on to
	 * map a selected row to its item.
	 */
	private ArrayList<DateItem> mDateItemList = new ArrayList<RadioDBDatePage.DateItem>();
	private int mTextSize;
	/**
	 * -1 means no row is selected. clear resets it to -1.
	 */
	private int mSelectedItem = -1;
	/**
	 * These three fields hold the most recent request's parameters. The scroll listener reuses
	 * them, and responses for another channel or year are dropped.
	 */
	private String mCurrentJsonURL;
	private String mCurrentChannel;
	private String mCurrentYear;
	private RadioDBDatePage mCurrentPage;
	private OnDataLoadListener mOnDataLoadListener;
	private RemoteDataService mRds;
	/**
	 * Set true before each request and cleared in every callback, so loadMoreData never starts a
	 * second request meanwhile.
	 */
	private boolean mIsLoadingData;
	
	private static final float X = 235f;
	private static final float Y = 250f;
	private static final float W = 170f;
	private static final float H = 440f;
	
	private static final float TEXT_SIZE = 20f;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, because Calendar numbers Sunday as 1 and Saturday
	 * as 7.
	 */
	private static final int[] WEEK_IDS = {R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday};
	

	
	public DateController(Activity activity, View date, View loadingView) {
		super(activity, date);
		mAdapter = new BaseAdapter(){
			@Override
			public View getView(int index, View convertView, ViewGroup parent) {
				TextView view;
				if (convertView != null && convertView instanceof TextView) {
					view = (TextView)convertView;
				} else {
					view = (TextView)getActivity().getLayoutInflater().inflate(R.layout.radio_db_date_item, null);
				}
				String date = formatDate((String)getItem(index));
				view.setText(date);
				
				setItemViewIndex(view, index);
				updateItemColor(view, index == mSelectedItem);
				return view;
			}

			@Override
			public Object getItem(int index) {
				return DateController.this.getItem(index);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getCount() {
				return getItemCount();
			}
		};
		mListView = (ListView)getContentView();
		mLoadingView = loadingView;
		mRds = new RemoteDataService();
	}
	
	// Turns "yyyy-MM-dd" into "MM/dd <weekday>"; other text is returned unchanged
	private String formatDate(String date) {
		// Only "dddd-dd-dd" text is reformatted. The month is parsed 1-based, stored 0-based for
		// Calendar, and printed 1-based again as "MM/dd" followed by the weekday name.
		if (date.matches("\\d{4}-\\d{2}-\\d{2}")) {
			try {
				String[] temp = date.split("-");
				int year = Integer.valueOf(temp[0]);
				int month = Integer.valueOf(temp[1]) - 1;
				int day = Integer.valueOf(temp[2]);
				
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month);
				cal.set(Calendar.DAY_OF_MONTH, day);
				int week = cal.get(Calendar.DAY_OF_WEEK);
				date = String.format("%02d/%02d %s", month + 1, day, getActivity().getString(WEEK_IDS[week - 1]));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return date;
		
	}
	
	@Override
	protected View getChildView(View contentView, int index) {
		return mListView.getChildAt(index);
	}

	@Override
	protected int getChildViewCount(View contentView) {
		return mListView.getChildCount();
	}

	@Override
	public int getSelectedItemPosition() {
		return mSelectedItem;
	}

	public DateItem getSelectedDateItem() {
		if (mDateItemList.size() > 0 && mSelectedItem >= 0) {
			return mDateItemList.get(mSelectedItem);
		}
		return null;
	}

	@Override
	protected void updateSelectedItem(View view, boolean selected) {
		if (view != null && view instanceof TextView) {
			updateItemColor((TextView)view, selected);
		}
	}
	
	private void updateItemColor(TextView view, boolean selected) {
		if (view != null) {
			view.setTextColor(selected ? 0xFFEF4000 : 0xFF080808);
		}
		
	}

	@Override
	public void initView(float scaleX, float scaleY) {
		// Repeats the base initView but passes MATCH_PARENT (-1) as the height. It rounds back to
		// -1, so the list fills its parent and the scaled H is not applied.
		mScaleX = scaleX;
		mScaleY = scaleY;
		Log.i(TAG, String.format("Init view sx: %.2f sy: %.2f", mScaleX, mScaleY));
		initValue();
		getContentView().setLayoutParams(createLayoutParams(x, y, w, ViewGroup.LayoutParams.MATCH_PARENT));
		
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click sets the selection before recolouring, so updateItemView highlights
				// the clicked row.
				mSelectedItem = position;
				updateItemView();
				onItemSelected(position);
			}
			
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0) {
					// Counts the rows below the visible window. For example, 20 items with row 10
					// first and 6 rows visible leaves 4, which is under 5 and triggers
					// loadMoreData.
					int dis = mAdapter.getCount() - (firstVisibleItem + visibleItemCount);
					if (dis < 5) {
						loadMoreData(mCurrentChannel, mCurrentYear, mCurrentJsonURL);
					}
				}
			}
		});
	}
	
	@Override
	protected void initValue() {
		super.initValue();
		
		mTextSize = Math.round(TEXT_SIZE * mScaleY);
		
		Log.i(TAG, "init value: text size - " + mTextSize);
	}

	@Override
	protected void onValueUpdated() {
		Log.i(TAG, "value updated");
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void setSelected(int index) {
		Log.i(TAG, String.format("set selected index - %s", index));
		mSelectedItem = index;
		updateItemView();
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

	private View mLoadingView;

	
	public void clear() {
		// The empty setValue call refreshes the adapter. Resetting the page to null makes the next
		// loadMoreData request page 0.
		setValue(new ArrayList<String>());
		mSelectedItem = -1;
		mCurrentPage = null;
		mDateItemList.clear();
		mAdapter.notifyDataSetChanged();
	}
	
	public void refreshData(String sysID, String year, String jsonURL) {
		Log.i(TAG, String.format("refresh data channel - %s year - %s jsonUrl - %s", sysID, year, jsonURL));
		loadData(sysID, year, jsonURL, 0);
		// Runs after loadData has recorded the channel, year and loading flag, which clear leaves
		// untouched. A response arriving afterwards still matches and refills the emptied list.
		clear();
	}
	
	public void loadMoreData(String sysID, String year, String jsonURL) {
		Log.i(TAG, String.format("load more data channel - %s year - %s jsonUrl - %s", sysID, year, jsonURL));
		Log.i(TAG, "load task is running: " + isLoadingData());
		if (!isLoadingData()) {
			// A next page exists when no page has loaded yet, or when the page index is below the
			// count minus 1. For example, index 2 of 3 pages gives 2 < 2, which is false, so
			// loading stops.
			boolean b = mCurrentPage == null || mCurrentPage.getPageIndex() < mCurrentPage.getPageCount() - 1;
			Log.i(TAG, "has next page: " + b);
			if (b) loadData(sysID, year, jsonURL, mCurrentPage != null ? mCurrentPage.getPageIndex() + 1 : 0);
		}
	}
	
	private void loadData(final String thisChannel, final String thisYear, String jsonURL, int pageIndex) {
		Log.i(TAG, String.format("load data channel - %s year - %s jsonUrl - %s index - %s", thisChannel, thisYear, jsonURL, pageIndex));
		mCurrentChannel = thisChannel;
		mCurrentYear = thisYear;
		mCurrentJsonURL = jsonURL;
		final boolean isRefresh = pageIndex == 0;
		Log.i(TAG, "is refresh: " + isRefresh);
		// Page n is fetched from the URL with "_n" inserted before the last dot, so "list.json"
		// for page 2 becomes "list_2.json". The URL must contain a dot, or insert at -1 throws.
		if (pageIndex > 0) {
			StringBuilder sb = new StringBuilder(jsonURL);
			sb.insert(sb.lastIndexOf("."), "_" + pageIndex);
			jsonURL = sb.toString();
		}
	
		String url = jsonURL;
		
		Log.i(TAG, "load date list: " + url);
		mIsLoadingData = true;
		mRds.loadJSON(url , new MyIDataAsynCallback(getActivity()) {
			@Override
			public void onDataReceived(String result, boolean isChanged) throws Throwable {
				mLoadingView.setVisibility(View.GONE);
				// Responses for a channel or year that is no longer current are dropped, but the
				// loading flag is still cleared below.
				if (thisChannel.equals(mCurrentChannel) && thisYear.equals(mCurrentYear)) {
					mCurrentPage = RadioDBDatePage.parse(new TRSJSONObject(result), thisChannel, thisYear);
					if (isRefresh) mDateItemList.clear();
					mDateItemList.addAll(mCurrentPage.getDateList());
					if (mOnDataLoadListener != null) {
						mOnDataLoadListener.onDataLoad(mDateItemList);
					}
					
					ArrayList<String> dateList = new ArrayList<String>();
					for (DateItem item : mDateItemList) {
						dateList.add(item.getTitle());
					}
					// setValue copies the titles and calls onValueUpdated, which notifies the
					// adapter to redraw with formatted dates.
					DateController.this.setValue(dateList);
					Log.i(TAG, "data received successfully");
				}
				mIsLoadingData = false;
			}
			
			@Override
			public void onNetworkError() {
				mLoadingView.setVisibility(View.GONE);
				Log.i(TAG, "data received failed ");
				BoToast.makeToast(DateController.this.getActivity(), R.string.internet_unavailable, Toast.LENGTH_LONG).show();
				mIsLoadingData = false;
			}
			
			@Override
			public void onParseError(Throwable throwable) {
				mLoadingView.setVisibility(View.GONE);
				Log.i(TAG, "data received failed " + throwable);
				BoToast.makeToast(DateController.this.getActivity(), R.string.data_parse_wrong, Toast.LENGTH_LONG).show();
				mIsLoadingData = false;
			}
		});
		// Shown after the request starts, and each of the three callbacks hides it again.
		mLoadingView.setVisibility(View.VISIBLE);
	}

	public boolean isLoadingData() {
		return mIsLoadingData;
	}

	public DateItem getDateItem(int index) {
		// Throws IndexOutOfBoundsException for an index outside the loaded items.
		return mDateItemList.get(index);
	}

	public List<DateItem> getList() {
		// Returns the live list, so callers see later appends and clears.
		return mDateItemList;
	}

	public void setOnDataLoadListener(OnDataLoadListener l) {
		mOnDataLoadListener = l;
	}

	public interface  OnDataLoadListener {
		void onDataLoad(List<DateItem> dateList);
	}
}
