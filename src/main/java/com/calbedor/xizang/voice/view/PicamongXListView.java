package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The picture list without the top-picture banner: pull to refresh and load more as PicXListView.
 */
public class PicamongXListView extends PicXListView {

	public PicamongXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean hasTopPic() {
		return false;
	}
}
