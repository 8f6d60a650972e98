/*
 * Shows a small popup menu with a share button and a favourite button, sized from the display
 * density. Each button click goes to an overridable handler that by default only dismisses the
 * popup, so subclasses add behaviour and call super to close it. initCollectionView asks
 * CollectionManager whether the item's audio URL is collected and sets the favourite icon and text
 * colour to match.
 */
package com.calbedor.media.app.radio.db.viewcontroller;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbedor.components.collection.CollectionManager;
import com.calbedor.media.app.radio.entity.RadioDBDatePage;
import com.calbedor.util.AppConstants;
import com.calbedor.xizang.voice.R;

public class MenuPopupWindow extends PopupWindow {
    private View contentView;

    public MenuPopupWindow(Activity activity) {
        contentView = View.inflate(activity, R.layout.radio_db_menu_popup, null);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Sizes are density-independent: at density 2.0 the popup is 190 by 170 pixels, at 1.5 it
        // is 143 by 128 after rounding.
        this.setWidth(Math.round(dm.density * 95));
        this.setHeight(Math.round(dm.density * 85));

        this.setContentView(contentView);

        // An empty BitmapDrawable background is set so that outside touches, enabled just below,
        // can dismiss the popup.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);

        contentView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnShareClick(v);
            }
        });

        contentView.findViewById(R.id.btn_myfavourite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnMyFavouriteClick(v);
            }
        });
    }

    public void onBtnShareClick(View view) {
        dismiss();
    }

    public void onBtnMyFavouriteClick(View view) {
        dismiss();
    }

    public void initCollectionView(RadioDBDatePage.DateItem item, Context context) {
        CollectionManager cManager = new CollectionManager(context);

        // The flag is inverted before the call, so a collected item takes the else branch and
        // shows the collection icon and colour, while an uncollected one shows the uncollection
        // icon.
        boolean isCollected = cManager.isCollected(AppConstants.ModuleType.RADIO, item.getaURL());
        changeCollectionColor(contentView.findViewById(R.id.btn_myfavourite), !isCollected, context);
    }

    /**
     * When isCollected is true, the uncollection drawable and the normal colour are shown; when it
     * is false, the collection drawable and colour are shown.
     */
    private void changeCollectionColor(View _v, boolean isCollected, Context context) {
        ImageView collectionIV = (ImageView) _v.findViewById(R.id.img_myfavourite);
        TextView collectionTV = (TextView) _v.findViewById(R.id.img_myfavourite_text);

        if (isCollected) {
            collectionIV.setImageResource(R.drawable.reader_detail_uncollection);
            collectionTV.setTextColor(context.getResources().getColorStateList(R.color.reader_detail_menu_normal));
        } else {
            collectionIV.setImageResource(R.drawable.reader_detail_collection);
            collectionTV.setTextColor(context.getResources().getColorStateList(R.color.reader_detail_menu_collection));
        }
    }

}
