/*
 * Fills a list with album rows, where each entry in albumList is one row map holding up to three
 * albums under keys like poster1, title2, name3 and url1. getView picks the row shape from the
 * device language: Tibetan gets two cells per row, other languages three, and both use the same
 * layout. Row 0 is special: its labels are resource ids, and its first cell opens
 * MusicMyPlayLoveListActivity, while every other cell opens MusicMyPlayListActivity_2 for its url.
 * topPicWidth is set when a row is inflated and read later for cell sizes and image scaling.
 */
package com.calbedor.media.app.music.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.calbedor.media.app.music.MusicMyPlayListActivity_2;
import com.calbedor.media.app.music.MusicMyPlayLoveListActivity;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;
import com.calbedor.xizang.voice.http.ImageDownloader.OptionsType;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicAlbumGridAdapter extends BaseAdapter {
	/**
	 * These decode options are shared by all instances. The two flags let the platform purge
	 * decoded pixels under memory pressure and keep a reference to the input so it can decode
	 * again.
	 */
	public static final Options DEC_OPT = new Options();
	static {
		DEC_OPT.inInputShareable = true;
		DEC_OPT.inPurgeable = true;
	}

	/**
	 * Side length in pixels of one square poster cell. It is recomputed from the screen width each
	 * time getView inflates a row, and it is 0 until then.
	 */
	private int topPicWidth;

	private Context context;
	/**
	 * One map per list row, not per album. Values are Strings for ordinary rows, but row 0 stores
	 * Integer resource ids for title1 and name1.
	 */
	private ArrayList<HashMap<String, Object>> albumList;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Images are cached in memory and on disk, decoded at a power-of-two sample size as RGB_565
	 * (two bytes per pixel), and then scaled by the preprocessor below.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.displayer(new SimpleBitmapDisplayer())
			.preProcessor(new BitmapProcessor() {

				@Override
				public Bitmap process(Bitmap bitmap) {
					Bitmap bmp = bitmap;
					if (bitmap != null && bitmap.getWidth() > 0) {

						// Scales the bitmap to three quarters of the cell width and keeps its
						// aspect ratio. For example, with topPicWidth 320 the target is 240, so a
						// 480 by 600 bitmap is scaled by 0.5 to 240 by 300. The field is read when
						// the image is processed, not when the options are built.
						float width = topPicWidth / 4f * 3;
						float scale = width / bitmap.getWidth();
						Matrix m = new Matrix();
						m.setScale(scale, scale);
						bmp = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), m, true);
						// createBitmap can return the same object when no change is needed. The
						// source is recycled only when a new bitmap was made, so the returned one
						// is never freed.
						if (bmp != bitmap) {
							bitmap.recycle();
						}
					}
					return bmp;
				}
			})
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.resetViewBeforeLoading(true).decodingOptions(DEC_OPT)
					.build();

	/**
	 * Keeps the caller's list by reference, so later changes to it show up in getCount and
	 * getView.
	 */
	public MusicAlbumGridAdapter(Context context,
			ArrayList<HashMap<String, Object>> albumList) {
		this.context = context;
		this.albumList = albumList;
	}

	@Override
	public int getCount() {

		// Counts rows, so a row map holding three albums counts as one item.
		return albumList.size();
	}

	@Override
	public Object getItem(int p) {
		// Returns the position itself rather than the row map, so callers of getItem get an
		// Integer index.
		return p;
	}

	@Override
	public long getItemId(int p) {
		return p;
	}

	@Override
	public View getView(final int p, View convertView, ViewGroup parent) {
		AlbumViewHolder viewHolder = null;
		Resources r = context.getResources();
		Configuration curConf = r.getConfiguration();
		// The language is read on every call, so a locale change takes effect on the next rows
		// drawn.
		String language = curConf.locale.getLanguage();
		// The click listeners below capture this index and read albumList when clicked, so they
		// use the row's map as it is at click time.
		final int position = p;
		// Tibetan locale shows two albums per row, others three
		if ("bo".equals(language)) {
			// Row 0 always inflates a fresh view instead of reusing convertView, so only rows
			// after it take the tag-reuse path.
			if (p == 0 || convertView == null) {
				viewHolder = new AlbumViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.music_album_first_item, null);
				viewHolder.poster1 = (ImageView) convertView
						.findViewById(R.id.music_album_poster1);
				viewHolder.title1 = (TextView) convertView
						.findViewById(R.id.music_album_title1);
				viewHolder.name1 = (TextView) convertView
						.findViewById(R.id.music_album_name1);
				viewHolder.number1 = (TextView) convertView
						.findViewById(R.id.music_album_number1);
				viewHolder.poster2 = (ImageView) convertView
						.findViewById(R.id.music_album_poster2);
				viewHolder.title2 = (TextView) convertView
						.findViewById(R.id.music_album_title2);
				viewHolder.name2 = (TextView) convertView
						.findViewById(R.id.music_album_name2);
				viewHolder.poster3 = (ImageView) convertView
						.findViewById(R.id.music_album_poster3);
				viewHolder.title3 = (TextView) convertView
						.findViewById(R.id.music_album_title3);
				viewHolder.name3 = (TextView) convertView
						.findViewById(R.id.music_album_name3);
				viewHolder.layout2 = (LinearLayout) convertView
						.findViewById(R.id.music_album_layout2);
				viewHolder.layout3 = (LinearLayout) convertView
						.findViewById(R.id.music_album_layout3);
				// The context must be an Activity here; any other Context fails this cast with a
				// ClassCastException.
				DisplayMetrics metric = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay()
						.getMetrics(metric);
				int width = metric.widthPixels;
				// For example, a 1080-pixel-wide screen gives (1080 - 90) / 2 = 495 pixels per
				// square cell.
				topPicWidth = (width - 90) / 2;
				int topPicHeight = topPicWidth;
				LayoutParams layoutPms = new LayoutParams(topPicWidth,
						topPicHeight);
				// Only the first two posters are sized because this branch hides the third cell.
				viewHolder.poster1.setLayoutParams(layoutPms);
				viewHolder.poster2.setLayoutParams(layoutPms);
				// Stores the holder on the row view so a recycled view can get its child views
				// back through getTag.
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AlbumViewHolder) convertView.getTag();
			}
			// A recycled view may keep visibilities set for an earlier row. These are reset before
			// the per-row checks below hide cells again, and layout3 is GONE so the row takes no
			// space for a third cell.
			viewHolder.layout3.setVisibility(View.GONE);
			viewHolder.number1.setVisibility(View.GONE);
			viewHolder.layout2.setVisibility(View.VISIBLE);
			viewHolder.name2.setVisibility(View.VISIBLE);
			viewHolder.title2.setVisibility(View.VISIBLE);
			// Row 0 shows the count label, the drawable from music_album_love, and text given as
			// string resource ids.
			if (p == 0) {
				viewHolder.number1.setVisibility(View.VISIBLE);
				// Row 0's map must contain number1; any value type works because it is shown
				// through toString.
				viewHolder.number1.setText(albumList.get(p).get("number1")
						.toString());
				viewHolder.number1.setTextSize(30);
				viewHolder.poster1
						.setBackgroundResource(R.drawable.music_album_love);
				// The Integer casts select TextView.setText(int), which looks up a string resource
				// rather than printing the number.
				viewHolder.title1.setText((Integer) albumList.get(p).get(
						"title1"));
				viewHolder.name1.setText((Integer) albumList.get(p)
						.get("name1"));

				// A row without poster2 has no second album. Its second cell is left empty, and
				// its click listener is still attached below.
				if (albumList.get(p).get("poster2") != null) {
					ImageDownloader.Builder builder = new ImageDownloader.Builder();
					// In this branch, only row 0's downloads pass the cell width; the later rows'
					// downloads below do not.
					builder.setOptionsType(OptionsType.DEFAULT_PIC, topPicWidth);
					ImageDownloader imageDownloader = builder.build(
							(String) albumList.get(p).get("poster2"),
							viewHolder.poster2);
					imageDownloader.start();
					viewHolder.title2.setText((String) albumList.get(p).get(
							"title2"));
					viewHolder.title2.setTextColor(Color.WHITE);
					viewHolder.name2.setText((String) albumList.get(p)
							.get("name2"));
				} else {
					// INVISIBLE, unlike GONE, keeps the cell's space, so the first cell does not
					// shift or stretch.
					viewHolder.layout2.setVisibility(View.INVISIBLE);
					viewHolder.name2.setVisibility(View.INVISIBLE);
					viewHolder.title2.setVisibility(View.INVISIBLE);
				}

				// setOnClickListener replaces any listener left from a previous row, so a reused
				// view always opens the row it now shows.
				viewHolder.poster1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent2 = new Intent();
						intent2.setClass(context,
								MusicMyPlayLoveListActivity.class);
						// Row 0's first cell sends songTypeNo 1 and an Integer topTitle. Every
						// other cell sends songTypeNo 2, a String topTitle and a url.
						intent2.putExtra("songTypeNo", 1);
						intent2.putExtra("topTitle",
								(Integer) albumList.get(position).get("name1"));
						context.startActivity(intent2);

					}
				});

				viewHolder.poster2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent2 = new Intent();
						intent2.setClass(context,MusicMyPlayListActivity_2.class);
						intent2.putExtra("url", (String) albumList
								.get(position).get("url2"));
						intent2.putExtra("songTypeNo", 2);
						intent2.putExtra("topTitle",
								(String) albumList.get(position).get("name2"));
						context.startActivity(intent2);

					}
				});

			} else {
				// Replaces the music_album_love background that a view first inflated for row 0
				// would still carry.
				viewHolder.poster1
						.setBackgroundResource(R.drawable.xzdefault);
				ImageDownloader.Builder builder = new ImageDownloader.Builder();
				// Unlike the row-0 download, this call passes no width.
				builder.setOptionsType(OptionsType.DEFAULT_PIC);
				ImageDownloader imageDownloader = builder
						.build((String) albumList.get(p).get("poster1"),
								viewHolder.poster1);
				imageDownloader.start();
				viewHolder.title1.setText((String) albumList.get(p)
						.get("title1"));
				viewHolder.title1.setTextColor(Color.WHITE);
				viewHolder.name1.setText((String) albumList.get(p)
						.get("name1"));
				if (albumList.get(p).get("poster2") != null) {
					ImageDownloader.Builder builder2 = new ImageDownloader.Builder();
					builder2.setOptionsType(OptionsType.DEFAULT_PIC);
					ImageDownloader imageDownloader2 = builder2
							.build((String) albumList.get(p).get("poster2"),
									viewHolder.poster2);
					imageDownloader2.start();

					viewHolder.title2.setText((String) albumList.get(p).get(
							"title2"));
					viewHolder.title2.setTextColor(Color.WHITE);
					viewHolder.name2.setText((String) albumList.get(p)
							.get("name2"));
				} else {
					viewHolder.layout2.setVisibility(View.INVISIBLE);
					viewHolder.name2.setVisibility(View.INVISIBLE);
					viewHolder.title2.setVisibility(View.INVISIBLE);
				}
				// The first cell of an ordinary row opens the playlist screen with its own url1
				// and name1.
				viewHolder.poster1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent2 = new Intent();
						intent2.setClass(context,
								MusicMyPlayListActivity_2.class);
						intent2.putExtra("url", (String) albumList
								.get(position).get("url1"));
						intent2.putExtra("songTypeNo", 2);
						intent2.putExtra("topTitle",
								(String) albumList.get(position).get("name1"));
						context.startActivity(intent2);

					}
				});

				viewHolder.poster2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent2 = new Intent();
						intent2.setClass(context,
								MusicMyPlayListActivity_2.class);

						intent2.putExtra("url", (String) albumList
								.get(position).get("url2"));
						intent2.putExtra("songTypeNo", 2);
						intent2.putExtra("topTitle",
								(String) albumList.get(position).get("name2"));
						context.startActivity(intent2);

					}
				});

			}

		} else {
			// Same structure as the Tibetan branch, but with three cells and a narrower cell
			// width.
			if (p == 0 || convertView == null) {
				viewHolder = new AlbumViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.music_album_first_item, null);
				viewHolder.poster1 = (ImageView) convertView
						.findViewById(R.id.music_album_poster1);
				viewHolder.title1 = (TextView) convertView
						.findViewById(R.id.music_album_title1);
				viewHolder.name1 = (TextView) convertView
						.findViewById(R.id.music_album_name1);
				viewHolder.number1 = (TextView) convertView
						.findViewById(R.id.music_album_number1);
				viewHolder.poster2 = (ImageView) convertView
						.findViewById(R.id.music_album_poster2);
				viewHolder.title2 = (TextView) convertView
						.findViewById(R.id.music_album_title2);
				viewHolder.name2 = (TextView) convertView
						.findViewById(R.id.music_album_name2);
				viewHolder.poster3 = (ImageView) convertView
						.findViewById(R.id.music_album_poster3);
				viewHolder.title3 = (TextView) convertView
						.findViewById(R.id.music_album_title3);
				viewHolder.name3 = (TextView) convertView
						.findViewById(R.id.music_album_name3);
				viewHolder.layout2 = (LinearLayout) convertView
						.findViewById(R.id.music_album_layout2);
				viewHolder.layout3 = (LinearLayout) convertView
						.findViewById(R.id.music_album_layout3);
				DisplayMetrics metric = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay()
						.getMetrics(metric);
				int width = metric.widthPixels;
				// For example, a 1080-pixel-wide screen gives (1080 - 120) / 3 = 320 pixels per
				// square cell.
				topPicWidth = (width - 120) / 3;
				int topPicHeight = topPicWidth;
				LayoutParams layoutPms = new LayoutParams(topPicWidth,
						topPicHeight);
				viewHolder.poster1.setLayoutParams(layoutPms);
				viewHolder.poster2.setLayoutParams(layoutPms);
				// All three posters share one LayoutParams object, so the cells stay equal
				// squares.
				viewHolder.poster3.setLayoutParams(layoutPms);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AlbumViewHolder) convertView.getTag();
			}
			// Clears visibilities left by a previous row, including the hidden state below, before
			// this row's checks run.
			viewHolder.number1.setVisibility(View.GONE);
			viewHolder.layout2.setVisibility(View.VISIBLE);
			viewHolder.layout3.setVisibility(View.VISIBLE);
			viewHolder.name2.setVisibility(View.VISIBLE);
			viewHolder.name3.setVisibility(View.VISIBLE);
			viewHolder.title2.setVisibility(View.VISIBLE);
			viewHolder.title3.setVisibility(View.VISIBLE);
			// Row 0 here differs from the Tibetan branch by also filling a third cell and by
			// leaving the count label's text size as inflated.
			if (p == 0) {
				viewHolder.number1.setVisibility(View.VISIBLE);
				viewHolder.number1.setText(albumList.get(p).get("number1")
						.toString());
				viewHolder.poster1
						.setBackgroundResource(R.drawable.music_album_love);
				viewHolder.title1.setText((Integer) albumList.get(p).get(
						"title1"));
				viewHolder.name1.setText((Integer) albumList.get(p)
						.get("name1"));

				if (albumList.get(p).get("poster2") != null) {
					ImageDownloader.Builder builder = new ImageDownloader.Builder();
					builder.setOptionsType(OptionsType.DEFAULT_PIC, topPicWidth);
					ImageDownloader imageDownloader = builder.build(
							(String) albumList.get(p).get("poster2"),
							viewHolder.poster2);
					imageDownloader.start();
					viewHolder.title2.setText((String) albumList.get(p).get(
							"title2"));
					viewHolder.title2.setTextColor(Color.WHITE);
					viewHolder.name2.setText((String) albumList.get(p)
							.get("name2"));
				} else {
					// A missing poster2 hides the third cell as well. The poster3 branch below
					// only sets text and images and never makes views visible again, so the third
					// cell stays hidden.
					viewHolder.layout2.setVisibility(View.INVISIBLE);
					viewHolder.layout3.setVisibility(View.INVISIBLE);
					viewHolder.name2.setVisibility(View.INVISIBLE);
					viewHolder.name3.setVisibility(View.INVISIBLE);
					viewHolder.title2.setVisibility(View.INVISIBLE);
					viewHolder.title3.setVisibility(View.INVISIBLE);
				}

				// The third album is shown only when poster3 is present; it is sized with the same
				// cell width as the others.
				if (albumList.get(p).get("poster3") != null) {
					ImageDownloader.Builder builder2 = new ImageDownloader.Builder();
					builder2.setOptionsType(OptionsType.DEFAULT_PIC,
							topPicWidth);
					ImageDownloader imageDownloader2 = builder2.build(
							(String) albumList.get(p).get("poster3"),
							viewHolder.poster3);
					imageDownloader2.start();
					viewHolder.title3.setText((String) albumList.get(p).get(
							"title3"));
					viewHolder.title3.setTextColor(Color.WHITE);
					viewHolder.name3.setText((String) albumList.get(p)
							.get("name3"));
				} else {
					viewHolder.layout3.setVisibility(View.INVISIBLE);
					viewHolder.name3.setVisibility(View.INVISIBLE);
					viewHolder.title3.setVisibility(View.INVISIBLE);
				}
				// This is the same favourites entry as the Tibetan row 0: an Integer topTitle and
				// no url extra.
				viewHolder.poster1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent2 = new Intent();
						intent2.setClass(context,
								MusicMyPlayLoveListActivity.class);
						intent2.putExtra("songTypeNo", 1);
						intent2.putExtra("topTitle",
								(Integer) albumList.get(position).get("name1"));
						context.startActivity(intent2);

					}
				});

				viewHolder.poster2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent2 = new Intent();
						intent2.setClass(context,
								MusicMyPlayListActivity_2.class);

						intent2.putExtra("url", (String) albumList
								.get(position).get("url2"));
						intent2.putExtra("songTypeNo", 2);
						intent2.putExtra("topTitle",
								(String) albumList.get(position).get("name2"));
						context.startActivity(intent2);

					}
				});

				// The third cell opens the playlist screen for url3 and uses name3 as its title.
				viewHolder.poster3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent2 = new Intent();
						intent2.setClass(context,
								MusicMyPlayListActivity_2.class);

						intent2.putExtra("url", (String) albumList
								.get(position).get("url3"));
						intent2.putExtra("songTypeNo", 2);
						intent2.putExtra("topTitle",
								(String) albumList.get(position).get("name3"));
						context.startActivity(intent2);

					}
				});

			} else {
				// Ordinary rows fill up to three cells from keys 1 to 3, and each download uses
				// the current cell width.
				viewHolder.poster1
						.setBackgroundResource(R.drawable.xzdefault);

				ImageDownloader.Builder builder = new ImageDownloader.Builder();
				builder.setOptionsType(OptionsType.DEFAULT_PIC, topPicWidth);
				ImageDownloader imageDownloader = builder
						.build((String) albumList.get(p).get("poster1"),
								viewHolder.poster1);

				imageDownloader.start();

				viewHolder.title1.setText((String) albumList.get(p)
						.get("title1"));
				viewHolder.title1.setTextColor(Color.WHITE);
				viewHolder.name1.setText((String) albumList.get(p)
						.get("name1"));
				if (albumList.get(p).get("poster2") != null) {
					ImageDownloader.Builder builder2 = new ImageDownloader.Builder();
					builder2.setOptionsType(OptionsType.DEFAULT_PIC,
							topPicWidth);
					ImageDownloader imageDownloader2 = builder2.build(
							(String) albumList.get(p).get("poster2"),
							viewHolder.poster2);
					imageDownloader2.start();
					viewHolder.title2.setText((String) albumList.get(p).get(
							"title2"));
					viewHolder.title2.setTextColor(Color.WHITE);
					viewHolder.name2.setText((String) albumList.get(p)
							.get("name2"));
				} else {
					viewHolder.layout2.setVisibility(View.INVISIBLE);
					viewHolder.layout3.setVisibility(View.INVISIBLE);
					viewHolder.name2.setVisibility(View.INVISIBLE);
					viewHolder.name3.setVisibility(View.INVISIBLE);
					viewHolder.title2.setVisibility(View.INVISIBLE);
					viewHolder.title3.setVisibility(View.INVISIBLE);
				}

				// Checked independently of poster2, but it can only show the third cell when
				// poster2 was also present, as noted above.
				if (albumList.get(p).get("poster3") != null) {
					ImageDownloader.Builder builder2 = new ImageDownloader.Builder();
					builder2.setOptionsType(OptionsType.DEFAULT_PIC,
							topPicWidth);
					ImageDownloader imageDownloader2 = builder2.build(
							(String) albumList.get(p).get("poster3"),
							viewHolder.poster3);
					imageDownloader2.start();
					viewHolder.title3.setText((String) albumList.get(p).get(
							"title3"));
					viewHolder.title3.setTextColor(Color.WHITE);
					viewHolder.name3.setText((String) albumList.get(p)
							.get("name3"));
				} else {
					viewHolder.layout3.setVisibility(View.INVISIBLE);
					viewHolder.name3.setVisibility(View.INVISIBLE);
					viewHolder.title3.setVisibility(View.INVISIBLE);
				}
				// Each cell's listener reads its own urlN and nameN keys, so cells with the same
				// position still open different playlists.
				viewHolder.poster1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent2 = new Intent();
						intent2.setClass(context,
								MusicMyPlayListActivity_2.class);

						intent2.putExtra("url", (String) albumList
								.get(position).get("url1"));
						intent2.putExtra("songTypeNo", 2);
						intent2.putExtra("topTitle",
								(String) albumList.get(position).get("name1"));
						context.startActivity(intent2);

					}
				});

				viewHolder.poster2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent2 = new Intent();
						intent2.setClass(context,
								MusicMyPlayListActivity_2.class);

						intent2.putExtra("url", (String) albumList
								.get(position).get("url2"));
						intent2.putExtra("songTypeNo", 2);
						intent2.putExtra("topTitle",
								(String) albumList.get(position).get("name2"));
						context.startActivity(intent2);

					}
				});

				viewHolder.poster3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent2 = new Intent();
						intent2.setClass(context,
								MusicMyPlayListActivity_2.class);
						intent2.putExtra("url", (String) albumList
								.get(position).get("url3"));
						intent2.putExtra("songTypeNo", 2);
						intent2.putExtra("topTitle",
								(String) albumList.get(position).get("name3"));
						context.startActivity(intent2);

					}
				});

			}
		}
		// Returns the view just inflated for row 0 or a fresh one, or otherwise the reused
		// convertView now filled for position p.
		return convertView;
	}
}
