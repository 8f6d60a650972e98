/*
 * Shows a speech-recognition dialog and hands the recognized texts and their confidence scores
 * back to the calling activity. On creation it turns off the recognizer's help flag in shared
 * preferences, then builds and shows the dialog. The dialog listener keeps the latest batch of
 * results and, when recognition ends without error, stores it as the activity result. Dismissing
 * the dialog finishes the activity. Results arriving for REQUEST_GOOGLE_ANALYSE go through the
 * same private setResult, so both paths fill the same KEY_RESULT and KEY_CONFIDENCE extras.
 */
package net.jalvaria.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;

public class SAEActivity extends Activity {

	public static final String KEY_ENGINE	= "net.jalvaria.speechengine.key.engine";
	public static final String KEY_RESULT	= "result";
	public static final String KEY_CONFIDENCE	= "confidence";
	
	public static final String ACTION_START	= "net.jalvaria.sae.action.start";
	
	public static final int REQUEST_GOOGLE_ANALYSE	= 4001;
	
	public static final String TAG = "SpeechAnalyseEngine";
	
	private RecognizerDialog mXunFeiDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before startXunFeiAnalyse, so the stored flag is already false when the dialog is
		// built and shown.
		doNotShowXunfeiNotify(); 
		startXunFeiAnalyse();
	}
	
	private void doNotShowXunfeiNotify() {
		// Uses a private preferences file named after the package, and commit writes it
		// synchronously before the dialog starts.
		SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("com.iflytek.isr.showhelp", false);
		editor.commit();
	}
	
	private void startXunFeiAnalyse() {
		// The dialog is built only once, and later calls just show the same instance again.
		if(mXunFeiDialog == null) {
			mXunFeiDialog = new RecognizerDialog(SAEActivity.this, "appid=YOUR_APP_ID");
			mXunFeiDialog.setEngine("vsearch", "asr_ptt=0", null);
			mXunFeiDialog.setListener(new RecognizerDialogListener(){
				// Each onResults call replaces both fields, so only the most recent batch reaches
				// setResult in onEnd.
				private ArrayList<String> matchList = null;
				private float[] confidence = null;
				
				@Override
				public void onResults(ArrayList<RecognizerResult> result, boolean isLast) {
					matchList = new ArrayList<String>();
					confidence = new float[result.size()];
					for (int i = 0; i < result.size(); i++) {
						RecognizerResult results = result.get(i);
						matchList.add(results.text);
						// Divides the score by 100, so a score of 85 becomes 0.85.
						confidence[i] = results.confidence / 100.0f;
					}
				}
				
				@Override
				public void onEnd(SpeechError err) {
					// On error no result is set, so the caller gets the Activity default of
					// RESULT_CANCELED.
					if(err == null) {
						setResult(matchList, confidence);
					}
				}
			});
			mXunFeiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Finishing here delivers whatever result onEnd stored before the dialog
					// closed.
					finish();
				}
			});
			mXunFeiDialog.showMoreButton(false);
		}
		mXunFeiDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_GOOGLE_ANALYSE) {
			Log.i(TAG, "Record complete");
			if(resultCode == RESULT_OK) {
				ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				float[] confidence = data.getFloatArrayExtra(RecognizerIntent.EXTRA_CONFIDENCE_SCORES);
				setResult(matches, confidence);
			}else{
				Log.i(TAG, "Record failed");
			}
			// Finishes whether recording succeeded or failed, and only for this request code.
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Changes the confidence array in place. Any score within 0.00001 of zero takes 0.9 times the
	 * score before it, so [0.8, 0, 0] becomes [0.8, 0.72, 0.648]. A zero at index 0 stays zero.
	 */
	private void setResult(ArrayList<String> matches, float[] confidence) {
		// Replace missing (zero) confidence scores with a value slightly below the previous one
		for(int i = 0; i < confidence.length; i++) {
			if(Math.abs(confidence[i]) < 0.00001) {
				if(i >= 1) {
					confidence[i] = confidence[i - 1] * 0.9f;
				}
			}
		}
		Intent intent = new Intent();
		// Stored as a String[] rather than a list, so callers must read it with
		// getStringArrayExtra.
		intent.putExtra(KEY_RESULT, matches.toArray(new String[matches.size()]));
		intent.putExtra(KEY_CONFIDENCE, confidence);
		setResult(RESULT_OK, intent);
	}
	
}
