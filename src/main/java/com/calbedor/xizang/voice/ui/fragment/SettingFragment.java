/*
 * Ties the settings layout to one stored flag and one action. The checkbox mirrors Constant's
 * Wi-Fi-only flag and writes each change back at once, and the button starts an update check
 * through UpdateService. The fragment keeps no state of its own; the saved preference is the only
 * state.
 */
package com.calbedor.xizang.voice.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.service.UpdateService;
import com.calbedor.xizang.voice.ui.base.TRSFragment;
import com.calbedor.xizang.voice.utils.Constant;

/**
 * Settings (PackActivity type 2004): the Wi-Fi-only switch and a manual update check.
 */
public class SettingFragment extends TRSFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        CheckBox onlyWifi = (CheckBox) view.findViewById(R.id.check_wifi_info);
        // Set before the listener is attached, so showing the stored value does not write it back.
        onlyWifi.setChecked(Constant.getOnlyWifiLoad(getActivity()));
        onlyWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is stored at once, so other code calling getOnlyWifiLoad sees it
                // right away.
                Constant.setOnlyWifiLoad(getActivity(), isChecked);
            }
        });
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs in UpdateService through its startAction helper, not in this
                // fragment.
                UpdateService.startAction(getActivity(), 0);
            }
        });
        return view;
    }
}
