/*
 * Hosts the settings screen loaded from the set XML and keeps it in step with the default shared
 * preferences. When the unlock style changes, init enables only the sub-options that suit it and
 * writes the style name into the first entry's summary. A click opens the background picker, whose
 * returned string is stored under the bg key, or starts the setup wizard. A click on the
 * ignore-home checkbox either verifies that the home helper is the default home or clears the
 * current default home choice.
 */
package com.sytadex.screenguru.fishpool.mainmenu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.sytadex.screenguru.fishpool.R;
import com.sytadex.screenguru.fishpool.helper.SetupWizard1;
import com.sytadex.screenguru.fishpool.helper.SetupWizard5;
import com.sytadex.screenguru.fishpool.service.ScreenService;

public class SettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	public static final String KEY_WIZARD = "wizard";
	public static final String KEY_CHANGE_BG = "bg";
	public static final String KEY_IGNORE_HOME = "ignore_home";
	private static final String KEY_UNLOCK_STYLE = "unlock_style";
	SharedPreferences sp;
	/**
	 * Filled in onCreate and indexed by the stored unlock style number, so values run from 0 to 3.
	 */
	private static String[] STR_UNLOCK_STYLE = new String[4];
	/**
	 * Static handle on the ignore-home checkbox, taken from category 1 at position 3. onDestroy
	 * clears it only when it still matches this screen's preference.
	 */
	public static CheckBoxPreference cp = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		STR_UNLOCK_STYLE[0]= getResources().getString(R.string.huakuaijiesuo);
		STR_UNLOCK_STYLE[1]= getResources().getString(R.string.jiugonggejiesuo);
		STR_UNLOCK_STYLE[2]= getResources().getString(R.string.shoushijiesuo);
		STR_UNLOCK_STYLE[3]= getResources().getString(R.string.jogjiesuo);
		addPreferencesFromResource(R.xml.set);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		sp.registerOnSharedPreferenceChangeListener(this);
		// Runs once up front, because the listener only fires on later changes.
		init(sp);
		// keep the ignore_home checkbox so it can be unchecked later
		PreferenceCategory cat = (PreferenceCategory)getPreferenceScreen()
		.getPreference(1);
		Preference p = cat.getPreference(3);
		cp = (CheckBoxPreference)p;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sp.unregisterOnSharedPreferenceChangeListener(this);
		// A newer instance may already have replaced the static field, so only this instance's own
		// checkbox is cleared.
		if (cp == findPreference(KEY_IGNORE_HOME)) {
			cp = null;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the unlock style affects which entries are enabled.
		if(key.equals(KEY_UNLOCK_STYLE))
		{
			init(sharedPreferences);
		}
	}

	
	private void init(SharedPreferences sharedPreferences) {
		// The stored value is a number as text. For example, "2" enables entries 2 and 3 of
		// category 0, disables entry 1, and shows STR_UNLOCK_STYLE[2] in the summary.
		String value = sharedPreferences.getString(KEY_UNLOCK_STYLE, "");
		int index = Integer.parseInt(value); 
		PreferenceCategory cat = (PreferenceCategory)getPreferenceScreen()
		.getPreference(0);
		if (index == 1) {
			Preference p1 = cat.getPreference(1);
			p1.setEnabled(true);
			p1.setSelectable(true);
			Preference p2 = cat.getPreference(2);
			p2.setEnabled(false);
			p2.setSelectable(false);
			Preference p3 = cat.getPreference(3);
			p3.setEnabled(false);
			p3.setSelectable(false);
		} else if (index == 2) {
			Preference p1 = cat.getPreference(1);
			p1.setEnabled(false);
			p1.setSelectable(false);
			Preference p2 = cat.getPreference(2);
			p2.setEnabled(true);
			p2.setSelectable(true);
			Preference p3 = cat.getPreference(3);
			p3.setEnabled(true);
			p3.setSelectable(true);
		} else {
			Preference p1 = cat.getPreference(1);
			p1.setEnabled(false);
			p1.setSelectable(false);
			Preference p2 = cat.getPreference(2);
			p2.setEnabled(false);
			p2.setSelectable(false);
			Preference p3 = cat.getPreference(3);
			p3.setEnabled(false);
			p3.setSelectable(false);
		}
		Preference p = cat.getPreference(0);
		p.setSummary(getResources().getString(R.string.dangqianfangshi) + STR_UNLOCK_STYLE[index]);
	}


	@Override
	public boolean onPreferenceTreeClick(
			PreferenceScreen preferenceScreen, Preference preference) {
		String key = preference.getKey();
		if(KEY_CHANGE_BG.equals(key))
		{
			Intent intent = new Intent(this, PicselectActivity.class);
			startActivityForResult(intent, 2);
		}
		else if(KEY_IGNORE_HOME.equals(key))
		{
			// By the time this runs, the checkbox click has already stored its new value, so true
			// means it was just checked.
			boolean isIgnoreHome = sp.getBoolean(KEY_IGNORE_HOME, false);
			if(isIgnoreHome)//set ignore home key and need to display the setup wizard
			{
				Intent in = new Intent(Intent.ACTION_MAIN);
				in.addCategory(Intent.CATEGORY_HOME);
				ResolveInfo ri = getPackageManager().resolveActivity(in,PackageManager.MATCH_DEFAULT_ONLY);
				// If the HomeHelper activity is not the default home, the check is undone and the
				// setup wizard is started.
				boolean hasSet = "com.sytadex.screenguru.fishpool.helper.HomeHelper".equals(ri.activityInfo.name);
				if(!hasSet)
				{
					SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean(KEY_IGNORE_HOME, false);
					edit.commit();
					// Unticks the visible checkbox too, since writing the stored value alone does
					// not refresh it.
					cp.setChecked(false);
					ScreenService.isInSetupWizard = true;
					Intent intent = new Intent(this, SetupWizard1.class);
					startActivity(intent);
				}
			}
			else
			{
				PackageManager pm = getPackageManager();
				// clear the default home app choice
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				ResolveInfo ri = pm.resolveActivity(homeIntent,
						PackageManager.MATCH_DEFAULT_ONLY);
				ActivityInfo ai = ri.activityInfo;
				pm.clearPackagePreferredActivities(ai.packageName);
			}
		}else if(KEY_WIZARD.equals(key))
		{
			SetupWizard5.isSetting = true;
			Intent intent = new Intent(this,SetupWizard1.class);
			startActivity(intent);
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 matches the PicselectActivity launch above. The stored value is either a
		// drawable id as text or a content URI string.
		if(requestCode == 2 && resultCode == RESULT_OK)
		{
			String uri = data.getStringExtra(PicselectActivity.return_IMG);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(KEY_CHANGE_BG, uri);
			edit.commit();
		}
	}
	
}
