/*
 * Binds a list of AudioItem2 songs to rows that show a numbered title and the singer, with a
 * tap-to-expand panel of delete, download and share buttons and an add-to-play-list icon. getView
 * builds or reuses each row, then draws the panel open only for openPosition, because a recycled
 * row view otherwise keeps another row's state. The icon listener keeps at most one panel open by
 * remembering the last tapped icon and panel in mImageList and mLayoutList. Delete removes stored
 * download records and refills songList in place from the store, download hands a bundle to
 * DownloadService, and share and add pass the row's song on.
 */
package com.calbedor.media.app.music.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.calbedor.components.download.DownloadDao;
import com.calbedor.components.download.DownloadEntity;
import com.calbedor.components.download.DownloadManager;
import com.calbedor.components.download.DownloadService;
import com.calbedor.components.share.GoShare;
import com.calbedor.media.app.music.bean.ExtendObject;
import com.calbedor.media.app.music.mediaplayer.MusicUtil;
import com.calbedor.music.MusicService2;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.util.Tool;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.ArrayList;
import java.util.List;

public class MusicMyPlayListAdapter extends BaseAdapter {

	private Context context;
	private List<AudioItem2> songList;
	/**
	 * Row whose panel is open, or -1 for none; getView reads it on every bind, and each branch of
	 * the icon listener and a successful delete set it.
	 */
	private int openPosition=-1;
	/**
	 * Reassigned on each getView call, so it only points at the holder of the row being bound.
	 */
	private MySongViewHolder holder=null;
	/**
	 * Last tapped icon and its panel, kept in step: after the first tap each list holds exactly
	 * one entry, since every later tap adds the new one and removes index 0.
	 */
	private ArrayList<ImageView> mImageList=new ArrayList<ImageView>();
	private ArrayList<LinearLayout> mLayoutList=new ArrayList<LinearLayout>();
	
	/**
	 * The list is held by reference, so a delete's clear and refill act on the same list object
	 * the caller passed in.
	 */
	public MusicMyPlayListAdapter(Context context, List<AudioItem2> songList) {
		this.context = context;
		this.songList = songList;
	}

	@Override
	public int getCount() {
		return songList.size();
	}

