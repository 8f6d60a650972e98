package net.jalvaria.xhtmlparser;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * Turns a piece of HTML markup (b, i, font color, br, img ...) into styled text; images are looked
 * up through the given ImageGetter.
 */
public class HtmlParser {

	private final Html.ImageGetter mImageGetter;

	public HtmlParser(Html.ImageGetter imageGetter) {
		mImageGetter = imageGetter;
	}

	@SuppressWarnings("deprecation")
	public Spannable parseText(String text) {
		return new SpannableString(Html.fromHtml(text, mImageGetter, null));
	}
}
