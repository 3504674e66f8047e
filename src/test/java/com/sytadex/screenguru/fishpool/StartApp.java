package com.sytadex.screenguru.fishpool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.sytadex.screenguru.fishpool.helper.HomeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does what the launcher does (starts the manifest's MAIN/LAUNCHER activity) and
 * writes a picture of its window to target/screens/. A returning user is started unless
 * -Dfishpool.firstRun=true, in which case the launcher hands on to the setup wizard.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Boolean.getBoolean is true only for the exact value true; otherwise setup is stored as
		// done, so the launcher takes the returning-user path.
		if (!Boolean.getBoolean("fishpool.firstRun")) {
			context.getSharedPreferences(HomeHelper.PREFFER_PREFERENCES, 0).edit()
					.putBoolean(HomeHelper.KEY_FIRST_RUN_SETUP, true).commit();
		}
		// Null when the manifest declares no MAIN/LAUNCHER activity, and the test then fails with
		// a NullPointerException on the next line.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).create();
		Activity activity = controller.get();
		// Read right after create and before start, so an activity that finishes in onCreate and
		// starts another is caught here.
		Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
		if (!activity.isFinishing()) {
			controller.start().resume().visible();
		} else if (next != null) {
			// as on a device, an activity that finishes in onCreate goes no further
			activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
		View root = activity.getWindow().getDecorView();
		// createBitmap throws for a width or height of 0, so the window must have been laid out by
		// one of the paths above.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Named after the simple class name, so each run replaces the picture of the same
		// activity.
		File file = new File(dir, activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Fish Pool started: " + activity.getClass().getName() + ", picture in " + file);
	}
}
