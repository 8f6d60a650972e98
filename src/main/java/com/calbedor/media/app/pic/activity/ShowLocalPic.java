/*
 * Lists the picture files in one fixed folder on external storage, sorted by path. Each row shows
 * a downscaled decode above the file name. onCreate fills mFiles once; the inner adapter reads it
 * by position and reuses rows it built earlier.
 */
package com.calbedor.media.app.pic.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.app.TRSBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pictures saved by the picture viewer's download, in name order: each one with its file
 * name.
 */
public class ShowLocalPic extends TRSBaseActivity {

	/**
	 * The path is fixed when the class loads, from the external storage root at that time.
	 */
	private static final String PIC_DIR = Environment.getExternalStorageDirectory()
			+ "/XiZang/Download/Picture/";

	private List<File> mFiles = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// listFiles returns null when the folder is missing or unreadable, which leaves the list
		// empty; subfolders are left out below.
		File[] files = new File(PIC_DIR).listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				if (f.isFile()) {
					mFiles.add(f);
				}
			}
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new LocalPicAdapter());
		setContentView(listView);
	}

	class LocalPicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return mFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is always one built below, image first and text second, so the cast
			// and the child indices hold.
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(ShowLocalPic.this);
				row.setOrientation(LinearLayout.VERTICAL);
				ImageView image = new ImageView(ShowLocalPic.this);
				image.setAdjustViewBounds(true);
				row.addView(image, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				row.addView(new TextView(ShowLocalPic.this));
			}
			File file = mFiles.get(position);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Decoding at a quarter of each side keeps a sixteenth of the pixels: 2000x1600
			// becomes 500x400.
			opts.inSampleSize = 4;
			// An undecodable file gives null, which clears a reused row's old picture instead of
			// keeping it.
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
			((ImageView) row.getChildAt(0)).setImageBitmap(bitmap);
			((TextView) row.getChildAt(1)).setText(file.getName());
			return row;
		}
	}
}
