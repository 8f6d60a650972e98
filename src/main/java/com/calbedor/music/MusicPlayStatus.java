/*
 * Serializable snapshot of playback: play mode, player status, position, duration and current
 * item, all public fields.
 */
package com.calbedor.music;

import com.calbedor.music.types.AudioItem2;

import java.io.Serializable;

public class MusicPlayStatus implements Serializable {

    public MusicService2.PlayMode playMode;
    public AudioMediaPlayer2.Status status;
    public int currentPosition;
    public int duration;
    public AudioItem2 item;
}
