/*
 * Robolectric tests of gesture unlocking. CreateGestureActivity records a stroke into the gesture
 * library file. With unlock_style 2, FishPoolActivity opens GestureUnlockActivity for a result,
 * and the result code decides whether the lock screen finishes. Strokes are built as timed
 * MotionEvents sent straight to the GestureOverlayView, and results are handed back with
 * receiveResult.
 */
package com.sytadex.screenguru.fishpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sytadex.screenguru.fishpool.unlockgesture.CreateGestureActivity;
import com.sytadex.screenguru.fishpool.unlockgesture.GestureUnlockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Recording the unlock gesture, and unlocking by gesture. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {
	/**
	 * The four corners make one Z-shaped stroke of three segments.
	 */
	private static final float[][] ZIGZAG = {{40, 60}, {260, 60}, {40, 300}, {260, 300}};
	/** The same shape as a hand draws it again: never quite the same points. */
	private static final float[][] ZIGZAG_AGAIN = {{46, 66}, {252, 57}, {45, 294}, {263, 306}};
	private static final float[][] CIRCLE = new float[16][];
	static {
		for (int i = 0; i < CIRCLE.length; i++) {
			// Angles are 2πi/15 for i from 0 to 15, so the last point equals the first and the
			// circle closes. It has radius 100 about (160, 200) and starts and ends at (260, 200).
			double a = Math.PI * 2 * i / (CIRCLE.length - 1);
			CIRCLE[i] = new float[] {160 + 100 * (float) Math.cos(a), 200 + 100 * (float) Math.sin(a)};
		}
	}
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		FishPoolTest.quietAds(context);
		// Style 2 makes the lock button open GestureUnlockActivity.
		context.getSharedPreferences("com.sytadex.screenguru.fishpool_preferences", 0).edit()
				.putString("unlock_style", "2").commit();
	}

	/** One stroke through the corners, in small steps as a finger moves. */
	private static void stroke(GestureOverlayView overlay, float[][] corners) {
		long down = SystemClock.uptimeMillis();
		overlay.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, corners[0][0], corners[0][1], 0));
		for (int c = 1; c < corners.length; c++) {
			for (int i = 1; i <= 10; i++) {
				// Each move comes 5 ms after the last, so the event times grow as a finger's
				// would.
				SystemClock.sleep(5);
				// Point i of 10 on each segment, so the tenth point is the corner itself.
				float x = corners[c - 1][0] + (corners[c][0] - corners[c - 1][0]) * i / 10;
				float y = corners[c - 1][1] + (corners[c][1] - corners[c - 1][1]) * i / 10;
				overlay.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
			}
		}
		float[] last = corners[corners.length - 1];
		overlay.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, last[0], last[1], 0));
		// Runs what the overlay and the activity posted to the main looper before the caller
		// checks the result.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private void record(float[][] shape) {
		CreateGestureActivity create = Robolectric.buildActivity(CreateGestureActivity.class).setup().get();
		assertFalse("done stays off before a gesture", create.findViewById(R.id.done).isEnabled());
		stroke((GestureOverlayView) create.findViewById(R.id.gestures_overlay), shape);
		assertTrue(create.findViewById(R.id.done).isEnabled());
		create.findViewById(R.id.done).performClick();
		assertTrue(create.isFinishing());
	}

	@Test
	public void aDrawnGestureIsSavedWhereGestureUnlockLoadsIt() {
		record(ZIGZAG);
		GestureLibrary library = GestureLibraries.fromFile(
				context.getFilesDir() + GestureUnlockActivity.GESTURE_NAME);
		// load() reports whether the file was read, and a single entry shows that the save
		// replaced rather than added.
		assertTrue(library.load());
		assertEquals(1, library.getGestureEntries().size());
		float length = library.getGestures("unlock").get(0).getLength();

		CreateGestureActivity again = Robolectric.buildActivity(CreateGestureActivity.class).setup().get();
		GestureOverlayView overlay = again.findViewById(R.id.gestures_overlay);
		// Neither this stroke nor the next may enable done, so the library must still hold the
		// first gesture, with the same length.
		stroke(overlay, new float[][] {{100, 100}});
		assertFalse("a tap is no gesture", again.findViewById(R.id.done).isEnabled());
		stroke(overlay, new float[][] {{100, 100}, {120, 100}});
		assertFalse("nor is a stroke under the threshold", again.findViewById(R.id.done).isEnabled());
		assertTrue(library.load());
		assertEquals(length, library.getGestures("unlock").get(0).getLength(), 0);
	}

	/** The lock button with unlock_style "2" opens GestureUnlockActivity for a result. */
	private Intent openGestureUnlock(FishPoolActivity activity) {
		FishPoolTest.tapLockButton(activity);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(GestureUnlockActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Draws on GestureUnlockActivity and hands its result back to the lock screen, as Android does. */
	private void unlockWith(FishPoolActivity activity, float[][] shape) {
		Intent intent = openGestureUnlock(activity);
		GestureUnlockActivity unlock = Robolectric.buildActivity(GestureUnlockActivity.class, intent).setup().get();
		stroke((GestureOverlayView) unlock.findViewById(R.id.gestures), shape);
		// A drawing that fails leaves the unlock activity open, and then no result reaches the
		// lock screen.
		if (unlock.isFinishing()) {
			shadowOf(activity).receiveResult(intent, shadowOf(unlock).getResultCode(), null);
		}
	}

	@Test
	public void theSavedGestureUnlocksAndAnUnlikeOneDoesNot() {
		record(ZIGZAG);
		FishPoolActivity activity = Robolectric.buildActivity(FishPoolActivity.class).setup().get();
		unlockWith(activity, CIRCLE);
		// The circle differs enough that the lock screen stays. The redrawn zigzag, off by a few
		// pixels at each corner, unlocks it.
		assertFalse(activity.isFinishing());
		unlockWith(activity, ZIGZAG_AGAIN);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void thePrecisionSetInSettingsIsTheOneUsed() {
		record(ZIGZAG);
		context.getSharedPreferences("com.sytadex.screenguru.fishpool_preferences", 0).edit()
				.putString("gesture_precision", "1000").commit();
		FishPoolActivity activity = Robolectric.buildActivity(FishPoolActivity.class).setup().get();
		unlockWith(activity, ZIGZAG_AGAIN);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void withNoSavedGestureCreateGestureOpens() {
		FishPoolActivity activity = Robolectric.buildActivity(FishPoolActivity.class).setup().get();
		Intent intent = openGestureUnlock(activity);
		// Only create() runs. With no saved gesture, the activity finishes at once, opens
		// CreateGestureActivity and reports RESULT_CANCELED.
		GestureUnlockActivity unlock = Robolectric.buildActivity(GestureUnlockActivity.class, intent).create().get();
		assertTrue(unlock.isFinishing());
		assertEquals(CreateGestureActivity.class.getName(),
				shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(unlock).getResultCode());
	}
}
