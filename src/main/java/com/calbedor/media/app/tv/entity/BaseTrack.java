/*
 * Declares four abstract operations, add, que, mod and del, each taking a url.
 */
package com.calbedor.media.app.tv.entity;

/**
 * 歌曲操作的接口，定义了一些基本操作
 *
 */
public abstract class BaseTrack {
	public abstract void add(String url);

	public abstract void que(String url);

	public abstract void mod(String url);

	public abstract void del(String url);
}
