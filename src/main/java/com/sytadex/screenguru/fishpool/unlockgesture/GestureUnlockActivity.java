/*
 * Checks each drawn gesture against a gesture library stored in the app's files directory and
 * closes with RESULT_OK when the best match scores above a threshold read from shared preferences.
 * If no library loads, it opens CreateGestureActivity and finishes instead, so onGesturePerformed
 * only works once a gesture has been saved.
 */
package com.sytadex.screenguru.fishpool.unlockgesture;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;

import com.sytadex.screenguru.fishpool.Global;
import com.sytadex.screenguru.fishpool.R;

import java.util.ArrayList;

public class GestureUnlockActivity extends Activity implements GestureOverlayView.OnGesturePerformedListener {

	/**
	 * Set in onCreate to the files directory plus GESTURE_NAME; it stays null until an instance
	 * has been created.
	 */
	public static String GESTURE_PATH = null;

	public static final String GESTURE_NAME = "/FISH";

	private GestureOverlayView gestures;
	private GestureLibrary mLibrary;
	private GestureLibrary defaultLib;

	private float precision = 2.0f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stored as a string; Float.parseFloat accepts the default "2.0f" because Java allows a
		// trailing f suffix, giving 2.0.
		precision = Float.parseFloat(getSharedPreferences(Global.SharedPreferences_name, 0).getString(
                "gesture_precision", "2.0f"));

		GESTURE_PATH = getFilesDir().toString() + GESTURE_NAME;
		setContentView(R.layout.gesture_unlock);

		gestures = (GestureOverlayView)findViewById(R.id.gestures);
		gestures.addOnGesturePerformedListener(this);

		mLibrary = GestureLibraries.fromFile(GESTURE_PATH);
		// 没有已保存的手势时，先去创建手势
		if(!mLibrary.load()){
			Intent mintent = new Intent(this, CreateGestureActivity.class);
			startActivity(mintent);
			finish();
		}

	}

	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {  

		ArrayList<Prediction> predictions = mLibrary.recognize(gesture);

		// Predictions come sorted best first, so index 0 is the closest match. The score must be
		// strictly greater: with the default 2.0, a score of exactly 2.0 does nothing and the user
		// can draw again.
		if (predictions.size() > 0) {
			Prediction prediction = predictions.get(0);
			// 相似度大于设定精度时解锁成功
			if (prediction.score > precision) {
				setResult(RESULT_OK, null);
				finish();

			}
		}
	}

}
