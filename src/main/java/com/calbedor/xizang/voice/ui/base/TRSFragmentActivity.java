package com.calbedor.xizang.voice.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base of the app's activities: view lookup, starting an activity by class (a bundle travels as
 * the "data" extra) and the back button handler. An AppCompatActivity, as the video player
 * (JCVideoPlayer) needs of the page hosting it.
 */
public class TRSFragmentActivity extends AppCompatActivity {

    public View getViewById(int id) {
        return findViewById(id);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startActivity(Class<?> cls, Bundle data) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("data", data);
        startActivity(intent);
    }

    public void onBtnBackClick(View view) {
        finish();
    }
}
