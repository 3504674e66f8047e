/*
 * Draws a slide-to-unlock bar: a track stretched from bottomBg, a prompt text with a moving light
 * sweep, and a button the user drags to the right. Touches go through a GestureDetector whose
 * scroll and fling callbacks set buttonX. On release, onTouch either calls the activity's unLock
 * or attaches a pull-back motion. animate, run by the frame loop, copies that motion into buttonX
 * and advances the sweep, and drawCurrentFrame renders from that state.
 */
package com.sytadex.screenguru.fishpool.unlockslide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.sytadex.screenguru.fishpool.FishPoolActivity;
import com.sytadex.screenguru.fishpool.R;
import com.vallaria.android.Component;
import com.vallaria.android.motion.CFMotion;
import com.vallaria.android.motion.FMLinear;

public class SlidelockComponent extends Component implements GestureDetector.OnGestureListener {
	private static final int GRAY_COLOR = Color.DKGRAY;
	private static final int WHITE_COLOR = Color.WHITE;
	/**
	 * TEXT and MARGIN are static, so a value set for one instance holds for all of them.
	 */
	private static String TEXT = "移动滑块来解锁";
	private static int MARGIN = 30;
	/**
	 * With no positions given, the colors are evenly spaced: gray for three quarters of the span,
	 * brightening to white in the last quarter.
	 */
	private static final int[] GRADIENT_COLOR = new int[]{GRAY_COLOR, GRAY_COLOR, 
		GRAY_COLOR, GRAY_COLOR, WHITE_COLOR};

	private GestureDetector mDetector = null;
	private Paint mPaint;

	private int BORDER_WIDTH;
	private int MID_WIDTH;
	private float buttonX;
	private float buttonY;
	private int mMoveWidth;
	private int mMoveHeight;
	private float textX;
	private float textY;
	private static final int MOVE_STEP = 15;
	private float textWidth;
	/**
	 * onDown clears this when the press lands horizontally within the button's start span, and
	 * resetButton sets it again.
	 */
	private boolean isLighting = true;
	private float lightOffset = 0;
	private Bitmap bottomBg;
	private Bitmap button;

	public SlidelockComponent(Context context, int iX, int iY, int iWidth, int iHeight, Bitmap bottomBg, 
			Bitmap button){
		super(context, 1, iX, iY, iWidth, iHeight);
		this.bottomBg = bottomBg;
		this.button = button;
		mDetector = new GestureDetector(this);
		// The text is set before init measures it, so textWidth and the light sweep fit it.
		TEXT = context.getResources().getString(R.string.yidonghuakuaijiesuo);
		init();
	}

	private void init(){
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		int correct_y = 3;
		if (FishPoolActivity.screenWidth >= 480){
			MARGIN = 30;
			mPaint.setTextSize(36);
		}else{
			correct_y = 2;
			MARGIN = 20;
			mPaint.setTextSize(24);
		}
		textWidth = mPaint.measureText(TEXT);
		lightOffset = -textWidth;
		BORDER_WIDTH = bottomBg.getWidth()/2;
		MID_WIDTH = bottomBg.getWidth() /5;
		// The bar's height follows the background bitmap, not the height passed in.
		setSize(getWidth(), bottomBg.getHeight());
		mMoveWidth = button.getWidth();
		mMoveHeight = button.getHeight();
		// center the text in the space right of the button
		textX = mMoveWidth + (getWidth() - mMoveWidth - textWidth) / 2f;
		textY = getHeight()/2 + mPaint.getTextSize()/2f - getHeight() / 32;
		buttonX = MARGIN;
		buttonY = (getHeight() - mMoveHeight)/2 + correct_y;
	}

