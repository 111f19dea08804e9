/*
 * Runs a looping AnimationsContainer with three frames at a 10 ms interval, advancing the main
 * looper by hand.
 */
package com.lanmetor.talkingcat.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.lanmetor.talkingcat.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimationsContainerTest {

	private static final int[] FRAMES = { R.drawable.talking00000, R.drawable.talking00001, R.drawable.talking00002 };

	private final ImageView view = new ImageView(RuntimeEnvironment.getApplication());

	private int frameAfter(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void loopsOnceAtItsIntervalAndStopsForGood() {
		AnimationsContainer container = new AnimationsContainer(view, true);
		container.addAllFrames(FRAMES, 10);
		container.start();
		// The second start is ignored. A second posted callback would advance two frames per
		// interval.
		container.start();
		assertEquals(FRAMES[0], frameAfter(0));
		assertEquals(FRAMES[1], frameAfter(10));
		assertEquals(FRAMES[2], frameAfter(10));
		// Frames show at 0, 10 and 20 ms, then the loop wraps to the first at 30.
		assertEquals(FRAMES[0], frameAfter(10));

		container.stop();
		container.stop();
		assertEquals(FRAMES[0], frameAfter(100));
		// start resets to the first frame, so the second shows 10 ms later.
		container.start();
		assertEquals(FRAMES[1], frameAfter(10));
	}
}
