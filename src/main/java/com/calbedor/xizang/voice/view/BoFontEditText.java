/*
 * EditText that uses the Tibetan typeface from assets/font/himalaya_l.ttf, with font padding
 * turned off, when the locale's language code is "bo". Each constructor applies this after super.
 * setTextAppearance and setInputType apply it again, since both can replace the typeface. The font
 * is loaded once into a static field shared by all instances of this class.
 */
package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 定制的文字区域，与系统的{@link EditText}类似，在藏语环境下使用藏文字库。
 */
public class BoFontEditText extends EditText {

	private static Typeface sTibetTypeface;

	public BoFontEditText(Context context) {
		super(context);
		if (needUseTibetTypeface()) {
			setTypeface(getExtraTypeface());
			setIncludeFontPadding(false);
		}
	}

	public BoFontEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (needUseTibetTypeface()) {
			setTypeface(getExtraTypeface());
			setIncludeFontPadding(false);
		}
	}

	public BoFontEditText(Context context, AttributeSet attrs, int defStyle) {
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

	@Override
	public void setInputType(int type) {
		super.setInputType(type);
		// Input types such as passwords can switch the typeface, so the Tibetan face is set again.
		// The reference check skips the work when the face is still in place.
		if (needUseTibetTypeface() && getTypeface() != sTibetTypeface) {
			setTypeface(getExtraTypeface());
			setIncludeFontPadding(false);
		}
	}
}
