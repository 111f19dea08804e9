package com.lanmetor.talkingcat.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Shows a sequence of drawable frames on an ImageView, one every interval milliseconds, from the
 * first frame on. With loop set the sequence starts over after its last frame until stop().
 */
public class AnimationsContainer {

	private final ImageView imageView;
	private final boolean loop;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int[] frames;
	private int interval;
	private int index;
	private boolean running;

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			imageView.setImageResource(frames[index]);
			if (++index == frames.length) {
				if (!loop) {
					running = false;
					return;
				}
				index = 0;
			}
			handler.postDelayed(this, interval);
		}
	};

	public AnimationsContainer(ImageView imageView, boolean loop) {
		this.imageView = imageView;
		this.loop = loop;
	}

	public void addAllFrames(int[] frames, int interval) {
		this.frames = frames;
		this.interval = interval;
	}

	/**
	 * Starts from the first frame; does nothing while the sequence already runs.
	 */
	public void start() {
		if (running) {
			return;
		}
		running = true;
		index = 0;
		nextFrame.run();
	}

	/**
	 * No frame is set after this; harmless when the sequence is not running.
	 */
	public void stop() {
		running = false;
		handler.removeCallbacks(nextFrame);
	}
}
