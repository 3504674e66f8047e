/*
 * Robolectric tests of the lock screen's AdComponent against an ad server process started from
 * stubs/AdServer.java on a local port. Before each test a server is started and the app's ad
 * preferences are pointed at it. Each test then builds FishPoolActivity, reads the component's
 * private ad list and drawn ad by reflection, and queries the AD_DB database directly. The server
 * writes a line for each request it gets, and request() reads those lines in order.
 */
package com.sytadex.screenguru.fishpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytadex.screenguru.fishpool.component.AdComponent;
import com.vallaria.android.ScreenDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** Ads from the stand-in ad server (stubs/AdServer.java), kept, shown in turn, clicked. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
	private Process server;
	private BufferedReader serverOut;
	private Context context;

	@Before
	public void setUp() throws Exception {
		serve("stubs/ads.tsv");
		// With hide_leaf set the pool gets no leaves (FishPoolTest counts zero), so only fish and
		// the ad share the screen under the taps below.
		context.getSharedPreferences("com.sytadex.screenguru.fishpool_preferences", 0).edit()
				.putBoolean("hide_leaf", true).commit();
	}

	/** Starts the stand-in ad server on the ads of the given file, and points the app at it. */
	private void serve(String ads) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Runs the server as a single-file source program, using the JVM that runs these tests.
		// Its errors are merged into the same stream, so one reader sees all of its output.
		server = new ProcessBuilder(java, "stubs/AdServer.java", "0", ads).redirectErrorStream(true).start();
		serverOut = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
		String first = serverOut.readLine();
		// The first line ends with the port, taken from after its last space. Every later line is
		// left for request().
		int port = Integer.parseInt(first.substring(first.lastIndexOf(' ') + 1));
		context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("ad", 0).edit()
				.putString("host", "http://127.0.0.1:" + port + "/adv/adv.do?proId=1&ver=1&funid=1&n=5&pid=9").commit();
	}

	@After
	public void tearDown() {
		server.destroy();
	}

	private FishPoolScreen startLockScreen() {
		FishPoolActivity activity = Robolectric.buildActivity(FishPoolActivity.class).setup().get();
		return FishPoolTest.screenOf(activity);
	}

	private String request() throws Exception {
		return serverOut.readLine();
	}

	@SuppressWarnings("unchecked")
	private List<Object> ads(AdComponent ad) {
		return (List<Object>) FishPoolTest.field(ad, "mAdList");
	}

	private void waitForAds(AdComponent ad, int count) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about 10 s, then asserts the exact count, so too many
		// ads fails as well as too few. The extra 200 ms lets work that follows the list filling
		// settle before the database is read.
		for (int i = 0; i < 200 && ads(ad).size() < count; i++) {
			Thread.sleep(50);
		}
		assertEquals(count, ads(ad).size());
		Thread.sleep(200);
	}

	private int shown(AdComponent ad) {
		Object element = FishPoolTest.field(ad, "ad2Draw");
		// 0 means no ad is being drawn.
		return element == null ? 0 : (Integer) FishPoolTest.field(element, "mID");
	}

	/** The ad's own frames, as the render thread ticks it: one turn is 15 s of 50 ms frames. */
	private static void turn(AdComponent ad) {
		for (int i = 0; i < 300; i++) {
			ad.isAnimateAllChildren();
		}
	}

	private List<String> storedIds() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("AD_DB").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT id, click_count FROM AD_TABEL ORDER BY id", null);
		List<String> rows = new ArrayList<>();
		while (cursor.moveToNext()) {
			// Rows read as id:click_count in id order, so [1:0, 2:0] is two stored ads, neither of
			// them clicked.
			rows.add(cursor.getInt(0) + ":" + cursor.getInt(1));
		}
		cursor.close();
		db.close();
		return rows;
	}

	@Test
	public void adsArriveAreStoredShownInTurnAndOpenTheirLink() throws Exception {
		FishPoolScreen screen = startLockScreen();
		AdComponent ad = screen.ad;
		// Nothing is stored yet, so the first request asks from aid 0.
		assertTrue(request().contains("&aid=0"));
		waitForAds(ad, 2);
		assertEquals("[1:0, 2:0]", storedIds().toString());

		ScreenDriver driver = new ScreenDriver(screen, 320, 470);
		driver.frames(1);
		int first = shown(ad);
		assertTrue(first == 1 || first == 2);
		turn(ad);
		// With two ads, a turn brings up the other one: 1 becomes 2 and 2 becomes 1.
		assertEquals(3 - first, shown(ad));

		driver.tap(160, ad.iY + ad.getHeight() / 2f);
		Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(shown(ad) == 1 ? "https://example.com/tides" : "https://example.com/koi", link.getDataString());
		// The tap opens exactly one link and raises the shown ad's click count to 1.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(storedIds().contains(shown(ad) + ":1"));

		// ad 2 is shown twice at most, ad 1 three times: then only ad 1 is left to show
		for (int i = 0; i < 3; i++) {
			turn(ad);
		}
		assertEquals(1, shown(ad));
		turn(ad);
		assertEquals(0, shown(ad));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anAdWhoseIconIsNoImageAndWhoseLinkNoAppOpensShowsAndTakesATap() throws Exception {
		// The server from setUp is stopped so this test can serve a one-line file of its own.
		server.destroy();
		File ads = File.createTempFile("ads", ".tsv");
		ads.deleteOnExit();
		// its own text file stands for the icon, and it has no link
		java.nio.file.Files.write(ads.toPath(), ("7\tcom.example.odd\t奇怪的广告\t3\t0\t5\t\t" + ads.getName() + "\n")
				.getBytes("UTF-8"));
		serve(ads.getPath());
		// From here Robolectric throws for any started activity that nothing resolves, as a device
		// does, and the tap must still record its click.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		FishPoolScreen screen = startLockScreen();
		waitForAds(screen.ad, 1);
		ScreenDriver driver = new ScreenDriver(screen, 320, 470);
		driver.frames(1);
		assertEquals(7, shown(screen.ad));
		driver.tap(160, screen.ad.iY + screen.ad.getHeight() / 2f);
		assertEquals("[7:1]", storedIds().toString());
	}

	@Test
	public void aSecondStartAsksOnlyForAdsAboveTheNewestAndDropsThoseShownTheirTimes() throws Exception {
		FishPoolScreen screen = startLockScreen();
		assertTrue(request().contains("&aid=0"));
		waitForAds(screen.ad, 2);
		for (int i = 0; i < 4; i++) {
			turn(screen.ad);
		}

		// Zeroing the stored update time makes the next start ask the server again instead of
		// waiting out its interval.
		context.getSharedPreferences("ad", 0).edit().putLong("last_update_time", 0).commit();
		screen = startLockScreen();
		String asked = request();
		// The request now names 2, the newest stored id. Ad 2, shown its full number of times over
		// the four turns, is gone from both the list and the database.
		assertTrue(asked, asked.contains("&aid=2&"));
		assertNotNull(screen.ad);
		assertEquals(1, ads(screen.ad).size());
		assertEquals("[1:0]", storedIds().toString());
	}
}
