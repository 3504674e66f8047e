package com.vallaria.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.List;

/**
 * Drives a Screen as its render thread and the touch screen would, since Robolectric creates no
 * surface: frame() is one pass of Screen.run's loop, painting on a bitmap when a redraw is asked.
 */
public final class ScreenDriver {
	private final Screen screen;
	/**
	 * One bitmap for all painting: paint() returns this same object, so a later frame overwrites a
	 * picture already returned.
	 */
	private final Bitmap picture;
	private long downTime;

	public ScreenDriver(Screen screen, int width, int height) {
		this.screen = screen;
		this.picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public List<Component> components() {
		return screen.toShowCompentList;
	}

	public void frames(int count) {
		for (int n = 0; n < count; n++) {
			for (int i = 0; i < screen.toShowCompentList.size(); i++) {
				screen.toShowCompentList.get(i).isAnimateAllChildren();
			}
			if (screen.isAnimateRun) {
				// Cleared before painting, so a redraw asked for during the paint is kept for the
				// next frame.
				screen.isAnimateRun = false;
				screen.paint(new Canvas(picture));
			}
		}
	}

	/** Paints the screen now and returns the picture. */
	public Bitmap paint() {
		screen.paint(new Canvas(picture));
		return picture;
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			// Moves and the release reuse the time of the last down, as MotionEvent expects within
			// one gesture.
			downTime = now;
		}
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		screen.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A drag from (x1, y1) to (x2, y2) in steps, released at the end unless release is false. */
	public void drag(float x1, float y1, float x2, float y2, int steps, boolean release) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= steps; i++) {
			SystemClock.sleep(10);
			// For example, x from 0 to 100 in 4 steps moves to 25, 50, 75, 100, so the last move
			// lands on the end point; 0 steps gives no move at all.
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
		}
		if (release) {
			touch(MotionEvent.ACTION_UP, x2, y2);
		}
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}
}
