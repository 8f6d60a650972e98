package com.calbedor.media.app.tv.entity;

import java.io.Serializable;

/**
 * The album of a playlist entry.
 */
public class Album implements Serializable {

	private static final long serialVersionUID = 1L;
}
