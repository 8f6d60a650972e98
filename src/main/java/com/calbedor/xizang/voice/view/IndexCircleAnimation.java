/*
 * Computes each visible child's start offset from the current layout positions, so the fly-in
 * needs the group laid out first; before that, every offset is zero and only the fade shows.
 */
package com.calbedor.xizang.voice.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Flies the round buttons of the home screen in from the centre of their layout to where they
 * stand, one after another.
 */
public class IndexCircleAnimation {

	public static void startAnimationsIn(ViewGroup viewgroup, int durationMillis) {
		int count = viewgroup.getChildCount();
		float centerX = viewgroup.getWidth() / 2f;
		float centerY = viewgroup.getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			View child = viewgroup.getChildAt(i);
			if (child.getVisibility() != View.VISIBLE) {
				continue;
			}
			// The offset runs from the child's centre to the layout's centre. In a 400×400 layout,
			// a 60×60 child at left 300 and top 50 starts at (-130, 120) and slides to (0, 0).
			float fromX = centerX - (child.getLeft() + child.getWidth() / 2f);
			float fromY = centerY - (child.getTop() + child.getHeight() / 2f);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new TranslateAnimation(fromX, 0, fromY, 0));
			set.addAnimation(new AlphaAnimation(0f, 1f));
			set.setInterpolator(new OvershootInterpolator(1.5f));
			set.setDuration(durationMillis);
			// Uses the child index, so a hidden child still leaves a 60 ms gap in the sequence.
			set.setStartOffset(i * 60L);
			set.setFillAfter(true);
			child.startAnimation(set);
		}
	}
}
