/*
 * Binds each DownloadEntity in the list to a download_item row. A row shows a progress bar with a
 * pause or start button while the download is unfinished, and a play button once it is complete.
 * Pause calls the DownloadService directly, start sends a start intent to that service, and play
 * opens a video player or hands an audio item to MusicService2, depending on category. A boolean
 * array indexed by row position records which rows are ticked; callers read it with getSelected
 * and clear it with resetSelected.
 */
package com.calbedor.components.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.music.MusicPlayerActivity;
import com.calbedor.media.app.video.player.VideoPlayerActivity;
import com.calbedor.media.app.video.player.VideoPlayerTask;
import com.calbedor.music.MusicService2;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.util.Tool;
import com.calbedor.xizang.voice.Config;
import com.calbedor.xizang.voice.ConnectionChangeReceiver;
import com.calbedor.xizang.voice.R;

import java.util.List;

/**
 * desc:下载管理界面的ListView适配器
 */
public class DownloadListAdapter extends BaseAdapter {

    private final String TAG = getClass().getSimpleName();
    /**
     * One flag per list position, true when that row's select box is ticked. It is sized from the
     * list here and in resetSelected, so it matches the list only as of the last of those calls.
     */
    private boolean[] selected;
    /**
     * Asked, for each unfinished row, which of the pause and start buttons to show, and called
     * directly when pause is tapped.
     */
    private DownloadService downloadService;
    private List<DownloadEntity> list;
    private Context context;
    private XizangVoiceApplication application = XizangVoiceApplication.getInstance();

    public DownloadListAdapter(Context _context, List<DownloadEntity> _list, DownloadService _downloadService) {
        this.context = _context;
        this.list = _list;
        downloadService = _downloadService;
        selected = new boolean[_list.size()];
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int _position) {
        return list.get(_position);
    }

    @Override
    public long getItemId(int _position) {
        // The position doubles as the id, so ids stay stable only while the list order is
        // unchanged.
        return _position;
    }

