/*
 * Holder for one home-screen entry built by parseData: dispatcher type, title, picture address for
 * the image loader, and link. Click listeners read them to drive Dispatcher. The setters change
 * fields without checks.
 */
package com.calbedor.media.app.mainactivity;

import com.calbedor.media.app.mainactivity.Dispatcher.DispatcherType;

public class MainEntity {

	/**
	 * Decides which icon initListItemView shows and how Dispatcher handles the click.
	 */
	private DispatcherType mDispatcherType;
	private String mTitle;
	private String mPic;
	private String mLink;

	public MainEntity(DispatcherType _type, String _title, String _pic, String _link) {
		mDispatcherType = _type;
		mTitle = _title;
		mPic = _pic;
		mLink = _link;
	}

	public DispatcherType getDispatcherType() {
		return mDispatcherType;
	}

	public void setDispatcherType(DispatcherType _dispatcherType) {
		mDispatcherType = _dispatcherType;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String _title) {
		mTitle = _title;
	}

	public String getPic() {
		return mPic;
	}

	public void setPic(String _pic) {
		mPic = _pic;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String _link) {
		mLink = _link;
	}

}
