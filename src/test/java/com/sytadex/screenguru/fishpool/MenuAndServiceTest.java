/*
 * Drives the launcher menu, the lock service and the lock screen under Robolectric, checking which
 * intents each one starts or stops and which static flags on ScreenService it sets. Most tests
 * first mark first-run setup as done in HomeHelper's preferences, so the menu stays open instead
 * of handing over to the setup wizard. ScreenService keeps its state in static fields, including a
 * keyguard lock that two tests reach by reflection, so tearDown resets the flags after every test.
 * A shadowed KeyguardManager counts secure-exit requests, which shows how often a system pattern
 * is asked for.
 */
package com.sytadex.screenguru.fishpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Button;

import com.sytadex.screenguru.fishpool.helper.HomeHelper;
import com.sytadex.screenguru.fishpool.helper.SetupWizard1;
import com.sytadex.screenguru.fishpool.mainmenu.Help;
import com.sytadex.screenguru.fishpool.mainmenu.PreviewActivity;
import com.sytadex.screenguru.fishpool.mainmenu.SettingActivity;
import com.sytadex.screenguru.fishpool.mainmenu.StartScreenActivity;
import com.sytadex.screenguru.fishpool.service.ScreenService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** The launcher's menu, turning the lock on and off, and locking on screen-off. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndServiceTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		FishPoolTest.quietAds(context);
	}

	@After
	public void tearDown() {
		// Static fields outlive a single test in the same JVM, so each flag is reset here;
		// otherwise a service left running or a wizard left open in one test would change what the
		// next test sees.
		ScreenService.isRunning = false;
		ScreenService.isInSetupWizard = false;
		ScreenService.isShowScreenSaver = false;
	}

	/**
	 * Without this flag StartScreenActivity finishes during onCreate and sends the user to
	 * SetupWizard1, as the first test checks. commit writes synchronously, so the activity built
	 * next reads the flag.
	 */
	private void setupDone() {
		context.getSharedPreferences(HomeHelper.PREFFER_PREFERENCES, 0).edit()
				.putBoolean(HomeHelper.KEY_FIRST_RUN_SETUP, true).commit();
	}

	@Test
	public void firstRunOpensTheSetupWizardFirst() {
		// an activity that finishes in onCreate goes no further on a device
		StartScreenActivity menu = Robolectric.buildActivity(StartScreenActivity.class).create().get();
		// The wizard intent is the first one queued on the menu's shadow, and isInSetupWizard is
		// set on the way there.
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(SetupWizard1.class.getName(), next.getComponent().getClassName());
		assertTrue(ScreenService.isInSetupWizard);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void menuOpensPreviewSettingsAndHelp() {
		setupDone();
		// setup() runs create, start, resume and visible, so the click listeners are in place
		// before performClick.
		StartScreenActivity menu = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
		assertFalse(menu.isFinishing());
		// getNextStartedActivity removes the intent it returns, so each click is checked against
		// the next queued intent.
		menu.findViewById(R.id.preView).performClick();
		assertEquals(PreviewActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.set).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.help).performClick();
		Intent help = shadowOf(menu).getNextStartedActivity();
		assertEquals(Help.class.getName(), help.getComponent().getClassName());
		// Help is told where it was opened from through an int extra; the default 0 comes back
		// only if the extra is missing.
		assertEquals(Help.startfrom_set, help.getIntExtra(Help.startFrom, 0));
	}

	@Test
	public void turnStartsAndStopsTheLockServiceAndSaysWhich() {
		setupDone();
		StartScreenActivity menu = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
		Button turn = menu.findViewById(R.id.turn);
		// The service is not running yet, so the button offers to open it.
		assertEquals(context.getString(R.string.open), turn.getText().toString());

		turn.performClick();
		// The click only records a request to start the service; Robolectric leaves its lifecycle
		// to the test.
		Intent started = shadowOf(menu).getNextStartedService();
		assertEquals(ScreenService.class.getName(), started.getComponent().getClassName());
		assertEquals(context.getString(R.string.close), turn.getText().toString());

		// Creating the service from the recorded intent is what sets isRunning; the second click
		// then asks to stop it, and the label flips back to open.
		ServiceController<ScreenService> service = Robolectric.buildService(ScreenService.class, started).create();
		assertTrue(ScreenService.isRunning);
		turn.performClick();
		assertEquals(ScreenService.class.getName(),
				shadowOf(menu).getNextStoppedService().getComponent().getClassName());
		assertEquals(context.getString(R.string.open), turn.getText().toString());
		// destroy clears isRunning itself, before tearDown runs.
		service.destroy();
		assertFalse(ScreenService.isRunning);
	}

	@Test
	public void screenOffStartsTheLockScreenWhichDisablesTheKeyguard() throws Exception {
		// The created service listens for screen-off. sendBroadcast only queues delivery, so the
		// main looper must be idled before the started activity can be read.
		ServiceController<ScreenService> service = Robolectric.buildService(ScreenService.class).create();
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		// The lock screen is started from the application context rather than an activity, which
		// is why the NEW_TASK flag must be set.
		Intent lock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FishPoolActivity.class.getName(), lock.getComponent().getClassName());
		assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(ScreenService.getScreenOn());

		// Building the lock screen from the service's intent takes a keyguard lock and disables
		// it. The lock sits in the non-public static field keyguardLock, read here by reflection
		// so its shadow can be inspected.
		FishPoolActivity activity = Robolectric.buildActivity(FishPoolActivity.class, lock).setup().get();
		assertTrue(ScreenService.hasKeyguardLock());
		java.lang.reflect.Field held = ScreenService.class.getDeclaredField("keyguardLock");
		held.setAccessible(true);
		KeyguardManager.KeyguardLock keyguardLock = (KeyguardManager.KeyguardLock) held.get(null);
		assertFalse(shadowOf(keyguardLock).isEnabled());
		assertTrue(ScreenService.isShowScreenSaver);
		// Destroying the service re-enables the keyguard that the lock screen disabled and clears
		// isRunning.
		service.destroy();
		assertFalse(ScreenService.isRunning);
		assertTrue(shadowOf(keyguardLock).isEnabled());
		activity.finish();
	}

	@Test
	public void musicPausesOnScreenOffAndCallsAndResumesAfter() {
		final List<MediaPlayer> players = new ArrayList<>();
		// Every MediaPlayer source gets a 1000 ms length and no preparation delay, and each
		// created player is collected so the lock screen's music player can be reached.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// sound_on in the default preferences, together with the screen marked on, leaves the
		// music playing once setup ends.
		context.getSharedPreferences("com.sytadex.screenguru.fishpool_preferences", 0).edit()
				.putBoolean("sound_on", true).commit();
		ScreenService.setScreenOn(true);
		ActivityController<FishPoolActivity> lock = Robolectric.buildActivity(FishPoolActivity.class).setup();
		// The music player is taken to be the first player created.
		MediaPlayer music = players.get(0);
		assertTrue(music.isPlaying());
		// Screen-off pauses the music and screen-on resumes it; both broadcasts need the looper
		// idled before the check.
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertFalse(music.isPlaying());
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();
		assertTrue(music.isPlaying());

		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call pauses the music and the idle state resumes it; these checks follow
		// without idling the looper.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		assertFalse(music.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(music.isPlaying());
		// Destroying the lock screen must unregister its phone-state listener; the shadow's
		// registration map is read through FishPoolTest.field.
		lock.pause().stop().destroy();
		assertTrue("the closed lock screen no longer hears calls",
				((java.util.Map<?, ?>) FishPoolTest.field(shadowOf(phone), "phoneStateRegistrations")).isEmpty());
	}

	/** The system's secure exit, counted; each call is a pattern prompt on a device. */
	@Implements(KeyguardManager.class)
	public static class CountedSecureExit extends ShadowKeyguardManager {
		/**
		 * Static, so it counts across the whole test; the test zeroes it before use.
		 */
		static int asked;

		@Implementation
		protected void exitKeyguardSecurely(KeyguardManager.OnKeyguardExitResult callback) {
			// It only counts and never invokes the callback, so the test delivers the result
			// itself through onKeyguardExitResult.
			asked++;
		}
	}

	@Test
	@Config(shadows = CountedSecureExit.class)
	public void unlockingPastASystemPatternAsksForItOnceItSucceeds() throws Exception {
		// With the system lock pattern setting on, unLock goes through the keyguard's secure exit.
		Settings.System.putInt(context.getContentResolver(), Settings.System.LOCK_PATTERN_ENABLED, 1);
		CountedSecureExit.asked = 0;
		// the lock screen takes a new keyguard lock from this test's keyguard manager
		java.lang.reflect.Field held = ScreenService.class.getDeclaredField("keyguardLock");
		held.setAccessible(true);
		held.set(null, null);
		FishPoolActivity activity = Robolectric.buildActivity(FishPoolActivity.class).setup().get();
		activity.unLock();
		assertEquals(1, CountedSecureExit.asked);
		// A successful result asks for nothing more, while a failed one prompts once again, so the
		// count runs 1, 1, 2.
		activity.onKeyguardExitResult(true);
		assertEquals(1, CountedSecureExit.asked);
		activity.onKeyguardExitResult(false);
		assertEquals("a failed one is asked again", 2, CountedSecureExit.asked);
	}
}