    @Override
    public View getView(final int _position, View _convertView, ViewGroup _parent) {
        DownloadViewHolder holder = null;
        // Inflation and the findViewById lookups happen only for a fresh row; a recycled row gets
        // its holder back from the tag set below.
        if (_convertView == null) {
            _convertView = LayoutInflater.from(context).inflate(R.layout.download_item, null);
            holder = new DownloadViewHolder();
            holder.selectView = (ImageView) _convertView.findViewById(R.id.select_iv);
            holder.titleView = (TextView) _convertView.findViewById(R.id.title_tv);
            holder.secondTitleView = (TextView) _convertView.findViewById(R.id.second_title_tv);
            holder.downloadSizeView = (TextView) _convertView.findViewById(R.id.download_size_tv);
            holder.loadingBar = (ProgressBar) _convertView.findViewById(R.id.loading_pb);
            holder.pauseDownloadView = (ImageView) _convertView.findViewById(R.id.pause_download_btn);
            holder.startDownloadView = (ImageView) _convertView.findViewById(R.id.start_download_btn);
            holder.startPlayView = (ImageView) _convertView.findViewById(R.id.start_play_btn);
            _convertView.setTag(holder);
        } else {
            holder = (DownloadViewHolder) _convertView.getTag();
        }
        //处理选择框
        final int position = _position;
        holder.selectView.setImageResource(selected[position] ? R.drawable.download_select : R.drawable.download_unselect);
        // The listener is replaced on every bind, so a recycled row always toggles the flag of the
        // position it now shows, not the one it was created for.
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                if (selected[position]) {
                    ((ImageView) _v).setImageResource(R.drawable.download_unselect);
                    selected[position] = false;
                } else {
                    ((ImageView) _v).setImageResource(R.drawable.download_select);
                    selected[position] = true;
                }
            }
        });

        final DownloadEntity downloadEntity = list.get(_position);
        holder.titleView.setText(downloadEntity.getTitle());
        holder.secondTitleView.setText(downloadEntity.getSecondTitle());
        //如果已经下载完成
        final DownloadViewHolder finalHolder = holder;
        // A row counts as finished when the current and total sizes are equal, so a record whose
        // sizes are both 0 also shows the play button.
        if (downloadEntity.getCurrentSize() == downloadEntity.getTotalSize()) {
            String downloadSize = Tool.byteFormat(downloadEntity.getTotalSize());
            holder.downloadSizeView.setText(downloadSize);
            holder.loadingBar.setVisibility(View.GONE);
            holder.startDownloadView.setVisibility(View.GONE);
            holder.pauseDownloadView.setVisibility(View.GONE);
            holder.startPlayView.setVisibility(View.VISIBLE);
        } else {
            String downloadSize = Tool.byteFormat(downloadEntity.getCurrentSize()) + "/" + Tool.byteFormat(downloadEntity.getTotalSize());
            holder.downloadSizeView.setText(downloadSize);
            int progress;
            // Avoids dividing by zero while the total size is still 0.
            if (downloadEntity.getTotalSize() == 0) {
                progress = 0;
            } else {
                // Multiplying before dividing keeps integer precision: 300 of 1200 bytes gives
                // 300*100/1200 = 25.
                progress = (int) (downloadEntity.getCurrentSize() * 100 / downloadEntity.getTotalSize());
            }
            Log.i(TAG, "downloadSize:" + downloadSize);
            Log.i(TAG, "progress:" + progress);
            holder.loadingBar.setProgress(progress);
            holder.loadingBar.setVisibility(View.VISIBLE);
            holder.startPlayView.setVisibility(View.GONE);
            // The running state comes from the service, keyed by the entity's link, so the buttons
            // match the service each time the row is bound.
            if (downloadService.isDownloading(downloadEntity.getLink())) {
                holder.pauseDownloadView.setVisibility(View.VISIBLE);
                holder.startDownloadView.setVisibility(View.GONE);
            } else {
                holder.startDownloadView.setVisibility(View.VISIBLE);
                holder.pauseDownloadView.setVisibility(View.GONE);
            }
        }
        holder.pauseDownloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "pause" + downloadEntity.getTitle());
                // The buttons are swapped at once, before the service pauses the Downloader for
                // this link.
                finalHolder.startDownloadView.setVisibility(View.VISIBLE);
                finalHolder.pauseDownloadView.setVisibility(View.GONE);
                downloadService.stopDownload(downloadEntity.getLink());
            }
        });
        holder.startDownloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An active network type of 0 is treated here as mobile network, as it is in
                // DownloadService.
                boolean isMobileNetwork = ConnectionChangeReceiver.getInstance().getActiveNetworkType() == 0;
                //移动网络下只有配置允许时才下载
                boolean canDownload = Config.getDownloadOnMobileNetwork(context);
                // On mobile network, when the setting forbids downloading, the tap does nothing
                // and the buttons stay as they are.
                if (!isMobileNetwork || canDownload) {
                    Log.i(TAG, "download" + downloadEntity.getTitle());
                    finalHolder.pauseDownloadView.setVisibility(View.VISIBLE);
                    finalHolder.startDownloadView.setVisibility(View.GONE);
                    // Only the link and category are sent. DownloadService resumes the Downloader
                    // it already holds for that link, or otherwise builds a new one from the
                    // bundle.
                    Intent intent = new Intent(context, DownloadService.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("downloadUrl", downloadEntity.getLink());
                    bundle.putInt("category", downloadEntity.getCategory());
                    intent.putExtra("download_bundle", bundle);
                    context.startService(intent);
                }
            }
        });
        holder.startPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "play" + downloadEntity.getTitle());
                startPlay(downloadEntity);
            }
        });
        return _convertView;
    }

    public boolean[] getSelected() {
        return selected;
    }

    /**
     * Clears every tick by replacing the array with a fresh all-false one sized to the current
     * list. Call it after the list changes size and before the next bind.
     */
    public void resetSelected() {
        selected = new boolean[list.size()];
    }

    /**
     * Picks the player by category. Categories 1 and 3 open VideoPlayerActivity with the local
     * file path. Category 2 plays as Music and also opens MusicPlayerActivity. Category 4 plays as
     * RadioDemand without opening a screen. Any other category does nothing.
     */
    private void startPlay(DownloadEntity downloadEntity) {

        int category = downloadEntity.getCategory();
        //分类1和3进入视频播放器
        if (category == 1
                || category == 3) {
            VideoPlayerTask playTask = new VideoPlayerTask(downloadEntity.getTitle(),
                    0, downloadEntity.getFilePath());
            // This cast requires the adapter's context to be an Activity for these categories.
            VideoPlayerActivity.play((Activity) context, playTask);
        } else if (category == 2) {
            AudioItem2 item = AudioItem2.create(downloadEntity);
            item.setType(AudioItem2.Type.Music);
            MusicService2.playMusic(context, item);
            Intent musicPlayerIntent = new Intent(context, MusicPlayerActivity.class);
            context.startActivity(musicPlayerIntent);
        } else if (category == 4) {
            AudioItem2 item = AudioItem2.create(downloadEntity);
            item.setType(AudioItem2.Type.RadioDemand);
            MusicService2.playMusic(context, item);
        }
    }

    /**
     * Holds a row's child views in the row's tag so that getView skips findViewById on recycled
     * rows.
     */
    class DownloadViewHolder {
        ImageView selectView;
        TextView titleView;
        TextView secondTitleView;
        ProgressBar loadingBar;
        TextView downloadSizeView;
        ImageView pauseDownloadView;
        ImageView startDownloadView;
        ImageView startPlayView;
    }

}