	@Override
	protected void drawCurrentFrame(Canvas gc) {
		// The track is drawn in three clipped passes: the left half, a tiled middle and the right
		// half of bottomBg. For a 100 px bitmap, BORDER_WIDTH is 50 and MID_WIDTH is 20. Tile i
		// clips to 50+20i..70+20i with the bitmap drawn at 20i+10, which shows its columns 40 to
		// 60. The last tile is clipped to whatever width remains.
		int width = getWidth() - BORDER_WIDTH - BORDER_WIDTH;
		gc.save();
		gc.clipRect(0,0, BORDER_WIDTH, getHeight());
		gc.drawBitmap(bottomBg, 0, 0, null);
		gc.restore();
		int num = (int) Math.ceil(width / (double)MID_WIDTH);
		for(int i = 0; i < num; ++i)
		{
			gc.save();
			gc.clipRect(BORDER_WIDTH + MID_WIDTH * i, 0, BORDER_WIDTH + MID_WIDTH * i 
					+ (width > MID_WIDTH ? MID_WIDTH : width), getHeight());
			gc.drawBitmap(bottomBg, MID_WIDTH * i + MID_WIDTH/2, 0, null);
			gc.restore();
			width -= MID_WIDTH;
		}
		gc.save();
		gc.clipRect(getWidth() - BORDER_WIDTH, 0, getWidth(), getHeight());
		gc.drawBitmap(bottomBg, getWidth() - bottomBg.getWidth(), 0, null);
		gc.restore();
		// fade the text out as the button moves away from its start
		float offset = buttonX - MARGIN;
		if(offset > 0){
			mPaint.setColor(GRAY_COLOR);
			// The alpha drops by three for each pixel moved: at 40 px it is 135, and from 85 px on
			// the text is not drawn.
			int alpha = 255 - (int)(offset) * 3;
			if(alpha > 0){
				mPaint.setAlpha(alpha);
				gc.drawText(TEXT, textX, textY, mPaint);
			}
		}
		// The gradient is rebuilt at the current lightOffset each frame. The shader is removed
		// afterwards so later draws don't use it.
		if(isLighting && buttonX <= MARGIN){
			Shader mShader = new LinearGradient(lightOffset, 0, 
					lightOffset + textWidth, 0, GRADIENT_COLOR, null, Shader.TileMode.MIRROR);
			mPaint.setShader(mShader);
			gc.drawText(TEXT, textX, textY, mPaint);
			mPaint.setShader(null);
		}else if(!isLighting && offset <= 0){
			mPaint.setColor(GRAY_COLOR);
			gc.drawText(TEXT, textX, textY, mPaint);
		}
		// drawBitmap applies the paint's alpha, so the paint is made opaque before the button is
		// drawn.
		mPaint.setAlpha(255);
		mPaint.setColor(WHITE_COLOR);
		gc.drawBitmap(button, buttonX, buttonY, mPaint);
	}

	@Override
	public boolean animate() {
		boolean result = false;
		if(motion != null ){
			if(!motion.isFinished()){
				buttonX = motion.getCurX();
				result = true;
			}else{
				detachAnimator(this.motion);
			}
		}
		// With a 200 px text, the offset runs from -200 to 600 and wraps after 54 ticks.
		lightOffset += MOVE_STEP;
		if(lightOffset >= textWidth * 3){
			lightOffset = -textWidth;
		}
		// Returning true makes the Screen repaint, so frames keep coming while the button moves or
		// the sweep runs.
		return result | isLighting;
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		boolean result = false;
		float move_x = event.getX();
		float move_y = event.getY();
		if(isTouchedIn(move_x, move_y)){
			// The detector sees every event, the release too for a fling, in the bar's own
			// coordinates.
			event.offsetLocation(-iX, -iY);
			mDetector.onTouchEvent(event);
			event.offsetLocation(iX, iY);
			if(event.getAction() == MotionEvent.ACTION_UP){
				// The right edge must reach iWidth - MARGIN, which is exactly the clamp limit in
				// onScroll and onFling, so only a button moved all the way right unlocks. With
				// width 400, MARGIN 30 and an 80 px button, buttonX must reach 290. The detector
				// handles a fling just above, so a fling can unlock on the same release.
				if(buttonX + mMoveWidth >= iWidth - MARGIN){
					((FishPoolActivity)context).unLock();
				}else{
					resetButton();
				}
			}
			result = true;
		}else if (event.getAction() == MotionEvent.ACTION_UP){
			resetButton();
		}
		return result;
	}

	private void resetButton(){
		isLighting = true;
		lightOffset = -textWidth;
		// A pull-back motion from the current position to MARGIN on the same row; animate copies
		// its x into buttonX until it finishes.
		CFMotion motion = new FMLinear(1, 
				FMLinear.PULLBACK, buttonX, buttonY, 
				MARGIN, buttonY, 5, 0, 0);
		attachAnimator(motion);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		float move_x = e.getX();
		float move_y = e.getY();
		if(move_x > MARGIN && move_x < MARGIN+mMoveWidth   ){
			isLighting = false;
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY){
		// A fling needs a rightward move of more than 8 px at more than 50 px per second. The
		// button is then centered on the release point.
		if(e1 != null && e2.getX() - e1.getX() > 8 && Math.abs(velocityX) > 50){
			buttonX = e2.getX() - mMoveWidth / 2;
			if(buttonX > iWidth - MARGIN - mMoveWidth){
				buttonX = iWidth - MARGIN - mMoveWidth;                    //滑块的最后位置
			}else if(buttonX < MARGIN){
				buttonX = MARGIN;                              //起始位置为 MARGIN
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Only a scroll that began over the button's start span moves it, centering it under the
		// finger. With an 80 px button, a finger at x 200 gives buttonX 160 before clamping.
		if(e1 != null && e2 != null && e1.getX() > MARGIN && e1.getX() < MARGIN+mMoveWidth){
			buttonX = e2.getX() - mMoveWidth / 2;
			if(buttonX > iWidth - MARGIN - mMoveWidth){
				buttonX = iWidth - MARGIN - mMoveWidth;
			}else if(buttonX < MARGIN){
				buttonX = MARGIN;
			}
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
