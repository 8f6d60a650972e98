/*
 * Launcher screen built entirely in code. It is a vertical column of seven buttons, and each
 * button opens a different activity with an explicit Intent. Buttons appear top to bottom in the
 * order they are added, from reader to main, and the column becomes the activity's whole content
 * view.
 */
package com.calbedor.xizang.voice.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calbedor.app.TRSBaseActivity;
import com.calbedor.media.app.mainactivity.MainActivity;
import com.calbedor.media.app.music.MusicMainActivity;
import com.calbedor.media.app.news.ReaderMainActivity;
import com.calbedor.media.app.pic.activity.PicMainActivity;
import com.calbedor.media.app.radio.RadioMainActivity;
import com.calbedor.media.app.tv.TvMainActivity;
import com.calbedor.media.app.video.VideoMainActivity;

public class EmptyActivity extends TRSBaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No XML layout is inflated; the layout object is created here and filled before it is set
		// as content.
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// Labels are literal strings, not string resources, and these are plain Buttons, so the
		// Tibetan font handling of BoFontButton does not apply to them.
		Button button1 = new Button(this);
        button1.setText("reader");
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EmptyActivity.this is required because inside the anonymous listener a plain
                // this is the listener, not a Context.
                startActivity(new Intent(EmptyActivity.this, ReaderMainActivity.class));
            }
        });
		linearLayout.addView(button1);

        Button button2 = new Button(this);
        button2.setText("radio");
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EmptyActivity.this, RadioMainActivity.class));
            }
        });
        // addView without layout params gives each button the vertical LinearLayout defaults, so
        // it spans the full width and wraps its height.
        linearLayout.addView(button2);

        Button button3 = new Button(this);
        button3.setText("tv");
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				startActivity(new Intent(EmptyActivity.this, TvMainActivity.class));
            }
        });
		linearLayout.addView(button3);

        Button button4 = new Button(this);
        button4.setText("music");
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				startActivity(new Intent(EmptyActivity.this, MusicMainActivity.class));
            }
        });
		linearLayout.addView(button4);

        Button button5 = new Button(this);
        button5.setText("video");
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				startActivity(new Intent(EmptyActivity.this, VideoMainActivity.class));
            }
        });
		linearLayout.addView(button5);

        Button button6 = new Button(this);
        button6.setText("pic");
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				startActivity(new Intent(EmptyActivity.this, PicMainActivity.class));
            }
        });
		linearLayout.addView(button6);

        Button button7 = new Button(this);
        button7.setText("main");
        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the last button added, so it sits at the bottom; the started activity
                // goes on top of this one, and back returns here.
                startActivity(new Intent(EmptyActivity.this, MainActivity.class));
            }
        });
        linearLayout.addView(button7);
		
		// Replaces any content view set earlier, including one set in the superclass's onCreate.
		setContentView(linearLayout);
	}
}
