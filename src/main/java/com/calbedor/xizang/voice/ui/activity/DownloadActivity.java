/*
 * Lists stored downloads and keeps their rows current while the screen is visible. initView loads
 * every record from DownloadDB into the adapter and registers a DownloadManager listener. All of
 * that listener's callbacks post message 1 to the handler, which updates the row for that download
 * only while isShow is true, between onResume and onPause. The clean buttons form a two-step
 * delete: the text button enters edit mode, and the icon button deletes the selected rows and
 * posts message 2, which reloads the whole list from the database. The download notification is
 * cancelled on create and resume, and shown again on stop if tasks remain.
 */
package com.calbedor.xizang.voice.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.xizang.voice.DownloadInfo;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.adapter.DownloadAdapter;
import com.calbedor.xizang.voice.download.DownloadDB;
import com.calbedor.xizang.voice.download.DownloadListener;
import com.calbedor.xizang.voice.download.DownloadManager;
import com.calbedor.xizang.voice.download.DownloadTask;
import com.calbedor.xizang.voice.ui.base.TRSFragmentActivity;
import com.calbedor.xizang.voice.utils.NotificationUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadActivity extends TRSFragmentActivity {

    private ListView listView;
    private DownloadAdapter adapter;
    /**
     * Holds the list as last read from DownloadDB; adapter positions and the selection map index
     * into it, so it is replaced whenever the adapter is refilled.
     */
    ArrayList<DownloadInfo> downloads = new ArrayList<>();
    private ImageView btn_clean;
    private TextView btn_clean_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        initView();
        NotificationUtil.getInstance().cancelDownloadNotification();
    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShow = true;
        NotificationUtil.getInstance().cancelDownloadNotification();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShow = false;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Shows the download notification again when leaving the screen while DownloadTask still
        // counts at least one task.
        if(DownloadTask.getInstance().getTaskSize() > 0) {
            NotificationUtil.getInstance().showDownloadNotification();
        }
    }

    /**
     * Set in onResume and cleared in onPause; progress messages that arrive while it is false are
     * dropped, and the row is refreshed by the next message after the user returns.
     */
    private boolean isShow = false;


    private void initView() {
        listView = (ListView) getViewById(R.id.listview);
        btn_clean = (ImageView) getViewById(R.id.btn_clean);
        btn_clean_text = (TextView) getViewById(R.id.btn_clean_text);
        downloads = DownloadDB.getInstance().getAllDownLoadInfo();
        adapter = new DownloadAdapter(this, listView);
        adapter.addAll(downloads);
        listView.setAdapter(adapter);
        // The listener is set on the shared DownloadManager instance; each callback forwards its
        // DownloadInfo as message 1, so adapter updates run on the handler's thread and not on the
        // thread that calls the callback.
        DownloadManager.getInstance().setListener(new DownloadListener() {
            @Override
            public void onStart(DownloadInfo downloadInfo) {
                Log.d("MainActivity", "onStart: " + downloadInfo.getFileName());
                Message msg = handler.obtainMessage();
                msg.obj = downloadInfo;
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void onProgress(DownloadInfo downloadInfo) {
                // The log percentage multiplies as a long before dividing, so 250 of 1000 bytes
                // gives 25 without int overflow on large files.
                Log.d("MainActivity", "onProgress: " + downloadInfo.getFileName() + "  progress==" + (int) (downloadInfo.getCurrentSize() * 100L / downloadInfo.getTotalSize()) + "%");
                Message msg = handler.obtainMessage();
                msg.obj = downloadInfo;
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void onStop(DownloadInfo downloadInfo) {
                Message msg = handler.obtainMessage();
                msg.obj = downloadInfo;
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(DownloadInfo downloadInfo) {
                Log.d("MainActivity", "onError: " + downloadInfo.getFileName());
                Message msg = handler.obtainMessage();
                msg.obj = downloadInfo;
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(DownloadInfo downloadInfo) {
                Log.d("MainActivity", "onSuccess: " + downloadInfo.getFileName());
                Message msg = handler.obtainMessage();
                msg.obj = downloadInfo;
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });

        btn_clean_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode is entered only when the list holds at least one download.
                if (downloads.size() > 0) {
                    btn_clean_text.setVisibility(View.GONE);
                    btn_clean.setVisibility(View.VISIBLE);
                    adapter.setEdit(true);
                }
            }
        });
        btn_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<Integer, Boolean> selected = adapter.getSelected();
                // Walks indices from selected.size() - 1 down to 0 and deletes the download at the
                // same position in downloads; with three entries and only index 1 marked true,
                // only downloads.get(1) is deleted.
                for (int i = selected.size() - 1; i >= 0; i--) {
                    if (selected.get(i)) {
                        // 删除选中的下载
                        String url = downloads.get(i).getFileUrl();
                        DownloadManager.getInstance().delete(url);
                    }
                }
                adapter.resetSelected();
                btn_clean.setVisibility(View.GONE);
                btn_clean_text.setVisibility(View.VISIBLE);
                adapter.setEdit(false);
                // After deletions the list is rebuilt from DownloadDB through message 2, rather
                // than by removing rows locally.
                handler.sendEmptyMessage(2);
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 1) {
                if (isShow) {
                    DownloadInfo download = (DownloadInfo) msg.obj;
                    adapter.updateView(download);
                }
            }
            if (what == 2) {
                downloads = DownloadDB.getInstance().getAllDownLoadInfo();
                adapter.clear();
                adapter.addAll(downloads);
                adapter.notifyDataSetChanged();
            }
        }
    };

}
