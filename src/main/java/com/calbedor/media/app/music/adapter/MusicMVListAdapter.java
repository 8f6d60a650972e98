/*
 * Shows music videos three to a row: each HashMap in mvList holds up to three items under numbered
 * keys, and getView renders them as posters with title and author. A row is inflated once, its
 * posters sized from the screen width at a 4:3 ratio, and every call reloads images through
 * ImageDownloader and collapses the second or third slot when its poster key is null. Tapping a
 * poster builds a VideoPlayerTask from that item's title, masid, docid and share fields and passes
 * it to mobileNetworkNotifyDialogFun, which either plays at once or first shows a mobile-network
 * prompt. topPicWidth, written in getView, is also read by the image pre-processor built in the
 * constructor.
 */
package com.calbedor.media.app.music.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.calbedor.media.app.video.player.VideoPlayerActivity;
import com.calbedor.media.app.video.player.VideoPlayerTask;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;
import com.calbedor.xizang.voice.notifydialog.MobileNetworkNotifyDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * @ClassName: MusicMVListAdapter
 * @Description: 服务 - 音乐MV适配器
 */
public class MusicMVListAdapter extends BaseAdapter {
    
    /**
     * Used to inflate rows, read the screen size and start playback; it is cast to Activity in
     * getView and when playing, so it must be one.
     */
    private Context context;
    /**
     * One entry per row, with up to three items under posterN, titleN, authorN, masidN, docidN,
     * wbTitleN, wbContentN and wbURLN for N = 1..3; the constructor stores the caller's list
     * object itself.
     */
    private ArrayList<HashMap<String, Object>> mvList = new ArrayList<HashMap<String, Object>>();

    //ImageDownloader参数
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once in the constructor with memory and disk caching, RGB_565 decoding, sampled
     * scaling and a pre-processor that resizes each decoded bitmap to topPicWidth.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Poster width in pixels, 0 until getView inflates its first row; it sizes the posters, is
     * passed to ImageDownloader and is read by the pre-processor.
     */
    private int topPicWidth;
    
    /**
     * A separate static object from the one in the grid adapter, shared by every instance of this
     * adapter; it lets the platform purge decoded pixels and rebuild them from the kept input.
     */
    public static final     BitmapFactory.Options DEC_OPT  = new BitmapFactory.Options();
    static {
        DEC_OPT.inInputShareable  = true;
        DEC_OPT.inPurgeable       = true;
    }

    // constructor
    public MusicMVListAdapter(Context context,
                              ArrayList<HashMap<String, Object>> mvList) {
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
                                // scale to the poster width
                                float scaleWidth = (float)topPicWidth / bitmap.getWidth();
                                // The target here is the full poster width: with topPicWidth 320 a
                                // 640-pixel-wide bitmap gets scale 0.5, and a 160-pixel-wide one
                                // is doubled, keeping the aspect ratio either way.
                                Matrix m = new Matrix();
                                m.setScale(scaleWidth, scaleWidth);
                                Bitmap result = Bitmap.createBitmap(bitmap, 0, 0,
                                        bitmap.getWidth(), bitmap.getHeight(), m,
                                        true);
                                // createBitmap can return the source itself when nothing changes,
                                // so the source is recycled only when a new bitmap was made.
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
        this.mvList = mvList;
        
    }
    
    @Override
    public int getCount() {
        // One row per map, so a row of three videos counts once.
        return mvList.size();
    }
    
    @Override
    public Object getItem(int position) {
        // Returns the position as a boxed Integer, not the row's map; callers needing the data
        // must read mvList.
        return position;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Captured by the click listeners, which are attached again on each call so a recycled row
        // always plays the items now shown.
        final int itemPosition = position;
        ViewHolder holder;
        // Inflating, view lookups and sizing happen only for a new row; a recycled row gets its
        // views back from the holder stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.music_mv_first_item, null);
            holder.poster1 = (ImageView) convertView
                    .findViewById(R.id.music_mv_poster1);
            holder.title1 = (TextView) convertView
                    .findViewById(R.id.music_mv_title1);
            holder.author1 = (TextView) convertView
                    .findViewById(R.id.music_mv_author1);
            holder.poster2 = (ImageView) convertView
                    .findViewById(R.id.music_mv_poster2);
            holder.title2 = (TextView) convertView
                    .findViewById(R.id.music_mv_title2);
            holder.author2 = (TextView) convertView
                    .findViewById(R.id.music_mv_author2);
            holder.poster3 = (ImageView) convertView
                    .findViewById(R.id.music_mv_poster3);
            holder.title3 = (TextView) convertView
                    .findViewById(R.id.music_mv_title3);
            holder.author3 = (TextView) convertView
                    .findViewById(R.id.music_mv_author3);
            holder.layout1 = (LinearLayout) convertView
                    .findViewById(R.id.music_mv_layout1);
            holder.layout2 = (LinearLayout) convertView
                    .findViewById(R.id.music_mv_layout2);
            holder.layout3 = (LinearLayout) convertView
                    .findViewById(R.id.music_mv_layout3);
            // Reading the screen size through the window manager needs context to be an Activity,
            // or the cast throws ClassCastException.
            DisplayMetrics metric = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(metric);
            int width = metric.widthPixels; // 屏幕宽度（像素）
            // On a 1080-pixel screen (1080 - 118) / 3 = 320 after integer division drops the
            // fraction, and the height is 320 * 3 / 4 = 240, giving 4:3 posters.
            topPicWidth = (width - 118) / 3;
            int topPicHeight = topPicWidth*3/4;
            // One LayoutParams object is given to all three posters, so changing it resizes all of
            // them.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(topPicWidth, topPicHeight);
            holder.poster1.setLayoutParams(params);
            holder.poster2.setLayoutParams(params);
            holder.poster3.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The first item is loaded with no null check, so every row needs poster1, title1 and
        // author1.
        new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC, topPicWidth).build((String) mvList.get(position).get("poster1"), holder.poster1).start();
        holder.title1.setText((String) mvList.get(position).get("title1"));
        holder.author1.setText((String) mvList.get(position).get("author1"));
        
