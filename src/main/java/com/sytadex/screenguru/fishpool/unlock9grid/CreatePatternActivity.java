package com.sytadex.screenguru.fishpool.unlock9grid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sytadex.screenguru.fishpool.Global;
import com.sytadex.screenguru.fishpool.R;
import com.vallaria.android.Screen;

/**
 * Records a new nine-grid pattern: drawn once, continued, drawn again and confirmed, then stored
 * where NineGridComponent reads it. NineGride reports its states through setButtons.
 */
public class CreatePatternActivity extends Activity implements View.OnClickListener {
	private static final int STATE_CONFIRMING = 3;
	private NineGride nineGride;
	private Button left;
	private Button right;
	/**
	 * 0 is the state before any pattern: cancel and continue, continue disabled.
	 */
	private int status = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before NineGride is built, which takes these as its bounds.
		Global.ScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		Global.ScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		setContentView(R.layout.ninegride);
		left = (Button) findViewById(R.id.button_left);
		right = (Button) findViewById(R.id.button_right);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		nineGride = new NineGride(this, 1, 0, 0, Global.ScreenWidth, Global.ScreenHeight);
		((Screen) findViewById(R.id.screen)).addComponent(nineGride);
	}

	/**
	 * Called by NineGride, from the screen's render thread on a device: 10 drawing a first
	 * pattern, 1 too few points, 2 first pattern taken, 4 second one differs, 5 second one matches.
	 */
	public void setButtons(final int status) {
		// NineGride calls this off the UI thread, and the buttons may only be changed on it.
		runOnUiThread(new Runnable() {
			public void run() {
				show(status);
			}
		});
	}

	private void show(int status) {
		this.status = status;
		boolean retry = status == 1 || status == 2;
		left.setText(retry ? R.string.chongshi : R.string.cannel);
		// 3, 4 and 5 show ok; 10 is above the range and still shows continue.
		boolean confirming = status >= STATE_CONFIRMING && status < 10;
		right.setText(confirming ? R.string.ok : R.string.jixu);
		// Only a taken first pattern (2) or a matching second one (5) can go on.
		right.setEnabled(status == 2 || status == 5);
	}

	public void onClick(View v) {
		if (v == right) {
			// The first pattern is kept as the one to confirm, the grid is cleared and the second
			// drawing starts.
			if (status == 2) {
				nineGride.setTempLockStep();
				nineGride.reSet();
				show(STATE_CONFIRMING);
			} else if (status == 5) {
				nineGride.storeStepSet();
				finish();
			}
		} else if (status == 1 || status == 2) {
			nineGride.reSet();
			show(0);
		} else {
			finish();
		}
	}
}
