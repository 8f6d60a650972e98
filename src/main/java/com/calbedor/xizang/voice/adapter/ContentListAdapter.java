/*
 * Turns a list of DocItem rows into mixed list rows, where each row's channel type picks its
 * layout, view holder and binder. On first use getView inflates the layout, stores a holder (or,
 * for the three sliders, the controller itself) in the view tag, and then calls a create* binder.
 * A recycled view skips inflation and only rebinds through that tag. Grid, selector and
 * picture-strip rows nest a RecyclerView with a fresh inner adapter on every bind. Every click,
 * from rows, grid cells and slider items alike, goes through onClickAction, which chooses an
 * activity from the item's type string. Exceptions in getView, createPic and onClickAction are
 * printed and swallowed.
 */
package com.calbedor.xizang.voice.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.VtibetApplication;
import com.calbedor.xizang.voice.db.DBManagerToBrowse;
import com.calbedor.xizang.voice.entity.DocItem;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.ui.activity.AudioActivity;
import com.calbedor.xizang.voice.ui.activity.ContentActivity;
import com.calbedor.xizang.voice.ui.activity.RadioLiveActivity;
import com.calbedor.xizang.voice.ui.activity.TVLiveActivity;
import com.calbedor.xizang.voice.ui.activity.WebViewActivity;
import com.calbedor.xizang.voice.utils.Constant;
import com.calbedor.xizang.voice.utils.ImageLoaderUtil;
import com.calbedor.xizang.voice.view.ExListView;
import com.calbedor.xizang.voice.view.RecommendController;
import com.calbedor.xizang.voice.view.RecommendNewsController;
import com.calbedor.xizang.voice.view.RecommendSubscribeController;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel type of a row's DocItem is used directly as the ListView view type, so every type
 * constant below must stay under LIST_ITEM_TYPE_COUNT. Most binders read only the first entry of
 * getChannels(), while grids, selectors and picture strips show the whole list.
 */
public class ContentListAdapter extends AbsListAdapter<DocItem> {

    private static final String TAG = ContentListAdapter.class.getSimpleName();

    /**
     * 轮播图
     */
    private static final int TYPE_SLIDER = 1;
    /**
     * plus列表（全部频道选择）
     */
    private static final int TYPE_CHANNEL_SELECTOR = 2;
    /**
     * 订阅轮播图
     */
    private static final int TYPE_SUBSCRIBE = 3;
    /**
     * 专题
     */
    private static final int TYPE_SUBJECT = 9;
    /**
     * 图片（随机）
     */
    private static final int TYPE_PIC_RANDOM = 5;

    /**
     * Slider row built around RecommendNewsController, with a fixed height taken from
     * R.dimen.size80.
     */
    private static final int TYPE_NEWS_SLIDER = 7;

    /**
     * 频道
     */
    private static final int TYPE_CHANNEL = 8;

    /**
     * 2列表格
     */
    private static final int TYPE_GRID_TWO_NO_TITLE = 12;
    /**
     * 3列表格
     */
    private static final int TYPE_GRID_THREE_NO_TITLE = 11;
    /**
     * 2列表格（有标题）
     */
    private static final int TYPE_GRID_TWO_TITLE = 10;
    /**
     * 3列表格（有标题）
     */
    private static final int TYPE_GRID_THREE_TITLE = 13;


    /**
     * Single audio row bound by createVoice into list_item_voice_layout; paired with TYPE_VIDEO,
     * which uses the video layout and createVideo.
     */
    private static final int TYPE_AUDIO = 21;
    private static final int TYPE_VIDEO = 22;
    /**
     * 图文
     */
    private static final int TYPE_PIC_TEXT = 23;
    /**
     * 栏目
     */
    private static final int TYPE_FIRST_CLASS_CHANNEL_LIST_ITEM = 24;

    /**
     * ListView needs getItemViewType to return a value from 0 up to this count minus one. The
     * largest constant here is 24, so every type fits; a new type of 30 or more would need this
     * value raised.
     */
    private static final int LIST_ITEM_TYPE_COUNT = 30;

    /**
     * Shared with the inner RecyclerView adapters, which inflate grid cells, selector buttons and
     * picture tiles with it.
     */
    protected LayoutInflater mInflater;
    /**
     * Used for image loading, resource and drawable lookups, display metrics and starting
     * activities from clicks.
     */
    private Context mContext;