        // This view may be recycled from a row whose later slots were collapsed, so they are shown
        // again before the checks below decide.
        holder.layout2.setVisibility(View.VISIBLE);
        holder.layout3.setVisibility(View.VISIBLE);
        holder.title2.setVisibility(View.VISIBLE);
        holder.title3.setVisibility(View.VISIBLE);
        holder.author2.setVisibility(View.VISIBLE);
        holder.author3.setVisibility(View.VISIBLE);
    
        // A null poster2 collapses the second slot; GONE, unlike INVISIBLE, frees its space in the
        // layout.
        if ((String) mvList.get(position).get("poster2") != null) {
            new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC, topPicWidth).build((String) mvList.get(position).get("poster2"), holder.poster2).start();
            holder.title2.setText((String) mvList.get(position).get("title2"));
            holder.author2.setText((String) mvList.get(position).get("author2"));
        } else {
            holder.layout2.setVisibility(View.GONE);
            holder.title2.setVisibility(View.GONE);
            holder.author2.setVisibility(View.GONE);
        }
        
        
        // Checked separately from poster2, so a third item can appear even when the second slot is
        // collapsed.
        if ((String) mvList.get(position).get("poster3") != null) {
            new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC, topPicWidth).build((String) mvList.get(position).get("poster3"), holder.poster3).start();
            holder.title3.setText((String) mvList.get(position).get("title3"));
            holder.author3.setText((String) mvList.get(position).get("author3"));
        } else {
            holder.layout3.setVisibility(View.GONE);
            holder.title3.setVisibility(View.GONE);
            holder.author3.setVisibility(View.GONE);
        }
        
        holder.poster1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // masid1 and docid1 must be stored as Integers, since a null or other type makes
                // the unboxing cast throw; the task always gets 0 as its second argument here.
                String title = (String) mvList.get(itemPosition).get("title1");
                int masid = (int) mvList.get(itemPosition).get("masid1");
                int docid = (int) mvList.get(itemPosition).get("docid1");
                String wbTitle = (String) mvList.get(itemPosition).get("wbTitle1");
                String wbContent = (String) mvList.get(itemPosition).get("wbContent1");
                String wbURL = (String) mvList.get(itemPosition).get("wbURL1");
                VideoPlayerTask task = new VideoPlayerTask(title,0,masid,docid);
                // The share title, text and URL go with the task, with the fourth share argument
                // left null.
                task.setShareInfo(wbTitle, wbContent,wbURL,null);
                mobileNetworkNotifyDialogFun(context, task );
            }
        });
        // Second-slot version of the same handler, reading the keys that end in 2.
        holder.poster2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = (String) mvList.get(itemPosition).get("title2");
                int masid = (int) mvList.get(itemPosition).get("masid2");
                int docid = (int) mvList.get(itemPosition).get("docid2");
                String wbTitle = (String) mvList.get(itemPosition).get("wbTitle2");
                String wbContent = (String) mvList.get(itemPosition).get("wbContent2");
                String wbURL = (String) mvList.get(itemPosition).get("wbURL2");
                VideoPlayerTask task = new VideoPlayerTask(title,0,masid,docid);
                task.setShareInfo(wbTitle, wbContent,wbURL,null);
                mobileNetworkNotifyDialogFun(context, task );
            }
        });
        // Third-slot version of the same handler, reading the keys that end in 3.
        holder.poster3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = (String) mvList.get(itemPosition).get("title3");
                int masid = (int) mvList.get(itemPosition).get("masid3");
                int docid = (int) mvList.get(itemPosition).get("docid3");
                String wbTitle = (String) mvList.get(itemPosition).get("wbTitle3");
                String wbContent = (String) mvList.get(itemPosition).get("wbContent3");
                String wbURL = (String) mvList.get(itemPosition).get("wbURL3");
                VideoPlayerTask task = new VideoPlayerTask(title,0,masid,docid);
                task.setShareInfo(wbTitle, wbContent,wbURL,null);
                mobileNetworkNotifyDialogFun(context, task );
            }
        });
        return convertView;
    }
    
    /**
     * Keeps the views found once per inflated row, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView poster1;
        TextView author1;
        TextView title1;
        ImageView poster2;
        TextView author2;
        TextView title2;
        ImageView poster3;
        TextView author3;
        TextView title3;
        LinearLayout layout1;
        LinearLayout layout2;
        LinearLayout layout3;
    }
    /**
     * Plays the task either at once or after the user confirms: the dialog gets the
     * net_alert_music_online message, a confirm listener that plays and a cancel listener that
     * does nothing, and needShow decides whether it appears at all; when it returns false,
     * playback starts directly. c must be an Activity because play takes one.
     */
    public void mobileNetworkNotifyDialogFun(Context c,final VideoPlayerTask task){
        // Final copy so the anonymous confirm listener can read the context.
        final Context mContext = c;
        final VideoPlayerTask mTask = task;
        MobileNetworkNotifyDialog mobileNetworkNotifyDialog = new MobileNetworkNotifyDialog(c, c.getString(R.string.net_alert_music_online), new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                VideoPlayerActivity.play((Activity) mContext,mTask);
            }}, new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
            }});
            if(mobileNetworkNotifyDialog.needShow()) mobileNetworkNotifyDialog.show();
            else VideoPlayerActivity.play((Activity) mContext,mTask);
    }

}
