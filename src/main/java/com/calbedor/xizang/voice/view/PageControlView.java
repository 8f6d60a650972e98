/*
 * Draws a centred row of mCount indicator dots, with the selected image for mCurrentItem and the
 * gray image for the rest. Both images are decoded once at construction and scaled to 10 by 10
 * pixels. Spacing and vertical centring still use the unscaled gray image's size. onLayout stores
 * the view size used for centring. setCurrentItem and setCount store their value and invalidate
 * the view to redraw it.
 */
package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.calbedor.xizang.voice.R;

/**
 * 页面指示点view，显示点的总数和当前选中项
 */
public class PageControlView extends View {
    private Context context;
    private int w,h;
    private int mCurrentItem ;
    private int mCount =4;
    private int mWidth;
    private int mHeight;
    private Rect mRect;
    private Bitmap mDotBmp;
    private Bitmap bitmap;
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private Bitmap mSelectDotBmp;
    private Resources res;

    public PageControlView(Context context) {
        super(context);
        this.context=context;
        res = context.getResources();
        init();
    }
    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        res = context.getResources();

        init();
    }

    public PageControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        res = context.getResources();

        init();
    }

    private void init() {
      mSelectDotBmp =  BitmapFactory.decodeResource(res, R.drawable.index_dot);
      mDotBmp =  BitmapFactory.decodeResource(res, R.drawable.index_dot_gray);
         w=mDotBmp.getWidth();
         h=mDotBmp.getHeight();
        bitmap2= Bitmap.createScaledBitmap(mSelectDotBmp, 10, 10, true);
        bitmap3= Bitmap.createScaledBitmap(mDotBmp, 10, 10, true);
        // mWidth and mHeight are still 0 here, so the rect stays empty until onLayout resizes it.
        mRect = new Rect(0, 0, mWidth, mHeight);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = getWidth();
        mHeight = getHeight();
       mRect.set(0, 0, mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint p = new Paint();
        //透明背景
        p.setColor(getResources().getColor(android.R.color.transparent));
        // A fully transparent paint leaves the canvas unchanged, so the dots are drawn over
        // whatever lies behind.
        canvas.drawRect(mRect, p);
        //开始绘制
        drawDot(canvas);
    }

    private void drawDot(Canvas canvas) {
        int l = mWidth / 2;
        int t = mHeight / 2;
        int width=(w*2);
        //每个点之间距离
        int dis=7;
        Log.i("moon",dis+"==");
        //所有点所占总长度
        int max = dis * (mCount - 1);
        max = max + (w*mCount);
        // Worked example: if the gray image were 20 px wide, with 4 dots and a 300 px width, max =
        // 7*3 + 20*4 = 101 and l = 150 - 50 = 100. The dots then start at x = 100, 127, 154 and
        // 181.
        l = l - (max / 2);
        //画点
        for (int i = 0; i < mCount; i++) {
            int index=dis+w;
            // An mCurrentItem outside 0 to mCount - 1 matches no dot, so every dot is drawn gray.
            if (i == mCurrentItem) {
                bitmap=bitmap2;
            }else{
                bitmap=bitmap3;
            }
            canvas.drawBitmap(bitmap, l + index * i, t-h/2, null);

        }

    }
    public void setCurrentItem(int index){
        mCurrentItem=index;
        invalidate();
    }
    /**
     * A count of 0 or less makes the drawing loop skip, so nothing is drawn.
     */
    public void setCount(int count){
        mCount=count;
        invalidate();
    }
    public int getCurrentItem(){
        return mCurrentItem;
    }
    public int getCount(){
        return mCount;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //高度设为点图片的高度
        setMeasuredDimension(widthMeasureSpec, mDotBmp.getHeight());
    }


}
