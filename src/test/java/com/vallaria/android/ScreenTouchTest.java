/*
 * Tests a Screen under Robolectric on two points: a touch goes to components from the last added
 * down and stops at the first that takes it, and destroying and recreating the surface leaves one
 * render loop running. Stub components log their names into a shared list, and each assertion
 * reads that order.
 */
package com.vallaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The screen hands a touch to its components from the topmost down, until one takes it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTouchTest {
	/**
	 * Names of the stubs whose onTouch ran, in call order; clear it before a new dispatch is
	 * counted.
	 */
	private final List<String> touched = new ArrayList<>();

	private Component part(final String name, final boolean takes) {
		return new Component(RuntimeEnvironment.getApplication(), 1, 0, 0, 10, 10) {
			@Override
			public boolean onTouch(MotionEvent e) {
				touched.add(name);
				return takes;
			}

			@Override
			protected void drawCurrentFrame(Canvas gc) {
			}
		};
	}

	@Test
	public void topmostComponentGetsTheTouchFirstAndTheFirstTakerStopsIt() {
		Screen screen = new Screen(50, RuntimeEnvironment.getApplication());
		screen.addComponent(part("bottom", true));
		screen.addComponent(part("middle", true));
		Component top = part("top", false);
		screen.addComponent(top);
		// Cleared so the later assertion shows the touch set the flag, not the earlier setup.
		screen.isAnimateRun = false;
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The point at (5, 5) hits all three stubs; top declines, middle takes it, so bottom is
		// never asked.
		assertEquals("[top, middle]", touched.toString());
		assertTrue("a taken touch asks for a redraw", screen.isAnimateRun);

		screen.addComponent(top);
		assertEquals(2, screen.indexOfComponent(top));
		touched.clear();
		// Index 1 holds middle, so bottom becomes the next taker below top; the expected [top,
		// bottom] also shows that the re-added top is tried only once.
		screen.removeComponent(screen.toShowCompentList.get(1));
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals("[top, bottom]", touched.toString());
	}

	/**
	 * Counts the stack frames, across all live threads, that are inside Screen.run, roughly one
	 * per running render loop.
	 */
	private static int renderLoops() {
		int loops = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals(Screen.class.getName()) && frame.getMethodName().equals("run")) {
					loops++;
				}
			}
		}
		return loops;
	}

	@Test
	public void aSurfaceDestroyedAndCreatedAgainRunsOneRenderLoop() throws Exception {
		Screen screen = new Screen(200, RuntimeEnvironment.getApplication());
		screen.surfaceCreated(screen.getHolder());
		Thread.sleep(50);
		screen.surfaceDestroyed(screen.getHolder());
		screen.surfaceCreated(screen.getHolder());
		// Gives a loop left over from the first surface time to end before the count.
		Thread.sleep(500);
		assertEquals(1, renderLoops());
		screen.surfaceDestroyed(screen.getHolder());
		// Counted at once, so surfaceDestroyed is expected to return only after its loop has
		// stopped.
		assertEquals(0, renderLoops());
	}
}
