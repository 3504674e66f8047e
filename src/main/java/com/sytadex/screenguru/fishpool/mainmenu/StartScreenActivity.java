/*
 * Main menu that first checks a stored first-run flag and, while it is unset, hands over to the
 * setup wizard instead of showing itself. Otherwise one button starts or stops ScreenService and
 * the others open the preview, settings and help screens. The toggle's label is always worked out
 * from the service's static isRunning flag, on each resume and after each toggle.
 */
package com.sytadex.screenguru.fishpool.mainmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sytadex.screenguru.fishpool.R;
import com.sytadex.screenguru.fishpool.helper.HomeHelper;
import com.sytadex.screenguru.fishpool.helper.SetupWizard1;
import com.sytadex.screenguru.fishpool.service.ScreenService;

/**
 * The launcher's menu: turns the lock on or off and opens the preview, settings and help. On the
 * first run the setup wizard comes first; SetupWizard5 brings the menu back.
 */
public class StartScreenActivity extends Activity implements View.OnClickListener {
	private Button turn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag defaults to false, so a fresh install goes to the wizard. Calling finish()
		// inside onCreate skips onStart and onResume, so showTurn never runs while turn is still
		// null.
		if (!getSharedPreferences(HomeHelper.PREFFER_PREFERENCES, 0).getBoolean(
				HomeHelper.KEY_FIRST_RUN_SETUP, false)) {
			ScreenService.isInSetupWizard = true;
			startActivity(new Intent(this, SetupWizard1.class));
			finish();
			return;
		}
		setContentView(R.layout.startscreen);
		turn = (Button) findViewById(R.id.turn);
		turn.setOnClickListener(this);
		findViewById(R.id.preView).setOnClickListener(this);
		findViewById(R.id.set).setOnClickListener(this);
		findViewById(R.id.help).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showTurn(ScreenService.isRunning);
	}

	private void showTurn(boolean isOn) {
		turn.setText(isOn ? R.string.close : R.string.open);
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.turn) {
			Intent service = new Intent(this, ScreenService.class);
			// The label takes the requested state at once, because isRunning only changes later,
			// when the service's own onCreate or onDestroy runs.
			boolean isOn = !ScreenService.isRunning;
			if (isOn) {
				startService(service);
			} else {
				stopService(service);
			}
			showTurn(isOn);
		} else if (id == R.id.preView) {
			startActivity(new Intent(this, PreviewActivity.class));
		} else if (id == R.id.set) {
			startActivity(new Intent(this, SettingActivity.class));
		} else if (id == R.id.help) {
			Intent intent = new Intent(this, Help.class);
			intent.putExtra(Help.startFrom, Help.startfrom_set);
			startActivity(intent);
		}
	}
}
