/*
 * Wizard page where the user picks the real launcher that HOME presses are forwarded to. onCreate
 * fills a radio group with every installed home activity except this app's own. Each button's id
 * equals the index of its ResolveInfo in homeAppList. Next stores the picked package and class
 * under HomeHelper's keys, which HomeHelper.launchHomeActivity later reads, and moves on to
 * SetupWizard5; Back returns to SetupWizard1.
 */
package com.sytadex.screenguru.fishpool.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sytadex.screenguru.fishpool.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SetupWizard2 extends Activity implements View.OnClickListener {
    private Button nextBtn;
    private Button backBtn;
    private RadioGroup group;
    /**
     * Index i holds the app shown by the radio button whose id is i.
     */
    private ArrayList<ResolveInfo> homeAppList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setup2);
        nextBtn = (Button) findViewById(R.id.nextButton1);
        nextBtn.setOnClickListener(this);
        backBtn = (Button) findViewById(R.id.backButton1);
        backBtn.setOnClickListener(this);

        PackageManager pm = getPackageManager();

        // Get the list of home apps
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // MATCH_DEFAULT_ONLY keeps only activities that also declare CATEGORY_DEFAULT.
        List<ResolveInfo> list = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        // Show radiogroup
        Iterator<ResolveInfo> iterator = list.iterator();
        LayoutInflater inflater = getLayoutInflater();
        group = (RadioGroup) findViewById(R.id.HomeRadioGroup);
        homeAppList = new ArrayList<ResolveInfo>(list.size());
        while (iterator.hasNext()) {
            ResolveInfo ri = iterator.next();
            ActivityInfo ai = ri.activityInfo;
            // Skips this app's own packages, so HomeHelper is never offered as the launcher to
            // forward to.
            if (ai.packageName.contains("com.sytadex.screenguru")) {
                continue;
            }
            RadioButton radio = (RadioButton) inflater.inflate(R.layout.app_radiobutton_row,
                    null);
            // Ids run 0, 1, 2 in the order buttons are added, matching homeAppList indices; only
            // the first added button, id 0, starts checked.
            radio.setId(homeAppList.size());
            radio.setChecked(radio.getId() == 0 ? true : false);
            // Any kind of icon (bitmap, adaptive, vector) is drawn into a bitmap of its own size.
            Drawable appIcon = pm.getApplicationIcon(ai.applicationInfo);
            Bitmap bitmap = Bitmap.createBitmap(appIcon.getIntrinsicWidth(), appIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            appIcon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            appIcon.draw(new Canvas(bitmap));
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The pixel size is multiplied by screen density, e.g. a 48 by 48 icon on a density
            // 2.0 screen becomes 96 by 96.
            int w = (int) (bitmap.getWidth() * dm.density);
            int h = (int) (bitmap.getHeight() * dm.density);
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            BitmapDrawable icon = new BitmapDrawable(bitmap);
            radio.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            radio.setText(pm.getApplicationLabel(ai.applicationInfo));
            group.addView(radio);
            homeAppList.add(ri);
        }
        // With no other home app there is nothing to pick, so Next stays off.
        nextBtn.setEnabled(!homeAppList.isEmpty());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = null;
        if (id == R.id.nextButton1) {
            int radioID = group.getCheckedRadioButtonId();
            // The checked id works directly as a list index because each id was taken from
            // homeAppList.size() just before its entry was added.
            ResolveInfo ri = homeAppList.get(radioID);
            ActivityInfo ai = ri.activityInfo;
            SharedPreferences sp = getSharedPreferences(HomeHelper.PREFFER_PREFERENCES,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(HomeHelper.KEY_HOME_APP_PKG, ai.packageName);
            edit.putString(HomeHelper.KEY_HOME_APP_CLASS, ai.name);
            // commit writes synchronously, so HomeHelper sees the choice as soon as the wizard
            // ends.
            edit.commit();
            intent = new Intent(this, SetupWizard5.class);
        } else {
            if (id == R.id.backButton1) {
                intent = new Intent(this, SetupWizard1.class);
            }
        }
        startActivity(intent);
        finish();
    }
}
