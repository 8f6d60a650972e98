/*
 * Pairs an Album with an AbstractTrack; serializing an entry needs each of the two field values to
 * be serializable or null.
 */
package com.calbedor.media.app.tv.entity;

import java.io.Serializable;

/**
 * 歌单里面的表项
 */
public class PlaylistEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private Album album;
	private AbstractTrack track;

	public Album getAlbum() {
		return album;
	}

	public void setAlbum(Album album) {
		this.album = album;
	}

	public AbstractTrack getTrack() {
		return track;
	}

	public void setTrack(AbstractTrack track) {
		this.track = track;
	}

}
