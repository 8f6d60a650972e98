/*
 * Shows a multi-choice dialog that lists every video of the PlaysDetail passed in the fragment
 * arguments. When the positive button is pressed, it starts one DownloadService request for each
 * checked episode. onCreateDialog builds the selected flags and the episode labels, and the button
 * listener reads them later. Both are indexed like getVideos(), so index i always refers to the
 * same episode. Button fonts are changed only after the dialog is shown.
 */
package com.calbedor.media.app.tv.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.calbedor.components.download.DownloadService;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.tv.entity.PlaysDetail;
import com.calbedor.util.Tool;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

public class DownloadDialogFragment extends DialogFragment {
    /**
     * One flag per video, all false when created, kept in step with the checkboxes by the
     * multi-choice listener.
     */
    private boolean[] selected;
    /**
     * Episode labels shown in the list, also sent as the secondTitle of each download request.
     */
    private CharSequence[] charSequences;
    private PlaysDetail playsDetail;
    private final String TAG = getClass().getSimpleName();

    public DownloadDialogFragment() {

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The caller must put a PlaysDetail under "plays_detail" in the arguments, and selected is
        // rebuilt here each time the dialog is created.
        playsDetail = (PlaysDetail) getArguments().getSerializable("plays_detail");
        selected = new boolean[playsDetail.getVideos().length];


//        list集数
        charSequences = new CharSequence[playsDetail.getVideos().length];
        CharSequence download_the = getResources().getText(R.string.download_dialog_fragment_the);
        CharSequence download_play = getResources().getText(R.string.download_dialog_fragment_play);
        // Label word order depends on the language: for i = 2, a Chinese label is the_text + "3" +
        // play_text, otherwise play_text + "3", so episodes are numbered from 1.
        boolean isChinese = Tool.isChinese(getActivity());

        for (int i = 0; i < charSequences.length; i++) {
            if(isChinese){
                charSequences[i] = download_the + String.valueOf(i + 1) + download_play;
            }else {
                charSequences[i] = download_play +  String.valueOf(i + 1);
            }

        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        CharSequence title = getResources().getText(R.string.download_dialog_fragment_select);
        CharSequence negativeText = getResources().getText(R.string.download_dialog_fragment_negative);
        CharSequence positiveText = getResources().getText(R.string.download_dialog_fragment_positive);


        // Set the dialog title

        builder.setTitle(title)
                // Specify the list array, the items to be selected by default (null for none),
                // and the listener through which to receive callbacks when items are selected
                .setMultiChoiceItems(charSequences, null,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {
                                // which is the list position, and it equals the video index
                                // because the labels were built in video order.
                                if (isChecked) {
                                    // If the user checked the item, add it to the selected items
                                    selected[which] = true;
                                } else {
                                    selected[which] = false;
                                }
                            }
                        })
                        // Set the action buttons
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    // Nothing has been started yet, so closing the dialog is all that is needed.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                })
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Each checked index starts the service separately, with a bundle under
                        // "download_bundle" holding the show name, the episode label, that video's
                        // URL and category 1.
                        for (int i = 0; i < selected.length; i++) {
                            if (selected[i]) {
                                Intent intent = new Intent(getActivity(), DownloadService.class);
                                Bundle bundle = new Bundle();

                                bundle.putString("title", playsDetail.getName());
                                bundle.putString("secondTitle", charSequences[i].toString());
                                bundle.putString("downloadUrl", playsDetail.getVideos()[i].getAURL());
                                bundle.putInt("category", 1);
                                intent.putExtra("download_bundle", bundle);
                                Log.i(TAG, playsDetail.getVideos()[i].getAURL());
                                getActivity().startService(intent);
                            }
                        }

                        // Shown once after the loop, whatever the number of checked items,
                        // including none.
                        BoToast.makeToast(getActivity(), R.string.download_toast, Toast.LENGTH_SHORT).show();
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // getButton returns the buttons only after the dialog is shown, so the font update
                // waits for onShow.
                Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

                XizangVoiceApplication app = XizangVoiceApplication.getInstance();


                app.updateTextFont(btnNegative);
                app.updateTextFont(btnPositive);
            }
        });
        return dialog;
    }
}
