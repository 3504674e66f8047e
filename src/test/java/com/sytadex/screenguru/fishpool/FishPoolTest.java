/*
 * Robolectric tests that build FishPoolActivity with chosen preferences and drive its
 * FishPoolScreen through ScreenDriver, which runs frames and sends taps, drags and raw touches.
 * Private state such as the pool's fish and food lists is read by reflection through field(), and
 * in one test it is also set that way. AdTest and GestureTest reuse field, screenOf, quietAds and
 * tapLockButton. Coordinates given to the driver are the screen's. The pool's own coordinates are
 * offset by BORDERWIDTH, hence the offsets added in the assertions.
 */
package com.sytadex.screenguru.fishpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.view.MotionEvent;

import com.sytadex.screenguru.fishpool.component.AndroidClockComponent;
import com.sytadex.screenguru.fishpool.component.ClockComponent;
import com.sytadex.screenguru.fishpool.component.LeafComponent;
import com.sytadex.screenguru.fishpool.mainmenu.Help;
import com.sytadex.screenguru.fishpool.unlockslide.DualSlidelockComponent;
import com.sytadex.screenguru.fishpool.unlockslide.SlidelockComponent;
import com.vallaria.android.Component;
import com.vallaria.android.ScreenDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The lock screen: the pool, feeding, startling, gathering, help, and the slide and jog unlocks,
 * through FishPoolActivity as it builds its screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FishPoolTest {
	private Context context;
	private SharedPreferences prefs;
	private FishPoolActivity activity;
	private FishPoolScreen screen;
	private ScreenDriver driver;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// This is the name Android gives the default shared preferences, so settings written here
		// are the ones the app reads.
		prefs = context.getSharedPreferences("com.sytadex.screenguru.fishpool_preferences", 0);
		quietAds(context);
	}

	private void start() {
		// Builds a new activity on each call, so preferences changed after an earlier start take
		// effect on the next.
		activity = Robolectric.buildActivity(FishPoolActivity.class).setup().get();
		screen = screenOf(activity);
		driver = new ScreenDriver(screen, FishPoolActivity.screenWidth, FishPoolActivity.screenHeight);
	}

	/**
	 * Keeps the ad component quiet: it only asks the server when it has no ads or after 12 hours,
	 * and here its address is a closed local port.
	 */
	static void quietAds(Context context) {
		context.getSharedPreferences("ad", 0).edit().putString("host", "http://127.0.0.1:9/adv/adv.do?").commit();
	}

	/** Taps the lock screen's lock button as a finger would; returns the driver that tapped. */
	static ScreenDriver tapLockButton(FishPoolActivity activity) {
		FishPoolScreen screen = screenOf(activity);
		ScreenDriver driver = new ScreenDriver(screen, 320, 470);
		driver.tap(screen.lockButton.iX + 10, screen.lockButton.iY + 10);
		return driver;
	}

	/** The pool screen that FishPoolActivity sets as its content. */
	static FishPoolScreen screenOf(FishPoolActivity activity) {
		android.view.ViewGroup content = activity.findViewById(android.R.id.content);
		// setContentView places the given view as the first child of android.R.id.content.
		return (FishPoolScreen) content.getChildAt(0);
	}

	static Object field(Object owner, String name) {
		try {
			Class<?> c = owner.getClass();
			while (true) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(owner);
				} catch (NoSuchFieldException e) {
					// Walks up the superclass chain. A name found in no class ends with a
					// NullPointerException once the walk passes Object.
					c = c.getSuperclass();
				}
			}
		} catch (IllegalAccessException e) {
			// An inaccessible field fails the test as an assertion rather than as a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	private <T> T find(Class<T> type) {
		for (Component c : driver.components()) {
			if (type.isInstance(c)) {
				// Returns the first match in the driver's component order, or null when none is on
				// screen.
				return type.cast(c);
			}
		}
		return null;
	}

	private FishPoolComponent pool() {
		return find(FishPoolComponent.class);
	}

	@SuppressWarnings("unchecked")
	private List<Fish> fishes() {
		return (List<Fish>) field(pool(), "fishes");
	}

	@SuppressWarnings("unchecked")
	private List<Vector2D> foods() {
		return (List<Vector2D>) field(pool(), "foods");
	}

	@Test
	public void poolHasSixFishThatMoveFrameByFrame() {
		start();
		List<Fish> fishes = fishes();
		assertEquals(6, fishes.size());
		float[] before = new float[12];
		// Positions are kept as x,y pairs, with fish i at 2i and 2i+1.
		for (int i = 0; i < 6; i++) {
			before[2 * i] = fishes.get(i).iX;
			before[2 * i + 1] = fishes.get(i).iY;
		}
		driver.frames(10);
		int moved = 0;
		for (int i = 0; i < 6; i++) {
			if (before[2 * i] != fishes.get(i).iX || before[2 * i + 1] != fishes.get(i).iY) {
				moved++;
			}
		}
		// Every fish must have moved within ten frames, and with hide_leaf unset the pool also
		// holds three leaves.
		assertEquals(6, moved);
		assertEquals(3, countOf(LeafComponent.class));
	}

	private int bgColor() {
		return ((Bitmap) field(screen, "bgImage")).getPixel(20, 60);
	}

	@Test
	public void backgroundFollowsBgAsDrawableIdOrContentUri() throws Exception {
		prefs.edit().putString("bg", String.valueOf(R.drawable.bg2)).commit();
		start();
		// A drawable id given as a decimal string picks that resource, scaled to the screen width.
		assertEquals(0xff2e8b57, bgColor());
		assertEquals(FishPoolActivity.screenWidth, ((Bitmap) field(screen, "bgImage")).getWidth());

		Uri picked = Uri.parse("content://media/external/images/media/7");
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xffff0000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		// An 8 by 8 red PNG is served for a content URI, so any pixel of the scaled result is red.
		shadowOf(context.getContentResolver()).registerInputStream(picked,
				new java.io.ByteArrayInputStream(png.toByteArray()));
		prefs.edit().putString("bg", picked.toString()).commit();
		start();
		assertEquals(0xffff0000, bgColor());

		Uri broken = Uri.parse("content://media/external/images/media/8");
		shadowOf(context.getContentResolver()).registerInputStream(broken,
				new java.io.ByteArrayInputStream("not an image".getBytes()));
		prefs.edit().putString("bg", broken.toString()).commit();
		start();
		// Bytes that are no image leave a background whose pixel at this spot is 0xff1d6fa5.
		assertEquals(0xff1d6fa5, bgColor());
	}

	@Test
	public void leavesHideWithHideLeafAndFollowADrag() {
		prefs.edit().putBoolean("hide_leaf", true).commit();
		start();
		assertEquals(0, countOf(LeafComponent.class));

		prefs.edit().putBoolean("hide_leaf", false).commit();
		start();
		LeafComponent leaf = find(LeafComponent.class);
		float x = leaf.iX + leaf.getWidth() / 2f;
		float y = leaf.iY + leaf.getHeight() / 2f;
		driver.drag(x, y, 200, 300, 5, true);
		// The drag starts at the leaf's centre, so its centre ends under the finger: iX is 200
		// minus half the leaf's width.
		assertEquals(200 - leaf.getWidth() / 2f, leaf.iX, 0.01);
		assertEquals(300 - leaf.getHeight() / 2f, leaf.iY, 0.01);
	}

	/** FishPoolComponent times its double tap by the wall clock, which Robolectric leaves running. */
	private void doubleTap(float x, float y) throws InterruptedException {
		driver.tap(x, y);
		Thread.sleep(50);
		driver.tap(x, y);
	}

	@Test
	public void doubleTapDropsFoodThatANearbyFishEats() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every player reports a 1000 ms duration so that playback can complete. Each new player's
		// shadow is collected in creation order.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		prefs.edit().putBoolean("hide_leaf", true).putBoolean("sound_on", true).commit();
		start();
		Fish fish = fishes().get(0);
		// The tap point is clamped to 20..280 across and 20..320 down, so it stays on the pool and
		// clear of the buttons.
		float x = Math.max(20, Math.min(280, fish.iX - FishPoolComponent.BORDERWIDTH));
		float y = Math.max(20, Math.min(320, fish.iY - FishPoolComponent.BORDERWIDTH));
		doubleTap(x, y);
		assertEquals(1, foods().size());
		Vector2D food = foods().get(0);
		// The food lies at the tap plus BORDERWIDTH, in the pool's coordinates.
		assertEquals(x + FishPoolComponent.BORDERWIDTH, food.getVectorX(), 0.01);
		int frames = 0;
		// Allows up to 2000 frames for a fish to reach the food and eat it.
		while (!foods().isEmpty() && frames < 2000) {
			driver.frames(1);
			frames++;
		}
		assertTrue("the food is eaten", foods().isEmpty());
		// the music, then the feed and the nibble sounds, which let go of their players once played
		assertEquals(3, players.size());
		// Two seconds outlast the 1000 ms sounds, so both short-lived players reach END.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
		assertEquals(ShadowMediaPlayer.State.END, players.get(2).getState());
	}

	@Test
	public void aSecondTapExactlyHalfASecondLaterLeavesDoubleTapsWorking() throws Exception {
		prefs.edit().putBoolean("hide_leaf", true).commit();
		start();
		// the state that two taps 500 ms apart leave
		Object[][] taps = {{"firClick", 1000L}, {"secClick", 1500L}, {"distanceTime", 500L}};
		for (Object[] tap : taps) {
			Field f = FishPoolComponent.class.getDeclaredField((String) tap[0]);
			f.setAccessible(true);
			f.set(pool(), tap[1]);
		}
		driver.tap(100, 100);
		// A single tap followed by a double tap must still drop exactly one food.
		doubleTap(100, 100);
		assertEquals(1, foods().size());
	}

	@Test
	public void theEleventhFoodDropsTheOldest() throws Exception {
		prefs.edit().putBoolean("hide_leaf", true).commit();
		start();
		for (int i = 0; i < 11; i++) {
			// Taps fall at x = 20, 40, ..., 220.
			doubleTap(20 + 20 * i, 100);
		}
		assertEquals(10, foods().size());
		// With a cap of ten, the food at x 20 is dropped, so the oldest left is the one at 40.
		assertEquals(40 + FishPoolComponent.BORDERWIDTH, foods().get(0).getVectorX(), 0.01);
	}

	@Test
	public void aSingleTapStartlesTheFishNearIt() {
		prefs.edit().putBoolean("hide_leaf", true).commit();
		start();
		Fish fish = fishes().get(0);
		driver.frames(1);
		float x = fish.iX - FishPoolComponent.BORDERWIDTH;
		// kept above the touch zones of the help and lock buttons
		float y = Math.min(380, fish.iY - FishPoolComponent.BORDERWIDTH);
		driver.tap(x, y);
		double fastest = 0;
		// The highest maxSpeed over 30 frames must exceed Fish.MAXSPEED, and the single tap must
		// drop no food.
		for (int i = 0; i < 30; i++) {
			driver.frames(1);
			fastest = Math.max(fastest, (Double) field(fish, "maxSpeed"));
		}
		assertTrue("startled fish may swim faster: " + fastest, fastest > Fish.MAXSPEED);
		assertFalse(foods().size() > 0);
	}

	@Test
	public void aLongPressGathersTheFishAndTheReleaseLetsThemGo() {
		prefs.edit().putBoolean("hide_leaf", true).commit();
		start();
		driver.touch(MotionEvent.ACTION_DOWN, 160, 200);
		// Idling the main looper for a second lets any delayed long-press work posted on
		// ACTION_DOWN run.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		// the pool's own coordinates start BORDERWIDTH left of and above the screen's
		for (Fish fish : fishes()) {
			assertNotNull(fish.getGether());
			assertEquals(160 + FishPoolComponent.BORDERWIDTH, fish.getGether().getVectorX(), 0.01);
		}
		double before = spread(200, 240);
		// spread sums the fishes' distances to (200, 240), and 150 frames of gathering must shrink
		// it.
		driver.frames(150);
		assertTrue(spread(200, 240) < before);
		// Lifting the finger clears every fish's gather point.
		driver.touch(MotionEvent.ACTION_UP, 160, 200);
		for (Fish fish : fishes()) {
			assertNull(fish.getGether());
		}
	}

	private double spread(float x, float y) {
		double sum = 0;
		for (Fish fish : fishes()) {
			sum += MathUtil.pointsDistance(fish.iX, fish.iY, x, y);
		}
		return sum;
	}

	@Test
	public void theHelpButtonOpensHelpWithTheFingerPage() {
		start();
		driver.tap(screen.helpButton.iX + 10, screen.helpButton.iY + 10);
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(Help.class.getName(), help.getComponent().getClassName());
		// Opened from the lock screen, Help is told it came from the finger button, unlike the
		// main menu's startfrom_set.
		assertEquals(Help.startfrom_finger, help.getIntExtra(Help.startFrom, 0));
		Help page = Robolectric.buildActivity(Help.class, help).setup().get();
		page.findViewById(R.id.back).performClick();
		assertTrue(page.isFinishing());
	}

	private void tapLock() {
		driver.tap(screen.lockButton.iX + 10, screen.lockButton.iY + 10);
	}

	@Test
	public void slideUnlockSpringsBackShortOfTheEndAndUnlocksAtIt() {
		prefs.edit().putString("unlock_style", "0").putBoolean("hide_leaf", true).commit();
		start();
		tapLock();
		SlidelockComponent slide = find(SlidelockComponent.class);
		assertNotNull(slide);
		assertNotNull(find(ClockComponent.class));
		// Locking swaps the ad, lock and help buttons for the slide bar and a clock.
		assertFalse(driver.components().contains(screen.ad));
		assertFalse(driver.components().contains(screen.lockButton));
		assertFalse(driver.components().contains(screen.helpButton));

		float y = slide.iY + slide.getHeight() / 2f;
		float start = (Float) field(slide, "buttonX") + 10;
		// Released at 150, short of the bar's end, the slide does not unlock, and ten frames bring
		// buttonX back to where it began.
		driver.drag(start, y, 150, y, 6, true);
		assertFalse(activity.isFinishing());
		driver.frames(10);
		assertEquals(start - 10, (Float) field(slide, "buttonX"), 0.5);

		// Dragged to 5 pixels from the right edge, the slide unlocks by finishing the activity.
		driver.drag(start, y, FishPoolActivity.screenWidth - 5, y, 8, true);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aSlideBarRightOfTheScreenEdgeFollowsTheFinger() {
		prefs.edit().putString("unlock_style", "0").putBoolean("hide_leaf", true).commit();
		start();
		tapLock();
		SlidelockComponent slide = find(SlidelockComponent.class);
		// The bar is moved 40 pixels right, so its own coordinates no longer match the screen's.
		slide.setX(40);
		float y = slide.iY + slide.getHeight() / 2f;
		float start = 40 + (Float) field(slide, "buttonX") + 10;
		driver.drag(start, y, 150, y, 6, false);
		// the button's middle under the finger, in the bar's own coordinates
		assertEquals(150 - 40 - 40, (Float) field(slide, "buttonX"), 0.5);
	}

	@Test
	public void aTapOnThePoolPutsTheButtonsBack() {
		prefs.edit().putString("unlock_style", "0").putBoolean("hide_leaf", true).commit();
		start();
		tapLock();
		// A tap on open pool undoes the lock: the slide bar and clock leave and the buttons
		// return.
		driver.tap(160, 150);
		assertNull(find(SlidelockComponent.class));
		assertNull(find(ClockComponent.class));
		assertTrue(driver.components().contains(screen.lockButton));
		assertTrue(driver.components().contains(screen.helpButton));
	}

	@Test
	public void jogLeftTabUnlocksAndRightTabSwitchesTheRinger() {
		prefs.edit().putString("unlock_style", "3").putBoolean("hide_leaf", true).commit();
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The ringer starts normal at volume 5, so the switch to vibrate is visible.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		start();
		tapLock();
		DualSlidelockComponent jog = find(DualSlidelockComponent.class);
		assertNotNull(jog);
		assertNotNull(find(AndroidClockComponent.class));
		float y = jog.iY + jog.getHeight() / 2f;
		int width = FishPoolActivity.screenWidth;

		// Dragging the right tab leftwards switches the ringer to vibrate without unlocking.
		driver.drag(width - 20, y, 20, y, 10, true);
		driver.frames(20);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertFalse(activity.isFinishing());

		// Dragging the left tab rightwards unlocks.
		driver.drag(20, y, width - 20, y, 10, false);
		driver.frames(20);
		assertTrue(activity.isFinishing());
	}

	private int countOf(Class<?> type) {
		int n = 0;
		for (Component c : driver.components()) {
			if (type.isInstance(c)) {
				n++;
			}
		}
		return n;
	}
}
