/*
 * Backs the play list screen: each row shows a numbered song name and singer, and a tap on its
 * icon opens a panel of delete, download and share buttons. getView redraws each row's open state
 * from openPosition, and the icon listener keeps at most one panel open by remembering the last
 * tapped icon and panel in mImageList and mLayoutList. Delete goes through MusicService2 and, on
 * success, refills songList in place from PlayListManager2. Download checks DownloadManager for a
 * local copy before starting DownloadService with a bundle, and share passes the song to GoShare.
 */
package com.calbedor.media.app.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calbedor.components.download.DownloadManager;
import com.calbedor.components.download.DownloadService;
import com.calbedor.components.share.GoShare;
import com.calbedor.media.app.music.bean.ExtendObject;
import com.calbedor.music.MusicService2;
import com.calbedor.music.PlayListManager2;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.ArrayList;
import java.util.List;

public class MusicPlayListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Set to the masid of the song being deleted, just before the delete call.
	 */
	private String mCurrDelSongMasId;
	
	private List<AudioItem2> songList;
	/**
	 * Row whose panel is open, or -1 for none; set by the icon listener and cleared by a
	 * successful delete.
	 */
	private int openPosition=-1;
	private SongViewHolder holder=null;
	/**
	 * After the first tap each list holds exactly one entry, because every later tap adds the new
	 * icon or panel and removes index 0.
	 */
	private ArrayList<ImageView> mImageList=new ArrayList<ImageView>();
	private ArrayList<LinearLayout> mLayoutList=new ArrayList<LinearLayout>();
	/**
	 * Written by a successful delete: "bo" when the device locale language is "bo", otherwise
	 * "zh".
	 */
	private String languageType;

	public MusicPlayListAdapter(Context context, List<AudioItem2> songList) {
		this.context = context;
		this.songList = songList;
	}
	
	
	@Override
	public int getCount() {
		return songList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int _position = position;
		// Only a fresh inflate looks up the holder's views; a recycled row reuses the holder kept
		// in its tag.
		if (convertView == null) {
			holder= new SongViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.music_play_list_item, null);
			holder.songName = (TextView) convertView.findViewById(R.id.music_play_list_song_name);
			holder.singerName = (TextView) convertView.findViewById(R.id.music_play_list_singer_name);
			convertView.setTag(holder);
		} else {
			holder=(SongViewHolder) convertView.getTag();
		}
		holder.songName.setText(String.format("%s.%s",position+1,songList.get(position).getSongName()));
		holder.singerName.setText(songList.get(position).getSingerName());
		
		//展开菜单
		final ImageView iv = (ImageView) convertView.findViewById(R.id.music_play_list_set);
		iv.setTag(position);
		final LinearLayout ll_hide=(LinearLayout) convertView.findViewById(R.id.music_play_hidden);
		Button delete=(Button) convertView.findViewById(R.id.music_player_delete);
		Button download=(Button) convertView.findViewById(R.id.music_player_load);
		Button share=(Button) convertView.findViewById(R.id.music_player_share);
		// Open state comes from openPosition on every bind, since a recycled row may still show
		// another row's panel.
		if(position==openPosition)
		{
			iv.setBackgroundResource(R.drawable.music_play_list_set1);
			ll_hide.setVisibility(View.VISIBLE);
		}
		else 
		{
			iv.setBackgroundResource(R.drawable.music_play_list_set);
			ll_hide.setVisibility(View.GONE);
		}
		
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// First tap on any icon: nothing is recorded, so this row's panel opens.
				if(mImageList.size()==0)
				{
					mImageList.add(iv);
					mLayoutList.add(ll_hide);
					iv.setBackgroundResource(R.drawable.music_play_list_set1);
					ll_hide.setVisibility(View.VISIBLE);
					openPosition=_position;
				}
				else if (mImageList.get(0).equals(iv)) 
				{
					// The recorded panel here is this row's own, so its visibility decides whether
					// the tap closes or reopens it.
					if(mLayoutList.get(0).getVisibility()==View.VISIBLE)
			        {
						mImageList.add(iv);
						mLayoutList.add(ll_hide);
						iv.setBackgroundResource(R.drawable.music_play_list_set);
						ll_hide.setVisibility(View.GONE);
						// Adding and then removing index 0 swaps the record to this icon and panel
						// while keeping one entry.
						mImageList.remove(0);
						mLayoutList.remove(0);
						openPosition=-1;
			        }
					else 
					{
						mImageList.add(iv);
						mLayoutList.add(ll_hide);
						iv.setBackgroundResource(R.drawable.music_play_list_set1);
						ll_hide.setVisibility(View.VISIBLE);
						mImageList.remove(0);
						mLayoutList.remove(0);
						openPosition=_position;
					}
				}
				else 
				{
					// The recorded panel is closed; this row then opens, unless it was already the
					// open row.
					boolean open = openPosition != _position;
					mImageList.add(iv);
					mLayoutList.add(ll_hide);
					mImageList.get(0).setBackgroundResource(R.drawable.music_play_list_set);
					mLayoutList.get(0).setVisibility(View.GONE);
					iv.setBackgroundResource(open ? R.drawable.music_play_list_set1 : R.drawable.music_play_list_set);
					ll_hide.setVisibility(open ? View.VISIBLE : View.GONE);
					mImageList.remove(0);
					mLayoutList.remove(0);
					openPosition = open ? _position : -1;
				}
			}
		});
		
		// Captured when the row is bound; the download button uses this value rather than
		// rereading the item.
		final int songTypeNo = songList.get(position).getSongTypeNo();
		
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("delete///////////");
				mCurrDelSongMasId = songList.get(_position).getMasid();
				// The notice and reload run only when deleteMusicFromPlayList returns true; a
				// false return leaves the list untouched.
				if (MusicService2.deleteMusicFromPlayList(context, songList.get(_position))) {
					BoToast.makeToast(context, R.string.music_delete_success, Toast.LENGTH_SHORT).show();
					Resources resource = context.getResources();
					Configuration curConf = resource.getConfiguration();
					languageType = curConf.locale.getLanguage();
					// Example: a locale language "en" maps to "zh"; only "bo" is kept as it is.
					if ("bo".equals(languageType)) {
						languageType = "bo";
					}else {
						languageType = "zh";
					}
					// The list is refilled in place from the play list store after the delete
					// succeeds, so the screen's copy follows it, and the open row is cleared
					// because positions shift.
					songList.clear();
					List<AudioItem2> dbData = PlayListManager2.getInstance().getAll(context);
					songList.addAll(dbData);
					openPosition = -1;
					notifyDataSetChanged();
				}
			}
		});

		download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				System.out.println("download///////////");
				// Type 1 songs only get the already-have notice; any other type goes on to the
				// download check.
				if(songTypeNo==1)//本地列表不进行下载操作。
					BoToast.makeToast(context, R.string.music_had, Toast.LENGTH_SHORT).show();
				else{

					String title = songList.get(_position).getSongName();
					// The singer name is passed unchanged as secondTitle.
					String secondTitle = songList.get(_position).getSingerName();
					String url = songList.get(_position).getSongPath();
					String masid = songList.get(_position).getMasid(); // 對應歌曲的mas_id
					String lrcURL = songList.get(_position).getLrcURL();//歌詞信息
					String wbURL = songList.get(_position).getWbURL();
					String languageType = songList.get(_position).getLanguageType();//數據是什麽語言

					// Values the download bundle has no key for travel together as this one JSON
					// string.
					ExtendObject extendObject = new ExtendObject(masid, lrcURL, wbURL ,languageType);
					Gson gson = new Gson();
					String extend = gson.toJson(extendObject);

					//先判斷該歌曲是否下載過
					boolean isMusicDownloaded = false;
					DownloadManager dm = new DownloadManager(context);
					// A non-null local path for the song's URL counts as already downloaded, and
					// then no new download starts.
					if(dm.getDownloadLocalPath(url) != null){
						isMusicDownloaded = true; // 用戶選擇的音樂已經下載
					}
					dm.close();

					if(isMusicDownloaded){
						BoToast.makeToast(context, R.string.music_had, Toast.LENGTH_SHORT).show();
					}else{

						//開始下載
						Intent downloadIntent = new Intent(context, DownloadService.class);
						Bundle datas = new Bundle();
						datas.putString("title", title);
						// secondTitle為演唱者
						datas.putString("secondTitle", secondTitle);
						datas.putString("downloadUrl", url);				//對應歌曲的下載地址
						// extend放置此數據其他的經過gson處理過的bean類數據
						datas.putString("extend", extend);
						datas.putInt("category", 2);						//2代表是音樂
						downloadIntent.putExtra("download_bundle", datas);

						context.startService(downloadIntent);

						BoToast.makeToast(context, R.string.music_loading, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("share///////////");
				String title = songList.get(_position).getSongName();
				// Both the share title and its info text are the song name.
				String info = songList.get(_position).getSongName();
				String wbURL = songList.get(_position).getWbURL();
				GoShare goShare = new GoShare(context, title, info, wbURL, null);
				goShare.shareStart();
			}
		});
		
		return convertView;
	}
}
