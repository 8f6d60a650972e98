/*
 * Fills an expandable list for the TV home page. Each ProgramsGroup becomes a header showing its
 * title, and each child of a group is a row of up to three program tiles read with
 * get(childPosition, column). Tile and header sizes are computed once in the constructor from the
 * screen width and density held in MainActivity, and are applied only when a view is first
 * inflated. Recycled views are rebound on every call, and tapping a tile's image opens a news or
 * plays list chosen by the program's type code.
 */
package com.calbedor.media.app.tv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.mainactivity.MainActivity;
import com.calbedor.media.app.tv.TvNewsListActivity;
import com.calbedor.media.app.tv.TvPlaysListActivity;
import com.calbedor.media.app.tv.entity.Program;
import com.calbedor.media.app.tv.entity.ProgramsGroup;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;

import java.util.List;

/**
 * 电视台首页频道列表适配器.
 */
public class ProgramsListAdapter extends BaseExpandableListAdapter {
	
	/** A columns for this gridlistview.*/
	public static final int COLUMNS = 3;
	/** The width of grid view's border.*/
	public static final int BORD_WIDTH = 2;
	/** A value of left and right padding.*/
	public static final int COLUMN_PADDING = 18;
	
	/** The type of news program in bean.*/
	private final int NEWS_TYPE = 101;
	/** The type of plays program in bean.*/
	private final int PLAYS_TYPE = 102;
	/** The image options of loading.*/
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	
	private Context mContext;
	/**
	 * Stored by reference, so changes the caller makes later show up here once the list view is
	 * told to refresh.
	 */
	private List<ProgramsGroup> mProgramsGroupList;
	
	/** The height of title.*/
	private int mTitle_height;
	/** The width of program item.*/
	private int mItem_width;
	/** The height of program item.*/
	private int mItem_height;
	/** The width of program image.*/
	private int mImage_width;
	/** The height of program image.*/
	private int mImage_height;

	public ProgramsListAdapter(Context context, List<ProgramsGroup> programsGroupList) {
		super();		
		mContext = context;
		mProgramsGroupList = programsGroupList;
		// Sizes must be computed first, because the display options below take mImage_width, which
		// is still 0 until calculateViewSize runs.
		calculateViewSize();
		mOptions = XizangVoiceApplication.createSmallPicDisplayOptions(mImage_width);
	}

	/**
	 * The width leaves four COLUMN_PADDING gaps across three columns (two outer edges and two
	 * between tiles), then takes a BORD_WIDTH border off each side of the image. With screenWidth
	 * 1080 and density 3: title 96, item width (1080 - 4*18*3)/3 = 288, image width 288 - 12 =
	 * 276, image height 207, item height 207 + 201 = 408.
	 */
	private void calculateViewSize() {
		mTitle_height = (int) Math.ceil(32 * MainActivity.density);
		mItem_width = (int) Math.ceil((MainActivity.screenWidth - (COLUMNS + 1) * COLUMN_PADDING * MainActivity.density) / COLUMNS);
		mImage_width = (int) Math.ceil(mItem_width - 2 * BORD_WIDTH * MainActivity.density);
		// mImage_width*3/4 is integer arithmetic, so the 4:3 height is truncated before Math.ceil
		// sees it. A width of 277 gives 831/4 = 207, not 208.
		mImage_height = (int) Math.ceil(mImage_width * 3 / 4);
		mItem_height = (int) Math.ceil(mImage_height + 67 * MainActivity.density);
	}

