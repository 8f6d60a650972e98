package com.calbedor.media.app.tv.entity;

import java.io.Serializable;

/**
 * The track of a playlist entry.
 */
public abstract class AbstractTrack implements Serializable {

	private static final long serialVersionUID = 1L;
}
