/*
 * Button that uses the Tibetan typeface from assets/font/himalaya_l.ttf, with font padding turned
 * off, when the locale's language code is "bo". Each constructor applies this after super.
 * setTextAppearance applies it again because a text appearance can replace the typeface. The font
 * is loaded once and cached in a static field that all instances of this class share.
 */
package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 定制的文字区域，与系统的{@link Button}类似，在藏语环境下使用藏文字库。
 */
public class BoFontButton extends Button {

	private static Typeface sTibetTypeface;

	public BoFontButton(Context context) {
		super(context);
		if (needUseTibetTypeface()) {
			setTypeface(getExtraTypeface());
			setIncludeFontPadding(false);
		}
	}

	public BoFontButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (needUseTibetTypeface()) {
			setTypeface(getExtraTypeface());
			setIncludeFontPadding(false);
		}
	}

	public BoFontButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (needUseTibetTypeface()) {
			setTypeface(getExtraTypeface());
			setIncludeFontPadding(false);
		}
	}

	private Typeface getExtraTypeface() {
		if (sTibetTypeface == null) {
			sTibetTypeface = Typeface.createFromAsset(getContext().getAssets(), "font/himalaya_l.ttf");
		}
		return sTibetTypeface;
	}

	private boolean needUseTibetTypeface() {
		Resources resource = getResources();
		// The locale is read on each call, so views created after a locale change follow the new
		// language.
		return "bo".equals(resource.getConfiguration().locale.getLanguage());
	}

	@Override
	public void setTextAppearance(Context context, int resid) {
		super.setTextAppearance(context, resid);

		if (needUseTibetTypeface() && getTypeface() != sTibetTypeface) {
			setTypeface(getExtraTypeface());
			setIncludeFontPadding(false);
		}
	}
}
