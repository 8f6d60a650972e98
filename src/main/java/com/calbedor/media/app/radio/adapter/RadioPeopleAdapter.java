/*
 * Fills presenter rows with an avatar image, name, program and news text from a list of maps,
 * loading each avatar from a URL array kept in parallel with that list. getView inflates a row
 * once and caches its views in a RadioViewHolder stored as the tag. On every bind it then starts
 * an ImageDownloader load for the row's URL and copies the map's string values into the text
 * views.
 */
package com.calbedor.media.app.radio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 网台主播的list适配器
 */
public class RadioPeopleAdapter extends BaseAdapter{
	private Context context;	
	/** 图片展示的参数 */
	public static final BitmapFactory.Options DEC_OPT = new BitmapFactory.Options();
	
	/** 从磁盘/网络获取图片的路径 */
	private String[] picUrl;
	/**
	 * Each map is one row keyed by "name", "program" and "news"; picUrl is indexed by the same
	 * position, so it needs at least as many entries as this list or getView throws for the later
	 * rows.
	 */
	private ArrayList<HashMap<String, Object>> list;
	
	static {
		// Set once when the class loads; because the options object is public and static, every
		// instance and any other code reading it share these flags.
		DEC_OPT.inInputShareable = true;
		DEC_OPT.inPurgeable = true;
	}

	public RadioPeopleAdapter(Context context,ArrayList<HashMap<String, Object>> list,String[] picUrl) {
		this.context = context;
		this.list = list;
		this.picUrl = picUrl;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int _position) {
		// Returns the position boxed as an Integer rather than the row's map, so the row data is
		// reached through the list itself.
		return _position;
	}

	@Override
	public long getItemId(int _position) {
		return _position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 创建布局装载器
		LayoutInflater mInflater = LayoutInflater.from(context);
		RadioViewHolder holder;
		if (convertView == null) {
			// 取得View的holder对象
			holder = new RadioViewHolder();
			// 布局装载
			convertView = mInflater.inflate(R.layout.radio_people_first_item, null);
			// 初始化控件对象
			holder.head = (ImageView) convertView.findViewById(R.id.radio_people_first_head);
			holder.name = (TextView) convertView.findViewById(R.id.radio_people_first_name);
			holder.program = (TextView) convertView.findViewById(R.id.radio_people_first_program);
			holder.news = (TextView) convertView.findViewById(R.id.radio_people_first_news);
			
			// 设置View的标签
			convertView.setTag(holder);
		} else {
			holder = (RadioViewHolder) convertView.getTag();
		}
		
		// The head view can be missing from the layout, in which case findViewById left it null
		// and no image load is started; otherwise a load is started on every bind, including for
		// recycled rows.
		if(holder.head != null){
			new ImageDownloader.Builder()
			.setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC, 109)
			.build(picUrl[position], holder.head)
			.start();
		}
		// Rows with a null "name" show empty text. The values must be
		// Strings, or the casts throw.
		if(list.get(position).get("name") != null){
		    holder.name.setText((String)list.get(position).get("name"));
			holder.program.setText((String)list.get(position).get("program"));
			holder.news.setText((String)list.get(position).get("news"));
		} else {
			// Clearing all three fields matters for recycled rows, which would otherwise keep the
			// text of the row they last showed.
			holder.name.setText("");
			holder.program.setText("");
			holder.news.setText("");
		}

		return convertView;
	}
	
	/** 图片显示的参数  */
	private ImageLoader imageLoader = ImageLoader.getInstance(); 
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)	// 设置下载的图片是否缓存在内存中
	.cacheOnDisc(true)	// 设置下载的图片是否缓存在SD卡中
	.displayer(new SimpleBitmapDisplayer())
	.preProcessor(new BitmapProcessor() {
		@Override
		public Bitmap process(Bitmap bitmap) {
			Bitmap bmp = null;
			if(bitmap != null && bitmap.getWidth() > 0){
				float scale = (float) 109 / (float) bitmap.getWidth();
				Matrix m = new Matrix();
				m.setScale(scale, scale);
				bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), m, true);
				if (bmp != bitmap) {
					bitmap.recycle();
				}
			}else{
				bmp = bitmap;
			}
			return bmp;
		}
	})
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)	// 设置图片的解码类型
	.bitmapConfig(Bitmap.Config.RGB_565)	// 设置图片的解码类型
	.resetViewBeforeLoading(true)
	.decodingOptions(DEC_OPT)	// 设置图片的解码类型
	.build();
}
