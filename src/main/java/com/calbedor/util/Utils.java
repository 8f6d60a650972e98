/*
 * Android helpers shared through static methods and static state. Toasts depend on the static
 * Context field: until it is set, showToast does nothing. Logging is gated by the mutable DEBUG
 * flag. The alert dialog inflates a custom layout, wires its two optional buttons to dismiss and
 * then call back, and applies the app's font choice. Other helpers check connectivity, remove list
 * duplicates in place, push a typeface down a view tree, and parse integers with a fallback.
 */
package com.calbedor.util;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.List;

public class Utils {

    public static void showToast(String msg, int duration) {
        // The toast is dropped silently while the static Context is null.
        if (Context != null) {
            BoToast.makeToast(Context, msg, duration).show();
        }
    }

    public static boolean eagleLinkServiceIsRunning = false;

    public static final int MAX_COUNT = 6;
    public static boolean DEBUG = true;
    /**
     * Everything is logged under one fixed tag. Because DEBUG is public and not final, logging can
     * be switched off at runtime.
     */
    public static void LOGD(String str) {
        if(DEBUG) {
            Log.d("eMiShu", str);
        }
    }

    /**
     * showToast reads this shared Context. Toasts are skipped while it is null.
     */
    public static Context Context;

    public static int count = 0;

    /**
     * 判断网络连接是否已开
     * true 已开 false 未开
     */
    public static boolean isNetworkAvailable(Context context) {
        // With no active network the result stays false. Otherwise it reflects whether the active
        // network is available.
        boolean bisConnFlag = false;
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conManager.getActiveNetworkInfo();
        if (network != null) {
            bisConnFlag = network.isAvailable();
        }
        return bisConnFlag;
    }

    public static List<String> removeRepeatList(List<String> list) {
        // This removes later duplicates in place and keeps each first occurrence, so the list must
        // be modifiable. j walks down from the end, so a removal only shifts entries that were
        // already checked. For example, [a,b,a,c,b] loses the a at index 2, then the trailing b,
        // and becomes [a,b,c]. The same list instance is returned.
        for (int i = 0;i < list.size() - 1;i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).equals(list.get(i))) {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    public static void updateTextFont(View rootView, Typeface typeface) {
        // Views inside groups are visited recursively. Every TextView, including subclasses such
        // as Button, gets the typeface, and other views are left as they are.
        if (rootView instanceof ViewGroup) {
            for(int i=0;i<((ViewGroup) rootView).getChildCount();i++) {
                updateTextFont(((ViewGroup) rootView).getChildAt(i), typeface);
            }
        }else if (rootView instanceof TextView) {
            ((TextView) rootView).setTypeface(typeface);
        }
    }

    //保存 Thread
    public static Thread imReceiverThread;

    public static void showAlertDialog(Context context, String title, String message, String positiveButton,
                                                 final DialogInterface.OnClickListener onPostiveButtonClickListener, String negativeButton,
                                                 final DialogInterface.OnClickListener onNegativeButtonClickListener,
                                                 DialogInterface.OnCancelListener onCancelListener) {

        // The font choice comes from the application's isUseBoLang setting.
        showAlertDialog( context,  title,  message,  positiveButton,
                 onPostiveButtonClickListener,  negativeButton,
                 onNegativeButtonClickListener,
                 onCancelListener,
                XizangVoiceApplication.getInstance().isUseBoLang());

    }


    public static void showAlertDialog(Context context, String title, String message, String positiveButton,
                                       final DialogInterface.OnClickListener onPostiveButtonClickListener, String negativeButton,
                                       final DialogInterface.OnClickListener onNegativeButtonClickListener,
                                       DialogInterface.OnCancelListener onCancelListener, boolean useTibetFont) {
        final Dialog dlg = new Dialog(context, R.style.alert_dialog);
        final View contentView = View.inflate(context, R.layout.alert_dialog, null);
        final TextView messageView = (TextView) contentView.findViewById(R.id.message);
        final View buttonContainer = contentView.findViewById(R.id.button_container);
        final Button positiveButtonView = (Button) contentView.findViewById(R.id.positive_button);
        final Button negativeButtonView = (Button) contentView.findViewById(R.id.negative_button);

        XizangVoiceApplication poilcyApplication = XizangVoiceApplication.getInstance();
        // The button fonts are updated right away, and the whole content view is updated again
        // below using useTibetFont.
        poilcyApplication.updateTextFont(negativeButtonView);
        poilcyApplication.updateTextFont(positiveButtonView);

        // This sets the window height attribute to 200 before the content is attached.
        dlg.getWindow().getAttributes().height = 200;
        if (title == null) {
            title = "";
        }
        if (message == null) {
            message = "";
        }
        // Title and message are shown as one text on two lines. For example, ("Hi", "Go") gives
        // "Hi\nGo", and a null title gives "\nGo".
        message = String.format("%s\n%s", title, message);

        if (message != null && message.length() > 0) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }


        boolean hasButton = false;
        if (positiveButton != null) {
            hasButton = true;
            positiveButtonView.setText(positiveButton);
            positiveButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the callback runs. Both buttons pass 0 as the
                    // which value, so a listener shared by both buttons cannot tell them apart by
                    // that argument.
                    dlg.dismiss();
                    if (onPostiveButtonClickListener != null) {
                        onPostiveButtonClickListener.onClick(dlg, 0);
                    }
                }
            });
        }
        if (negativeButton != null) {
            hasButton = true;
            negativeButtonView.setText(negativeButton);
            negativeButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    if (onNegativeButtonClickListener != null) {
                        onNegativeButtonClickListener.onClick(dlg, 0);
                    }
                }
            });
        }
        // The button bar is hidden only when both labels are null. A button whose label is null
        // keeps its layout defaults and has no click handler set here.
        buttonContainer.setVisibility(hasButton ? View.VISIBLE : View.GONE);

        // This runs after all the text is set, so the chosen font covers the title, message and
        // buttons together.
        XizangVoiceApplication.getInstance().updateTextFont(contentView, useTibetFont);
        dlg.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Button clicks call dismiss, not cancel, so this listener runs only when the dialog is
        // cancelled some other way, such as with the back key.
        dlg.setOnCancelListener(onCancelListener);
        dlg.show();
    }

    private static NotificationManager mNotificationManager;
    private static final int INTERVAL_TIME = 5;

    /**
     * 转整形
     */
    public static int parseInt(String strInt, int defaultValue){
        try{
            // Null, non-numeric text, surrounding spaces such as " 5", and values outside the int
            // range all throw NumberFormatException, so each of them yields defaultValue.
            return Integer.parseInt(strInt);
        } catch (NumberFormatException e){
            e.printStackTrace();
            return defaultValue;
        }
    }
}
