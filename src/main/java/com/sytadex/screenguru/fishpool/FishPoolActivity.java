/*
 * Shows the fish pool full-screen over the keyguard and keeps its background music in step with
 * screen power, phone calls and the activity lifecycle. onCreate stores the display size in static
 * fields before building FishPoolScreen, which reads them. It then registers a screen on/off
 * receiver and a call-state listener, and both pause or resume music through poolScreen. isOn,
 * true from onStart to onStop, decides whether music may resume. unLock runs when a GET_CODE
 * request returns RESULT_OK; it asks for a secure keyguard exit when a lock pattern is enabled,
 * then finishes the activity.
 */
package com.sytadex.screenguru.fishpool;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.sytadex.screenguru.fishpool.service.ScreenService;

public class FishPoolActivity extends Activity implements KeyguardManager.OnKeyguardExitResult{
	/**
	 * Set in onStart and cleared in onDestroy only when it still points at this instance, so
	 * destroying an older instance does not clear a newer one.
	 */
	public static FishPoolActivity fishPoolActivity;
	/**
	 * Written in onCreate before FishPoolScreen is built, because FishPoolScreen and
	 * FishPoolComponent read these to size the background, the pool bounds and the buttons.
	 */
	public static int screenWidth,screenHeight;
    public static final int GET_CODE = 0;
    private FishPoolScreen poolScreen = null; 
    BroadcastReceiver screenReceiver = null;
    private TelephonyManager manager = null;
    private phoneLis callListener = null;
    private boolean isOn = false;
    /**
     * Set when a call rings or goes off hook, so that CALL_STATE_IDLE restarts music only after a
     * call actually interrupted it.
     */
    private boolean isRing = false;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	manager = (TelephonyManager)getSystemService (Context.TELEPHONY_SERVICE);
    	callListener = new phoneLis();
    	// Removed in onDestroy with LISTEN_NONE; until then, call state changes pause and resume
    	// music.
    	manager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
    	// Android requires window features to be requested before content is added, so this must
    	// stay ahead of setContentView.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    	screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    	screenHeight = getWindowManager().getDefaultDisplay().getHeight();
    	if(screenReceiver == null){
    		screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    	ScreenService.setScreenOn(true);
                    	Log.d("TEST", "ACTION_SCREEN_ON");
                    	// isOn is true only between onStart and onStop, so turning the screen on
                    	// while the activity is stopped leaves the music paused.
                    	if(isOn){
                    		poolScreen.startMusic();
                    	}
                    } else if (Intent.ACTION_SCREEN_OFF.equals(action)){
                    	ScreenService.setScreenOn(false);
                    	poolScreen.pauseMusic();
                    }
                }
    		};
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenReceiver, filter);
    	}
        // poolScreen is created after the receiver is registered; a broadcast arriving in between
        // would dereference a null poolScreen.
        poolScreen = new FishPoolScreen(FishPoolActivity.this);  
        setContentView(poolScreen);
	    ScreenService.disableKeyguard(getApplicationContext());	
    } 
	
    @Override
    protected void onResume() {
		super.onResume();
		Log.d("HomeHelper", "onResume()");
		if (isUnlocking) {
			isUnlocking = false;
		}
		if (!ScreenService.isRunning) {
			Intent in = new Intent(FishPoolActivity.this,
					ScreenService.class);
			startService(in);
		}
		// Music resumes here only if the screen is on, as recorded by the receiver through
		// ScreenService.setScreenOn.
		if(ScreenService.getScreenOn()){
			poolScreen.startMusic();
		}
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	Log.d("HomeHelper", "onStart()");
		isOn = true;
		ScreenService.isShowScreenSaver = true;
		ScreenService.reenableKeyguard();
		ScreenService.disableKeyguard(getApplicationContext());
		FishPoolActivity.fishPoolActivity = this;
    }
    
    @Override
    protected void onPause() {
		super.onPause();
		if (isUnlocking) {
			patternEnabledSetting = 0;
			try {
				patternEnabledSetting = Settings.System.getInt(
								getContentResolver(),
								Settings.System.LOCK_PATTERN_ENABLED);
				System.out.println("patternEnabledSetting = "
						+ patternEnabledSetting);
			} catch (Exception e) {
			}
			if (ScreenService.hasKeyguardLock()) {
				// Passing this as the callback routes the outcome of the secure exit to
				// onKeyguardExitResult.
				if(patternEnabledSetting == 1){
					ScreenService.keyguardManager
							.exitKeyguardSecurely(FishPoolActivity.this);
				}
			}
		}
    }
    
    @Override
    protected void onStop() {
    	
    	super.onStop();
    	isOn = false;
    	Log.d("HomeHelp", "onStop()");
    	try {
			poolScreen.pauseMusic();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	ScreenService.isShowScreenSaver = false;
    	Log.d("HomeHelper", "onDestroy()");
    	// Pairs with registerReceiver in onCreate; stopMusic then stops and releases the pool's
    	// media player.
    	unregisterReceiver(screenReceiver);
    	manager.listen(callListener, PhoneStateListener.LISTEN_NONE);
    	poolScreen.stopMusic();
    	if(fishPoolActivity == this){
    		fishPoolActivity = null;
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
		// Only a GET_CODE request that returns RESULT_OK unlocks; any other result leaves the pool
		// showing.
		if (requestCode == GET_CODE) {
			if (resultCode == RESULT_OK) {
				unLock();
			}
		}
    }
    
	/**
	 * Returning true consumes every key press and release, so keys such as Back get no default
	 * handling while the pool is shown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}
	
	private int patternEnabledSetting;
	private boolean isUnlocking;
	/**
	 * Synchronized because the keyguard callback may arrive off the main thread; it re-locks first
	 * and then, after a failed secure exit, retries unLock when a pattern is set.
	 */
	public synchronized void onKeyguardExitResult(boolean success) {
		ScreenService.reenableKeyguard();
		if(!success && patternEnabledSetting == 1){
			unLock();
		}
		
	}
	public void unLock(){
		if (ScreenService.hasKeyguardLock()) {
			// If the setting cannot be read it stays 0, so no secure exit is requested and the
			// activity simply finishes.
			patternEnabledSetting = 0;
			try {
				patternEnabledSetting = Settings.System.getInt(
								getContentResolver(),
								Settings.System.LOCK_PATTERN_ENABLED);
			} catch (Exception e) {
			}
			if(patternEnabledSetting == 1){
				ScreenService.keyguardManager
						.exitKeyguardSecurely(FishPoolActivity.this);
			}
		}
		ScreenService.isShowScreenSaver = false;
		// finish runs whether or not a secure exit was requested, after isShowScreenSaver has been
		// cleared.
		finish();
	}
	
    private class phoneLis extends PhoneStateListener{
        
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
        	super.onCallStateChanged(state, incomingNumber);
			switch(state)
			{
			    case TelephonyManager.CALL_STATE_IDLE:
			    	if(isRing && isOn){
			    		poolScreen.startMusic();
			    	}
			    	isRing = false;
			        break;
			    case TelephonyManager.CALL_STATE_OFFHOOK:
			        // incoming call answered or outgoing call started
			    	poolScreen.pauseMusic();
			    	isRing = true;
			        break;
			    case TelephonyManager.CALL_STATE_RINGING:
			        // incoming call ringing
			    	poolScreen.pauseMusic();
			        isRing = true;
			        break;
			    default :
			        break;
			}
        }
    }
}
