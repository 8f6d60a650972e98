/*
 * Shows one person's profile: name, sex, introduction and head image, fetched as JSON from the URL
 * passed in the "link" extra. onCreate sets the fixed labels, sizes the banner to the screen width
 * and finds every view, then starts the asynchronous load. The callback parses the result with
 * Gson into the info field, fills the views, starts the head image download and hides the loading
 * layout.
 */
package com.calbedor.media.app.radio;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calbedor.app.TRSBaseActivity;
import com.calbedor.media.app.tv.entity.TvPeopleInfo;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;

public class RadioPeopleSecondActivity extends TRSBaseActivity {

    private ImageView bg;
    private ImageView head;
    private TextView name;
    private TextView sex;
    private TextView introduction;
    private TvPeopleInfo info;
    private RemoteDataService remoteDataService = new RemoteDataService();
    private View loadLayout;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private TextView topTitle, infoTitle, nameTitle, sexTitle, introductionTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.radio_people_secondview);
        topTitle = (TextView) findViewById(R.id.top_title);
        infoTitle = (TextView) findViewById(R.id.radio_people_info_title);
        nameTitle = (TextView) findViewById(R.id.name_title);
        sexTitle = (TextView) findViewById(R.id.sex_title);
        introductionTitle = (TextView) findViewById(R.id.radio_people_intro_title);
        topTitle.setText(R.string.radio_people);
        infoTitle.setText(R.string.tv_people_info);
        nameTitle.setText(R.string.tv_people_name);
        sexTitle.setText(R.string.tv_people_sex);
        introductionTitle.setText(R.string.tv_people_jj);
        loadLayout = (View) findViewById(R.id.radio_people_second_loading_layout);
        bg = (ImageView) findViewById(R.id.radio_people_content_bg);
        // The banner spans the screen width with height 100/236 of it; e.g. 1080 px wide gives
        // 108000 / 236 = 457 px after integer division.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        int bgWidth = width;
        int bgHeight = (bgWidth * 100) / 236;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bgWidth, bgHeight);
        bg.setLayoutParams(params);
        head = (ImageView) findViewById(R.id.radio_people_second_head);
        name = (TextView) findViewById(R.id.radio_people_second_name);
        sex = (TextView) findViewById(R.id.radio_people_second_sex);
        introduction = (TextView) findViewById(R.id.radio_people_second_introduction);

        Intent intent = getIntent();
        String link = intent.getStringExtra("link");
        // The response arrives in the callback, which writes to name, sex, introduction, head and
        // loadLayout, so those are all found before the load starts.
        remoteDataService.loadJSON(link, new BaseDataAsynCallback() {

            @Override
            public void onDataLoad(String result) {
                if (this != null) {
                    // An empty or null result changes nothing, and the loading layout stays
                    // visible.
                    if (!TextUtils.isEmpty(result)) {
                        Gson gson = new Gson();
                        info = gson.fromJson(result, TvPeopleInfo.class);
                        name.setText(info.getName());
                        sex.setText(info.getSex());
                        introduction.setText(info.getIndroduction());
                        // The head image loads asynchronously with the default-picture options.
                        new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
                                .build(info.getPic_head(), head).start();
                        // The loading layout is hidden only after a non-empty result has been
                        // parsed and shown.
                        loadLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        ImageView backBtn = (ImageView) findViewById(R.id.radio_back_people_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

    }

}
