/*
 * Checks the arithmetic the fish and the unlock animations use: MathUtil's table-based arctangent
 * and full-turn angle, Vector2D operations, and FMLinear motions run step by step. These are plain
 * JUnit tests with no Android runner. run() attaches a listener that records x after each progress
 * step, along with start and finish events, and calls move until the motion reports that it is
 * finished.
 */
package com.sytadex.screenguru.fishpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vallaria.android.motion.CFMotion;
import com.vallaria.android.motion.EAnimationEventListener;
import com.vallaria.android.motion.FMLinear;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The rules the fish and the unlock animations rest on: table trigonometry, vectors, motions. */
public class RulesTest {
	@Test
	public void atanLooksUpWholeDegrees() {
		// Results are whole degrees. For example, tan 72° is about 3.08 and tan 73° about 3.27, so
		// 3.2, which lies between them, is expected to give 73. Negative input mirrors positive
		// input, and values beyond the last entry give 90.
		assertEquals(45, MathUtil.atan(1.0));
		assertEquals(73, MathUtil.atan(3.2));
		assertEquals(74, MathUtil.atan(3.4));
		assertEquals(27, MathUtil.atan(0.5));
		assertEquals(-45, MathUtil.atan(-1.0));
		assertEquals(90, MathUtil.atan(100));
		// just below an entry, and between the last two entries
		assertEquals(23, MathUtil.atan(0.42));
		assertEquals(89, MathUtil.atan(50));
		// Entry i holds tan of i degrees to within 1e-9, and the entries strictly rise from index
		// 1 on.
		for (int i = 1; i < MathUtil.TAN_TABLE.length; i++) {
			assertTrue("ascending at " + i, MathUtil.TAN_TABLE[i] > MathUtil.TAN_TABLE[i - 1]);
			assertEquals(Math.tan(Math.toRadians(i)), MathUtil.TAN_TABLE[i], 1e-9);
		}
	}

	@Test
	public void quadrantDegreeCoversTheWholeTurn() {
		// The signs of x and y pick the quadrant, so results span the full turn rather than atan's
		// range, and points on the axes give 0, 90, 180 and 270.
		assertEquals(45, MathUtil.quadrantDegree(1, 1));
		assertEquals(135, MathUtil.quadrantDegree(-1, 1));
		assertEquals(225, MathUtil.quadrantDegree(-1, -1));
		assertEquals(315, MathUtil.quadrantDegree(1, -1));
		assertEquals(90, MathUtil.quadrantDegree(0, 1));
		assertEquals(270, MathUtil.quadrantDegree(0, -1));
		assertEquals(0, MathUtil.quadrantDegree(1, 0));
		assertEquals(180, MathUtil.quadrantDegree(-1, 0));
	}

	@Test
	public void vectorArithmetic() {
		// addVector2D returns a new vector and leaves a unchanged, while a null argument returns a
		// itself; reduceVector2D follows the same rule.
		Vector2D a = new Vector2D(3, 4);
		Vector2D sum = a.addVector2D(new Vector2D(1, 1));
		assertNotSame(a, sum);
		assertEquals(4, sum.getVectorX(), 0);
		assertEquals(3, a.getVectorX(), 0);
		assertEquals(2, a.reduceVector2D(new Vector2D(1, 1)).getVectorX(), 0);
		assertSame(a, a.addVector2D(null));
		assertSame(a, a.reduceVector2D(null));
		// (3,4) has length 5, and its dot product with (1,2) is 3 + 8 = 11.
		assertEquals(5, a.getVectorLegnth(), 1e-9);
		assertEquals(11, a.dot(new Vector2D(1, 2)), 0);
		// The expected value is the first vector's angle minus the second's: 45 - 90 = -45.
		assertEquals(45 - 90, new Vector2D(1, 1).getNipDegree(new Vector2D(0, 1)));
		// normalize works in place and turns (3,4) into (0.6, 0.8); a zero vector keeps length 0.
		a.normalize();
		assertEquals(0.6, a.getVectorX(), 1e-9);
		Vector2D zero = new Vector2D();
		zero.normalize();
		assertEquals(0, zero.getVectorLegnth(), 0);
	}

	/** Runs a motion to its end, recording x after each progress step. */
	private static List<Float> run(CFMotion motion, final List<String> events) {
		final List<Float> xs = new ArrayList<>();
		motion.setAnimationEventListener(new EAnimationEventListener() {
			public void onStart(CFMotion m) {
				events.add("start");
			}

			public void onProgress(CFMotion m) {
				xs.add(m.getCurX());
			}

			public void onFinish(CFMotion m) {
				events.add("finish");
			}
		});
		// The loop stops after at most 100 moves, so a motion that never finishes cannot hang the
		// test.
		for (int i = 0; i < 100 && !motion.isFinished(); i++) {
			motion.move();
		}
		return xs;
	}

	@Test
	public void linearMotionsReachTheirEnd() {
		List<String> events = new ArrayList<>();
		// At constant speed from x 0 to 100 over 10 steps, there are ten progress values: 0 first,
		// 50 at the fifth and 100 at the last.
		List<Float> even = run(new FMLinear(1, FMLinear.CSPEED, 0, 0, 100, 0, 10, 0, 0), events);
		assertEquals(10, even.size());
		assertEquals(0f, even.get(0), 0);
		assertEquals(50f, even.get(4), 0);
		assertEquals(100f, even.get(9), 0);
		assertEquals("[start, finish]", events.toString());

		// Accelerating over the same path reaches only 25 at the fifth step, a quarter of the
		// distance, and still ends at 100.
		List<Float> accel = run(new FMLinear(1, FMLinear.CACCEL, 0, 0, 100, 0, 10, 0, 0), new ArrayList<String>());
		assertEquals(25f, accel.get(4), 0);
		assertEquals(100f, accel.get(9), 0);

		// PULLBACK from 200 to 30 over 5 steps starts at 200, reaches 30 by the fifth value and
		// never rises between steps.
		List<Float> back = run(new FMLinear(1, FMLinear.PULLBACK, 200, 0, 30, 0, 5, 0, 0), new ArrayList<String>());
		assertEquals(200f, back.get(0), 0);
		assertEquals(30f, back.get(4), 0);
		for (int i = 1; i < back.size(); i++) {
			assertTrue(back.get(i) <= back.get(i - 1));
		}
	}
}
