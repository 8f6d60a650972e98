/*
 * Builds a horizontally scrolling row of TextView tabs inside one LinearLayout child and keeps at
 * most one index marked as selected. setTabTexts rebuilds the row and reapplies the stored
 * selection, clamped to the new tab count. Each tab's click first updates the selection through
 * onTabClick and only then tells the listener. onTabClick is the one place that recolors tabs and
 * scrolls the chosen one toward the middle, so selection set from code and selection set by touch
 * look the same.
 */
package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A scrolling row of text tabs; one is selected at a time. A tap reports the tab's position;
 * onTabClick selects a tab from code (ChannelFragment keeps two strips in step with it).
 */
public class SlidingTabStrip extends HorizontalScrollView {

    public interface OnTabItemClickListener {
        void onTabItemClick(View v, int position);
    }

    private static final int COLOR_NORMAL = Color.rgb(0x44, 0x44, 0x44);
    private static final int COLOR_SELECTED = Color.rgb(0xC6, 0x28, 0x28);

    private final LinearLayout tabs;
    private OnTabItemClickListener listener;
    /**
     * Index last passed to onTabClick; it survives setTabTexts, so a rebuilt strip keeps the same
     * tab chosen where that index still exists.
     */
    private int selected = 0;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        // The scroll view's only child; WRAP_CONTENT width lets the row grow wider than the strip
        // so that it can scroll.
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        this.listener = listener;
    }

    /** Replaces the tabs; null leaves the strip empty. */
    public void setTabTexts(ArrayList<String> texts) {
        tabs.removeAllViews();
        if (texts == null) {
            return;
        }
        // 12dp converted to pixels once per rebuild; each tab gets that padding left and right and
        // half of it top and bottom.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < texts.size(); i++) {
            // Copied into a final local so each click listener keeps its own index instead of the
            // loop variable.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(texts.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad / 2, pad, pad / 2);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is updated before the listener runs, so a listener that reads
                    // the strip already sees the tapped tab as chosen.
                    onTabClick(position);
                    if (listener != null) {
                        listener.onTabItemClick(v, position);
                    }
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Clamps the old selection to the last index: selected 5 with 3 new tabs gives 2, and an
        // empty list gives 0, which matches no child and so only resets the field.
        onTabClick(Math.min(selected, Math.max(0, texts.size() - 1)));
    }

    /** Marks the tab at position selected and scrolls it into view. */
    public void onTabClick(int position) {
        selected = position;
        // Every child is recolored, so a position past the end leaves no tab marked.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
        // A negative or too large position gives null here, and scrolling is skipped.
        final View tab = tabs.getChildAt(position);
        if (tab != null) {
            // Posted so that layout has run and the tab's left edge and width are real; a freshly
            // added tab has not been measured yet.
            post(new Runnable() {
                @Override
                public void run() {
                    // Puts the tab's center at the strip's center: a tab at left 500 with width
                    // 100 in a strip 400 wide gives 500 - 150 = 350. Math.max keeps tabs near the
                    // start from asking for a negative scroll.
                    smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
                }
            });
        }
    }
}
