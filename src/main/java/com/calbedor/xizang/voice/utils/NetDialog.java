/*
 * Listens for Wi-Fi network state broadcasts and, when Constant reports a network type other than
 * 0 or 4 while the only-Wi-Fi-loading setting is on, shows a VAlertDialog. Its negative button
 * keeps the setting on and its positive button turns it off, each then reporting to the optional
 * CallBack. Callers pair registerReceiver and unregisterReceiver on the same Context.
 */
package com.calbedor.xizang.voice.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.view.View;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.VAlertDialog;

public class NetDialog{

    private CallBack callBack;

    public void setCallBack(CallBack callBack){
        this.callBack = callBack;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // The dialog is built from the broadcast's Context and appears only when all three
                // checks pass; nothing records that it was shown, so every matching broadcast
                // while the setting stays on raises a new dialog.
                if(Constant.getNetWorkType(context) != 4 &&
                        Constant.getNetWorkType(context) != 0 &&
                        Constant.getOnlyWifiLoad(context)){
                    final VAlertDialog dialog = new VAlertDialog(context);
                    dialog.setMessage(R.string.net_tips);
                    dialog.setNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Negative keeps only-Wi-Fi loading on, so later matching broadcasts
                            // prompt again.
                            Constant.setOnlyWifiLoad(context, true);
                            if(callBack!=null)callBack.onNegativeCallback();
                        }
                    });
                    dialog.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Positive turns the setting off, which makes the check above false
                            // until the setting is turned back on.
                            Constant.setOnlyWifiLoad(context, false);
                            if(callBack!=null)callBack.onPositiveCallback();
                        }
                    });
                    dialog.show();
                }
            }
        }
    };

    public void registerReceiver(Context context){
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(Context context){
        // Clearing the callback first means no listener set before unregistering is called from a
        // dialog that is still open.
        callBack = null;
        // Context.unregisterReceiver throws IllegalArgumentException if this receiver is not
        // registered on that Context, so call this only after registerReceiver.
        context.unregisterReceiver(receiver);
    }

    public interface CallBack{
        void onPositiveCallback();
        void onNegativeCallback();
    }
}
