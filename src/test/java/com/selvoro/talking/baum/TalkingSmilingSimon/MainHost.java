/*
 * Base class for the Main tests. Before each test it installs a fake microphone; start builds Main
 * through the full launcher lifecycle, and close tears down whatever start built. until drives the
 * main looper by hand so Main's delayed posts run in real time, and frame and framesUntil read the
 * character's current drawable by resource name.
 */
package com.selvoro.talking.baum.TalkingSmilingSimon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts Main as the launcher does, feeds its microphone and runs its real-time timers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MainHost {
	/**
	 * Sample value written for a loud read; silence is 0.
	 */
	static final short LOUD = 20000;

	ActivityController<Main> controller;
	Main main;
	/** How many of the next microphone reads are loud; the others are silence. */
	volatile int loudReads;

	@Before
	public void microphone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				try {
					// Without the pause a recording thread would spin through reads and use up
					// loudReads at once.
					Thread.sleep(20); // a device blocks until the samples are there
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				// loudReads drops on every read, below zero too, and all samples of one read share
				// one value; loudReads = 3 gives three loud buffers, then silence.
				Arrays.fill(data, offset, offset + size, loudReads-- > 0 ? LOUD : 0);
				return size;
			}
		});
	}

	@After
	public void close() {
		// A test that never called start leaves controller null.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	Main start() {
		controller = Robolectric.buildActivity(Main.class).create().start().resume().visible();
		main = controller.get();
		return main;
	}

	/**
	 * Runs the main looper one task at a time until done holds, at most for millis; tells whether
	 * it held.
	 */
	static boolean until(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (!done.getAsBoolean()) {
			// Runs pending tasks one at a time, checking done after each; the deadline is checked
			// only when the looper is idle, so a busy looper can run past millis.
			if (!looper.isIdle()) {
				looper.runOneTask();
			} else if (System.currentTimeMillis() > end) {
				return false;
			} else {
				// Sleeps so that tasks posted with a delay become due in real time.
				Thread.sleep(5);
			}
		}
		return true;
	}

	/** The frame that the character shows, as its drawable's name. */
	String frame() {
		ImageView animation = main.findViewById(R.id.ImageViewMainAnimation);
		return main.getResources().getResourceEntryName(shadowOf(animation.getDrawable()).getCreatedFromResId());
	}

	/** The frames shown one after another until one starts with prefix after one that doesn't. */
	List<String> framesUntil(String prefix, long millis) throws InterruptedException {
		List<String> frames = new ArrayList<String>();
		until(() -> {
			String frame = frame();
			// Repeats of the same frame are folded, so the list holds each change of frame once.
			if (frames.isEmpty() || !frames.get(frames.size() - 1).equals(frame)) {
				frames.add(frame);
			}
			// Ends on the first prefix frame that follows any other frame, e.g. a0_ after a11_2;
			// frames that start with the prefix from the beginning do not end the wait.
			return frame.startsWith(prefix) && frames.stream().anyMatch(shown -> !shown.startsWith(prefix));
		}, millis);
		return frames;
	}
}