	/**
	 * Returns the position itself, boxed, not the AudioItem2 at it; getItemId likewise returns the
	 * position.
	 */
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
		// Only a fresh inflate looks up the holder's views; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			holder= new MySongViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.music_my_play_list_item, null);
			holder.songName = (TextView) convertView.findViewById(R.id.music_my_play_list_song_name);
			holder.singerName = (TextView) convertView.findViewById(R.id.music_my_play_list_singer_name);
			holder.addSong = (ImageView) convertView.findViewById(R.id.music_add_my_play_list);
			convertView.setTag(holder);
		} else {
			holder=(MySongViewHolder) convertView.getTag();
		}
		// Numbers rows from 1, so position 0 with song "A" reads "1.A".
		holder.songName.setText(String.format("%s.%s", position+1 ,songList.get(position).getSongName()));
		holder.singerName.setText(songList.get(position).getSingerName());
		
		//展开菜单
		final ImageView iv = (ImageView) convertView.findViewById(R.id.music_my_play_list_set);
		iv.setTag(position);
		final LinearLayout ll_hide=(LinearLayout) convertView.findViewById(R.id.music_my_play_hidden);
		Button delete=(Button) convertView.findViewById(R.id.music_my_player_delete);
		Button download=(Button) convertView.findViewById(R.id.music_my_player_load);
		Button share=(Button) convertView.findViewById(R.id.music_my_player_share);
		final int itemPosition = position;
		// Open state is redrawn from openPosition on every bind, since a recycled row may still
		// show another row's open panel.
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
				// First tap on any icon: nothing is recorded yet, so this row's panel simply
				// opens.
				if(mImageList.size()==0)
				{
					mImageList.add(iv);
					mLayoutList.add(ll_hide);
					iv.setBackgroundResource(R.drawable.music_play_list_set1);
					ll_hide.setVisibility(View.VISIBLE);
					openPosition=itemPosition;
				}
				else if (mImageList.get(0).equals(iv) || itemPosition==openPosition) 
				{
					// The same icon or the open row was clicked again, so its panel is toggled and
					// openPosition follows it.
					if(ll_hide.getVisibility()==View.VISIBLE)
			        {
						// Adding and then removing index 0 swaps the record to this icon and panel
						// while keeping one entry.
						mImageList.add(iv);
						mLayoutList.add(ll_hide);
						iv.setBackgroundResource(R.drawable.music_play_list_set);
						ll_hide.setVisibility(View.GONE);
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
						openPosition=itemPosition;
					}
				}
				else 
				{
					// A different row was tapped: the recorded panel is closed and this one
					// opened, so at most one stays open. Example: with row 2 open, tapping row 5's
					// icon hides row 2's panel, shows row 5's and sets openPosition to 5.
					mImageList.add(iv);
					mLayoutList.add(ll_hide);
					mImageList.get(0).setBackgroundResource(R.drawable.music_play_list_set);
					mLayoutList.get(0).setVisibility(View.GONE);
					iv.setBackgroundResource(R.drawable.music_play_list_set1);
					ll_hide.setVisibility(View.VISIBLE);
					mImageList.remove(0);
					mLayoutList.remove(0);
					openPosition=itemPosition;
				}
			}
		});
		
		// Read once when the row is bound; each button below uses this captured value rather than
		// rereading the item.
		final int songTypeNo = Integer.valueOf(songList.get(position).getSongTypeNo()); // 歌曲的类型【1】代表本地列表 【2】代表我的记录
		delete.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View arg0) {
				if(songTypeNo==2)//我的记录，不进行删除操作。
					BoToast.makeToast(context, R.string.music_do_not_delete, Toast.LENGTH_SHORT).show();
				else{
					String title = ((AudioItem2) songList.get(_position)).getSongName();
					String secondTitleTemp = ((AudioItem2) songList.get(_position)).getSingerName();
					// A favourite's singer name is already the secondTitle stored with the download.
					String secondTitle = secondTitleTemp;
					DownloadDao dDao = new DownloadDao(context);
					// Removes every stored download whose title and secondTitle match this row's
					// song and singer; num is the count removed, and only a positive count
					// triggers the reload.
					int num = dDao.deleteEntities("title=? AND secondTitle=?",new String[] { title, secondTitle });
					if(num > 0){
						BoToast.makeToast(context, R.string.music_delete_success, Toast.LENGTH_SHORT).show();
						
						//重新加载我的记录
						// Refilled in place, so the screen's list that a tap indexes follows it.
						songList.clear();
						// The refill takes the stored entries of category "2" in the current app
						// language, and each rebuilt item gets the deleted row's songTypeNo.
						List<DownloadEntity> downLoadList = dDao.getEntities("category=? AND language = ?", new String[]{"2",Tool.getLanguage(context)});//根据不同的语言加载数据
						
						dDao.close();
						
						for(int i = 0;i<downLoadList.size();i++){
							DownloadEntity entity = downLoadList.get(i);
							AudioItem2 item = new AudioItem2();
							item.setType(AudioItem2.Type.Music);
							item.setSongName(entity.getTitle());
							item.setSingerName(entity.getSecondTitle());
							item.setSongPath(entity.getFilePath());
							item.setSongTypeNo(songTypeNo);
							item.setWbURL(entity.getLink());
							songList.add(item);
						}
						// Positions shift after the reload, so no row is left open.
						openPosition = -1;
						notifyDataSetChanged();
					}else{
						// The store is closed on this branch as well, since the success branch
						// only closes it after the query.
						dDao.close();
					}
				}
			}
		});

		download.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View arg0) {

				if(songTypeNo==1)//本地列表，不进行下载操作。
					BoToast.makeToast(context, R.string.music_had, Toast.LENGTH_SHORT).show();
				else{

					String title = ((AudioItem2) songList.get(_position)).getSongName();
					String secondTitleTemp = ((AudioItem2) songList.get(_position)).getSingerName();
					String secondTitle = "";
					// An empty singer name stays empty; otherwise its first two characters are
					// dropped before it is sent as secondTitle.
					if(secondTitleTemp.length() == 0){
						secondTitle = "";
					}else{
						secondTitle = ((AudioItem2) songList.get(_position)).getSingerName().substring(2);
					}

					String url = ((AudioItem2) songList.get(_position)).getSongPath();
					String masid = ((AudioItem2) songList.get(_position)).getMasid(); // 对应歌曲的mas_id
					String lrcURL = ((AudioItem2) songList.get(_position)).getLrcURL();//歌词信息
					String wbURL = ((AudioItem2) songList.get(_position)).getWbURL();
					String languageType = ((AudioItem2) songList.get(_position)).getLanguageType();//数据是什么语言

					// Values the download bundle has no key for travel together as this one JSON
					// string.
					ExtendObject extendObject = new ExtendObject(masid, lrcURL, wbURL ,languageType);
					Gson gson = new Gson();
					String extend = gson.toJson(extendObject);

					//先判断该歌曲是否下载过
					boolean isMusicDownloaded = false;
					DownloadManager dm = new DownloadManager(context);
					// A non-null local path for the song's URL counts as already downloaded, and
					// then no new download starts.
					if(dm.getDownloadLocalPath(url) != null){
						isMusicDownloaded = true; // 用户选择的音乐已经下载
					}
					dm.close();

					if(isMusicDownloaded){
						BoToast.makeToast(context, R.string.music_had, Toast.LENGTH_SHORT).show();
					}else{

						//开始下载
						Intent downloadIntent = new Intent(context, DownloadService.class);
						Bundle datas = new Bundle();
						datas.putString("title", title);
						// secondTitle为演唱者
						datas.putString("secondTitle", secondTitle);
						datas.putString("downloadUrl", url);				//对应歌曲的下载地址
						// extend放置此数据其他的经过gson处理过的bean类数据
						datas.putString("extend", extend);
						datas.putInt("category", 2);							//2代表是音乐
						downloadIntent.putExtra("download_bundle", datas);

						context.startService(downloadIntent);

						BoToast.makeToast(context, R.string.music_downloading, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String title = ((AudioItem2) songList.get(_position)).getSongName();
				// Both the share title and its info text are the song name.
				String info = ((AudioItem2) songList.get(_position)).getSongName();
				String wbURL = ((AudioItem2) songList.get(_position)).getWbURL();
				GoShare goShare = new GoShare(context, title, info, wbURL, null);
				goShare.shareStart();

			}
		});
		
		holder.addSong.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String songName = songList.get(_position).getSongName();
				String singerName = songList.get(_position).getSingerName();
				AudioItem2 item = songList.get(_position);
				// A song already present by name and singer only gets the notice; otherwise the
				// boolean from addMusicToPlayList decides whether the success notice shows.
				if (MusicUtil.isSongExist(context, songName, singerName)) {
					BoToast.makeToast(context, R.string.music_had, Toast.LENGTH_SHORT).show();
					return;
				}
				if (MusicService2.addMusicToPlayList(context, item)) {
					BoToast.makeToast(context, R.string.music_add_success, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		return convertView;
	}

}
