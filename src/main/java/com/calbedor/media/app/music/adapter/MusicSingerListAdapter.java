/*
 * Fills a list of singers from maps keyed "head", "name" and "url". Each row shows the singer's
 * image and name, and tapping it opens the playlist screen for that singer's url. getView reuses
 * recycled rows through a SingerViewHolder tag and starts an ImageDownloader for the head image on
 * every bind.
 */
package com.calbedor.media.app.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.calbedor.media.app.music.MusicMyPlayListActivity_2;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;
import com.calbedor.xizang.voice.http.ImageDownloader.OptionsType;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicSingerListAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<HashMap<String, Object>> singerList;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;
    
    public MusicSingerListAdapter(Context context,ArrayList<HashMap<String, Object>> singerList){
        this.context = context;
        this.singerList = singerList;
        // Display options with memory and disc caching and a plain displayer.
        this.displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer()) 
                .build();
    }
    @Override
    public int getCount() {
        return singerList.size();
    }
 
    @Override
    public Object getItem(int arg0) {
        // Returns the position, boxed, not the singer map.
        return arg0;
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
 
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	// A final copy of the position, captured by the click listener below.
    	final int itemPosition = position;
        SingerViewHolder holder = null;
        // Inflates and looks up the views only when there is no recycled view; otherwise it reads
        // the holder from the tag.
        if(convertView == null) {
            holder = new SingerViewHolder();
            convertView = LayoutInflater.from(context).inflate(
            		R.layout.music_singer_list_item, null);
            holder.head= (ImageView) convertView
                    .findViewById(R.id.music_singer_head);
            holder.name = (TextView)convertView
                    .findViewById(R.id.music_singer_name);
            
            convertView.setTag(holder);
        } else {
            holder = (SingerViewHolder) convertView.getTag();
        }
        
        
        // The download starts on every bind, recycled rows included, so the image follows the
        // current row; no width is passed, unlike in the recommend grid.
        ImageDownloader.Builder holder1=new ImageDownloader.Builder();
        ImageDownloader downloader = holder1.setOptionsType(OptionsType.DEFAULT_PIC)
        .build((String)singerList.get(position).get("head"), holder.head);
        downloader.start();
        holder.name.setText((String)singerList.get(position).get("name"));
        // The whole row's listener is replaced on every bind and sends the singer's url,
        // songTypeNo 2 and the name as topTitle.
        convertView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(context, MusicMyPlayListActivity_2.class);
                i.putExtra("url",(String)(singerList.get(itemPosition).get("url")));
                i.putExtra("songTypeNo", 2);
                i.putExtra("topTitle", (String)(singerList.get(itemPosition).get("name")));
                context.startActivity(i);
            }
        });
        
        return convertView;
    }
}
