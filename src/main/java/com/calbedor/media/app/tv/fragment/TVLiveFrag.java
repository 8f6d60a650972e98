/*
 * Lists live TV channels with the program airing now, read from a JSON array at the URL configured
 * for tv_live_path. onCreateView asks RemoteDataService for local JSON, and the callback parses it
 * with getData into mData and the parallel arrays jsonObj, picUrl and program. It then posts to
 * handler, which creates the adapter, hides the loading view and attaches the pull-to-refresh
 * listener. refresh, the IDataUpdateCallback entry for new data, rebuilds the same list and
 * notifies the adapter. Each row opens the day's full schedule in TvLiveSecondActivity or plays
 * the channel stream through VideoPlayerActivity.
 */
package com.calbedor.media.app.tv.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.tv.TvLiveSecondActivity;
import com.calbedor.media.app.video.player.VideoPlayerActivity;
import com.calbedor.media.app.video.player.VideoPlayerTask;
import com.calbedor.util.TRSJSONArray;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.Tool;
import com.calbedor.util.Utils;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.widget.xlistview.DefaultXListViewListener;
import com.calbedor.widget.xlistview.IDataUpdateCallback;
import com.calbedor.widget.xlistview.XListView;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;
import com.calbedor.xizang.voice.notifydialog.MobileNetworkNotifyDialog;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class TVLiveFrag extends Fragment implements IDataUpdateCallback {
	/**
	 * Row maps for the adapter. This list object is cleared and refilled but never replaced, so
	 * the adapter always reads the current rows.
	 */
	private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	private MyAdapter adapter;
	private ViewHolder holder;
	private XListView listView;
	private View loadLayout;
	private RemoteDataService remoteDataService = new RemoteDataService();
	private JSONArray jsonArray;
	/**
	 * jsonObj, picUrl and program share row indexes with mData, and getData rebuilds all three
	 * each time it runs.
	 */
	private TRSJSONObject jsonObj[];
	private String mTVLiveFirstUrl;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String picUrl[];
	private String link;
	private String[] program;
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
			.displayer(new SimpleBitmapDisplayer()).preProcessor(new BitmapProcessor() {
				@Override
				public Bitmap process(Bitmap bitmap) {
					// scale the bitmap to a width of 145
					Bitmap bmp = bitmap;
					// Scales the decoded bitmap to 145 px wide and keeps the aspect ratio: 290x200
					// becomes 145x100 with scale 0.5. The original is recycled only when
					// createBitmap returned a different object.
					if (bitmap != null && bitmap.getWidth() > 0) {
						float transformScale = 145f / bitmap.getWidth();
						Matrix m = new Matrix();
						m.setScale(transformScale, transformScale);
						bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
						if (bmp != bitmap) {
							bitmap.recycle();
						}
					}
					return bmp;
				}
			}).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(true).decodingOptions(DEC_OPT).build();
	/**
	 * Static, so it is initialized before the instance field displayOptions that uses it.
	 */
	public static final BitmapFactory.Options DEC_OPT = new BitmapFactory.Options();

	static {
		DEC_OPT.inInputShareable = true;
		DEC_OPT.inPurgeable = true;
	}

	/**
	 * Create a new instance
	 */
	public static TVLiveFrag newSessionInstance(int index) {
		TVLiveFrag mSessionListFragment = new TVLiveFrag();
		Bundle args = new Bundle();
		args.putInt("index", index);
		mSessionListFragment.setArguments(args);
		return mSessionListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resolved once per fragment, and the same URL feeds both the initial load and the refresh
		// listener.
		mTVLiveFirstUrl = XizangVoiceApplication.getInstance().getWCMUrl(R.string.tv_live_path);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tv_live_frag, container, false);
		listView = (XListView) view.findViewById(R.id.tv_live);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		loadLayout = view.findViewById(R.id.tv_live_loading_layout);
		remoteDataService.loadLocalJSON(mTVLiveFirstUrl, new BaseDataAsynCallback() {

			@Override
			public void onDataLoad(String result, boolean isChanged) {
				// The callback can arrive after the fragment is detached, when there is no
				// activity to build views with.
				if (getActivity() == null)
					return;
				if (result != null) {
					mData.clear();
					getData(result);
				}
				// Posted even when result is null, so the adapter and refresh listener are still
				// set up and the loading view is hidden.
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.sendToTarget();
			}

			@Override
			public void onDataChanged() {
				listView.startRefresh();
			}
		});
		return view;
	}

	/**
	 * Rebuilds jsonObj, picUrl and program, and appends to mData with the same index per row.
	 * Callers clear mData first, and the returned list is mData itself, or null when parsing fails.
	 */
	private ArrayList<HashMap<String, Object>> getData(String myJson) {
		try {
			jsonArray = new TRSJSONArray(myJson);
			jsonObj = new TRSJSONObject[jsonArray.length()];
			picUrl = new String[jsonArray.length()];
			program = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObj[i] = (TRSJSONObject) jsonArray.getJSONObject(i);
				picUrl[i] = (String) jsonObj[i].get("pic");
				JSONArray weekProgrom = (JSONArray) jsonObj[i].get("program");
				// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, while the program array starts
				// with Monday. Sunday maps to 6, and Tuesday (3) maps to 3 - 2 = 1.
				int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
				if (week == 1) {
					program[i] = weekProgrom.getString(6);
				} else {
					program[i] = weekProgrom.getString(week - 2);
				}
				String nowProgram = getNowProgram(program[i]);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Only the title lookup can throw here, and on failure the map is still added
				// without a channel.
				try {
					map.put("play", R.drawable.tvlive_play);
					map.put("title", nowProgram);
					map.put("listPic", R.drawable.tvlive_list);
					map.put("nowPlay", R.string.tv_live_now_play);
					map.put("channel", jsonObj[i].get("title"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mData.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Rows parsed before the failing one stay in mData even though null is returned.
			return null;
		}
		return mData;
	}

	/**
	 * Picks the name of the program on air now from one day's schedule text, where each line is a
	 * start time, whitespace, then a name, such as "08:00 News".
	 */
	private String getNowProgram(String programList) {
		System.out.println(programList);
		String nowProgram = "";
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		// Times are compared as minutes since midnight: 13:05 gives 785.
		int minuteOfDay = hour * 60 + minute;
		// The pattern is an escaped newline, so the schedule splits into one program per line.
		String[] programs = programList.split("\\\n");
		int[] timeRange = new int[programs.length];
		int i = 0;
		for (i = 0; i < programs.length; i++) {
			String[] programsTimeInfo = programs[i].split("\\s+")[0].split(":");
			int programHour = Utils.parseInt(programsTimeInfo[0], 0);
			int programMinute = 0;
			if (programsTimeInfo.length >= 2) {
				programMinute = Utils.parseInt(programsTimeInfo[1], 0);
			}
			timeRange[i] = programHour * 60 + programMinute;
		}

		// A program runs from its own start up to the next start. With starts 08:00, 12:30 and
		// 20:00 (480, 750, 1200) and the time 13:00 (780), the second program matches. Only the
		// token right after the time is taken as the name.
		for (i = 0; i < timeRange.length - 1; i++) {
			if (minuteOfDay >= timeRange[i] && minuteOfDay < timeRange[i + 1]) {
				String[] programsInfo = programs[i].split("\\s+");
				if(programsInfo.length >= 2)
					nowProgram = programsInfo[1];
			}
		}

		// the last program of the day runs on past midnight until the first one starts
		if (minuteOfDay < timeRange[0] || minuteOfDay >= timeRange[timeRange.length - 1]) {
			// With the same starts, both 01:00 (60) and 21:00 (1260) give the last program.
			String[] programsInfo = programs[programs.length - 1].split("\\s+");
			if(programsInfo.length >= 2)
				nowProgram = programsInfo[1];
		}
		return nowProgram;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int position_ = position;
			// Standard view recycling: a new row looks up its views once and stores them as its
			// tag. The holder field is overwritten on every call, so it holds only the row being
			// bound.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.tv_live_first_item, null);
				holder.bg = (ImageView) convertView.findViewById(R.id.tv_live_bg);
				holder.play = (ImageView) convertView.findViewById(R.id.tv_live_first_play);
				holder.channel = (TextView) convertView.findViewById(R.id.tv_live_channel);
				holder.title = (TextView) convertView.findViewById(R.id.tv_live_title);
				holder.listPic = (ImageView) convertView.findViewById(R.id.tv_live_list_pic);
				holder.nowPlay = (TextView) convertView.findViewById(R.id.tv_now_play);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The background image comes from picUrl at the row's index and is requested at width
			// 145.
			if (holder.bg != null)
				new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC, 145)
						.build(picUrl[position], holder.bg).start();
			holder.play.setImageResource((Integer) (mData.get(position).get("play")));
			holder.channel.setText((String) (mData.get(position).get("channel")));
			holder.title.setText((String) (mData.get(position).get("title")));
			holder.listPic.setBackgroundResource((Integer) (mData.get(position).get("listPic")));
			holder.nowPlay.setText((Integer) (mData.get(position).get("nowPlay")));
			// Listeners are set again on every bind, so a recycled row always acts for its current
			// position.
			holder.listPic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					nextActivity(position_);
				}
			});
			holder.play.setOnClickListener(new View.OnClickListener() {
				private VideoPlayerTask task;

				@Override
				public void onClick(View v) {
					try {
						// Reads stream and sharing fields from the row's JSON object. If any key
						// is missing, it throws and the click only logs the error.
						link = (String) jsonObj[position_].get("aURL");
						String title = jsonObj[position_].getString("title");
						int masid = jsonObj[position_].getInt("masid");
						int docid = jsonObj[position_].getInt("docid");
						String wbTitle = jsonObj[position_].getString("wbTitle");
						String wbContent = jsonObj[position_].getString("wbContent");
						String wbURL = jsonObj[position_].getString("wbURL");
						task = new VideoPlayerTask(title, 3, masid, docid);
						task.setShareInfo(wbTitle, wbContent, wbURL, null);
						MobileNetworkNotifyDialog mobileNetworkNotifyDialog = new MobileNetworkNotifyDialog(
								getActivity(), getString(R.string.net_alert_video_live),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										VideoPlayerActivity.play(getActivity(), task);
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								});
						// Playback starts at once unless the dialog must ask first. In that case
						// only its confirm listener starts playback, and its other listener does
						// nothing.
						if (mobileNetworkNotifyDialog.needShow()) {
							mobileNetworkNotifyDialog.show();
						}else {
							VideoPlayerActivity.play(getActivity(), task);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}
	}

	final class ViewHolder {
		public ImageView bg;
		public ImageView play;
		public TextView channel;
		public TextView title;
		public ImageView listPic;
		public TextView nowPlay;
	}

	public void nextActivity(int position) {
		// 跳转到第二级界面
		Intent intent = new Intent(getActivity(), TvLiveSecondActivity.class);
		// Passes the full schedule text for the day chosen in getData, so the second screen shows
		// the same day.
		intent.putExtra("program", program[position]);
		getActivity().startActivity(intent);
	}

	@Override
	public void refresh(String result) {
		if (result != null) {
			try {
				mData.clear();
				// getData fills the same list that was just cleared, so the adapter keeps
				// pointing at current data. A null return means the data could not be parsed.
				if (getData(result) == null)
					throw new JSONException("parse");
				// The adapter exists only after the handler has run from the initial load, which
				// is also where the refresh listener is attached.
				adapter.notifyDataSetChanged();
				listView.setRefreshTime(Tool.getCurrentTime());
				listView.stopRefresh();
			} catch (Exception e) {
				e.printStackTrace();
				// Also notified on failure, since mData was already cleared and may hold only some
				// of the rows.
				adapter.notifyDataSetChanged();
				BoToast.makeToast(getActivity(), R.string.data_parse_wrong, Toast.LENGTH_LONG).show();
				listView.stopRefresh();
			}
		} else {
			// A null result still ends the refresh and updates the refresh time, leaving the
			// current rows unchanged.
			listView.setRefreshTime(Tool.getCurrentTime());
			listView.stopRefresh();
		}

	}

	@Override
	public void loadMore(String result) {
	}

	@Override
	public void loadFailed() {
	}

	@Override
	public void refreshFailed() {
		BoToast.makeToast(getActivity(), R.string.get_data_failed, Toast.LENGTH_LONG).show();
		listView.stopRefresh();
	}

	@Override
	public int getPageCount() {
		return 0;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the shared ImageLoader's pending work when this fragment's views are destroyed.
		imageLoader.stop();
	}

	/**
	 * Bound to the looper of the thread that constructed the fragment, and msg.what is not
	 * checked, so any message performs the first-time setup.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			adapter = new MyAdapter(getActivity());
			listView.setAdapter(adapter);
			loadLayout.setVisibility(View.GONE);
			// Passes this fragment as the callback, for the same URL that the initial load used.
			listView.setXListViewListener(new DefaultXListViewListener(getActivity(), mTVLiveFirstUrl, TVLiveFrag.this));
		}
	};

}
