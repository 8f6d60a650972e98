/*
 * Fills a grid of recommended playlists. Each list entry is a map holding up to three columns,
 * under "poster", "title" and "url" keys numbered 1 to 3. getView uses two columns when the locale
 * language is "bo" and three otherwise. When it inflates a row, it works out a shared square
 * poster width from the screen width and passes that width to ImageDownloader for every poster.
 * Row 0 is special: its first column is a local album image with a count and a resource-id title,
 * and tapping it opens the love list, while every other column opens the playlist screen with its
 * url. The bitmap pre-processor reads the same width field, so its scaling follows the most
 * recently inflated row.
 */
package com.calbedor.media.app.music.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import com.calbedor.media.app.music.MusicMyPlayListActivity_2;
import com.calbedor.media.app.music.MusicMyPlayLoveListActivity;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;
import com.calbedor.xizang.voice.http.ImageDownloader.OptionsType;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicRecommendGridAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<HashMap<String, Object>> recommendList;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;
    /**
     * Side length in pixels of every square poster. It is shared by all rows and the bitmap
     * processor, recomputed only when a row is inflated, and 0 until then.
     */
    private int topPicWidth;

    public MusicRecommendGridAdapter(Context context,
                                     ArrayList<HashMap<String, Object>> recommendList) {
        this.context = context;
        this.recommendList = recommendList;
        // Caches in memory and on disc, decodes subsampled RGB_565 bitmaps with DEC_OPT, clears
        // the view before each load and rescales each decoded bitmap with the processor below.
        this.displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer()) 
                .preProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bmp) {
                        if(bmp != null && bmp.getWidth() > 0)
                        {
                        	// The target width is three quarters of the poster side, read when the
                        	// bitmap is processed: with topPicWidth 320, preWidth = 320/4*3 = 240.
                        	float preWidth = (float)topPicWidth/(float)4*(float)3;
                        	// One factor is used for both axes, so the aspect ratio is kept: a
                        	// 480x360 bitmap gets wScale 0.5 and becomes 240x180.
                        	float wScale = preWidth / bmp.getWidth();
                        	Matrix localMatrix = new Matrix();
                        	localMatrix.setScale(wScale, wScale);
                            Bitmap rBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), localMatrix, true);
                            // createBitmap can hand back the source itself, so the source is
                            // recycled only when a new bitmap was made; recycling the returned
                            // bitmap would leave the loader holding a dead one.
                            if(rBmp != bmp)
                            {
                            	bmp.recycle();
                            }
                            return rBmp;
                        }
                        // A null or zero-width bitmap is passed through unscaled.
                        return bmp;
                    }
                })
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .decodingOptions(DEC_OPT)
                .build();
    }
    
    @Override
    public int getCount() {
        return recommendList.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position itself, boxed, not the row's map; callers that need the data must
        // index recommendList.
        return arg0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Static, so every adapter shares one options object; the static block sets its flags at class
     * load, before any constructor hands it to the builder.
     */
    public static final BitmapFactory.Options DEC_OPT = 
    		new BitmapFactory.Options();
    static {
    	DEC_OPT.inInputShareable = true;
    	DEC_OPT.inPurgeable = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	RecommendViewHolder holder = null;
    	// The language is read from the current configuration on every bind, so a locale change
    	// takes effect on the next bind.
    	Resources resource=(Resources)this.context.getResources();
        Configuration curConf = resource.getConfiguration();
        String languageType = curConf.locale.getLanguage();
        // "bo" gives a two-column row; any other language gives three.
        if("bo".equals(languageType)){
	    	// Row 0 always gets a freshly inflated view, because its first column is bound
	    	// differently; other rows reuse convertView and the holder tagged on it.
	    	if(position == 0 || convertView == null) {
	            holder = new RecommendViewHolder();
	            convertView = LayoutInflater.from(context).inflate(
	                    R.layout.music_recommend_first_item, null);
	            holder.poster1 = (ImageView) convertView
	            		.findViewById(R.id.music_recommend_poster1);
	            holder.title1 = (TextView) convertView
	            		.findViewById(R.id.music_recommend_title1);
	            holder.number1 = (TextView) convertView
	            		.findViewById(R.id.music_recommend_number1);
	            holder.poster2 = (ImageView) convertView
	                    .findViewById(R.id.music_recommend_poster2);
	            holder.title2 = (TextView) convertView
	                    .findViewById(R.id.music_recommend_title2);
	            holder.poster3 = (ImageView) convertView
	                    .findViewById(R.id.music_recommend_poster3);
	            holder.title3 = (TextView) convertView
	                    .findViewById(R.id.music_recommend_title3);
	            holder.layout2 = (LinearLayout)convertView
	                    .findViewById(R.id.music_recommend_bottom2);
	            holder.layout3 = (LinearLayout)convertView
	                    .findViewById(R.id.music_recommend_bottom3);
	            // The tag stores the holder, so later binds of this view skip the findViewById
	            // lookups.
	            convertView.setTag(holder);
	            DisplayMetrics localDisplayMetrics = new DisplayMetrics(); 
	            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
	            int displayWidth = localDisplayMetrics.widthPixels;
	            // Two columns with three 30-pixel gaps, using integer division: on a
	            // 1080-pixel-wide screen, (1080 - 90) / 2 = 495.
	            topPicWidth = (displayWidth - 30 * 3) / 2;
	            int topPicHeight = topPicWidth;
	            LinearLayout.LayoutParams localLinearLayoutParams = new LinearLayout.LayoutParams(
	            		topPicWidth, topPicHeight);
	            // One params object sizes both posters as squares; the third column's layout is
	            // set GONE on every bind in this branch.
	            holder.poster1.setLayoutParams(localLinearLayoutParams);
	            holder.poster2.setLayoutParams(localLinearLayoutParams);
	        } else {
	            holder = (RecommendViewHolder) convertView.getTag();
	        }
	        // Visibility is reset on every bind, because a recycled view may still have column 2
	        // hidden by an earlier row that had no poster2.
	        holder.number1.setVisibility(View.GONE);
	        holder.layout3.setVisibility(View.GONE);
	        holder.layout2.setVisibility(View.VISIBLE);
	        holder.title2.setVisibility(View.VISIBLE);
	        if(position == 0) {
	            holder.number1.setVisibility(View.VISIBLE);
	            // A "number1" value must be present; toString on a missing key throws
	            // NullPointerException.
	            holder.number1.setText(recommendList.get(position).get("number1").toString());
	            // The larger count text is set only in the two-column branch; the three-column
	            // branch keeps the layout's size.
	            holder.number1.setTextSize(30);
	            holder.poster1.setBackgroundResource(R.drawable.music_album_love);
	            // In row 0, "title1" is an Integer string-resource id that setText(int) resolves;
	            // other rows store a String under the same key.
	            holder.title1.setText(((Integer)recommendList.get(position).get("title1")).intValue());
	            // Column 2 is optional: without a poster2 url, no download starts and the column
	            // is hidden.
	            if((String)recommendList.get(position).get("poster2") != null){
	                ImageDownloader.Builder holder1=new ImageDownloader.Builder();
	                ImageDownloader downloader = holder1.setOptionsType(OptionsType.DEFAULT_PIC, topPicWidth)
	    	                .build((String)recommendList.get(position).get("poster2"), holder.poster2);
	                downloader.start();
	                holder.title2.setText((String)recommendList.get(position).get("title2"));
	                holder.title2.setTextColor(Color.WHITE);
	            } else {
	                // INVISIBLE rather than GONE, so the empty column keeps its width and the grid
	                // stays aligned.
	                holder.layout2.setVisibility(View.INVISIBLE);
	                holder.title2.setVisibility(View.INVISIBLE);
	            }
	            // Listeners are rebound on every bind, so a recycled view opens the current row's
	            // target; each one captures this position.
	            holder.poster1.setOnClickListener(new View.OnClickListener(){
	                @Override
	                public void onClick(View v) {
	                    Intent i = new Intent();
	                    i.setClass(context,MusicMyPlayLoveListActivity.class);
	                    i.putExtra("songTypeNo", 1);
	                    // Here topTitle is the Integer resource id, so the love-list screen
	                    // receives an int extra, not a string.
	                    i.putExtra("topTitle", (Integer)(recommendList.get(position).get("title1")));
	                    context.startActivity(i);
	                }
	            });
	            holder.poster2.setOnClickListener(new View.OnClickListener(){
	                @Override
	                public void onClick(View v) {
	                    Intent i = new Intent();
	                    i.setClass(context,MusicMyPlayListActivity_2.class);
	                    i.putExtra("url",(String)(recommendList.get(position).get("url2")));
	                    i.putExtra("songTypeNo", 2);
	                    i.putExtra("topTitle", (String)(recommendList.get(position).get("title2")));
	                    context.startActivity(i);
	                }
	            });        
	        }else {
	            // The placeholder background stays behind the poster while its download runs.
	            holder.poster1.setBackgroundResource(R.drawable.xzdefault);
	            // The first column is always downloaded; only columns 2 and 3 are optional.
	            ImageDownloader.Builder holder1=new ImageDownloader.Builder();
	            ImageDownloader downloader = holder1.setOptionsType(OptionsType.DEFAULT_PIC,topPicWidth)
	            .build((String)recommendList.get(position).get("poster1"), holder.poster1);
	            downloader.start();
	            holder.title1.setText((String)recommendList.get(position).get("title1"));
	            holder.title1.setTextColor(Color.WHITE);
	            if((String)recommendList.get(position).get("poster2") != null){
	                ImageDownloader.Builder holder2 = new ImageDownloader.Builder(); 
	                ImageDownloader downloader1 = holder2.setOptionsType(OptionsType.DEFAULT_PIC,topPicWidth)
	                .build((String)recommendList.get(position).get("poster2"), holder.poster2);
	                downloader1.start();
	                holder.title2.setText((String)recommendList.get(position).get("title2"));
	                holder.title2.setTextColor(Color.WHITE);
	            } else {
	                holder.layout2.setVisibility(View.INVISIBLE);
	                holder.title2.setVisibility(View.INVISIBLE);
	            }
	            // Every non-first column passes its own url and title with songTypeNo 2.
	            holder.poster1.setOnClickListener(new View.OnClickListener(){
	                @Override
	                public void onClick(View v) {
	                    Intent i = new Intent();
	                    i.setClass(context,MusicMyPlayListActivity_2.class);
	                    i.putExtra("url",(String)(recommendList.get(position).get("url1")));
	                    i.putExtra("songTypeNo", 2);
	                    i.putExtra("topTitle", (String)(recommendList.get(position).get("title1")));
	                    context.startActivity(i);
	                }
	            });
	            holder.poster2.setOnClickListener(new View.OnClickListener(){
	                @Override
	                public void onClick(View v) {
	                    Intent i = new Intent();
	                    i.setClass(context,MusicMyPlayListActivity_2.class);
	                    i.putExtra("url",(String)(recommendList.get(position).get("url2")));
	                    i.putExtra("songTypeNo", 2);
	                    i.putExtra("topTitle", (String)(recommendList.get(position).get("title2")));
	                    context.startActivity(i);
	                }
	            });
	        }
        }else{
        	// Same rule as above: row 0 is always inflated fresh, and other rows reuse
        	// convertView.
        	if(position == 0 || convertView == null) {
	            holder = new RecommendViewHolder();
	            convertView = LayoutInflater.from(context).inflate(
	                    R.layout.music_recommend_first_item, null);
	            holder.poster1 = (ImageView) convertView
	            		.findViewById(R.id.music_recommend_poster1);
	            holder.title1 = (TextView) convertView
	            		.findViewById(R.id.music_recommend_title1);
	            holder.number1 = (TextView) convertView
	            		.findViewById(R.id.music_recommend_number1);
	            holder.poster2 = (ImageView) convertView
	                    .findViewById(R.id.music_recommend_poster2);
	            holder.title2 = (TextView) convertView
	                    .findViewById(R.id.music_recommend_title2);
	            holder.poster3 = (ImageView) convertView
	                    .findViewById(R.id.music_recommend_poster3);
	            holder.title3 = (TextView) convertView
	                    .findViewById(R.id.music_recommend_title3);
	            holder.layout2 = (LinearLayout)convertView
	                    .findViewById(R.id.music_recommend_bottom2);
	            holder.layout3 = (LinearLayout)convertView
	                    .findViewById(R.id.music_recommend_bottom3);
	            convertView.setTag(holder);
	            DisplayMetrics localDisplayMetrics = new DisplayMetrics(); 
	            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
	            int displayWidth = localDisplayMetrics.widthPixels;
	            // Three columns with four 30-pixel gaps: on a 1080-pixel-wide screen, (1080 - 120)
	            // / 3 = 320.
	            topPicWidth = (displayWidth - 30 * 4) / 3;
	            int topPicHeight = topPicWidth;
	            LinearLayout.LayoutParams localLinearLayoutParams = new LinearLayout.LayoutParams(
	            		topPicWidth, topPicHeight);
	            holder.poster1.setLayoutParams(localLinearLayoutParams);
	            holder.poster2.setLayoutParams(localLinearLayoutParams);
	            // Unlike the two-column branch, poster3 is also sized here, because its column can
	            // be shown.
	            holder.poster3.setLayoutParams(localLinearLayoutParams);
	        } else {
	            holder = (RecommendViewHolder) convertView.getTag();
	        }
	        // Both optional columns are made visible again before binding, undoing any hiding left
	        // on a recycled view.
	        holder.number1.setVisibility(View.GONE);
	        holder.layout2.setVisibility(View.VISIBLE);
	        holder.layout3.setVisibility(View.VISIBLE);
	        holder.title2.setVisibility(View.VISIBLE);
	        holder.title3.setVisibility(View.VISIBLE);
	        if(position == 0) {
	            holder.number1.setVisibility(View.VISIBLE);
	            holder.number1.setText(recommendList.get(position).get("number1").toString());
	            holder.poster1.setBackgroundResource(R.drawable.music_album_love);
	            holder.title1.setText(((Integer)recommendList.get(position).get("title1")).intValue());
	            if((String)recommendList.get(position).get("poster2") != null){
	                ImageDownloader.Builder holder1=new ImageDownloader.Builder();
	                ImageDownloader downloader = holder1.setOptionsType(OptionsType.DEFAULT_PIC, topPicWidth)
	    	                .build((String)recommendList.get(position).get("poster2"), holder.poster2);
	                downloader.start();
	                holder.title2.setText((String)recommendList.get(position).get("title2"));
	                holder.title2.setTextColor(Color.WHITE);
	            } else {
	                // A missing poster2 hides both column 2 and column 3.
	                holder.layout2.setVisibility(View.INVISIBLE);
	                holder.layout3.setVisibility(View.INVISIBLE);
	                holder.title2.setVisibility(View.INVISIBLE);
	                holder.title3.setVisibility(View.INVISIBLE);
	            }
	            // This check runs independently of the poster2 check. If poster2 is missing but
	            // poster3 is present, title3 still gets its text, but layout3 and title3 stay
	            // INVISIBLE, so column 3 is not shown.
	            if((String)recommendList.get(position).get("poster3") != null){
	                ImageDownloader.Builder holder1=new ImageDownloader.Builder();
	                ImageDownloader downloader = holder1.setOptionsType(OptionsType.DEFAULT_PIC, topPicWidth)
	    	                .build((String)recommendList.get(position).get("poster3"), holder.poster3);
	                downloader.start();
	                holder.title3.setText((String)recommendList.get(position).get("title3"));
	                holder.title3.setTextColor(Color.WHITE);
	            } else {
	                holder.layout3.setVisibility(View.INVISIBLE);
	                holder.title3.setVisibility(View.INVISIBLE);
	            }
	            holder.poster1.setOnClickListener(new View.OnClickListener(){
	                @Override
	                public void onClick(View v) {
	                    Intent i = new Intent();
	                    // Opens the same love-list target as the two-column branch, with
	                    // songTypeNo 1.
	                    i.setClass(context,MusicMyPlayLoveListActivity.class);
	                    i.putExtra("songTypeNo", 1);
	                    i.putExtra("topTitle", (Integer)(recommendList.get(position).get("title1")));
	                    context.startActivity(i);
	                }
	            });
	            holder.poster2.setOnClickListener(new View.OnClickListener(){
	                @Override
	                public void onClick(View v) {
	                    Intent i = new Intent();
	                    i.setClass(context,MusicMyPlayListActivity_2.class);
	                    i.putExtra("url",(String)(recommendList.get(position).get("url2")));
	                    i.putExtra("songTypeNo", 2);
	                    i.putExtra("topTitle", (String)(recommendList.get(position).get("title2")));
	                    context.startActivity(i);
	                }
	            });
	            // Column 3 opens the playlist screen with the "url3" and "title3" values.
	            holder.poster3.setOnClickListener(new View.OnClickListener(){
	                @Override
	                public void onClick(View v) {
	                    Intent i = new Intent();
	                    i.setClass(context,MusicMyPlayListActivity_2.class);
	                    i.putExtra("url",(String)(recommendList.get(position).get("url3")));
	                    i.putExtra("songTypeNo", 2);
	                    i.putExtra("topTitle", (String)(recommendList.get(position).get("title3")));
	                    context.startActivity(i);
	                }
	            });   
	        }else {
	            // Non-first rows in the three-column layout download all present posters with the
	            // 320-style width computed at inflation.
	            holder.poster1.setBackgroundResource(R.drawable.xzdefault);
	            ImageDownloader.Builder holder1=new ImageDownloader.Builder();
	            ImageDownloader downloader = holder1.setOptionsType(OptionsType.DEFAULT_PIC, topPicWidth)
	            .build((String)recommendList.get(position).get("poster1"), holder.poster1);
	            downloader.start();
	            holder.title1.setText((String)recommendList.get(position).get("title1"));
	            holder.title1.setTextColor(Color.WHITE);
	            if((String)recommendList.get(position).get("poster2") != null){       	
	                ImageDownloader.Builder holder2=new ImageDownloader.Builder();
	                ImageDownloader downloader1 = holder2.setOptionsType(OptionsType.DEFAULT_PIC, topPicWidth)
	                .build((String)recommendList.get(position).get("poster2"), holder.poster2);
	                downloader1.start();
	                holder.title2.setText((String)recommendList.get(position).get("title2"));
	                holder.title2.setTextColor(Color.WHITE);
	            } else {
	                holder.layout2.setVisibility(View.INVISIBLE);
	                holder.layout3.setVisibility(View.INVISIBLE);
	                holder.title2.setVisibility(View.INVISIBLE);
	                holder.title3.setVisibility(View.INVISIBLE);
	            }
	            if((String)recommendList.get(position).get("poster3") != null){
	                ImageDownloader.Builder holder2=new ImageDownloader.Builder();
	                ImageDownloader downloader1 = holder2.setOptionsType(OptionsType.DEFAULT_PIC, topPicWidth)
	                .build((String)recommendList.get(position).get("poster3"), holder.poster3);
	                downloader1.start();                                            
	                holder.title3.setText((String)recommendList.get(position).get("title3"));
	                holder.title3.setTextColor(Color.WHITE);
	            } else {
	                holder.layout3.setVisibility(View.INVISIBLE);
	                holder.title3.setVisibility(View.INVISIBLE);
	            }
	            holder.poster1.setOnClickListener(new View.OnClickListener(){
	                @Override
	                public void onClick(View v) {
	                    Intent i = new Intent();
	                    i.setClass(context,MusicMyPlayListActivity_2.class);
	                    i.putExtra("url",(String)(recommendList.get(position).get("url1")));
	                    i.putExtra("songTypeNo", 2);
	                    i.putExtra("topTitle", (String)(recommendList.get(position).get("title1")));
	                    context.startActivity(i);
	                }
	            });
	            holder.poster2.setOnClickListener(new View.OnClickListener(){
	                @Override
	                public void onClick(View v) {
	                    Intent i = new Intent();
	                    i.setClass(context,MusicMyPlayListActivity_2.class);
	                    i.putExtra("url",(String)(recommendList.get(position).get("url2")));
	                    i.putExtra("songTypeNo", 2);
	                    i.putExtra("topTitle", (String)(recommendList.get(position).get("title2")));
	                    context.startActivity(i);
	                }
	            });
	            holder.poster3.setOnClickListener(new View.OnClickListener(){
	                @Override
	                public void onClick(View v) {
	                    Intent i = new Intent();
	                    i.setClass(context,MusicMyPlayListActivity_2.class);
	                    i.putExtra("url",(String)(recommendList.get(position).get("url3")));
	                    i.putExtra("songTypeNo", 2);
	                    i.putExtra("topTitle", (String)(recommendList.get(position).get("title3")));
	                    context.startActivity(i);
	                }
	            }); 
	        }
         }
        // Returns either the freshly inflated view or the recycled one, now bound to this
        // position.
        return convertView;
    }
}
