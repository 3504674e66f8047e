/*
 * Last wizard page. Next turns on ignore_home, the flag HomeHelper checks before sending HOME
 * presses back to the screen saver. It then either returns to SettingActivity when isSetting is
 * true or, on first run, ends the wizard by clearing ScreenService.isInSetupWizard, saving
 * KEY_FIRST_RUN_SETUP and opening StartScreenActivity. Below Android 2.2 it also makes HomeHelper
 * the preferred HOME activity through setPreferredHomeActivity, because SetupWizard1 skips the
 * system chooser page there.
 */
package com.sytadex.screenguru.fishpool.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sytadex.screenguru.fishpool.R;
import com.sytadex.screenguru.fishpool.mainmenu.SettingActivity;
import com.sytadex.screenguru.fishpool.mainmenu.StartScreenActivity;
import com.sytadex.screenguru.fishpool.service.ScreenService;

import java.util.List;

public class SetupWizard5 extends Activity implements View.OnClickListener {
	/**
	 * Decides where Next leads: true returns to SettingActivity, false finishes first-run setup.
	 * Next resets it to false every time.
	 */
	public static boolean isSetting = false;

    private Button nextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setup5);
        nextBtn = (Button) findViewById(R.id.nextButton1);
        nextBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        Intent intent = null;
        if (id == R.id.nextButton1) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                setPreferredHomeActivity();
            }
            SharedPreferences sp = getSharedPreferences(
                    "com.sytadex.screenguru.fishpool_preferences", 0);
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("ignore_home", true);
            edit.commit();

            if (SettingActivity.cp != null) {
                SettingActivity.cp.setChecked(true);
            }

            if (isSetting) {
                intent = new Intent(this, SettingActivity.class);
            } else {
                // Clearing this makes HomeHelper route HOME presses normally instead of reopening
                // the wizard.
                ScreenService.isInSetupWizard = false;
                SharedPreferences sp2 = getSharedPreferences(
                        HomeHelper.PREFFER_PREFERENCES, 0);
                SharedPreferences.Editor edit2 = sp2.edit();
                // Marks first-run setup as done in the same file that holds the chosen launcher.
                edit2.putBoolean(HomeHelper.KEY_FIRST_RUN_SETUP, true);
                edit2.commit();
                String packageName = getPackageName();
                String name = StartScreenActivity.class.getName();
                ComponentName com = new ComponentName(packageName, name);
                intent = new Intent();
                intent.setComponent(com);
            }

            isSetting = false;
            startActivity(intent);

            finish();
        }
    }

    /**
     * Makes HomeHelper the preferred answer to HOME. It first clears the preferred-activity
     * entries of the current default launcher's package, then registers HomeHelper as preferred
     * over the full set of activities that match the HOME intent, using a filter for MAIN with the
     * HOME and DEFAULT categories.
     */
    private void setPreferredHomeActivity() {
        PackageManager pm = getPackageManager();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.setPriority(1000);

        // get the system default home
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);

        ResolveInfo ri = pm.resolveActivity(homeIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        ActivityInfo ai = ri.activityInfo;

        // clear the preferred activities of the current default home
        pm.clearPackagePreferredActivities(ai.packageName);

        // set this app's helper as default home
        ComponentName component = new ComponentName(getPackageName(),
                HomeHelper.class.getName());

        // collect all homes
        List<ResolveInfo> infos = pm.queryIntentActivities(homeIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // Slot i gets the component of the home activity at position i; an entry whose package
        // name is null leaves its slot null.
        ComponentName[] components = new ComponentName[infos.size()];
        int i = 0;

        for (i = 0; i < infos.size(); i++) {
            ResolveInfo r = infos.get(i);
            ComponentName comp;
            if (r.activityInfo.packageName != null) {
                comp = new ComponentName(r.activityInfo.packageName,
                        r.activityInfo.name);
                components[i] = comp;
            }

        }

        // replace all preferred activities with this app's helper
        pm.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY,
                components, component);
    }
}
