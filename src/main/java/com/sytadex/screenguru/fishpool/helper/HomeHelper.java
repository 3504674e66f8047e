/*
 * Acts as the HOME activity for the app. Each time the system routes the HOME key here, it either
 * brings the screen saver activity back to the front or forwards the press to the real launcher
 * the user chose, whose package and class are kept in the PREFFER_PREFERENCES file. While
 * ScreenService.isInSetupWizard is set, it instead closes SetupWizard3 through a broadcast and
 * reopens SetupWizard2. onCreate handles the first press and onResume the later ones, and the
 * isRouted flag keeps one press from being handled twice. When no saved launcher can be started, a
 * dialog lists the installed home apps and stores the one picked.
 */
package com.sytadex.screenguru.fishpool.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytadex.screenguru.fishpool.FishPoolActivity;
import com.sytadex.screenguru.fishpool.R;
import com.sytadex.screenguru.fishpool.service.ScreenService;

import java.util.List;

public class HomeHelper extends Activity implements AdapterView.OnItemClickListener {
	public static final String PACKAGE = "com.sytadex.screenguru";

	/**
	 * SetupWizard1 compares this with the name of the activity that currently answers HOME, to
	 * tell whether this helper is already the default.
	 */
	public static final String HELPER_ACTIVITY = "com.sytadex.screenguru.fishpool.helper.HomeHelper";
	/**
	 * SetupWizard1 compares the HOME resolution with this name to detect that no default launcher
	 * is set and the system would show its chooser.
	 */
	public static final String RESOLVER_ACTIVITY = "com.android.internal.app.ResolverActivity";
	/**
	 * Preferences file holding the chosen launcher under the two keys below, plus the first-run
	 * flag.
	 */
	public static final String PREFFER_PREFERENCES = "preffer_app";

	public static final String KEY_HOME_APP_PKG = "HomeAppPackage";
	public static final String KEY_HOME_APP_CLASS = "HomeAppClass";

