/*
 * A two-handle slide bar: dragging the left handle right past a target unlocks, and dragging the
 * right handle left past a target switches the ringer between normal and vibrate. onTouch moves
 * the handles, sets the down/unlocking flags and starts FMLinear motions with a short vibration.
 * animate() advances the single shared motion field each frame and writes its x into the handle
 * the flags select. When a motion ends, animate() either calls FishPoolActivity.unLock() or flips
 * the ringer and puts both handles back at rest. Only one motion exists at a time, so every new
 * one first detaches the old one, and drawCurrentFrame renders purely from the flags and
 * positions.
 */
package com.sytadex.screenguru.fishpool.unlockslide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.sytadex.screenguru.fishpool.FishPoolActivity;
import com.sytadex.screenguru.fishpool.R;
import com.vallaria.android.Component;
import com.vallaria.android.motion.CFMotion;
import com.vallaria.android.motion.FMLinear;

public class DualSlidelockComponent extends Component {

	private Paint			paint				= new Paint();
	private AudioManager	mAudioManager;
	private Vibrator		mVibrator;
	/**
	 * Ring-stream volume at init; when that is zero, it holds the stream's maximum instead.
	 */
	private int				volume				= 0;
	private boolean			isSoundOn			= false;

	/**
	 * Centre x of each handle in component coordinates; drawing, hit tests and thresholds all
	 * derive from these.
	 */
	private float			leftJogX			= 0;
	private float			rightJogX			= 0;
	/**
	 * x where the opposite target is drawn; leftUnlockPos is also the threshold the left handle
	 * must reach, and rightUnlockPos the one the right handle must reach.
	 */
	private float			leftUnlockPos		= 0;
	private float			rightUnlockPos		= 0;

	/**
	 * A "down" side is being dragged by the finger. An "unlocking" side has passed its threshold
	 * and is running its exit motion, during which all touches are swallowed.
	 */
	private boolean			isLeftDown			= false;
	private boolean			isRightDown			= false;
	private boolean			isLeftUnlocking		= false;
	private boolean			isRightUnlocking	= false;

	// 按键状态
	private Bitmap			jogTabLeftNomal;
	private Bitmap			jogTabLeftPressed;
	private Bitmap			jogTabLeftGreen;

	private Bitmap			jogTabLeftNomalEnd;
	private Bitmap			jogTabLeftPressedEnd;
	private Bitmap			jogTabLeftGreenEnd;

	private Bitmap			jogTabRightNomal;
	private Bitmap			jogTabRightPressed;
	private Bitmap			jogTabRightYellow;
	private Bitmap			jogTabRightGray;

	private Bitmap			jogTabRightNomalEnd;
	private Bitmap			jogTabRightPressedEnd;
	private Bitmap			jogTabRightYellowEnd;
	private Bitmap			jogTabRightGrayEnd;

	private Bitmap			jogTabTagetGreen;
	private Bitmap			jogTabTagetYellow;
	private Bitmap			jogTabTagetGray;

	// 按键图标
	private Bitmap			jogTabIconUnlock;
	private Bitmap			jogTabIconSoundOn;
	private Bitmap			jogTabIconSoundOff;
	private Bitmap			jogTabIconSoundVibrator;

	private Bitmap			jogLeft;
	private Bitmap			jogLeftEnd;
	private Bitmap			jogRight;
	private Bitmap			jogRightEnd;

	private Bitmap			jogLeftTarget;
	private Bitmap			jogRightTarget;

	private Bitmap			jogLeftIcon;
	private Bitmap			jogRightIcon;

	private String			unlock;
	private String			soundOn;
	private String			soundOff;

	private final static long[]	PATTERN = {50, 50}; 	// 停止 开启
	
	public DualSlidelockComponent(Context context, float x, float y, int w, int h) {
		super(context, 1, x, y, w, h);
		init();
	}

