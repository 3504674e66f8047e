/*
 * Receives a motion's start, each positioned step and its finish.
 */
package com.vallaria.android.motion;

public interface EAnimationEventListener {
	abstract void onStart(CFMotion motion);
	abstract void onProgress(CFMotion motion);
	abstract void onFinish(CFMotion motion);
}
