/*
 * Shows a music library as rows of up to three square posters with titles, where each row is one
 * HashMap in libraryList holding its items under numbered keys. getView inflates and sizes a row
 * only when there is no view to recycle, then on every call reloads the posters through
 * ImageDownloader and hides the second or third slot when that poster key is null. Tapping a
 * poster reads the item's typeN code and starts either MusicLibrarySecondActivity or
 * MusicMyPlayListActivity_2 with its urlN. topPicWidth is written by getView and read both by the
 * downloader calls and by the bitmap pre-processor built in the constructor.
 */
package com.calbedor.media.app.music.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.calbedor.media.app.music.MusicLibrarySecondActivity;
import com.calbedor.media.app.music.MusicMyPlayListActivity_2;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: MusicLibraryGridAdapter
 * @Description: 音乐库适配器
 */
public class MusicLibraryGridAdapter extends
        BaseAdapter {
    
    /**
     * Used to inflate rows, read the screen size and start the next screen; getView casts it to
     * Activity, so it must be one.
     */
    private Context context;
    /**
     * One entry per row, with up to three items under posterN, titleN, typeN and urlN for N =
     * 1..3; the constructor stores the caller's list object itself.
     */
    private ArrayList<HashMap<String, Object>> libraryList = new ArrayList<HashMap<String, Object>>();
    
    //ImageDownloader参数
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once in the constructor with memory and disk caching, RGB_565 decoding, sampled
     * scaling and a pre-processor that resizes each decoded bitmap against topPicWidth.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Poster side length in pixels, 0 until getView inflates its first row; it sizes the poster
     * views, is passed to ImageDownloader and is read by the pre-processor, so it must be set
     * before images are processed.
     */
    private int topPicWidth;
    
    /**
     * Static, so one set of decode flags is shared by every instance of this adapter; inPurgeable
     * and inInputShareable let the platform drop decoded pixel memory and rebuild it from the kept
     * input.
     */
    public static final     BitmapFactory.Options DEC_OPT  = new BitmapFactory.Options();
    static {
        DEC_OPT.inInputShareable  = true;
        DEC_OPT.inPurgeable       = true;
    }
    
    // constructor
    public MusicLibraryGridAdapter(Context context,
                                  ArrayList<HashMap<String, Object>> libraryList) {
        super();
        displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .preProcessor(new BitmapProcessor() {
                        @Override
                        public Bitmap process(Bitmap bitmap) {
                            // A null bitmap or one of zero width is returned untouched, which also
                            // keeps the scale below from dividing by zero.
                            if (bitmap != null && bitmap.getWidth() > 0) {
                                // scale to three quarters of the poster width
                                float scaleWidth = (float)topPicWidth/4*3 / bitmap.getWidth();
                                // With topPicWidth 320 the target width is 320 / 4 * 3 = 240, so a
                                // 480-pixel-wide bitmap gets scale 0.5 on both axes and keeps its
                                // aspect ratio.
                                Matrix m = new Matrix();
                                m.setScale(scaleWidth, scaleWidth);
                                Bitmap result = Bitmap.createBitmap(bitmap, 0, 0,
                                        bitmap.getWidth(), bitmap.getHeight(), m,
                                        true);
                                // createBitmap can hand back the source itself when nothing
                                // changes, so the source is recycled only when a new bitmap was
                                // made; recycling the returned one would leave nothing to draw.
                                if (result != bitmap) {
                                    bitmap.recycle();
                                }
                                return result;
                            } else {
                                // 这里如果不返回值，后续的imageView就无法显示下载的图片
                                return bitmap;
                            }
                        }
                    }).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    // reset ImageView before loading, except wrap_content
                    .resetViewBeforeLoading(true)
                    // 使用之前设置的解码参数
                    .decodingOptions(DEC_OPT)
                    .build();
        this.context = context;
        this.libraryList = libraryList;
        
    }
    
    @Override
    public int getCount() {
        // One row per map, so a row of three items counts once.
        return libraryList.size();
    }
    
    @Override
    public Object getItem(int position) {
        // Returns the position as a boxed Integer, not the row's map; callers needing the data
        // must read libraryList.
        return position;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Captured by the click listeners below; because they are attached again on every call, a
        // recycled row's listeners always point at the row now shown.
        final int itemPosition = position;
        LibraryViewHolder holder;
        // Inflating, lookups and sizing happen only when the list has no view to recycle;
        // otherwise the holder kept in the tag returns the views without findViewById.
        if (convertView == null) {
            holder = new LibraryViewHolder();
            // With a null parent the layout_ attributes on the XML root are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.music_library_first_item, null);
            holder.poster1 = (ImageView) convertView
                    .findViewById(R.id.music_library_poster1);
            holder.title1 = (TextView) convertView
                    .findViewById(R.id.music_library_title1);
            holder.poster2 = (ImageView) convertView
                    .findViewById(R.id.music_library_poster2);
            holder.title2 = (TextView) convertView
                    .findViewById(R.id.music_library_title2);
            holder.poster3 = (ImageView) convertView
                    .findViewById(R.id.music_library_poster3);
            holder.title3 = (TextView) convertView
                    .findViewById(R.id.music_library_title3);
            holder.layout2 = (LinearLayout) convertView.findViewById(R.id.music_layout2);
            holder.layout3 = (LinearLayout) convertView.findViewById(R.id.music_layout3);
            // The screen width is read through the window manager, so context must be an Activity
            // or the cast throws ClassCastException.
            DisplayMetrics metric = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels; // 屏幕宽度（像素）
            // Three square posters share the width left after subtracting 120 pixels; on a
            // 1080-pixel screen (1080 - 120) / 3 = 320, so each poster is 320 by 320.
            topPicWidth = (width-120)/3;
            int topPicHeight = topPicWidth;
            // One LayoutParams object is given to all three posters, so changing it resizes all of
            // them.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(topPicWidth,topPicHeight);
            holder.poster1.setLayoutParams(params);
            holder.poster2.setLayoutParams(params);
            holder.poster3.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (LibraryViewHolder) convertView.getTag();
        }
        // This view may be recycled from a row that had hidden slots, so every slot is made
        // visible before the checks below hide them again.
        holder.layout2.setVisibility(View.VISIBLE);
        holder.layout3.setVisibility(View.VISIBLE);
        holder.title2.setVisibility(View.VISIBLE);
        holder.title3.setVisibility(View.VISIBLE);
        
        // The first item is loaded and titled with no null check, so every row needs poster1 and
        // title1; the downloader is sized with topPicWidth.
        new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC, topPicWidth).build((String) libraryList.get(position).get("poster1"), holder.poster1).start();
        holder.title1.setText((String) libraryList.get(position).get("title1"));
        holder.title1.setTextColor(Color.WHITE);
        
        // A null poster2 leaves the second slot empty; INVISIBLE, unlike GONE, keeps its space so
        // the other posters stay in their columns.
        if((String) libraryList.get(position).get("poster2") != null){
            new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC, topPicWidth).build((String) libraryList.get(position).get("poster2"), holder.poster2).start();
            holder.title2.setText((String) libraryList.get(position).get("title2"));
            holder.title2.setTextColor(Color.WHITE);
            
        }else{
            holder.layout2.setVisibility(View.INVISIBLE);
            holder.title2.setVisibility(View.INVISIBLE);
        }
        
        // Checked separately from poster2, so a row can show a third item next to an empty second
        // slot.
        if((String) libraryList.get(position).get("poster3") != null){
            new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC, topPicWidth).build((String) libraryList.get(position).get("poster3"), holder.poster3).start();
            holder.title3.setText((String) libraryList.get(position).get("title3"));
            holder.title3.setTextColor(Color.WHITE);
            
        }else{
            holder.layout3.setVisibility(View.INVISIBLE);
            holder.title3.setVisibility(View.INVISIBLE);
        }
        
        holder.poster1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // type1 must be stored as an Integer, since a null or other type makes the
                // unboxing cast throw; 601 opens MusicLibrarySecondActivity with url1, 602 opens
                // MusicMyPlayListActivity_2 with url1, songTypeNo 2 and title1 as topTitle, and
                // any other value does nothing.
                int type = (int) libraryList.get(itemPosition).get("type1");
                if (type == 601) {
                    Intent intent = new Intent();
                    intent.setClass(context,
                            MusicLibrarySecondActivity.class);
                    intent.putExtra("url",
                            (String) libraryList.get(itemPosition).get("url1"));
                    context.startActivity(intent);
                }
                else if (type == 602) {
                        Intent intent = new Intent();
                        intent.setClass(context,
                                MusicMyPlayListActivity_2.class);
                        intent.putExtra("url",
                                (String) libraryList.get(itemPosition)
                                .get("url1"));
                        intent.putExtra("songTypeNo", 2);
                        intent.putExtra("topTitle", (String) libraryList
                                .get(itemPosition).get("title1"));
                        context.startActivity(intent);
                    }
            }
        });
        // Same dispatch as the first poster using type2, url2 and title2; the listener is attached
        // even when the slot is invisible.
        holder.poster2.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                int type = (int) libraryList.get(itemPosition).get("type2");
                if (type == 601) {
                    Intent intent = new Intent();
                    intent.setClass(context,
                            MusicLibrarySecondActivity.class);
                    intent.putExtra("url",
                            (String) libraryList.get(itemPosition).get("url2"));
                    context.startActivity(intent);
                }
                else if (type == 602) {
                    Intent intent = new Intent();
                    intent.setClass(context,
                            MusicMyPlayListActivity_2.class);
                    intent.putExtra("url", (String) libraryList
                            .get(itemPosition).get("url2"));
                    intent.putExtra("songTypeNo", 2);
                    intent.putExtra("topTitle", (String) libraryList
                            .get(itemPosition).get("title2"));
                    context.startActivity(intent);
                }
            }
        });
        // Third-slot version of the same dispatch, using type3, url3 and title3.
        holder.poster3.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                int type = (int) libraryList.get(itemPosition).get("type3");
                if (type == 601) {
                    Intent intent = new Intent();
                    intent.setClass(context,
                            MusicLibrarySecondActivity.class);
                    intent.putExtra("url",
                            (String) libraryList.get(itemPosition).get("url3"));
                    context.startActivity(intent);
                }
                else if (type == 602) {
                    Intent intent = new Intent();
                    intent.setClass(context,
                            MusicMyPlayListActivity_2.class);
                    intent.putExtra("url",
                            (String) libraryList.get(itemPosition).get("url3"));
                    intent.putExtra("songTypeNo", 2);
                    intent.putExtra("topTitle", (String) libraryList
                            .get(itemPosition).get("title3"));
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

}