	private void init() {

		// 画笔属性设置：抗锯齿
		paint.setAntiAlias(true);

		// Larger text on components at least 480 px wide.
		if (getWidth() >= 480) {
			paint.setTextSize(36);
		} else {
			paint.setTextSize(24);
		}
		
		// 震动模块初始化
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE); 
		// 声音模块初始化
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Sound counts as on when the ring volume is above zero.
		volume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		isSoundOn = volume > 0 ? true : false;
		if (!isSoundOn) {
			volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		}
		// 文字初始化
		unlock = context.getResources().getString(R.string.unlock);
		soundOn = context.getResources().getString(R.string.sound_on);
		soundOff = context.getResources().getString(R.string.sound_off);

		// 左边按键资源初始化
		jogTabLeftNomal = BitmapFactory.decodeResource(context.getResources(), R.drawable.jog_tab_left_normal);
		// Component height follows the left handle bitmap, so every getHeight() used in drawing is
		// that bitmap's height.
		setSize(getWidth(), jogTabLeftNomal.getHeight());
		
		jogTabLeftPressed = BitmapFactory.decodeResource(context.getResources(), R.drawable.jog_tab_left_pressed);
		jogTabLeftGreen = BitmapFactory.decodeResource(context.getResources(), R.drawable.jog_tab_left_confirm_green);

		jogTabLeftNomalEnd = BitmapFactory.decodeResource(context.getResources(), R.drawable.jog_tab_bar_left_end_normal);
		jogTabLeftPressedEnd = BitmapFactory.decodeResource(context.getResources(), R.drawable.jog_tab_bar_left_end_pressed);
		jogTabLeftGreenEnd = BitmapFactory.decodeResource(context.getResources(), R.drawable.jog_tab_bar_left_end_confirm_green);

		// 右边按键资源初始化
		jogTabRightNomal = BitmapFactory.decodeResource(context.getResources(), R.drawable.jog_tab_right_normal);
		jogTabRightPressed = BitmapFactory.decodeResource(context.getResources(), R.drawable.jog_tab_right_pressed);
		jogTabRightYellow = BitmapFactory.decodeResource(context.getResources(), R.drawable.jog_tab_right_confirm_yellow);
		jogTabRightGray = BitmapFactory.decodeResource(context.getResources(), R.drawable.jog_tab_right_confirm_gray);
		
		jogTabRightNomalEnd = BitmapFactory.decodeResource(context.getResources(), R.drawable.jog_tab_bar_right_end_normal);
		jogTabRightPressedEnd = BitmapFactory.decodeResource(context.getResources(), R.drawable.jog_tab_bar_right_end_pressed);
		jogTabRightYellowEnd = BitmapFactory.decodeResource(context.getResources(), R.drawable.jog_tab_bar_right_end_confirm_yellow);
		jogTabRightGrayEnd = BitmapFactory.decodeResource(context.getResources(), R.drawable.jog_tab_bar_right_end_confirm_gray);

		jogTabTagetGreen = BitmapFactory.decodeResource(context.getResources(), R.drawable.jog_tab_target_green);
		jogTabTagetYellow = BitmapFactory.decodeResource(context.getResources(), R.drawable.jog_tab_target_yellow);
		jogTabTagetGray = BitmapFactory.decodeResource(context.getResources(), R.drawable.jog_tab_target_gray);
		
