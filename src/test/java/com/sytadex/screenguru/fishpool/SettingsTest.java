/*
 * Covers the settings screen, the background picker and preview galleries, help, the HOME-key
 * helper and the five-step setup wizard under Robolectric. Each test builds activities and reads
 * their effects back from the default preferences file, from HomeHelper's own preferences, and
 * from the intents each activity queues on its shadow. Home apps are faked as ResolveInfo entries
 * on the shadow PackageManager, and the preferred home activity is set or cleared to steer the
 * wizard. tearDown resets the static fields on ScreenService, SetupWizard5 and SettingActivity
 * that tests or activities set.
 */
package com.sytadex.screenguru.fishpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.sytadex.screenguru.fishpool.helper.HomeHelper;
import com.sytadex.screenguru.fishpool.helper.SetupWizard1;
import com.sytadex.screenguru.fishpool.helper.SetupWizard2;
import com.sytadex.screenguru.fishpool.helper.SetupWizard3;
import com.sytadex.screenguru.fishpool.helper.SetupWizard4;
import com.sytadex.screenguru.fishpool.helper.SetupWizard5;
import com.sytadex.screenguru.fishpool.mainmenu.Help;
import com.sytadex.screenguru.fishpool.mainmenu.PicselectActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Settings, background picker, preview, help, home key and setup wizard. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Context context;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The default preferences file, which the settings screen writes and these tests read
		// back.
		prefs = context.getSharedPreferences("com.sytadex.screenguru.fishpool_preferences", 0);
	}

	@After
	public void tearDown() {
		// Static fields survive between tests, so each one a test or an activity may set is
		// cleared here.
		ScreenService.isShowScreenSaver = false;
		ScreenService.isInSetupWizard = false;
		SetupWizard5.isSetting = false;
		SettingActivity.cp = null;
	}

	private static String started(Activity activity) {
		// Returns and removes the next queued activity start, so two calls in a row check two
		// starts in order.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void unlockStyleSetsTheSummaryAndTheEnabledEntries() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListPreference style = (ListPreference) settings.findPreference("unlock_style");
		Preference pattern = settings.findPreference("pattern");
		Preference gesture = settings.findPreference("gesture");
		Preference precision = settings.findPreference("gesture_precision");
		// With no style stored, the summary is two strings joined, and none of pattern, gesture or
		// precision is enabled.
		assertEquals(context.getString(R.string.dangqianfangshi) + context.getString(R.string.huakuaijiesuo),
				style.getSummary().toString());
		assertFalse(pattern.isEnabled() || gesture.isEnabled() || precision.isEnabled());

		// Setting the value moves the summary and the enabled entries along with it: style 1
		// enables only pattern, and style 2 enables gesture and its precision and is stored under
		// unlock_style.
		style.setValue("1");
		assertTrue(pattern.isEnabled());
		assertFalse(gesture.isEnabled() || precision.isEnabled());
		assertEquals(context.getString(R.string.dangqianfangshi) + context.getString(R.string.jiugonggejiesuo),
				style.getSummary().toString());

		style.setValue("2");
		assertFalse(pattern.isEnabled());
		assertTrue(gesture.isEnabled() && precision.isEnabled());
		assertEquals("2", prefs.getString("unlock_style", null));
	}

	private void select(Gallery gallery, int position) {
		// The gallery's selection callback is handled on the main looper, so the looper is idled
		// before the spots are checked.
		gallery.setSelection(position);
		ShadowLooper.idleMainLooper();
	}

	private static int resOf(ImageView view) {
		// The resource id a drawable was built from, which tells the on and off spots apart.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theBackgroundPickedIsStoredWhereTheLockScreenReadsIt() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Clicking bg starts the picker for a result, and that request intent is reused to build
		// the picker.
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("bg"));
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(PicselectActivity.class.getName(), pick.getComponent().getClassName());

		PicselectActivity picker = Robolectric.buildActivity(PicselectActivity.class, pick).setup().get();
		// Position 2 lights spot three and darkens spot one; OK finishes the picker with bg3's
		// resource id.
		select((Gallery) picker.findViewById(R.id.preview_gallery), 2);
		assertEquals(R.drawable.on, resOf((ImageView) picker.findViewById(R.id.spot_three)));
		assertEquals(R.drawable.off, resOf((ImageView) picker.findViewById(R.id.spot_one)));
		picker.findViewById(R.id.ok).performClick();
		assertTrue(picker.isFinishing());
		// The picker's result is handed back to settings, which stores it under bg as a string.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals(String.valueOf(R.drawable.bg3), prefs.getString("bg", null));

		picker = Robolectric.buildActivity(PicselectActivity.class, pick).setup().get();
		// More asks for any image through ACTION_GET_CONTENT; a returned content URI finishes the
		// picker and is stored as a URI string in place of a resource id.
		picker.findViewById(R.id.more).performClick();
		Intent more = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, more.getAction());
		assertEquals("image/*", more.getType());
		Uri image = Uri.parse("content://media/external/images/media/3");
		shadowOf(picker).receiveResult(more, Activity.RESULT_OK, new Intent().setData(image));
		assertTrue(picker.isFinishing());
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals(image.toString(), prefs.getString("bg", null));
	}

	@Test
	public void previewSpotsFollowTheGalleryAndBackCloses() {
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
		// Selecting position 1 moves the lit spot from one to two.
		select((Gallery) preview.findViewById(R.id.preview_gallery), 1);
		assertEquals(R.drawable.off, resOf((ImageView) preview.findViewById(R.id.spot_one)));
		assertEquals(R.drawable.on, resOf((ImageView) preview.findViewById(R.id.spot_two)));
		preview.findViewById(R.id.back).performClick();
		assertTrue(preview.isFinishing());
	}

	@Test
	public void helpFromTheMenuShowsAndCloses() {
		Intent intent = new Intent(context, Help.class).putExtra(Help.startFrom, Help.startfrom_set);
		Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
		help.findViewById(R.id.back).performClick();
		assertTrue(help.isFinishing());
	}

	private ResolveInfo home(String packageName, String name) {
		// Fills in the package name on both the activity and its application info.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = name;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		return info;
	}

	private static Intent homeIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
	}

	@Test
	public void homeGoesBackToTheLockScreenOnlyWhileItShowsWithIgnoreHomeOn() {
		// With the lock screen showing and ignore_home on, HomeHelper sends HOME back to the lock
		// screen.
		ScreenService.isShowScreenSaver = true;
		prefs.edit().putBoolean("ignore_home", true).commit();
		// created by a HOME press and resumed right after: the lock screen is started once
		HomeHelper helper = Robolectric.buildActivity(HomeHelper.class).setup().get();
		assertEquals(FishPoolActivity.class.getName(), started(helper));
		assertNull(shadowOf(helper).getNextStartedActivity());

		// With ignore_home off and a saved home app, HOME goes to that app's component with the
		// HOME category kept, even though the lock screen still counts as showing.
		prefs.edit().putBoolean("ignore_home", false).commit();
		context.getSharedPreferences(HomeHelper.PREFFER_PREFERENCES, 0).edit()
				.putString(HomeHelper.KEY_HOME_APP_PKG, "com.example.launcher")
				.putString(HomeHelper.KEY_HOME_APP_CLASS, "com.example.launcher.Home").commit();
		helper = Robolectric.buildActivity(HomeHelper.class).create().get();
		Intent home = shadowOf(helper).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.launcher", "com.example.launcher.Home"), home.getComponent());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void withNoSavedHomeTheChooserSavesThePick() {
		// The fake launcher is registered for MAIN with the HOME and DEFAULT categories, and with
		// no home app saved the helper shows a chooser built from it.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				homeIntent().addCategory(Intent.CATEGORY_DEFAULT), home("com.example.launcher", "com.example.launcher.Home"));
		HomeHelper helper = Robolectric.buildActivity(HomeHelper.class).setup().get();
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertNotNull(chooser);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertFalse("the chooser stays in front until a pick", shadowOf(helper).isTaskMovedToBack());
		ListView list = chooser.findViewById(R.id.shortcutListView);
		// The launcher's row is found by package name rather than assumed to be first.
		int position = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("com.example.launcher".equals(((ResolveInfo) list.getAdapter().getItem(i)).activityInfo.packageName)) {
				position = i;
			}
		}
		// Picking a row saves its package and class under HomeHelper's keys and then starts that
		// class.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		SharedPreferences saved = context.getSharedPreferences(HomeHelper.PREFFER_PREFERENCES, 0);
		assertEquals("com.example.launcher", saved.getString(HomeHelper.KEY_HOME_APP_PKG, null));
		assertEquals("com.example.launcher.Home", saved.getString(HomeHelper.KEY_HOME_APP_CLASS, null));
		assertEquals("com.example.launcher.Home", started(helper));
	}

	private String wizardRoute() {
		// Clicking next on step one starts the step chosen from how HOME currently resolves.
		SetupWizard1 first = Robolectric.buildActivity(SetupWizard1.class).setup().get();
		first.findViewById(R.id.nextButton1).performClick();
		return started(first);
	}

	@Test
	public void wizardRoutesByTheCurrentHomeApp() {
		// only this app's helper answers HOME: it is the home app already
		assertEquals(SetupWizard2.class.getName(), wizardRoute());

		// another home app is the default
		ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Home");
		// With another launcher registered and made the preferred HOME activity, the wizard goes
		// to step four.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(homeIntent(), home(launcher.getPackageName(), launcher.getClassName()));
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		context.getPackageManager().addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY,
				new ComponentName[] {launcher}, launcher);
		assertEquals(SetupWizard4.class.getName(), wizardRoute());

		// no default yet: HOME resolves to the system's chooser
		context.getPackageManager().clearPackagePreferredActivities(launcher.getPackageName());
		// Once the preference is cleared and HOME resolves to the system resolver activity, the
		// wizard goes to step three.
		shadowOf(context.getPackageManager()).setResolveInfosForIntent(homeIntent(),
				java.util.Collections.singletonList(home("android", HomeHelper.RESOLVER_ACTIVITY)));
		assertEquals(SetupWizard3.class.getName(), wizardRoute());
	}

	@Test
	public void wizardPicksTheRealHomeAndItsEndTurnsIgnoreHomeOn() {
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				homeIntent().addCategory(Intent.CATEGORY_DEFAULT), home("com.example.launcher", "com.example.launcher.Home"));
		// an adaptive icon, as most home apps have now
		android.graphics.drawable.GradientDrawable layer = new android.graphics.drawable.GradientDrawable();
		layer.setSize(108, 108);
		shadowOf(context.getPackageManager()).setApplicationIcon("com.example.launcher",
				new android.graphics.drawable.AdaptiveIconDrawable(layer, layer));
		// Step two lists home apps as radio buttons; only the fake launcher is registered, so
		// there is exactly one.
		SetupWizard2 second = Robolectric.buildActivity(SetupWizard2.class).setup().get();
		RadioGroup group = second.findViewById(R.id.HomeRadioGroup);
		assertEquals(1, group.getChildCount());
		// Next saves the checked launcher's package and moves on to step five.
		second.findViewById(R.id.nextButton1).performClick();
		assertEquals("com.example.launcher", context.getSharedPreferences(HomeHelper.PREFFER_PREFERENCES, 0)
				.getString(HomeHelper.KEY_HOME_APP_PKG, null));
		assertEquals(SetupWizard5.class.getName(), started(second));

		// With isInSetupWizard set, the last step turns ignore_home on, marks first-run setup
		// done, clears the flag and opens the menu, which now stays open.
		ScreenService.isInSetupWizard = true;
		SetupWizard5 last = Robolectric.buildActivity(SetupWizard5.class).setup().get();
		last.findViewById(R.id.nextButton1).performClick();
		assertTrue(prefs.getBoolean("ignore_home", false));
		assertTrue(context.getSharedPreferences(HomeHelper.PREFFER_PREFERENCES, 0)
				.getBoolean(HomeHelper.KEY_FIRST_RUN_SETUP, false));
		assertFalse(ScreenService.isInSetupWizard);
		assertEquals(StartScreenActivity.class.getName(), started(last));
		StartScreenActivity menu = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
		assertFalse("the menu shows after the wizard", menu.isFinishing());
	}

	@Test
	public void wizardStartedFromSettingsReturnsThere() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Opening the wizard from settings makes the last step return to SettingActivity instead
		// of the menu and leaves first-run setup unmarked.
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("wizard"));
		assertEquals(SetupWizard1.class.getName(), started(settings));
		SetupWizard5 last = Robolectric.buildActivity(SetupWizard5.class).setup().get();
		last.findViewById(R.id.nextButton1).performClick();
		assertEquals(SettingActivity.class.getName(), started(last));
		assertTrue(SettingActivity.cp.isChecked());
		assertFalse(context.getSharedPreferences(HomeHelper.PREFFER_PREFERENCES, 0)
				.getBoolean(HomeHelper.KEY_FIRST_RUN_SETUP, false));
	}
}
