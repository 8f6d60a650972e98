/*
 * Shows the signed-in user's profile header and a set of rows that lead to personal pages. Each
 * time the fragment resumes, it reads the current MyUser again and sets the avatar, nickname and
 * gender icon, using defaults when no user is signed in. A single click listener maps each row's
 * view id to a PackActivity page type and title. The download row is the exception and opens
 * DownloadActivity directly.
 */
package com.calbedor.xizang.voice.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.entity.MyUser;
import com.calbedor.xizang.voice.ui.activity.DownloadActivity;
import com.calbedor.xizang.voice.ui.activity.PackActivity;
import com.calbedor.xizang.voice.ui.base.TRSFragment;
import com.calbedor.xizang.voice.utils.ImageLoaderUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class MineFragment extends TRSFragment {
    private View view;

    private CircleImageView img_user;

    private ImageView img_sex;

    private RelativeLayout myMessage;

    private RelativeLayout mySubscribe;

    private RelativeLayout myCollect;

    private RelativeLayout downloadManagement;

    private RelativeLayout browseHistory;

    private RelativeLayout setting;

    private TextView user_name_mine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        initLoginView(view);
        return view;
    }

    @Override
    public void onResume() {
        // Reading the user on every resume picks up a sign-in or profile change made while another
        // screen was in front.
        super.onResume();
        initData();
    }

    /**
     * Each of the three views is set on both branches, so no value from a previous user stays on
     * screen after sign-out.
     */
    private void initData() {
        MyUser user = MyUser.getCurrentUser(MyUser.class);
        if (user != null && !TextUtils.isEmpty(user.getUserAvatar())) {
            // With no user or no avatar URL, the bundled default image is used instead.
            ImageLoaderUtil.loadImage(getActivity(), user.getUserAvatar(), img_user);
        } else {
            img_user.setImageResource(R.drawable.img_user);
        }
        // The name is set only when present; otherwise the view is cleared.
        if (user != null && !TextUtils.isEmpty(user.getNickName())) {
            user_name_mine.setText(user.getNickName());
        } else {
            user_name_mine.setText("");
        }
        // Only gender 1 switches to the women icon; otherwise the men icon is shown.
        if (user != null && user.getUserGender() == 1) {
            img_sex.setImageResource(R.drawable.img_women);
        } else {
            img_sex.setImageResource(R.drawable.img_men);
        }
    }

    /**
     * The header views are looked up here in onCreateView, which runs before onResume, so initData
     * always finds them bound.
     */
    private void initLoginView(View v) {
        myMessage = (RelativeLayout) v.findViewById(R.id.relativelayout_mymessage);
        mySubscribe = (RelativeLayout) v.findViewById(R.id.relativelayout_mysubscribe);
        myCollect = (RelativeLayout) v.findViewById(R.id.relativelayout_mycollect);
        downloadManagement = (RelativeLayout) v.findViewById(R.id.relativelayout_download);
        browseHistory = (RelativeLayout) v.findViewById(R.id.relativelayout_myhistory);
        setting = (RelativeLayout) v.findViewById(R.id.relativelayout_setting);
        myMessage.setOnClickListener(onClickListener);
        mySubscribe.setOnClickListener(onClickListener);
        myCollect.setOnClickListener(onClickListener);
        downloadManagement.setOnClickListener(onClickListener);
        browseHistory.setOnClickListener(onClickListener);
        setting.setOnClickListener(onClickListener);
        img_sex = (ImageView) v.findViewById(R.id.img_sex);
        img_user = (CircleImageView) v.findViewById(R.id.img_user);
        user_name_mine = (TextView) v.findViewById(R.id.user_name_mine);
    }

    /**
     * One listener serves all six rows, and the view id picks the target. The type strings are
     * 2006 history, 2007 messages, 2009 subscriptions, 2008 collection and 2004 settings;
     * LoginFragment's settings row uses the same 2004.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This intent is built for every click, but it is left without extras and never
            // started for the download row.
            Intent intent = new Intent(getActivity(), PackActivity.class);
            switch (v.getId()) {
                case R.id.relativelayout_myhistory:
                    //我的浏览记录
                    intent.putExtra("type", "2006");
                    intent.putExtra("titleTxt", getResources().getString(R.string.my_history));
                    break;
                case R.id.relativelayout_mymessage:
                    //我的留言
                    intent.putExtra("type", "2007");
                    intent.putExtra("titleTxt", getResources().getString(R.string.my_msg));
                    break;
                case R.id.relativelayout_mysubscribe:
                    //我的订阅
                    intent.putExtra("type", "2009");
                    intent.putExtra("titleTxt", getResources().getString(R.string.my_subscribe));
                    break;
                case R.id.relativelayout_mycollect:
                    //我的收藏
                    intent.putExtra("type", "2008");
                    intent.putExtra("titleTxt", getResources().getString(R.string.my_collect));
                    break;
                case R.id.relativelayout_setting:
                    //系统设置
                    intent.putExtra("type", "2004");
                    intent.putExtra("titleTxt", getResources().getString(R.string.setting));
                    break;
                case R.id.relativelayout_download:
                    //离线下载管理
                    Intent intent2 = new Intent(getActivity(),
                            DownloadActivity.class);
                    startActivity(intent2);
                    break;
            }
            // The download case has already started its own activity, so this check keeps the
            // empty PackActivity intent from being launched as well.
            if (v.getId() != R.id.relativelayout_download) {
                startActivity(intent);
            }
        }
    };
}