	/**
	 * SetupWizard5 writes true here once the first-run wizard completes.
	 */
	public static final String KEY_FIRST_RUN_SETUP = "FirstRunSetup";
    /**
     * Broadcast action that makes a showing SetupWizard3 finish itself.
     */
    public static final String SETUP3_SHUTDOWN_ACTION = "com.sytadex.screenguru.ACTION_SETUP3_SHUTDOWN";
	/**
	 * Built on first use and reused for every later start of the screen saver.
	 */
	private Intent lockIntent;
	/**
	 * Set at the end of onCreate so that the onResume which directly follows skips routing the
	 * same HOME press a second time.
	 */
	private boolean isRouted = false;
	/** The home app chooser while it shows. */
	private Dialog dlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// During the wizard, reaching this activity means the user just picked this helper in the
		// system chooser opened by SetupWizard3, so that page is closed and the wizard moves on to
		// choosing the real launcher.
		if (ScreenService.isInSetupWizard) {
			Log.d("HomeHelper", "isInSetupWizard = " + ScreenService.isInSetupWizard);
            Intent intent = new Intent();
            intent.setAction(SETUP3_SHUTDOWN_ACTION);
            sendBroadcast(intent);
            
			Intent in = new Intent(this, SetupWizard2.class);
			startActivity(in);
			finish();

		} else {

			SharedPreferences row_sp = getSharedPreferences("com.sytadex.screenguru.fishpool_preferences", 0);
			boolean isHomekeyDisable = false;
			// SetupWizard5 writes ignore_home as true; while it is false, HOME always goes to the
			// saved launcher, even while the screen saver runs.
			isHomekeyDisable = row_sp.getBoolean("ignore_home", isHomekeyDisable);
	        if (ScreenService.isShowScreenSaver && isHomekeyDisable) {
	        	Log.d("HomeHelper", "onCreate start Screen");
	        	if(lockIntent==null){
	    			lockIntent = new Intent();
	    	        String packageName = getPackageName();
	    	        String name = FishPoolActivity.class.getName();
	    	        ComponentName com = new ComponentName(packageName,name);
	    	        lockIntent.setComponent(com);
	    	        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		}
	    		// HOME leads back into the screen saver instead of leaving it.
	    		startActivity(lockIntent);
	        }else{
	        	Log.d("HomeHelper", "onCreate start Home");
				launchHomeActivity();
	        }
	        
			isRouted = true;
			super.onCreate(savedInstanceState);
			// Keeps this helper's task out of sight so only the started activity shows; while the
			// chooser shows, the task stays in front until the user picks.
			if (dlg == null) {
				moveTaskToBack(true);
			}
		}
	}

	/**
	 * Runs on every return to this activity, so each HOME press while the task is alive gets the
	 * same routing as onCreate; the resume that follows onCreate leaves the press to it.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		if (isRouted) {
			isRouted = false;
			return;
		}
		
		SharedPreferences row_sp = getSharedPreferences("com.sytadex.screenguru.fishpool_preferences", 0);
		boolean isHomekeyDisable = false;
		isHomekeyDisable = row_sp.getBoolean("ignore_home", isHomekeyDisable);
        if (ScreenService.isShowScreenSaver && isHomekeyDisable) {
        	Log.d("HomeHelper", "onResume start Screen");
        	if(lockIntent==null){
    			lockIntent = new Intent();
    	        String packageName = getPackageName();
    	        String name = FishPoolActivity.class.getName();
    	        ComponentName com = new ComponentName(packageName,name);
    	        lockIntent.setComponent(com);
    	        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		}
    		startActivity(lockIntent);
        }else{
        	Log.d("HomeHelper", "onResume start Home");
			launchHomeActivity();
        }
		
	}

	/**
	 * Launch the saved home app.
	 */
	private void launchHomeActivity() {
		SharedPreferences sp = getSharedPreferences(PREFFER_PREFERENCES,
				Context.MODE_PRIVATE);

		// Both values are written by SetupWizard2 or by a pick in this class's chooser; before
		// either has run they are null.
		String originalPackage = sp.getString(KEY_HOME_APP_PKG, null);
		String originalHome = sp.getString(KEY_HOME_APP_CLASS, null);

		try {
			// Null strings make this constructor throw, and a launcher that is no longer installed
			// makes startActivity throw; both cases fall into the catch below.
			ComponentName com = new ComponentName(originalPackage, originalHome);

			Intent intent = new Intent();
			intent.setAction("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.HOME");
			intent.setComponent(com);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(intent);
		} catch (Exception e) {
			// The saved home app is missing or can't be started:
			// let the user choose one of the installed home apps.
			PackageManager pm = getPackageManager();
			Intent in = new Intent(Intent.ACTION_MAIN);
			in.addCategory(Intent.CATEGORY_HOME);
			in.addCategory(Intent.CATEGORY_DEFAULT);

			List<ResolveInfo> list = pm.queryIntentActivities(in,
					PackageManager.MATCH_DEFAULT_ONLY);

			if (!list.isEmpty()) {

				showAppChooserDialog(list);

			} else { // No home app found at all, just finish.
				finish();
			}
		}
	}

	private void showAppChooserDialog(List<ResolveInfo> list) {
		// A chooser left from an earlier failed launch is dismissed first, so only one dialog is
		// open at a time.
		if (dlg != null) {
			dlg.dismiss();
		}
		dlg = new Dialog(this);
		dlg.setContentView(R.layout.app_listview);

		String title = getString(R.string.dialog_choose_home_app_title);
		dlg.setTitle(title);

		ListView applist = (ListView) dlg.findViewById(R.id.shortcutListView);
		AppInfoAdapter adapter = new AppInfoAdapter(this, list);
		applist.setAdapter(adapter);
		applist.setOnItemClickListener(this);

		dlg.show();
	}

	/**
	 * Each row shows a home app's icon and label and is tagged with its ActivityInfo, which
	 * onItemClick reads back to learn which launcher was picked.
	 */
	class AppInfoAdapter extends ArrayAdapter<ResolveInfo> {

		public AppInfoAdapter(Context context, List<ResolveInfo> list) {
			super(context, R.layout.app_listview_row, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = getLayoutInflater().inflate(R.layout.app_listview_row,null);
			ImageView iconView = (ImageView) v.findViewById(R.id.app_listview_icon);
			TextView lableView = (TextView) v.findViewById(R.id.app_listview_label);
			PackageManager pm = getPackageManager();

			ResolveInfo ri = getItem(position);
			ActivityInfo ai = ri.activityInfo;
			Drawable icon = pm.getApplicationIcon(ai.applicationInfo);
			iconView.setBackgroundDrawable(icon);
			lableView.setText(pm.getApplicationLabel(ai.applicationInfo));

			v.setTag(ai);

			return v;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The tag is the ActivityInfo that getView stored on this row.
		ActivityInfo ai = (ActivityInfo) view.getTag();
		String packageName = ai.packageName;
		String name = ai.name;
		SharedPreferences sp = getSharedPreferences(PREFFER_PREFERENCES,
				Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = sp.edit();
		edit.putString(KEY_HOME_APP_PKG, packageName);
		edit.putString(KEY_HOME_APP_CLASS, name);
		// commit writes synchronously, so the choice is stored before the launcher starts and the
		// next HOME press goes straight to it through launchHomeActivity.
		edit.commit();
		Intent intent = new Intent();
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.HOME");
		ComponentName com = new ComponentName(packageName, name);
		intent.setComponent(com);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		dlg.dismiss();
		// Clearing dlg lets later onCreate calls send the task to the back again.
		dlg = null;
		moveTaskToBack(true);
	}

	// All keys are swallowed.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true from both key handlers also consumes BACK, so no key press can close this
		// activity while it is in front.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}
}
