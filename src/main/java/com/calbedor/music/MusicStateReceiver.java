/*
 * Base class for listeners of the service's status broadcast: it checks the action, unpacks the
 * MusicPlayStatus extra and hands it to the subclass's onReceive(status). register and unregister
 * wrap Context registration for that single action.
 */
package com.calbedor.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听音频播放状态的BroadcastReceiver
 */
public abstract class MusicStateReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(MusicService2.ACTION_NOTIFY_PLAY_STATUS)) {
            MusicPlayStatus status = (MusicPlayStatus) intent
                    .getSerializableExtra(MusicService2.EXTRA_PLAY_STATUS);
            // A missing or unreadable extra is dropped without calling the subclass.
            if (status != null) {
                onReceive(status);
            }
        }
    }

    /**
     * 接收到播放状态
     * @param status 播放状态
     */
    public abstract void onReceive(MusicPlayStatus status);

    /**
     * 注册广播接收器
     * @param context
     */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MusicService2.ACTION_NOTIFY_PLAY_STATUS);
        // After registering, MusicService2.queryPlayMusicStatus asks for a current status right
        // away.
        context.registerReceiver(this, filter);
    }

    /**
     * 注销广播接收器
     * @param context
     */
    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }
}
