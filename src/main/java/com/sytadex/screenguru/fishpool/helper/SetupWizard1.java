/*
 * First wizard page. On Next it checks which activity currently answers the HOME intent and picks
 * the next page from the result. Below Android 2.2 it always goes to SetupWizard2. Otherwise, the
 * system resolver (no default set) leads to SetupWizard3, this app's helper already being the
 * default leads to SetupWizard2, and any other default launcher leads to SetupWizard4.
 */
package com.sytadex.screenguru.fishpool.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sytadex.screenguru.fishpool.R;

public class SetupWizard1 extends Activity implements View.OnClickListener {
    private Button nextBtn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup1);
        nextBtn = (Button) findViewById(R.id.nextButton1);
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            intent = new Intent(this, SetupWizard2.class);
        } else {
            Intent in = new Intent(Intent.ACTION_MAIN);
            in.addCategory(Intent.CATEGORY_HOME);
            PackageManager pm = getPackageManager();
            ResolveInfo ri = pm.resolveActivity(in,
                    PackageManager.MATCH_DEFAULT_ONLY);
            // With no default launcher set, resolving a plain HOME intent yields the system
            // resolver itself, which the first test below catches.
            ActivityInfo ai = ri.activityInfo;
            if (HomeHelper.RESOLVER_ACTIVITY.equals(ai.name)) {
                intent = new Intent(this, SetupWizard3.class);
            } else {
                if (HomeHelper.HELPER_ACTIVITY.equals(ai.name)) {
                    intent = new Intent(this, SetupWizard2.class);
                } else {
                    intent = new Intent(this, SetupWizard4.class);
                }
            }
        }
        startActivity(intent);
        finish();
    }
}
