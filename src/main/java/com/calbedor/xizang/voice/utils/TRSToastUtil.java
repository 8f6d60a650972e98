/*
 * Shows long toasts through one reused Toast, so rapid messages replace each other instead of
 * queueing. initialize must run before getInstance returns non-null. On first use the toast's
 * system message TextView gets a font from assets when the toast has a view; later calls only
 * change the text and duration, keeping that font.
 */
package com.calbedor.xizang.voice.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast工具
 */
public class TRSToastUtil {
    //上下文
    static private Context mContext;
    //单例
    static private TRSToastUtil mInstance;
    //吐司
    private Toast mToast;

    private TextView textView;

    /**
     * 获取实例
     *
     * @return Toast工具
     */
    static public TRSToastUtil getInstance() {
        return mInstance;
    }

    /**
     * 初始化
     *
     * @param ctx 上下文
     */
    static public void initialize(Context ctx) {
        mInstance = new TRSToastUtil(ctx);
    }

    private TRSToastUtil(Context ctx) {
        mContext = ctx;
    }

    /**
     * 显示吐司
     *
     * @param text 吐司的文本
     */
    public void showToast(String text) {
        try {
            if (mToast == null) {
                mToast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
                // Looks up the framework's own id for the toast's message TextView, since no app
                // resource names it.
                int textViewId = Resources.getSystem().getIdentifier("message", "id", "android");
                // Text toasts have no view of their own where the system draws them (SDK 30 and up).
                if (mToast.getView() != null) {
                    TextView tv = (TextView) mToast.getView().findViewById(textViewId);
                    Typeface face = Typeface.createFromAsset(mContext.getAssets(), "font/tibet.ttf");
                    tv.setTypeface(face);
                }
            } else {
                mToast.setText(text);
                mToast.setDuration(Toast.LENGTH_LONG);
            }
            mToast.show();
        }catch (Exception e){
            // A failure here, such as a missing font asset, skips show; because mToast is already
            // set, the next call takes the else branch and shows the toast without the font.
            e.printStackTrace();
        }
    }

    /**
     * 取消吐司
     */
    public void cancelToast() {
        if (mToast != null)
            mToast.cancel();
    }
}
