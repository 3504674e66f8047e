/*
 * Wizard page shown when another launcher is already the default HOME app. Next starts
 * SetupWizard5 and then opens the system settings details screen for that launcher's package,
 * where its default can be cleared. Back returns to SetupWizard1. The page finishes itself in
 * either case.
 */
package com.sytadex.screenguru.fishpool.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sytadex.screenguru.fishpool.R;

public class SetupWizard4 extends Activity implements View.OnClickListener {
    private Button nextBtn;
    private Button backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setup4);
        nextBtn = (Button) findViewById(R.id.nextButton1);
        nextBtn.setOnClickListener(this);
        backBtn = (Button) findViewById(R.id.backButton1);
        backBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.nextButton1) {
            // SetupWizard5 is started before the settings screen, so it is waiting in this task
            // when the user comes back.
            Intent intent = new Intent(this, SetupWizard5.class);
            startActivity(intent);

            PackageManager pm = getPackageManager();
            Intent in = new Intent(Intent.ACTION_MAIN);
            in.addCategory(Intent.CATEGORY_HOME);
            // Resolved before `in` is reused below, so the package read from ri is the current
            // default launcher.
            ResolveInfo ri = pm.resolveActivity(in,
                    PackageManager.MATCH_DEFAULT_ONLY);

            in = new Intent(Intent.ACTION_VIEW);

            // Open the app details of the current default home app.
            String ISP_CLASS = "com.android.settings.InstalledAppDetails";
            String ISP_PACKAGE = "com.android.settings";
            ComponentName comp = new ComponentName(ISP_PACKAGE, ISP_CLASS);

            in.setComponent(comp);

            in.putExtra("com.android.settings.ApplicationPkgName",
                    ri.activityInfo.packageName);

            in.putExtra("pkg", ri.activityInfo.packageName);

            // NEW_TASK opens settings in a task of its own, apart from this wizard's task.
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);

        } else {
            if (id == R.id.backButton1) {
                Intent intent = new Intent(this, SetupWizard1.class);
                startActivity(intent);
            }
        }
        finish();

    }

}
