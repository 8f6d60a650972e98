/*
 * Shows timed song lyrics and scrolls them. read parses LRC text, or a short path to a UTF-8 file,
 * into one entry per time tag. It sorts the entries by start, takes each end from the next start
 * and publishes the table in a static field that every instance shares. The player calls
 * SelectIndex with the position and moves mOffsetY by SpeedLrc through setOffsetY. onDraw then
 * paints the lines from that offset and highlights the selected one.
 */
package com.calbedor.media.app.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calbedor.media.app.music.bean.LyricObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The player page's lyric view. read() parses an LRC text (or the file it names) into a static,
 * time-ordered table; SelectIndex picks the line sung at a position and SpeedLrc gives the step
 * that brings that line towards the middle of the view, where onDraw highlights it.
 */
public class LyricView2 extends View {
    /**
     * This matches [mm:ss], [mm:ss.xx] or [mm:ss:xx]; the optional third group is the fraction,
     * with any number of digits.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");
    /**
     * read replaces this whole reference, so every view draws the last lyric parsed; readers copy
     * the reference once per pass.
     */
    private static List<LyricObject> lrcTable = new ArrayList<LyricObject>();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mOffsetY;
    private int mSelectIndex;
    private float mTextSize = 28;
    private float mLineHeight = 44;

    public LyricView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.GRAY);
        mSelectPaint.setTextAlign(Paint.Align.CENTER);
        mSelectPaint.setColor(Color.WHITE);
        applyTextSize();
    }

    /**
     * Parses the lyric: the LRC text itself, or the path of a local file holding it.
     */
    public static void read(String text) {
        List<LyricObject> table = new ArrayList<LyricObject>();
        if (text != null) {
            BufferedReader reader = null;
            try {
                File file = new File(text);
                // Text under 1024 characters that names an existing file is read from that file;
                // anything else, including a path to a missing file, is parsed as the lyric
                // itself.
                if (text.length() < 1024 && file.isFile()) {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                } else {
                    reader = new BufferedReader(new StringReader(text));
                }
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher m = TIME_TAG.matcher(line);
                    List<Integer> times = new ArrayList<Integer>();
                    int end = 0;
                    // Only tags packed together from the line's start count.
                    // [00:12.50][01:03.20]Hello gives 12500 and 63200 with the text Hello. A line
                    // that does not start with a tag yields no times and is dropped.
                    while (m.find() && m.start() == end) {
                        int ms;
                        try {
                            ms = (Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 1000;
                            if (m.group(3) != null) {
                                // This pads or cuts the fraction to three digits: .5 and .50 give
                                // 500, and .1234 gives 123.
                                String frac = (m.group(3) + "00").substring(0, 3);
                                ms += Integer.parseInt(frac);
                            }
                        } catch (NumberFormatException e) {
                            // \d+ only fails to parse on int overflow; that drops every time on
                            // this line.
                            times.clear();
                            break;
                        }
                        times.add(ms);
                        end = m.end();
                    }
                    String lrc = line.substring(end).trim();
                    for (int time : times) {
                        LyricObject object = new LyricObject();
                        object.begintime = time;
                        object.lrc = lrc;
                        table.add(object);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Collections.sort is stable, so lines with equal times keep their file order.
        Collections.sort(table, new Comparator<LyricObject>() {
            @Override
            public int compare(LyricObject a, LyricObject b) {
                return a.begintime - b.begintime;
            }
        });
        for (int i = 0; i < table.size(); i++) {
            LyricObject object = table.get(i);
            // The last line runs to Integer.MAX_VALUE, so it stays selected for any later
            // position.
            object.endtime = i + 1 < table.size() ? table.get(i + 1).begintime : Integer.MAX_VALUE;
            object.timeline = object.endtime - object.begintime;
        }
        lrcTable = table;
    }

    /** Sizes the text to the screen width. */
    public void SetTextSize(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The size is one twenty-second of the screen width, at least 16 px: a 720 px screen gives
        // about 32.7.
        mTextSize = Math.max(16, width / 22f);
        applyTextSize();
    }

    private void applyTextSize() {
        mPaint.setTextSize(mTextSize);
        mSelectPaint.setTextSize(mTextSize * 1.1f);
        mLineHeight = mTextSize * 1.6f;
    }

    public float getOffsetY() {
        return mOffsetY;
    }

    public void setOffsetY(float offsetY) {
        mOffsetY = offsetY;
    }

    /** The step to take off offsetY so the selected line moves towards the middle. */
    public float SpeedLrc() {
        // The height is 0 before layout, so a middle of 350 is assumed.
        float middle = getHeight() > 0 ? getHeight() / 2f : 350;
        float lineY = mOffsetY + mLineHeight * mSelectIndex;
        // Example: offset 100, line height 44, index 10 and height 600 give lineY 540, middle 300
        // and a step of 60. Each step is a quarter of the remaining gap, so repeated steps shrink
        // as the line nears the middle.
        return (lineY - middle) / 4;
    }

    /** Selects the line sung at the given position (ms) and returns its index. */
    public int SelectIndex(int time) {
        List<LyricObject> table = lrcTable;
        int index = 0;
        // The table is sorted, so the loop stops at the first later line. A time before the first
        // line, or an empty table, yields 0.
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i).begintime <= time) {
                index = i;
            } else {
                break;
            }
        }
        mSelectIndex = index;
        return index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<LyricObject> table = lrcTable;
        float x = getWidth() / 2f;
        for (int i = 0; i < table.size(); i++) {
            float y = mOffsetY + mLineHeight * i;
            // y is the text baseline; lines more than one line height outside the view are not
            // drawn.
            if (y < -mLineHeight || y > getHeight() + mLineHeight) {
                continue;
            }
            canvas.drawText(table.get(i).lrc, x, y, i == mSelectIndex ? mSelectPaint : mPaint);
        }
    }
}
