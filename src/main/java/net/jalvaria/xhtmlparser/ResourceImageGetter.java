package net.jalvaria.xhtmlparser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * Resolves an &lt;img src="name"&gt; to the app's drawable of that name (an extension or path in
 * front of the name is ignored). An unknown name gives no image.
 */
public class ResourceImageGetter implements Html.ImageGetter {

	private final Context mContext;

	public ResourceImageGetter(Context context) {
		mContext = context;
	}

	@Override
	public Drawable getDrawable(String source) {
		String name = source.substring(source.lastIndexOf('/') + 1);
		int dot = name.indexOf('.');
		if (dot >= 0) {
			name = name.substring(0, dot);
		}
		int id = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
		if (id == 0) {
			return null;
		}
		Drawable drawable = mContext.getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}
}