	@Override
	public int getGroupCount() {
		return mProgramsGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The group's size() is used as the number of child rows, and getChild passes
		// childPosition to get(int) the same way.
		return mProgramsGroupList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {		
		return mProgramsGroupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mProgramsGroupList.get(groupPosition).get(childPosition);
	}

	/**
	 * Every group and child id is 0, which fits hasStableIds returning false: the list does not
	 * rely on ids to track items.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The header height is set only when a header is first inflated. Reused headers keep it,
		// and only the title text is refreshed.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tv_program_list_title_layout, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, mTitle_height));
		}
		
		TextView titleView = (TextView) convertView.findViewById(R.id.tv_program_list_title);
		titleView.setText(mProgramsGroupList.get(groupPosition).getTitle());
		
		return convertView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		
		// Sizing work is done only for a freshly inflated row. A recycled row keeps its layout
		// params and gets its cached views back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tv_program_item, null);
			
			// One params object is shared by all three images, so each picture is exactly
			// mImage_width by mImage_height and cropped to fill it.
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(mImage_width, mImage_height);
			
			LinearLayout.LayoutParams layoutParams_1 = new LinearLayout.LayoutParams(mImage_width, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The first tile gets a left margin, the middle one both margins and the last a right
			// margin. That gives the four COLUMN_PADDING gaps subtracted in calculateViewSize,
			// each 54 px at density 3.
			layoutParams_1.leftMargin = (int) (COLUMN_PADDING * MainActivity.density);
			viewHolder.programLayout_1 = (ViewGroup) convertView.findViewById(R.id.program_layout_1);
			viewHolder.programLayout_1.setLayoutParams(layoutParams_1);
			viewHolder.programImageView_1 = (ImageView) convertView.findViewById(R.id.program_pic_1);
			viewHolder.programImageView_1.setLayoutParams(imageParams);
			viewHolder.programImageView_1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.programTextView_1 = (TextView) convertView.findViewById(R.id.program_title_1);
			
			LinearLayout.LayoutParams layoutParams_2 = new LinearLayout.LayoutParams(mImage_width, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams_2.leftMargin = (int) (COLUMN_PADDING * MainActivity.density);
			layoutParams_2.rightMargin = (int) (COLUMN_PADDING * MainActivity.density);
			viewHolder.programLayout_2 = (ViewGroup) convertView.findViewById(R.id.program_layout_2);
			viewHolder.programLayout_2.setLayoutParams(layoutParams_2);
			viewHolder.programImageView_2 = (ImageView) convertView.findViewById(R.id.program_pic_2);
			viewHolder.programImageView_2.setLayoutParams(imageParams);
			viewHolder.programImageView_2.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.programTextView_2 = (TextView) convertView.findViewById(R.id.program_title_2);
			
			LinearLayout.LayoutParams layoutParams_3 = new LinearLayout.LayoutParams(mImage_width, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams_3.rightMargin = (int) (COLUMN_PADDING * MainActivity.density);
			viewHolder.programLayout_3 = (ViewGroup) convertView.findViewById(R.id.program_layout_3);
			viewHolder.programLayout_3.setLayoutParams(layoutParams_3);
			viewHolder.programImageView_3 = (ImageView) convertView.findViewById(R.id.program_pic_3);
			viewHolder.programImageView_3.setLayoutParams(imageParams);
			viewHolder.programImageView_3.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.programTextView_3 = (TextView) convertView.findViewById(R.id.program_title_3);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Column 0 is read without a null check, so each row must hold at least one program.
		// Columns 1 and 2 may be null when a group's last row is short.
		Program program_1 = mProgramsGroupList.get(groupPosition).get(childPosition, 0);
		viewHolder.programTextView_1.setText(program_1.getTitle());
		// The picture is requested on every bind with default-picture options sized to
		// mImage_width, so a recycled tile loads its new program's picture.
		new ImageDownloader.Builder()
			.setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC, mImage_width)
			.build(program_1.getPic(), viewHolder.programImageView_1)
			.start();
		
		// The listener is replaced on each bind, so a recycled tile opens the program it now
		// shows, not the one it held before.
		viewHolder.programImageView_1.setOnClickListener(new ProgramClickListener(program_1));
		
		Program program_2 = mProgramsGroupList.get(groupPosition).get(childPosition, 1);
		if (program_2 == null) {
			viewHolder.programLayout_2.setVisibility(View.GONE);
		} else {
			// Setting VISIBLE again is needed because a recycled row may have had this tile set to
			// GONE by an earlier, shorter row.
			viewHolder.programLayout_2.setVisibility(View.VISIBLE);
			viewHolder.programTextView_2.setText(program_2.getTitle());
			new ImageDownloader.Builder()
				.setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC, mImage_width)
				.build(program_2.getPic(), viewHolder.programImageView_2)
				.start();
			viewHolder.programImageView_2.setOnClickListener(new ProgramClickListener(program_2));
		}
		
		Program program_3 = mProgramsGroupList.get(groupPosition).get(childPosition, 2);
		if (program_3 == null) {
			viewHolder.programLayout_3.setVisibility(View.GONE);
		} else {
			viewHolder.programLayout_3.setVisibility(View.VISIBLE);
			viewHolder.programTextView_3.setText(program_3.getTitle());
			new ImageDownloader.Builder()
				.setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC, mImage_width)
				.build(program_3.getPic(), viewHolder.programImageView_3)
				.start();
			viewHolder.programImageView_3.setOnClickListener(new ProgramClickListener(program_3));
		}
		
		return convertView;
	}

	/**
	 * Rows are not selectable; taps are handled only by the listeners set on the tile images.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	/**
	 * Holds the three tiles' containers, images and titles, found once per inflated row and kept
	 * as the row's tag.
	 */
	class ViewHolder {
		
		ViewGroup programLayout_1;
		ViewGroup programLayout_2;
		ViewGroup programLayout_3;
		
		ImageView programImageView_1;
		ImageView programImageView_2;
		ImageView programImageView_3;
		
		TextView programTextView_1;
		TextView programTextView_2;
		TextView programTextView_3;
	}
	
	/**
	 * Each listener captures the Program bound at that moment and builds the launch intent from it
	 * when tapped.
	 */
	class ProgramClickListener implements View.OnClickListener {

		private Program program;
		
		public ProgramClickListener(Program program) {
			this.program = program;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Type 101 opens TvNewsListActivity and 102 opens TvPlaysListActivity. The program's
			// link and title are passed as the "url" and "title" extras.
			if (NEWS_TYPE == program.getType()) {
				intent.setClass(mContext, TvNewsListActivity.class);
			} else if (PLAYS_TYPE == program.getType()) {
				intent.setClass(mContext, TvPlaysListActivity.class);
			}
			intent.putExtra("url", program.getLink());
			intent.putExtra("title", program.getTitle());
			mContext.startActivity(intent);
		}
		
	}
	
}
