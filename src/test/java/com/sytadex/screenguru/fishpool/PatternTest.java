/*
 * Records nine-grid patterns in CreatePatternActivity and unlocks the lock screen with them,
 * driving a Screen view through ScreenDriver with touch events and painted frames under native
 * graphics. Patterns are stored as digit strings under LOCK_STEP in the com.sytadex.ninegride
 * preferences; stored() reads them back and openGrid writes them directly. setUp selects unlock
 * style 1 and turns on hide_leaf before any activity is built. Touch positions come from FIRST,
 * STEP and a row top that depends on where the grid sits on the 320 by 470 surface.
 */
package com.sytadex.screenguru.fishpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Button;

import com.sytadex.screenguru.fishpool.unlock9grid.CreatePatternActivity;
import com.sytadex.screenguru.fishpool.unlock9grid.NineGridComponent;
import com.vallaria.android.Screen;
import com.vallaria.android.ScreenDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Recording a nine-grid pattern, and unlocking the lock screen with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatternTest {
	/**
	 * The colour a wrong pattern is painted in, compared against a pixel read from the frame.
	 */
	private static final int RED = 0xffd62c1a;
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		FishPoolTest.quietAds(context);
		// commit writes synchronously, so the activity built in each test reads these values.
		context.getSharedPreferences("com.sytadex.screenguru.fishpool_preferences", 0).edit()
				.putString("unlock_style", "1").putBoolean("hide_leaf", true).commit();
	}

	private String stored() {
		return context.getSharedPreferences("com.sytadex.ninegride", 0).getString("LOCK_STEP", null);
	}

	/**
	 * Draws through the grid's points 1..9 (left to right, top to bottom), one painted frame a
	 * step, as the render thread paints between touch events.
	 */
	private static void draw(ScreenDriver driver, float left, float top, float step, String points) {
		for (int i = 0; i < points.length(); i++) {
			// Digits 1 to 9 map to p from 0 to 8, in column p % 3 and row p / 3. For '6', p is 5,
			// so x = left + 2 * step and y = top + step.
			int p = points.charAt(i) - '1';
			// The first point presses down and the rest are moves, so a single stroke links all
			// the points.
			driver.touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					left + (p % 3) * step, top + (p / 3) * step);
			// One frame after each touch lets the render thread paint before the next event
			// arrives.
			driver.frames(1);
		}
		// The stroke ends with a lift followed by one more frame, so the finished pattern is
		// handled before the caller checks it.
		driver.touch(MotionEvent.ACTION_UP, 0, 0);
		driver.frames(1);
	}

	// NineGride on a 320-wide screen: 72-pixel items, 26 apart, the first row 78 down.
	private static final float FIRST = 26 + 36;
	/**
	 * FIRST is the centre of the first column: 26 of margin plus 36, half an item. STEP is one
	 * item plus one gap, so the column centres are 62, 160 and 258; in CreatePatternActivity the
	 * row centres start at 78 + 36 = 114.
	 */
	private static final float STEP = 72 + 26;

	@Test
	public void patternIsStoredOnlyWhenDrawnTwiceAlikeAndConfirmed() {
		CreatePatternActivity create = Robolectric.buildActivity(CreatePatternActivity.class).setup().get();
		Screen screen = create.findViewById(R.id.screen);
		// The driver covers a 320 by 470 surface, the size these grid positions are worked out
		// for.
		ScreenDriver driver = new ScreenDriver(screen, 320, 470);
		Button left = create.findViewById(R.id.button_left);
		Button right = create.findViewById(R.id.button_right);

		// Three points are too few, so the right button stays disabled and the left one offers a
		// retry.
		draw(driver, FIRST, 78 + 36, STEP, "123");
		assertFalse("fewer than 4 points never continue", right.isEnabled());
		assertEquals(context.getString(R.string.chongshi), left.getText().toString());
		// Twenty idle frames pass after each rejected stroke before the next one is drawn.
		driver.frames(20);

		draw(driver, FIRST, 78 + 36, STEP, "1236");
		assertTrue(right.isEnabled());
		assertEquals(context.getString(R.string.jixu), right.getText().toString());
		// Continue switches to confirmation: the right button becomes OK and stays disabled until
		// a second stroke is drawn.
		right.performClick();
		assertFalse(right.isEnabled());
		assertEquals(context.getString(R.string.ok), right.getText().toString());

		// A second stroke that differs from the first leaves nothing stored.
		draw(driver, FIRST, 78 + 36, STEP, "1235");
		assertFalse("a mismatch never confirms", right.isEnabled());
		driver.frames(20);
		assertFalse(right.isEnabled());
		assertEquals(null, stored());

		draw(driver, FIRST, 78 + 36, STEP, "1236");
		assertTrue(right.isEnabled());
		right.performClick();
		assertTrue(create.isFinishing());
		assertEquals("1236", stored());
		// A freshly built NineGridComponent loads the stored pattern into lock_step.
		NineGridComponent lock = new NineGridComponent(context, 1, 0, 150, 320, 470);
		assertEquals("1236", lock.lock_step);
	}

	@Test
	public void cancelStoresNothing() {
		CreatePatternActivity create = Robolectric.buildActivity(CreatePatternActivity.class).setup().get();
		ScreenDriver driver = new ScreenDriver((Screen) create.findViewById(R.id.screen), 320, 470);
		draw(driver, FIRST, 78 + 36, STEP, "1236");
		create.findViewById(R.id.button_right).performClick();
		draw(driver, FIRST, 78 + 36, STEP, "1236");
		// Two matching strokes are drawn, but the left button ends the activity before the right
		// one confirms.
		create.findViewById(R.id.button_left).performClick();
		assertTrue(create.isFinishing());
		assertEquals(null, stored());
	}

	private FishPoolActivity lockScreen() {
		return Robolectric.buildActivity(FishPoolActivity.class).setup().get();
	}


	@Test
	public void withNoStoredPatternTheLockButtonOpensCreatePattern() {
		// No LOCK_STEP is saved, so the lock button leads to recording one.
		FishPoolActivity activity = lockScreen();
		FishPoolTest.tapLockButton(activity);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CreatePatternActivity.class.getName(), next.getComponent().getClassName());
	}

	/** Stores a pattern, then opens the lock screen's nine-grid with its lock button. */
	private ScreenDriver openGrid(FishPoolActivity activity, String pattern) {
		// The pattern is committed before the tap, so the grid reads it when it opens.
		context.getSharedPreferences("com.sytadex.ninegride", 0).edit().putString("LOCK_STEP", pattern).commit();
		return FishPoolTest.tapLockButton(activity);
	}

	@Test
	public void theStoredPatternUnlocksAndAWrongOneShowsRed() {
		FishPoolActivity activity = lockScreen();
		// Points 7 and 9 sit in the bottom corners, next to the Help and Lock buttons
		ScreenDriver driver = openGrid(activity, "14789");
		// NineGridComponent sits at 470 - 320 - 70 = 80 with its first row 78 below that
		float top = 80 + 78 + 36;

		// Row centres here are 194, 292 and 390. '1236' differs from '14789', so the lock screen
		// stays open and the first segment is painted red; the sampled pixel is 33 right of point
		// 1's centre, on the line towards point 2.
		draw(driver, FIRST, top, STEP, "1236");
		assertFalse(activity.isFinishing());
		assertEquals(RED, driver.paint().getPixel((int) FIRST + 33, (int) top));
		driver.frames(20);

		// The stored pattern finishes the lock screen.
		draw(driver, FIRST, top, STEP, "14789");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void moreThanFiveWrongPatternsShowTheDialogThenAWait() {
		FishPoolActivity activity = lockScreen();
		ScreenDriver driver = openGrid(activity, "1235");
		float top = 80 + 78 + 36;
		// Five wrong strokes show no dialog and the sixth does, so only a count above five brings
		// it up.
		for (int i = 0; i < 5; i++) {
			draw(driver, FIRST, top, STEP, "9875");
			driver.frames(20);
		}
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		draw(driver, FIRST, top, STEP, "9875");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		// The positive button is clicked and the looper idled so its work runs; after that, even
		// the right pattern leaves the lock screen open.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		driver.frames(20);

		draw(driver, FIRST, top, STEP, "1235");
		assertFalse("the right pattern waits out the 30 seconds", activity.isFinishing());
	}
}
