/*
 * Lists the items of one column (programa) page by page. The request URL combines a fixed tag, the
 * channel ID from the arguments and the page index, and the plain ContentListAdapter shows the
 * results.
 */
package com.calbedor.xizang.voice.ui.fragment;

import android.os.Bundle;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.adapter.AbsListAdapter;
import com.calbedor.xizang.voice.adapter.ContentListAdapter;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.utils.Constant;

import java.net.URLEncoder;

public class ColumnFragment extends ListFragment {

	private String channelID;
	private ListItem item;
	private String tag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		channelID = getArguments().getString("channelID");
		item = (ListItem) getArguments().getSerializable("item");
		// The tag is always "2"; it is URL-encoded when it is put into the query.
		tag = "2";
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_column;
	}

	@Override
	protected String getRequestUrl(int requestIndex) {
		// For example, page 0 gives
		// programa_lists.json?tag=2&channelID=<id>&pageindex=0&pagesize=20&channelurl=<getUrl()>.
		return Constant.getUrl("programa_lists.json") + "?tag="
				+ URLEncoder.encode(tag) + "&channelID=" + channelID
				+ "&pageindex=" + requestIndex + "&pagesize=20"
				+ "&channelurl=" + getUrl();
	}

	@Override
	protected AbsListAdapter createAdapter() {
		return new ContentListAdapter(getActivity());
	}

}
