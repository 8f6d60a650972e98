/*
 * Shows one series: onCreate binds the views, sizes the poster to 16:9 of MainActivity.screenWidth
 * and calls initData with the "url" extra. onDataLoad parses the JSON into a PlaysDetail plus
 * masIdList, the masid of each video in array order, then InitView wires the title, poster,
 * episode grid, description and the play, download and share buttons before the loading view is
 * swapped for the content. Playback goes through play(), which can first show a mobile-network
 * dialog, and then localPlayVideo. Series with more than one episode use the whole masid list for
 * playback and a dialog for download. Single-episode series use the first video only.
 */
package com.calbedor.media.app.tv;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.TRSBaseFragmentActivity;
import com.calbedor.components.download.DownloadService;
import com.calbedor.components.share.GoShare;
import com.calbedor.media.app.mainactivity.MainActivity;
import com.calbedor.media.app.news.entity.Media;
import com.calbedor.media.app.tv.adapter.PlaysEpisodeGridAdapter;
import com.calbedor.media.app.tv.entity.PlaysDetail;
import com.calbedor.media.app.tv.fragment.DownloadDialogFragment;
import com.calbedor.media.app.video.player.VideoPlayerActivity;
import com.calbedor.media.app.video.player.VideoPlayerTask;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;
import com.calbedor.xizang.voice.notifydialog.MobileNetworkNotifyDialog;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TvPlaysDetailActivity extends TRSBaseFragmentActivity {

	private final String TAG = getClass().getSimpleName();

	private View loadingLayout;
	private View contentLayout;
	private View playLayout;
	private View downloadLayout;
	private View shareLayout;
	private TextView titleView;
	private GridView episodeView;
	private ImageView playsPic;
	private TextView desView;
	private ImageView playImageView;
	private ImageView downloadImageView;
	private ImageView shareImageView;
	private TextView playTextView;
	private TextView downloadTextView;
	private TextView shareTextView;

	/**
	 * Set together in onDataLoad right before InitView, so every listener InitView installs can
	 * read both without a null check.
	 */
	private PlaysDetail playsDetail;
	/**
	 * Same order as playsDetail's videos array, so a grid position also indexes this list.
	 */
	private List<Integer> masIdList;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.tv_program_plays_detail);

		ImageView backView = (ImageView) findViewById(R.id.tv_back_btn);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View _v) {
				finish();
			}
		});

		loadingLayout = findViewById(R.id.loading_layout);
		contentLayout = findViewById(R.id.tv_detail_content);
		titleView = (TextView) findViewById(R.id.title);
		playsPic = (ImageView) findViewById(R.id.plays_detail_pic);
		int width = MainActivity.screenWidth;
		// 16:9 with integer division, e.g. a 1080-pixel screen width gives 9720 / 16 = 607 pixels
		// tall.
		int height = (MainActivity.screenWidth * 9) / 16;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		playsPic.setLayoutParams(params);

		episodeView = (GridView) findViewById(R.id.plays_episode);
		desView = (TextView) findViewById(R.id.plays_detail_des);

		playLayout = findViewById(R.id.play_layout);

		playImageView = (ImageView) findViewById(R.id.plays_detail_play_iv);
		playTextView = (TextView) findViewById(R.id.plays_detail_play_tv);

		downloadLayout = findViewById(R.id.download_layout);
		downloadImageView = (ImageView) findViewById(R.id.plays_detail_download_iv);
		downloadTextView = (TextView) findViewById(R.id.plays_detail_download_tv);

		shareImageView = (ImageView) findViewById(R.id.plays_detail_share_iv);
		shareLayout = findViewById(R.id.share_layout);
		shareTextView = (TextView) findViewById(R.id.plays_detail_share_tv);

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");

		initData(url);

	}

	private void initData(String url) {
		RemoteDataService remoteDataService = new RemoteDataService();
		remoteDataService.loadJSON(url, new BaseDataAsynCallback() {

			@Override
			public void onDataLoad(String _result) {
				// Only null is filtered here; any parse failure, including one thrown inside
				// InitView, lands in the catch below, leaving the loading layout shown with no
				// retry.
				if (_result != null) {
					try {
						TRSJSONObject jsonObject = new TRSJSONObject(_result);

						String name = jsonObject.getString("name");
						String pic = jsonObject.getString("pic");
						int num = jsonObject.getInt("plays_num");
						int type = jsonObject.getInt("type");
						String des = jsonObject.getString("content");
						String wbContent = jsonObject.getString("wbContent");
						String wbUrl = jsonObject.getString("wbURL");

						JSONArray jsonArray = jsonObject.getJSONArray("videos");
						Media[] videos = new Media[jsonArray.length()];
						// Stays null, so every Media built below gets a null picture.
						String mpic = null;
						// The docid is read once for the series and shared by every episode's
						// Media, which is why later code can take it from videos[0].
						int docid = jsonObject.getInt("docid");

						// Rebuilt on each load so the list matches only the videos just parsed.
						masIdList = new ArrayList<Integer>();

						for (int i = 0; i < jsonArray.length(); i++) {
							TRSJSONObject object = (TRSJSONObject) jsonArray.getJSONObject(i);
							String aUrl = object.getString("aURL");
							String iUrl = object.getString("iURL");
							int masid = object.getInt("masid");
							masIdList.add(new Integer(masid));
							videos[i] = new Media(iUrl, aUrl, masid, docid, mpic);
						}

						playsDetail = new PlaysDetail(name, pic, num, type, des, videos, wbContent, wbUrl);

						// InitView runs before the visibility swap so the content is fully
						// populated when it appears.
						InitView();
						loadingLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.VISIBLE);

					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "json解析错误");
					}
				}
			}

			@Override
			public void onError(String _result) {
				// Unlike the list screen, a failure here only shows the message; the loading
				// layout stays and no retry is wired.
				BoToast.makeToast(TvPlaysDetailActivity.this, R.string.internet_unavailable, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The first listener plays once the user confirms; the second does nothing, so declining
	 * simply closes the dialog without playing.
	 */
	private void play() {
		MobileNetworkNotifyDialog mobileNetworkNotifyDialog = new MobileNetworkNotifyDialog(this,
				getString(R.string.net_alert_video_recommed), new View.OnClickListener() {

					public void onClick(View v) {
						localPlayVideo(playsDetail, masIdList);

					}
				}, new View.OnClickListener() {
					public void onClick(View v) {

					}
				});
		// When needShow() reports false, playback starts straight away with no prompt.
		if (mobileNetworkNotifyDialog.needShow()) {
			mobileNetworkNotifyDialog.show();
		} else {
			localPlayVideo(playsDetail, masIdList);
		}
	}

	/**
	 * Does nothing when there are no videos. For more than one episode it passes start index 0,
	 * the literal 1 and the full masid list. Otherwise it passes the first video's own masid. Both
	 * cases use the first video's docid, which every episode shares.
	 */
	public void localPlayVideo(PlaysDetail playsDetail, List<Integer> masIdList) {

		if (playsDetail.getVideos().length > 0) {
			VideoPlayerTask playTask;
			if (playsDetail.getPlaysNum() > 1) {
				playTask = new VideoPlayerTask(playsDetail.getName(), 0, 1, masIdList, playsDetail.getVideos()[0].getDocId());
			} else {
				playTask = new VideoPlayerTask(playsDetail.getName(), 0, playsDetail.getVideos()[0].getMasId(), playsDetail.getVideos()[0].getDocId());
			}
			// Share data is the series name, wbContent and wbUrl with no image, the same values
			// the share button below uses.
			playTask.setShareInfo(playsDetail.getName(), playsDetail.getWbContent(), playsDetail.getWbUrl(), null);
			VideoPlayerActivity.play(TvPlaysDetailActivity.this, playTask);
		}

	}

	/**
	 * Called only from onDataLoad after playsDetail and masIdList are set.
	 */
	private void InitView() {
		titleView.setText(playsDetail.getName());

		ImageDownloader downloader = new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC).build(playsDetail.getPic(),
				playsPic);
		downloader.start();

		playsPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 播放视频
				play();
			}
		});

		// The episode grid appears only for multi-episode series; a single-episode series hides it
		// and plays from the poster or the play button.
		if (playsDetail.getPlaysNum() > 1) {
			episodeView.setAdapter(new PlaysEpisodeGridAdapter(this, playsDetail.getVideos()));
			episodeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
					// The tapped grid position becomes the start index into masIdList, e.g.
					// tapping the third cell passes 2 with the whole list, so the player can begin
					// mid-series.
					VideoPlayerTask playTask = new VideoPlayerTask(playsDetail.getName(), _position, 1, masIdList, playsDetail.getVideos()[0].getDocId());
					playTask.setShareInfo(playsDetail.getName(), playsDetail.getWbContent(), playsDetail.getWbUrl(), null);
					VideoPlayerActivity.play(TvPlaysDetailActivity.this, playTask);

				}
			});
		} else {
			episodeView.setVisibility(View.GONE);
		}

		desView.setText(playsDetail.getDescription());

		// The button is green while pressed and turns back to gray on UP or CANCEL. Only UP starts
		// play, so a gesture that ends in CANCEL restores the look without playing.
		playLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View _v, MotionEvent _event) {
				if (_event.getAction() == MotionEvent.ACTION_DOWN) {
					playImageView.setImageResource(R.drawable.tv_program_plays_detail_play_green);
					playTextView.setTextColor(getResources().getColorStateList(R.color.plays_green));
				} else if (_event.getAction() == MotionEvent.ACTION_UP || _event.getAction() == MotionEvent.ACTION_CANCEL) {
					playImageView.setImageResource(R.drawable.tv_program_plays_detail_play);
					playTextView.setTextColor(getResources().getColorStateList(R.color.plays_gray));
					if (_event.getAction() == MotionEvent.ACTION_UP) {
						play();
					}
				}
				// Returning false passes each event on to the view's own handling; the later UP
				// reaches this listener only if the view consumes the DOWN.
				return false;
			}
		});

		// Same pressed-state pattern as the play button, but this listener returns true, so it
		// consumes the whole gesture itself.
		downloadLayout.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View _v, MotionEvent _event) {
				if (_event.getAction() == MotionEvent.ACTION_DOWN) {
					downloadImageView.setImageResource(R.drawable.tv_program_plays_download_green);
					downloadTextView.setTextColor(getResources().getColorStateList(R.color.plays_green));
				} else if (_event.getAction() == MotionEvent.ACTION_UP || _event.getAction() == MotionEvent.ACTION_CANCEL) {
					downloadImageView.setImageResource(R.drawable.tv_program_plays_download);
					downloadTextView.setTextColor(getResources().getColorStateList(R.color.plays_gray));

					// 下载
					if (_event.getAction() == MotionEvent.ACTION_UP && playsDetail.getPlaysNum() > 1) {
						DownloadDialogFragment downloadDialogFragment = new DownloadDialogFragment();
						Bundle bundle = new Bundle();
						bundle.putSerializable("plays_detail", playsDetail);
						downloadDialogFragment.setArguments(bundle);
						downloadDialogFragment.show(getSupportFragmentManager(), "downloadDialogFragment");
					} else if (_event.getAction() == MotionEvent.ACTION_UP) {
						// 点击下载
						// 启动service
						Intent intent = new Intent(getApplicationContext(), DownloadService.class);
						Bundle bundle = new Bundle();

						bundle.putString("title", playsDetail.getName());

						bundle.putString("secondTitle", "");
						// Falls back to an empty string when there are no videos or the first
						// entry is null, so the index 0 access cannot go out of bounds.
						bundle.putString("downloadUrl", playsDetail.getVideos().length != 0 && playsDetail.getVideos()[0] != null ? playsDetail.getVideos()[0].getAURL() : "");
						bundle.putInt("category", 1);

						intent.putExtra("download_bundle", bundle);
						startService(intent);

						// The toast is shown whenever the service is started, including when
						// downloadUrl is empty.
						BoToast.makeToast(getApplicationContext(), R.string.download_toast, Toast.LENGTH_SHORT).show();
					}

				}
				return true;
			}
		});

		// Same press-color pattern; on UP it shares the series name, wbContent and wbUrl with no
		// image.
		shareLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View _v, MotionEvent _event) {
				if (_event.getAction() == MotionEvent.ACTION_DOWN) {
					shareImageView.setImageResource(R.drawable.tv_program_plays_detail_share_green);
					shareTextView.setTextColor(getResources().getColorStateList(R.color.plays_green));
				} else if (_event.getAction() == MotionEvent.ACTION_UP || _event.getAction() == MotionEvent.ACTION_CANCEL) {
					shareImageView.setImageResource(R.drawable.tv_program_plays_detail_share);
					shareTextView.setTextColor(getResources().getColorStateList(R.color.plays_gray));
					// 分享按钮点击事件
					if (_event.getAction() == MotionEvent.ACTION_UP) {
						GoShare goShare = new GoShare(TvPlaysDetailActivity.this, playsDetail.getName(), playsDetail.getWbContent(), playsDetail.getWbUrl(), null);
						goShare.shareStart();
					}
				}
				return true;
			}
		});

	}
}
