/*
 * Inflates a layout holding a ViewPager and a dot row, fills the pager from mTopicList through the
 * adapter that createAdapter() sets, and redraws the dots on every page change or new list. When
 * auto-switching is on, a Runnable on the main looper advances the page every 5 s from the moment
 * the view is attached, and it is removed on detach. Page clicks go to the listener with that
 * page's ListItem.
 */
package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of recommended items with page dots, turning by itself every few seconds while shown.
 * The base pages are the items' images; subclasses build other pages in createAdapter().
 */
public class RecommendController {

    public interface OnItemClickListener {
        void onItemClick(ListItem item);
    }

    private static final long SWITCH_INTERVAL = 5000;

    protected Context mContext;
    protected PagerAdapter mAdapter;
    protected List<ListItem> mTopicList = new ArrayList<>();
    protected OnItemClickListener mOnItemClickListener;

    private final View mView;
    private final ViewPager mPager;
    private final LinearLayout mDots;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself each time, so the 5 s cycle runs until removeCallbacks. It turns a page only
     * when the view is shown and there are two or more pages, wrapping from the last to the first
     * (with 3 pages, 2 goes to 0).
     */
    private final Runnable mSwitch = new Runnable() {
        @Override
        public void run() {
            int count = mAdapter.getCount();
            if (mView.isShown() && count > 1) {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % count);
            }
            mHandler.postDelayed(this, SWITCH_INTERVAL);
        }
    };

    public RecommendController(Context context, ViewGroup parent) {
        this(context, parent, true);
    }

    public RecommendController(Context context, ViewGroup parent, boolean autoSwitchPage) {
        this(context, R.layout.layout_recommend_news_controller, parent, autoSwitchPage);
    }

    public RecommendController(Context context, int layoutResId, ViewGroup parent, boolean autoSwitchPage) {
        mContext = context;
        mView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        mPager = (ViewPager) mView.findViewById(R.id.pager);
        mDots = (LinearLayout) mView.findViewById(R.id.dot_layout);
        // Called from the constructor before setAdapter, so an override must assign mAdapter, and
        // it runs before the subclass's own fields are set; mContext and mTopicList are ready by
        // then.
        createAdapter();
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDots();
            }
        });
        // With auto-switching off no timer is ever posted, and the pager moves only by swiping.
        if (autoSwitchPage) {
            mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Each attach starts a fresh cycle and each detach stops it, so moving the
                    // view between parents doesn't leave two timers running.
                    mHandler.postDelayed(mSwitch, SWITCH_INTERVAL);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    mHandler.removeCallbacks(mSwitch);
                }
            });
        }
    }

    protected void createAdapter() {
        mAdapter = new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final ListItem item = mTopicList.get(position);
                ImageView image = new ImageView(mContext);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoaderUtil.loadImage(mContext, item.getImage(), image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so one set after the pages were
                        // built still gets the clicks.
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(item);
                        }
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return mTopicList.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so a new
                // list replaces the old images.
                return POSITION_NONE;
            }
        };
    }

    public void setTopicList(ArrayList<ListItem> topics) {
        // The list is copied into mTopicList; null leaves it empty, and the pager then shows no
        // pages.
        mTopicList.clear();
        if (topics != null) {
            mTopicList.addAll(topics);
        }
        mAdapter.notifyDataSetChanged();
        showDots();
    }

    private void showDots() {
        mDots.removeAllViews();
        int count = mAdapter.getCount();
        // A single page or none gets no dots. Otherwise there is one dot per page, and the current
        // page's dot uses index_dot.
        for (int i = 0; count > 1 && i < count; i++) {
            ImageView dot = new ImageView(mContext);
            dot.setImageResource(i == mPager.getCurrentItem() ? R.drawable.index_dot : R.drawable.index_dot_gray);
            // Applies 3 dp of padding per side, e.g. 9 px at density 3.
            int pad = (int) (3 * mContext.getResources().getDisplayMetrics().density);
            dot.setPadding(pad, pad, pad, pad);
            mDots.addView(dot);
        }
    }

    public View getView() {
        return mView;
    }

    public void setOnClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
