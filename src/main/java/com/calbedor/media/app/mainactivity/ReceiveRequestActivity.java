/*
 * Handles an external VIEW intent whose URI query carries type, masid, docid, title and isLive,
 * and hands the request to the video player or the music service. onCreate logs the URI parts,
 * parses the parameters and builds a cancellable progress dialog, which it shows only while the
 * application configuration still has to be loaded. initAppConfig then runs a callback that
 * dispatches on type: "v" goes to playVideo, "a" goes to playAudio, and any other type or a
 * cancelled dialog finishes the activity. Both play paths finish the activity, and finish
 * dismisses the dialog.
 */
package com.calbedor.media.app.mainactivity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.calbedor.media.ApplicationConfig;
import com.calbedor.media.app.video.player.VideoPlayerActivity;
import com.calbedor.media.app.video.player.VideoPlayerTask;
import com.calbedor.music.MusicService2;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.music.types.AudioItem2.Type;
import com.calbedor.util.Utils;

public class ReceiveRequestActivity extends Activity {

	public static final String TAG = ReceiveRequestActivity.class
			.getSimpleName();

	private Dialog mProgressDialog;
	private DisplayMetrics mMetrics;
	/**
	 * The dialog's cancel listener sets this flag and the configuration callback reads it, so
	 * cancelling during the load drops the request instead of starting playback.
	 */
	private boolean mCancelled;

	public ReceiveRequestActivity() {
		mMetrics = new DisplayMetrics();
		mCancelled = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

		String action = getIntent().getAction();
		if (action != null && action.equals(Intent.ACTION_VIEW)) {
			Uri uri = getIntent().getData();
			// Dumps each URI component and the five expected query parameters to standard output.
			// getQueryParameters returns every value for a key as a list, and the port is -1 when
			// the URI has none.
			System.out
					.println(String
							.format("request uri: %s\n"
									+ "authority: %s\n"
									+ "encoded authority: %s\n"
									+ "encoded fragment: %s\n"
									+ "encoded path: %s\n"
									+ "encoded query: %s\n"
									+ "encoded scheme specific part: %s\n"
									+ "encoded user info: %s\n"
									+ "fragment: %s\n"
									+ "host: %s\n"
									+ "last path segment: %s\n"
									+ "path: %s\n"
									+ "path segment: %s\n"
									+ "port: %s\n"
									+ "query: %s\n"
									+ "scheme: %s\n"
									+ "scheme specific part: %s\n"
									+ "user info: %s\n"
									+ "masid: %s\n"
									+ "docid: %s\n"
									+ "title: %s\n"
									+ "type: %s\n"
									+ "is live: %s",
									new Object[] {
											uri,
											uri.getAuthority(),
											uri.getEncodedAuthority(),
											uri.getEncodedFragment(),
											uri.getEncodedPath(),
											uri.getEncodedQuery(),
											uri.getEncodedSchemeSpecificPart(),
											uri.getEncodedUserInfo(),
											uri.getFragment(),
											uri.getHost(),
											uri.getLastPathSegment(),
											uri.getPath(),
											uri.getPathSegments(),
											Integer.valueOf(uri.getPort()),
											uri.getQuery(),
											uri.getScheme(),
											uri.getSchemeSpecificPart(),
											uri.getUserInfo(),
											uri.getQueryParameters("masid"),
											uri.getQueryParameters("docid"),
											uri.getQueryParameters("title"),
											uri.getQueryParameters("type"),
											uri.getQueryParameters("isLive")

									}));

			final String type = uri.getQueryParameter("type");
			final int masid = Utils.parseInt(uri.getQueryParameter("masid"),
					0);
			final int docid = Utils.parseInt(uri.getQueryParameter("docid"), 0);
			final String title = uri.getQueryParameter("title");
			// Only the exact string "1" counts as live; "true", "0" or a missing parameter all
			// give false.
			final boolean isLive = "1".equals(uri.getQueryParameter("isLive"));

			// The window is given the system-alert type, so the dialog can be shown from the base
			// context rather than being attached to this activity's window.
			mProgressDialog = new ProgressDialog(getBaseContext());
			mProgressDialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			mProgressDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mCancelled = true;
				}
			});

			// When configuration is already present, the dialog stays hidden here, and playAudio
			// may show it later.
			if (!ApplicationConfig.getInstance().hasConfig()) {
				mProgressDialog.show();
				ProgressBar pb = new ProgressBar(this);
				mProgressDialog.setContentView(pb);
			}

			ApplicationConfig.getInstance().initAppConfig(this,
					new Runnable() {

						@Override
						public void run() {
							if (!mCancelled) {
								// String.valueOf turns a missing type into "null", which matches
								// neither branch and leads to finish. Because the comparison
								// lowercases first, "V" and "A" are accepted too.
								if ("v".equals(String.valueOf(type)
										.toLowerCase())) {
									playVideo(title, masid, docid, isLive);
								} else if ("a".equals(String.valueOf(type)
										.toLowerCase())) {
									playAudio(title, masid, docid);
								} else {
									finish();
								}
							} else {
								finish();
							}
						}
					});

		}

	}

	private void playVideo(String title, int masid, int docid, boolean isLive) {
		// A live request passes 3 as the second argument, and any other request passes 0.
		VideoPlayerTask task = new VideoPlayerTask(title, isLive ? 3 : 0,
				masid, docid);
		VideoPlayerActivity.play(this, task);
		finish();
	}

	private void playAudio(String title, int masid, int docid) {
		// The dialog may already be showing from the configuration load, so it is shown only once.
		// Like playVideo, this path finishes once playback is handed to the service.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();

			ProgressBar pb = new ProgressBar(this);
			mProgressDialog.setContentView(pb);
		}

		AudioItem2 item = new AudioItem2();
		item.setType(Type.Music);
		item.setMasid(String.valueOf(masid));
		item.setDocid(String.valueOf(docid));
		item.setSongName(title);
		item.setSingerName(title);

		MusicService2.playMusic(this, item);
		finish();
	}

	@Override
	public void finish() {
		// the dialog only exists when the activity was started with a VIEW action
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.finish();
	}
}