    public ContentListAdapter(Context context) {
        super(context);
        mContext = context;
        // Fetched once so each getView call and each nested adapter can reuse the same inflater.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewTypeCount() {
        // Reports the full range of type slots, including values that no constant uses, so the
        // ListView keeps one recycle pool for every possible channel type.
        return LIST_ITEM_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView hands getView only a convertView that was built for the same type. That is why
        // the recycled branch can cast the tag straight to the holder or controller for that type;
        // for example, a type-10 row only ever receives a view whose tag is a GridHolder.
        DocItem item = getItem(position);
        return item.getChannelType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception during inflating or binding is printed, and whatever convertView holds at
        // that point is still returned.
        try {
            DocItem docItem = getItem(position);
            int type = docItem.getChannelType();
            // A null convertView means nothing can be reused: inflate for the type, attach the
            // holder as the tag, then bind.
            if (convertView == null) {
                switch (type) {
                    case TYPE_CHANNEL_SELECTOR:
                        convertView = mInflater.inflate(R.layout.list_item_channel_selector_new, null);
                        SelectorHolder selectorHolder = new SelectorHolder();
                        selectorHolder.item_channel_img = (ImageView) convertView.findViewById(R.id.item_channel_img);
                        selectorHolder.item_channel_list = (RecyclerView) convertView.findViewById(R.id.item_channel_list);
                        // The tag must be set before the binder runs, because createSelector and
                        // every other binder read their holder back from v.getTag().
                        convertView.setTag(selectorHolder);
                        createSelector(docItem, convertView);
                        break;
                    case TYPE_FIRST_CLASS_CHANNEL_LIST_ITEM:
                        convertView = mInflater.inflate(R.layout.list_item_column_layout, null);
                        ColumnHolder columnHolder = new ColumnHolder();
                        columnHolder.imageView = (ImageView) convertView.findViewById(R.id.column_item_image);
                        columnHolder.title = (TextView) convertView.findViewById(R.id.column_item_title);

                        columnHolder.name = (TextView) convertView.findViewById(R.id.column_item_name);
                        columnHolder.desc = (TextView) convertView.findViewById(R.id.column_item_desc);
                        convertView.setTag(columnHolder);
                        createColumn(docItem,convertView);
                        break;

                    case TYPE_PIC_RANDOM:
                    // Channel type 6 shares the horizontal picture-strip layout and binder with
                    // TYPE_PIC_RANDOM.
                    case 6:
                        convertView = mInflater.inflate(R.layout.list_item_ad_one_column, null);
                        PicHolder holder = new PicHolder();
                        holder.item_pic_list = (RecyclerView) convertView.findViewById(R.id.item_pic_list);
                        convertView.setTag(holder);
                        createPic(docItem, convertView);
                        break;
                    case TYPE_GRID_TWO_TITLE:
                    case TYPE_GRID_THREE_NO_TITLE:
                    case TYPE_GRID_TWO_NO_TITLE:
                    case TYPE_GRID_THREE_TITLE:
                        // All four grid types share one layout; only the column count and title
                        // flag differ.
                        convertView = mInflater.inflate(R.layout.list_item_grid_layout, null);
                        GridHolder gridHolder = new GridHolder();
                        gridHolder.item_grid = (RecyclerView) convertView.findViewById(R.id.item_grid);
                        convertView.setTag(gridHolder);
                        // Maps 10 to two titled columns, 12 to two untitled, 13 to three titled,
                        // and the remaining case, 11, to three untitled.
                        if (type == TYPE_GRID_TWO_TITLE) {
                            createGrid(docItem, convertView, 2, true);
                        } else if (type == TYPE_GRID_TWO_NO_TITLE) {
                            createGrid(docItem, convertView, 2, false);
                        } else if (type == TYPE_GRID_THREE_TITLE) {
                            createGrid(docItem, convertView, 3, true);
                        } else {
                            createGrid(docItem, convertView, 3, false);
                        }
                        break;
                    case TYPE_CHANNEL:
                        convertView = mInflater.inflate(R.layout.list_item_type_channel, null);
                        TypeChannelHolder typeChannelHolder = new TypeChannelHolder();
                        typeChannelHolder.type_channel_img = (ImageView) convertView.findViewById(R.id.type_channel_img);
                        typeChannelHolder.type_channel_name = (TextView) convertView.findViewById(R.id.type_channel_name);
                        typeChannelHolder.type_channel_info = (TextView) convertView.findViewById(R.id.type_channel_info);
                        typeChannelHolder.type_channel_tag = (TextView) convertView.findViewById(R.id.type_channel_tag);
                        typeChannelHolder.type_channel_num = (TextView) convertView.findViewById(R.id.type_channel_num);
                        convertView.setTag(typeChannelHolder);
                        createTypeChannel(docItem, convertView);
                        break;
                    case TYPE_SUBJECT:
                        // The holder is created before inflation here, but it is still filled and
                        // tagged before createSpecialSubject reads it.
                        SpecialSubjectHolder specialSubjectHolder = new SpecialSubjectHolder();
                        convertView = mInflater.inflate(R.layout.list_item_special_subject, null);
                        specialSubjectHolder.special_subject_img = (ImageView) convertView.findViewById(R.id.special_subject_img);
                        specialSubjectHolder.special_subject_name = (TextView) convertView.findViewById(R.id.special_subject_name);
                        specialSubjectHolder.special_subject_info = (TextView) convertView.findViewById(R.id.special_subject_info);
                        convertView.setTag(specialSubjectHolder);
                        createSpecialSubject(docItem, convertView);
                        break;
                    case TYPE_SLIDER:
                        // Slider rows have no XML layout: the controller supplies its own view,
                        // which sits in a FrameLayout with a fixed height from R.dimen.size180.
                        RecommendController controller = new RecommendController(mContext, null);
                        // The controller receives the whole channel list, not only the first item.
                        controller.setTopicList(docItem.getChannels());
                        FrameLayout sliderContainer = new FrameLayout(mContext);
                        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelOffset(R.dimen.size180));
                        sliderContainer.addView(controller.getView(), param);
                        controller.setOnClickListener(new RecommendController.OnItemClickListener() {
                            @Override
                            public void onItemClick(ListItem item) {
                                onClickAction(item);
                            }
                        });
                        convertView = sliderContainer;
                        // The tag holds the controller itself rather than a holder, so the
                        // recycled branch can give it new topics without inflating anything.
                        convertView.setTag(controller);
                        break;
                    case TYPE_NEWS_SLIDER:
                        RecommendNewsController newsController = new RecommendNewsController(mContext, null);
                        newsController.setTopicList(docItem.getChannels());
                        FrameLayout newsSliderContainer = new FrameLayout(mContext);
                        FrameLayout.LayoutParams newsParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelOffset(R.dimen.size80));
                        newsSliderContainer.addView(newsController.getView(), newsParam);
                        convertView = newsSliderContainer;
                        // The news controller takes a RecommendController.OnItemClickListener, so
                        // its clicks go through onClickAction like every other row.
                        newsController.setOnClickListener(new RecommendController.OnItemClickListener() {
                            @Override
                            public void onItemClick(ListItem item) {
                                onClickAction(item);
                            }
                        });
                        convertView.setTag(newsController);
                        break;
                    case TYPE_SUBSCRIBE:
                        // Same pattern as the other sliders, but this container is taller, using
                        // R.dimen.size360.
                        RecommendSubscribeController subscribeController = new RecommendSubscribeController(mContext, null);
                        subscribeController.setTopicList(docItem.getChannels());
                        FrameLayout subscribeSliderContainer = new FrameLayout(mContext);
                        FrameLayout.LayoutParams sliderParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelOffset(R.dimen.size360));
                        subscribeSliderContainer.addView(subscribeController.getView(), sliderParam);
                        convertView = subscribeSliderContainer;
                        subscribeController.setOnClickListener(new RecommendController.OnItemClickListener() {
                            @Override
                            public void onItemClick(ListItem item) {
                                onClickAction(item);
                            }
                        });
                        convertView.setTag(subscribeController);
                        break;
                    case TYPE_AUDIO:
                        // Audio, video and picture-text rows all use ChannelHolder, each filled
                        // from its own layout's view ids.
                        convertView = mInflater.inflate(R.layout.list_item_voice_layout, null);
                        ChannelHolder channelHolder = new ChannelHolder();
                        channelHolder.iconImage = (ImageView) convertView.findViewById(R.id.voice_item_image_icon);
                        channelHolder.imageView = (ImageView) convertView.findViewById(R.id.voice_item_image);
                        channelHolder.title = (TextView) convertView.findViewById(R.id.voice_item_title);
                        channelHolder.play = (TextView) convertView.findViewById(R.id.voice_item_play);
                        channelHolder.sub_title = (TextView) convertView.findViewById(R.id.voice_item_sub_title);
                        channelHolder.praise = (TextView) convertView.findViewById(R.id.voice_item_praise);
                        convertView.setTag(channelHolder);
                        createVoice(docItem, convertView);
                        break;
                    case TYPE_VIDEO:
                        convertView = mInflater.inflate(R.layout.list_item_video_layout, null);
                        ChannelHolder holder1 = new ChannelHolder();
                        holder1.iconImage = (ImageView) convertView.findViewById(R.id.video_item_image_icon);
                        holder1.imageView = (ImageView) convertView.findViewById(R.id.video_item_image);
                        holder1.title = (TextView) convertView.findViewById(R.id.video_item_title);
                        holder1.sub_title = (TextView) convertView.findViewById(R.id.video_item_sub_title);
                        holder1.play = (TextView) convertView.findViewById(R.id.video_item_play);
                        holder1.praise = (TextView) convertView.findViewById(R.id.video_item_praise);
                        convertView.setTag(holder1);
                        createVideo(docItem, convertView);
                        break;
                    case TYPE_PIC_TEXT:
                        convertView = mInflater.inflate(R.layout.list_item_pictext_layout, null);
                        // The picture-text layout has no icon view, so iconImage stays null here
                        // and createPicText never reads it.
                        ChannelHolder channelHolder1 = new ChannelHolder();
                        channelHolder1.imageView = (ImageView) convertView.findViewById(R.id.image_text_item_image);
                        channelHolder1.title = (TextView) convertView.findViewById(R.id.image_text_item_title);
                        channelHolder1.sub_title = (TextView) convertView.findViewById(R.id.image_text_item_sub_title);
                        channelHolder1.play = (TextView) convertView.findViewById(R.id.image_text_item_play);
                        channelHolder1.praise = (TextView) convertView.findViewById(R.id.image_text_item_praise);
                        convertView.setTag(channelHolder1);
                        createPicText(docItem, convertView);
                        break;
                    default:
                        // Unknown channel types get a placeholder layout with no tag and no
                        // binding; the recycled branch's default case also leaves it unchanged.
                        convertView = mInflater.inflate(R.layout.list_item_default, null);
                        break;
                }
            } else {
                // Recycled view: the tag already holds the right holder or controller for this
                // type, so only the data binding and the click handlers are redone.
                switch (type) {

                    case TYPE_CHANNEL_SELECTOR:
                        createSelector(docItem, convertView);
                        break;

                    case TYPE_PIC_RANDOM:
                    case 6:
                        createPic(docItem, convertView);
                        break;
                    // Unlike the fresh branch, each grid type gets its own case here, with the
                    // same column counts and title flags as above.
                    case TYPE_GRID_TWO_TITLE:
                        createGrid(docItem, convertView, 2, true);
                        break;
                    case TYPE_GRID_TWO_NO_TITLE:
                        createGrid(docItem, convertView, 2, false);
                        break;
                    case TYPE_GRID_THREE_TITLE:
                        createGrid(docItem, convertView, 3, true);
                        break;
                    case TYPE_GRID_THREE_NO_TITLE:
                        createGrid(docItem, convertView, 3, false);
                        break;
                    case TYPE_CHANNEL:
                        createTypeChannel(docItem, convertView);
                        break;
                    case TYPE_SUBJECT:
                        createSpecialSubject(docItem, convertView);
                        break;
                    case TYPE_SLIDER:
                        // New topics and a new listener are set on the recycled controller, so
                        // clicks follow the row now at this position.
                        RecommendController controller = (RecommendController) convertView.getTag();
                        controller.setTopicList(docItem.getChannels());
                        controller.setOnClickListener(new RecommendController.OnItemClickListener() {
                            @Override
                            public void onItemClick(ListItem item) {
                                onClickAction(item);
                            }
                        });
                        break;
                    case TYPE_NEWS_SLIDER:
                        RecommendNewsController newsController = (RecommendNewsController) convertView.getTag();
                        newsController.setTopicList(docItem.getChannels());
                        newsController.setOnClickListener(new RecommendController.OnItemClickListener() {
                            @Override
                            public void onItemClick(ListItem item) {
                                onClickAction(item);
                            }
                        });
                        break;
                    case TYPE_SUBSCRIBE:
                        RecommendSubscribeController subscribeController = (RecommendSubscribeController) convertView.getTag();
                        subscribeController.setTopicList(docItem.getChannels());
                        subscribeController.setOnClickListener(new RecommendController.OnItemClickListener() {
                            @Override
                            public void onItemClick(ListItem item) {
                                onClickAction(item);
                            }
                        });
                        break;
                    case TYPE_AUDIO:
                        createVoice(docItem, convertView);
                        break;
                    case TYPE_VIDEO:
                        createVideo(docItem, convertView);
                        break;
                    case TYPE_PIC_TEXT:
                        createPicText(docItem, convertView);
                        break;
                    case TYPE_FIRST_CLASS_CHANNEL_LIST_ITEM:
                        createColumn(docItem,convertView);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // The stack trace is the only sign of a failed bind; the row may show partly bound or
            // stale content.
            e.printStackTrace();
        }
        // For the default branch, and after an exception caught before inflation finished, this
        // may be a view that was not bound for this item.
        return convertView;
    }

    /**
     * 两列广告位
     */
    private void createAdTwoColumn(DocItem item, View v) {
        // Expects the view's tag to be an AdTwoColumnHolder and the row to carry at least two
        // channels. The first two images are loaded, and each opens its own item when clicked.
        final List<ListItem> list = item.getChannels();
        AdTwoColumnHolder holder = (AdTwoColumnHolder) v.getTag();
        ImageLoaderUtil.loadImage(mContext, list.get(0).getImage(), holder.ad_first_img);
        ImageLoaderUtil.loadImage(mContext, list.get(1).getImage(), holder.ad_second_img);
        holder.ad_first_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAction(list.get(0));
            }
        });
        holder.ad_second_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAction(list.get(1));
            }
        });
    }

    /**
     * Shows only the first channel. Visibility is set in both branches because a recycled row may
     * have been hidden by an earlier item with no image.
     */
    private void createTypeChannel(DocItem item, View v) {
        final List<ListItem> list = item.getChannels();
        TypeChannelHolder holder = (TypeChannelHolder) v.getTag();
        if (TextUtils.isEmpty(list.get(0).getImage())) {
            holder.type_channel_img.setVisibility(View.GONE);
        } else {
            holder.type_channel_img.setVisibility(View.VISIBLE);
            ImageLoaderUtil.loadImage(mContext, list.get(0).getImage(), holder.type_channel_img);
        }
        holder.type_channel_name.setText(list.get(0).getTitle());
        holder.type_channel_info.setText(list.get(0).getDesc());
        holder.type_channel_tag.setText(list.get(0).getTag());
        // Builds the localized subscribe label, a space and the count; with a count of 12 the
        // label reads "<subscribe> 12".
        String p = v.getContext().getResources().getString(R.string.subscribe) + " ";
        p += list.get(0).getCountP();
        holder.type_channel_num.setText(p);
        // Each bind replaces the row's click listener, so a reused view opens its current item and
        // not the previous one.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListItem listItem = list.get(0);
                onClickAction(listItem);
            }
        });
    }

    /**
     * Binds the first channel's image, title and description, and makes the whole row open that
     * channel.
     */
    private void createSpecialSubject(DocItem item, View v) {
        final List<ListItem> list = item.getChannels();
        SpecialSubjectHolder holder = (SpecialSubjectHolder) v.getTag();
        ImageLoaderUtil.loadImage(mContext, list.get(0).getImage(), holder.special_subject_img);
        holder.special_subject_name.setText(list.get(0).getTitle());
        holder.special_subject_info.setText(list.get(0).getDesc());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAction(list.get(0));
            }
        });
    }

    /**
     * Binds the first channel of a video row. Both image views are reset to visible first, because
     * an earlier bind on this recycled view may have hidden the icon.
     */
    private void createVideo(DocItem docItem, View v) {
        ChannelHolder holder = (ChannelHolder) v.getTag();
        final ListItem listItem = docItem.getChannels().get(0);
        holder.title.setText(listItem.getTitle());
        holder.sub_title.setText(listItem.getDesc());
        holder.iconImage.setVisibility(View.VISIBLE);
        holder.imageView.setVisibility(View.VISIBLE);
        String image = listItem.getImage();
        if (image.startsWith("drawable://")) {
            String name = getDrawableName(image);
            ApplicationInfo appInfo = mContext.getApplicationInfo();
            int resID = mContext.getResources().getIdentifier(name, "drawable", appInfo.packageName);
            holder.imageView.setImageDrawable(mContext.getResources().getDrawable(resID));
        } else {
            // For remote images, the icon view is shown only when an image URL is present, while
            // the main image is loaded through the video-specific loader.
            if (TextUtils.isEmpty(listItem.getImage())) {
                holder.iconImage.setVisibility(View.GONE);
            } else {
                holder.iconImage.setVisibility(View.VISIBLE);
            }
            ImageLoaderUtil.loadVideoImage(mContext, listItem.getImage(), holder.imageView);
        }
        // Concatenating with "" turns the count into a String, so setText gets text; a plain int
        // would be read as a resource id.
        holder.play.setText("" + listItem.getCountP());
        holder.praise.setText("" + listItem.getCountZ());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAction(listItem);
            }
        });
    }

    private String getDrawableName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Same flow as createVideo, except remote images go through loadVoiceImage and the views come
     * from the voice layout.
     */
    private void createVoice(DocItem docItem, View v) {
        ChannelHolder holder = (ChannelHolder) v.getTag();
        final ListItem item = docItem.getChannels().get(0);
        holder.title.setText(item.getTitle());
        holder.sub_title.setText(item.getDesc());
        holder.iconImage.setVisibility(View.VISIBLE);
        holder.imageView.setVisibility(View.VISIBLE);
        String image = item.getImage();
        if (image.startsWith("drawable://")) {
            String name = getDrawableName(image);
            ApplicationInfo appInfo = mContext.getApplicationInfo();
            int resID = mContext.getResources().getIdentifier(name, "drawable", appInfo.packageName);
            holder.imageView.setImageDrawable(mContext.getResources().getDrawable(resID));
        } else {
            if (TextUtils.isEmpty(item.getImage())) {
                holder.iconImage.setVisibility(View.GONE);
            } else {
                holder.iconImage.setVisibility(View.VISIBLE);
            }
            ImageLoaderUtil.loadVoiceImage(mContext, item.getImage(), holder.imageView);
        }
        holder.play.setText("" + item.getCountP());
        holder.praise.setText("" + item.getCountZ());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAction(item);
            }
        });
    }

    /**
     * Fills a horizontal strip with one tile per channel. A new inner adapter is set on every
     * bind, so a recycled strip always shows the current row's list.
     */
    private void createPic(final DocItem item, View v) {
        try {
            final List<ListItem> list = item.getChannels();
            PicHolder holder = (PicHolder) v.getTag();
            holder.item_pic_list.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            holder.item_pic_list.setAdapter(new RecyclerView.Adapter() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = mInflater.inflate(R.layout.list_item_pic_random, parent, false);
                    ViewHolder viewHolder = new ViewHolder(mContext, view);
                    ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();
                    // Tile size depends on how many pictures the row has. With a 1080px-wide
                    // screen and 3 items, each tile is 1080/3 = 360px wide with height size45; 2
                    // items give 540px each, and 1 item fills the width. More than 3 keeps the
                    // sizes from the layout.
                    int size = list.size();//获取条目数
                    DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                    int width = dm.widthPixels;
                    if (size == 1) {
                        // getContext() comes from AbsListAdapter and is used here only for
                        // dimension lookups.
                        params.height = (int) getContext().getResources().getDimension(R.dimen.size60);
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    } else if (size == 2) {
                        params.height = (int) getContext().getResources().getDimension(R.dimen.size60);
                        params.width = width / 2;
                    } else if (size == 3) {
                        params.height = (int) getContext().getResources().getDimension(R.dimen.size45);
                        params.width = width / 3;
                    }
                    return viewHolder;
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                    ViewHolder viewHolder = (ViewHolder) holder;
                    // The ViewHolder type here takes a context and looks up child views by id
                    // through getView.
                    ImageLoaderUtil.loadImage(mContext, list.get(position).getImage(), (ImageView) viewHolder.getView(R.id.image));
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The captured bind position picks the channel, so each tile opens the
                            // entry it was bound for.
                            onClickAction(list.get(position));
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    return list.size();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the channel picker: a background image under a non-scrolling grid of channel buttons.
     * An empty channel image falls back to the bundled ic_bg_channel_selector drawable.
     */
    private void createSelector(DocItem docItem, View v) {
        SelectorHolder holder = (SelectorHolder) v.getTag();
        final ArrayList<ListItem> channels = docItem.getChannels();
        if (TextUtils.isEmpty(docItem.getChannelImage())) {
            holder.item_channel_img.setImageResource(R.drawable.ic_bg_channel_selector);
        } else {
            ImageLoaderUtil.loadImage(mContext, docItem.getChannelImage(), holder.item_channel_img);
        }

        // Up to 6 channels fit on one row, with the span count equal to the size and the
        // background one cell tall (size66). For example, 4 channels give 4 columns. Past 6 the
        // grid uses 6 columns and wraps, so 9 channels take two rows (6 and 3), and the background
        // is stretched to match the parent so it covers every row.
        int size = channels.size();
        if (size <= 6) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.item_channel_img.getLayoutParams();
            params.height = (int) getContext().getResources().getDimension(R.dimen.size66);
            holder.item_channel_img.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.item_channel_img.getLayoutParams();
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            holder.item_channel_img.setLayoutParams(params);
        }
        if (size <= 6) {
            // Vertical scrolling is turned off so the nested grid does not scroll inside the outer
            // list. An empty channel list makes the span count 0, which GridLayoutManager rejects
            // with an exception; getView then catches it.
            holder.item_channel_list.setLayoutManager(new GridLayoutManager(mContext, size) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        } else {
            holder.item_channel_list.setLayoutManager(new GridLayoutManager(mContext, 6) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        }
        holder.item_channel_list.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = mInflater.inflate(R.layout.list_item_btn_channel_selector_new, parent, false);
                RViewHolder holder = new RViewHolder(view);
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                // Every button is forced to the size66 height, the same height the background uses
                // for a single row.
                layoutParams.height = (int) getContext().getResources().getDimension(R.dimen.size66);
                holder.itemView.setLayoutParams(layoutParams);
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
                RViewHolder holder = (RViewHolder) viewHolder;
                // When the app language is "bo", the button text is made smaller by 2dp, worked
                // out in pixels. At density 3, a 42px label becomes 42 - 6 = 36px.
                if (Constant.getLanguage(mContext).equals("bo")) {
                    float size = holder.btn_text.getTextSize();
                    float density = mContext.getResources().getDisplayMetrics().density;
                    holder.btn_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size - 2 * density);
                }
                holder.btn_text.setText(channels.get(position).getTitle());
                ImageLoaderUtil.loadImage(mContext, channels.get(position).getImage(), holder.btn_img);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each button opens the channel at the position it was bound for.
                        onClickAction(channels.get(position));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return channels.size();
            }
        });
    }

    /**
     * Lays out every channel in a non-scrolling grid with spanCount columns. Two-column cells get
     * taller images (size100) than three-column cells (size66), and hasTitle controls whether each
     * cell's label is shown.
     */
    private void createGrid(final DocItem docItem, View v, final int spanCount, final boolean hasTitle) {
        final List<ListItem> channels = docItem.getChannels();
        GridHolder holder = (GridHolder) v.getTag();
        holder.item_grid.setLayoutManager(new GridLayoutManager(mContext, spanCount) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        holder.item_grid.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = mInflater.inflate(R.layout.list_item_gird, parent, false);
                RViewHolder holder = new RViewHolder(view);
                // The cast assumes that btn_img in list_item_gird sits inside a LinearLayout,
                // because its LayoutParams are changed directly.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.btn_img.getLayoutParams();
                if (spanCount == 2) {
                    params.height = (int) getContext().getResources().getDimension(R.dimen.size100);
                } else {
                    params.height = (int) getContext().getResources().getDimension(R.dimen.size66);
                }

                holder.btn_img.setLayoutParams(params);
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
                RViewHolder holder = (RViewHolder) viewHolder;
                // The title is hidden or shown on every bind, because cells are reused within the
                // inner RecyclerView.
                if (hasTitle) {
                    holder.btn_text.setVisibility(View.VISIBLE);
                    holder.btn_text.setText(channels.get(position).getTitle());
                } else {
                    holder.btn_text.setVisibility(View.GONE);
                }
                ImageLoaderUtil.loadImage(mContext, channels.get(position).getImage(), holder.btn_img);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickAction(channels.get(position));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return channels.size();
            }
        });
    }

    /**
     * Unlike the other binders, this one checks for a null or empty channel list; in that case it
     * leaves the row's views and listener as they were.
     */
    private void createColumn(DocItem docItem,View v){
        final List<ListItem> list = docItem.getChannels();
        ColumnHolder holder = (ColumnHolder) v.getTag();
        if(list != null && list.size() > 0){
            final ListItem item = list.get(0);
            holder.title.setText(item.getTitle());
            // The name line shows the item's source rather than a second title.
            holder.name.setText(item.getSource());
            holder.desc.setText(item.getDesc());

            String image = item.getImage();
            if (image.startsWith("drawable://")) {
                String name = getDrawableName(image);
                ApplicationInfo appInfo = mContext.getApplicationInfo();
                int resID = mContext.getResources().getIdentifier(name, "drawable", appInfo.packageName);
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(resID));
            } else {
                ImageLoaderUtil.loadImage(mContext, item.getImage(), holder.imageView);
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickAction(item);
                }
            });
        }
    }

    /**
     * Picture-text rows hide the image entirely when no URL is given. The image is made visible
     * again at the start of each bind, so a recycled row can show a new picture.
     */
    private void createPicText(DocItem docItem, View v) {
        ChannelHolder holder = (ChannelHolder) v.getTag();
        final ListItem item = docItem.getChannels().get(0);
        holder.title.setText(item.getTitle());
        holder.sub_title.setText(item.getDesc());
        holder.imageView.setVisibility(View.VISIBLE);
        String image = item.getImage();
        if (image.startsWith("drawable://")) {
            String name = getDrawableName(image);
            ApplicationInfo appInfo = mContext.getApplicationInfo();
            int resID = mContext.getResources().getIdentifier(name, "drawable", appInfo.packageName);
            holder.imageView.setImageDrawable(mContext.getResources().getDrawable(resID));
        } else {
            if (TextUtils.isEmpty(item.getImage())) {
                holder.imageView.setVisibility(View.GONE);
            } else {
                ImageLoaderUtil.loadImage(mContext, item.getImage(), holder.imageView);
            }
        }
        holder.play.setText("" + item.getCountP());
        holder.praise.setText("" + item.getCountZ());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAction(item);
            }
        });
    }

    /**
     * Holder shared by selector buttons and grid cells, so both item layouts must provide btn_img
     * and btn_text.
     */
    private class RViewHolder extends RecyclerView.ViewHolder {

        private TextView btn_text;
        private ImageView btn_img;

        public RViewHolder(View itemView) {
            super(itemView);
            btn_img = (ImageView) itemView.findViewById(R.id.btn_img);
            btn_text = (TextView) itemView.findViewById(R.id.btn_text);
        }
    }

    /**
     * Holds the horizontal RecyclerView that createPic fills with picture tiles.
     */
    private class PicHolder {
        private RecyclerView item_pic_list;
    }

    private class HotWordHolder {
        private ExListView listView;
    }

    /**
     * Holds the RecyclerView whose column count createGrid sets on each bind.
     */
    private class GridHolder {
        private RecyclerView item_grid;
    }

    private class AdTwoColumnHolder {
        private ImageView ad_first_img;
        private ImageView ad_second_img;
    }

    /**
     * Holds the selector background image, whose height createSelector changes, and the button
     * grid placed over it.
     */
    private class SelectorHolder {
        private ImageView item_channel_img;
        private RecyclerView item_channel_list;
    }

    /**
     * Holds the views createTypeChannel fills: image, name, description, tag and the
     * subscribe-count line.
     */
    private class TypeChannelHolder {
        private ImageView type_channel_img;
        private TextView type_channel_name;
        private TextView type_channel_info;
        private TextView type_channel_tag;
        private TextView type_channel_num;
    }

    /**
     * Used by audio, video and picture-text rows. play and praise show getCountP and getCountZ,
     * and iconImage is present only in the audio and video layouts.
     */
    private class ChannelHolder {
        private ImageView iconImage;
        private ImageView imageView;
        private TextView title;
        private TextView sub_title;
        private TextView play;
        private TextView praise;
    }

    /**
     * Holds the image, name and description views filled by createSpecialSubject.
     */
    private class SpecialSubjectHolder {
        private ImageView special_subject_img;
        private TextView special_subject_name;
        private TextView special_subject_info;
    }

    /**
     * Filled by createColumn, where name shows the item's source.
     */
    private class ColumnHolder {
        private ImageView imageView;
        private TextView title;
        private TextView name;
        private TextView desc;
    }

    /**
     * Starts an activity chosen by the item's type string. "1" opens WebViewActivity with the url
     * and title extras. "4", "5" and "6" are first recorded through DBManagerToBrowse.add. "4"
     * then opens AudioActivity, "7" RadioLiveActivity, "8" TVLiveActivity, and any other value
     * ContentActivity. For example, type "5" is recorded and opens ContentActivity.
     */
    private void onClickAction(ListItem item) {
        try {
            Intent intent = new Intent();
            String type = item.getType();
            String url = item.getUrl();
            String title = item.getTitle();
            // A null type makes equals throw here; the catch below prints it and no activity
            // starts.
            if (type.equals("1")) {//网页
                intent.setClass(mContext, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
            } else {
                if (type.equals("4") || type.equals("5") || type.equals("6")) {
                    DBManagerToBrowse.add(mContext, item);
                }

                if (type.equals("4")) {
                    intent.setClass(mContext, AudioActivity.class);
                    // The item is stored on the application object before the activity is
                    // launched, in addition to being passed as the "item" extra.
                    VtibetApplication.app().setAudioItem(item);
                } else if (type.equals("7")) {
                    intent.setClass(mContext, RadioLiveActivity.class);
                } else if (type.equals("8")) {
                    intent.setClass(mContext, TVLiveActivity.class);
                } else{
                    intent.setClass(mContext, ContentActivity.class);
                }
                // Every non-web launch carries the whole ListItem under "item", rather than
                // separate url and title extras.
                intent.putExtra("item", item);
            }
            // Runs for every branch once the target class is set; a launch failure is caught and
            // printed below.
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
