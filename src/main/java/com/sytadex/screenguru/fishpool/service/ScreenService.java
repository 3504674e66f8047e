/*
 * Background service whose live work is a screen-off receiver, registered at run time, that
 * launches FishPoolActivity each time the screen goes off. Its static fields are state that other
 * classes read and write. Among them is a keyguard lock, created on first use, that
 * disableKeyguard and reenableKeyguard act on. onDestroy unregisters the receiver and re-enables
 * the keyguard.
 */
package com.sytadex.screenguru.fishpool.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.sytadex.screenguru.fishpool.FishPoolActivity;

/**
 * Keeps the lock screen armed: while it runs, every screen-off starts FishPoolActivity, so the pool
 * is there when the screen comes back on. It also holds the one keyguard lock the app uses.
 */
public class ScreenService extends Service {
	public static boolean isRunning = false;
	public static boolean isShowScreenSaver = false;
	public static boolean isInSetupWizard = false;
	public static KeyguardManager keyguardManager = null;
	private static KeyguardManager.KeyguardLock keyguardLock = null;
	private static boolean isScreenOn = true;

	private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setScreenOn(false);
			Intent lock = new Intent(context, FishPoolActivity.class);
			// The receiver's context is not an Activity, and Android requires
			// FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
			lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(lock);
		}
	};

	public static void setScreenOn(boolean on) {
		isScreenOn = on;
	}

	public static boolean getScreenOn() {
		return isScreenOn;
	}

	public static void disableKeyguard(Context context) {
		// The lock is created once and reused, so later calls only disable again. reenableKeyguard
		// does nothing until this has run.
		if (keyguardLock == null) {
			keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			keyguardLock = keyguardManager.newKeyguardLock("FishPool");
		}
		keyguardLock.disableKeyguard();
	}

	public static void reenableKeyguard() {
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}
	}

	public static boolean hasKeyguardLock() {
		return keyguardLock != null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isRunning = true;
		// Screen-off broadcasts reach only receivers registered at run time, so the receiver lasts
		// only as long as the service does.
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
		unregisterReceiver(screenOffReceiver);
		reenableKeyguard();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