		// 按键图标初始化
		jogTabIconUnlock = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_jog_dial_unlock);
		jogTabIconSoundOn = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_jog_dial_sound_on);
		jogTabIconSoundOff = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_jog_dial_sound_off);
		jogTabIconSoundVibrator = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_jog_dial_vibrate_on);

		jogLeft = jogTabLeftNomal;
		jogLeftEnd = jogTabLeftNomalEnd;
		jogLeftIcon = jogTabIconUnlock;
		jogLeftTarget = jogTabTagetGreen;
		// Must run before the positions below because it sets jogRightTarget, whose width is read
		// at the last line.
		soundBitmap();

		// 按键位置设置
		leftJogX = jogTabLeftNomal.getWidth() / 2;
		rightUnlockPos = leftJogX + jogLeftTarget.getWidth();
		rightJogX = getWidth() - jogTabRightNomal.getWidth() / 2;
		leftUnlockPos = rightJogX - jogRightTarget.getWidth();
	}

	/**
	 * 设置当前声音模式的不同资源文件
	 */
	private void soundBitmap() {
		
		jogRight = jogTabRightNomal;
		jogRightEnd = jogTabRightNomalEnd;

		// With sound on, the icon is sound-on over a gray target. Otherwise the icon reflects the
		// actual ringer mode and the target is yellow.
		if (isSoundOn) {
			jogRightIcon = jogTabIconSoundOn;
			jogRightTarget = jogTabTagetGray;
		} else {
			if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
				jogRightIcon = jogTabIconSoundOff;
			} else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
				jogRightIcon = jogTabIconSoundVibrator;
			} else {
				jogRightIcon = jogTabIconSoundOn;
			}
			jogRightTarget = jogTabTagetYellow;
		}
	}
	
	protected void drawCurrentFrame(Canvas canvas) {
		paint.setColor(0xFFFFFFFF);

		// 当前是非按下解锁状态
		if (!isLeftUnlocking && !isRightUnlocking) {
			if (isLeftDown) { // 当前左边按键按下
				canvas.drawBitmap(jogLeftTarget, leftUnlockPos, 0, paint);
			} else if (isRightDown) { // 当前右边按键按下
				canvas.drawBitmap(jogRightTarget, rightUnlockPos, 0, paint);
			}
		}

		// 画左边按键
		int x = (int) (leftJogX - jogLeft.getWidth() / 2);
		canvas.drawBitmap(jogLeft, x, 0, paint);

		// The bar trails behind the handle. The full end bitmap is drawn one component width left
		// of the handle's right edge, and the right half of that bitmap is stretched to fill the
		// gap up to the handle, so the bar follows any drag.
		Rect src = new Rect(jogLeftEnd.getWidth() / 2 - 1, 0, jogLeftEnd.getWidth() - 1, getHeight());
		RectF dst = new RectF(jogLeft.getWidth() + x + jogLeftEnd.getWidth() - getWidth(), 0, x, getHeight());
		canvas.drawBitmap(jogLeftEnd, src, dst, paint);
		canvas.drawBitmap(jogLeftEnd, jogLeft.getWidth() + x - getWidth(), 0, paint);
		canvas.drawBitmap(jogLeftIcon, leftJogX - jogLeftIcon.getWidth() / 2.0f, (getHeight() - jogLeftIcon.getHeight()) / 2.0f, paint);

		// 画右边按键
		x = (int) (rightJogX - jogLeft.getWidth() / 2);
		canvas.drawBitmap(jogRight, x, 0, paint);

		// Mirror of the left bar: the left half of the end bitmap fills from the handle to the end
		// cap, placed one component width to the right.
		Rect src2 = new Rect(1, 0, jogRightEnd.getWidth() / 2 + 1, getHeight());
		RectF dst2 = new RectF(jogLeft.getWidth() + x, 0, getWidth() + x - jogRightEnd.getWidth(), getHeight());
		canvas.drawBitmap(jogRightEnd, src2, dst2, paint);
		canvas.drawBitmap(jogRightEnd, getWidth() + x - jogRightEnd.getWidth(), 0, paint);
		canvas.drawBitmap(jogRightIcon, rightJogX - jogLeftIcon.getWidth() / 2.0f,
				(getHeight() - jogRightIcon.getHeight()) / 2.0f, paint);

		// 画文字
		if (!isLeftUnlocking && !isRightUnlocking) { // 非解锁状态
			paint.setColor(0x90BBBBBB);
		} else {
			paint.setColor(0xff000000);
		}
		// Text sits beside the handle and is vertically centred: baseline = (height - size)/2 +
		// size. For example, a height of 100 and a size of 36 give 68.
		if (isLeftDown || isLeftUnlocking) {
			canvas.drawText(unlock, leftJogX - jogLeftIcon.getWidth() - paint.measureText(unlock), (getHeight()
					- paint.getTextSize()) / 2
					+ paint.getTextSize(), paint);
		} else if (isRightDown || isRightUnlocking) {
			canvas.drawText(isSoundOn ? soundOff : soundOn, rightJogX + jogRightIcon.getWidth(), (getHeight() - paint
					.getTextSize())
					/ 2 + paint.getTextSize(), paint);
		}
	}

	@Override
	protected boolean animate() {
		boolean needUpdate = false;
		// Stays true while a motion exists, including the frame where it finishes, so the final
		// state is drawn.
		if (motion != null) {
			needUpdate = true;
			if (motion.isFinished()) {
				detachAnimator(motion);
				motion = null;
				// isLeftUnlocking stays true here, so later touches keep being swallowed; the
				// context must be a FishPoolActivity or the cast throws.
				if (isLeftUnlocking) { // 当前是解锁状态
					((FishPoolActivity) context).unLock();
				} else if (isRightUnlocking) { // 当前是设置声音状态
					isRightUnlocking = false;
					// Toggling to off selects vibrate mode rather than silent; soundBitmap then
					// restores the normal right bitmaps and the icon for the new state.
					if (isSoundOn) {
						isSoundOn = false;
						mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
						mAudioManager.setSpeakerphoneOn(false);
					} else {
						isSoundOn = true;
						mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						mAudioManager.setSpeakerphoneOn(true);
					}
					soundBitmap();

					// 初始化位置
					leftJogX = jogTabLeftNomal.getWidth() / 2;
					rightJogX = getWidth() - jogTabRightNomal.getWidth() / 2;
				}
			} else {
				// During an exit the motion drives the dragged handle. While one side is held, it
				// drives the other handle off screen. After a release, direction tells which
				// handle is sliding back: increasing x is the left handle, decreasing x the right.
				if (isLeftUnlocking) {
					leftJogX = motion.getCurX();
				} else if (isRightUnlocking) {
					rightJogX = motion.getCurX();
				} else if (isLeftDown) {
					rightJogX = motion.getCurX();
				} else if (isRightDown) {
					leftJogX = motion.getCurX();
				} else {
					if (motion.getStartX() < motion.getEndX()) { // 动画显示左边动
						leftJogX = motion.getCurX();
					} else { // 动画显示右边动
						rightJogX = motion.getCurX();
					}
				}
			}
		}

		return needUpdate;
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		boolean isHandled = false;
		// 解锁动画进行中，吞掉触摸事件
		if (isLeftUnlocking || isRightUnlocking) {
			return true;
		}
		// A finger leaving the component releases any held handle.
		if (isTouchedIn(event.getX(), event.getY())) {
			isHandled = true;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press left of the left handle's right edge grabs the left handle, and a press
				// right of rightJogX minus half a handle width grabs the right one. The handle
				// jumps to the finger.
				if (event.getX() < leftJogX + jogLeft.getWidth() / 2) {
					isLeftDown = true;
					jogLeft = jogTabLeftPressed;
					jogLeftEnd = jogTabLeftPressedEnd;
					leftJogX = event.getX();

					if (motion != null) {
						detachAnimator(motion);
						motion = null;
					}
					// Slides the right handle one handle width further right, out of view, while
					// the left one is held.
					float startx = rightJogX;
					float x1 = rightJogX + jogRight.getWidth();
					CFMotion newMotion = new FMLinear(1, FMLinear.CSPEED, startx, 0, x1, 0, 5, 0, 0);
					attachAnimator(newMotion);
					// Plays the pattern once; -1 means no repeat.
					mVibrator.vibrate(PATTERN,-1);

				} else if (event.getX() > rightJogX - jogLeft.getWidth() / 2) {
					isRightDown = true;
					jogRight = jogTabRightPressed;
					jogRightEnd = jogTabRightPressedEnd;
					rightJogX = event.getX();

					if (motion != null) {
						detachAnimator(motion);
						motion = null;
					}
					float startx = leftJogX;
					float x1 = leftJogX - jogLeft.getWidth();
					CFMotion newMotion = new FMLinear(1, FMLinear.CSPEED, startx, 0, x1, 0, 5, 0, 0);
					attachAnimator(newMotion);
					mVibrator.vibrate(PATTERN , -1);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isLeftDown) {
					leftJogX = event.getX();
					// Unlocks when the handle centre plus half the icon reaches leftUnlockPos.
					// With the numbers above and a 60 px icon, that is leftJogX ≥ 320.
					if (leftJogX + jogLeftIcon.getWidth() / 2 >= leftUnlockPos) { // 左边按键解锁条件
						isLeftUnlocking = true;
						isLeftDown = false;
						jogLeft = jogTabLeftGreen;
						jogLeftEnd = jogTabLeftGreenEnd;

						// If the other handle is still sliding away, that motion is cancelled and
						// the handle is placed fully off screen.
						if (motion != null) {
							detachAnimator(motion);
							motion = null;
							rightJogX = getWidth() + jogTabRightNomal.getWidth() / 2;
						}
						float startx = leftJogX;
						// Accelerating exit over a full component width from the current x.
						float x1 = leftJogX + getWidth();
						CFMotion newMotion = new FMLinear(1, FMLinear.CACCEL, startx, 0, x1, 0, 5, getWidth() / 10, 0);
						attachAnimator(newMotion);
						mVibrator.vibrate(PATTERN,-1);
					}
				} else if (isRightDown) {
					rightJogX = event.getX();
					if (rightJogX - jogRightIcon.getWidth() / 2 <= rightUnlockPos) { // 右边按键解锁条件
						isRightUnlocking = true;
						isRightDown = false;
						// Going mute shows yellow with the sound-off icon, and going loud shows
						// gray with the sound-on icon, previewing the state after the toggle.
						if (isSoundOn) {
							jogRight = jogTabRightYellow;
							jogRightEnd = jogTabRightYellowEnd;
							jogRightIcon = jogTabIconSoundOff;
						} else {
							jogRight = jogTabRightGray;
							jogRightEnd = jogTabRightGrayEnd;
							jogRightIcon = jogTabIconSoundOn;
						}

						if (motion != null) {
							detachAnimator(motion);
							motion = null;
							leftJogX = -jogTabLeftNomal.getWidth() / 2;
						}

						if (motion != null) {
							detachAnimator(motion);
							motion = null;
						}
						float startx = rightJogX;
						float x1 = rightJogX - getWidth();
						CFMotion newMotion = new FMLinear(1, FMLinear.CACCEL, startx, 0, x1, 0, 5, -getWidth() / 10, 0);
						attachAnimator(newMotion);
						mVibrator.vibrate(PATTERN,-1);
					}
				}
				break;
			// Any other action, such as ACTION_UP or ACTION_CANCEL, releases the handle.
			default:
				reset();
				break;

			}
			// Redraws after every event inside the bounds.
			screen.updateScreen();
		} else {
			if (isLeftDown || isRightDown) {
				reset();
			}
		}

		return isHandled;
	}

	/**
	 * Returns the released handle to rest and slides the other handle back in from just off
	 * screen. Example: width 480, handle 100: the right handle moves from 530 to 430, its resting
	 * centre.
	 */
	private void reset() {
		if (isLeftDown) {
			isLeftDown = false;
			if (!isLeftUnlocking) {
				jogLeft = jogTabLeftNomal;
				jogLeftEnd = jogTabLeftNomalEnd;
				leftJogX = jogTabLeftNomal.getWidth() / 2;
				if (motion != null) {
					detachAnimator(motion);
					motion = null;
				}
				float startx = rightJogX = getWidth() + jogTabRightNomal.getWidth() / 2;
				float x1 = rightJogX - jogRight.getWidth();
				CFMotion newMotion = new FMLinear(1, FMLinear.CSPEED, startx, 0, x1, 0, 5, 0, 0);
				attachAnimator(newMotion);
			}
		} else if (isRightDown) {
			isRightDown = false;
			if (!isRightUnlocking) {
				jogRight = jogTabRightNomal;
				jogRightEnd = jogTabRightNomalEnd;
				rightJogX = getWidth() - jogTabRightNomal.getWidth() / 2;
				if (motion != null) {
					detachAnimator(motion);
					motion = null;
				}
				// The left handle moves from -50 to 50 for a 100 px handle.
				float startx = leftJogX = -jogTabLeftNomal.getWidth() / 2;
				float x1 = leftJogX + jogLeft.getWidth();
				CFMotion newMotion = new FMLinear(1, FMLinear.CSPEED, startx, 0, x1, 0, 5, 0, 0);
				attachAnimator(newMotion);
			}
		}
	}
}
