package com.sytadex.screenguru.fishpool.unlockgesture;

import android.app.Activity;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.sytadex.screenguru.fishpool.R;

/**
 * Records the unlock gesture: done, enabled once a long enough gesture is drawn, saves it as the
 * only entry of the library that GestureUnlockActivity loads.
 */
public class CreateGestureActivity extends Activity implements GestureOverlayView.OnGestureListener {
	/**
	 * The library holds this one entry; removeEntry before addGesture keeps an old gesture from
	 * staying beside the new one.
	 */
	private static final String ENTRY_NAME = "unlock";
	private Gesture gesture;
	private Button done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_gesture);
		((GestureOverlayView) findViewById(R.id.gestures_overlay)).addOnGestureListener(this);
		done = (Button) findViewById(R.id.done);
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GestureLibrary store = GestureLibraries.fromFile(getFilesDir().toString()
						+ GestureUnlockActivity.GESTURE_NAME);
				// Loaded first so other entries in an existing file survive the save.
				store.load();
				store.removeEntry(ENTRY_NAME);
				store.addGesture(ENTRY_NAME, gesture);
				store.save();
				finish();
			}
		});
	}

	public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
		// A new stroke turns done off until onGestureEnded judges its length.
		done.setEnabled(false);
	}

	public void onGesture(GestureOverlayView overlay, MotionEvent event) {
	}

	public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
		// gesture is set only here, so done is turned on only after a stroke has ended.
		gesture = overlay.getGesture();
		// a tap or a stroke too short to recognise is no gesture
		done.setEnabled(gesture.getLength() >= overlay.getGestureStrokeLengthThreshold());
	}

	public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
	}
}
