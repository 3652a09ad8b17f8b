/*
 * Tests of Main on the MainHost harness: the first start, touch animations, the idle animation,
 * voice recording and playback, and a quiet microphone. The assertions read Main's private fields
 * soundPool, audioRecord, audioTrack and lastBufferRecorded by reflection, so renaming those
 * fields breaks these tests.
 */
package com.selvoro.talking.baum.TalkingSmilingSimon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class MainTest extends MainHost {

	@Test
	public void firstStartOpensInfoOnceAndWritesTheDefaults() {
		start();
		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals(Info.class.getName(), info.getComponent().getClassName());
		// The flags must be exactly NO_HISTORY, with nothing else set.
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, info.getFlags());

		// The default preferences file is named after the package plus _preferences; the first
		// start must have stored these defaults as strings.
		SharedPreferences preferences = main.getSharedPreferences(main.getPackageName() + "_preferences", 0);
		assertEquals("-1", preferences.getString("VoiceSensity", null));
		assertEquals("4", preferences.getString("VoiceListen", null));
		assertTrue(preferences.getBoolean("AdInternShow", false));

		// A second Main, only created, must not open Info again.
		Main again = Robolectric.buildActivity(Main.class).create().get();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void touchPlaysItsFramesAndSoundThenIdlesAndIgnoresASecondTouchInside300Ms() throws Exception {
		start();
		// The second touch falls inside the 300 ms window and must be ignored, so only a11 may
		// play.
		touch(R.id.View2_3);
		touch(R.id.View3_3);

		List<String> frames = framesUntil("a0_", 3000);
		int first = frames.indexOf("a11_0");
		assertEquals(Arrays.asList("a11_0", "a11_1", "a11_2"), frames.subList(first, first + 3));
		// Three a11 frames, then exactly one a0_ frame ends the list, so no a14 frame was shown in
		// between.
		assertEquals(first + 4, frames.size());
		SoundPool soundPool = ReflectionHelpers.getField(main, "soundPool");
		assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.a11));
		assertFalse(shadowOf(soundPool).wasResourcePlayed(R.raw.a14));
	}

	@Test
	public void idlePlaysOneOfTheIdleAnimationsAfterTheBreak() throws Exception {
		long started = System.currentTimeMillis();
		start();
		assertTrue(until(() -> !frame().startsWith("a0_"), 7000));
		// The idle break must have lasted at least about 4.5 s, counted from before start.
		assertTrue(System.currentTimeMillis() - started >= 4500);

		// A frame name such as a7_2 gives animation 7, whose raw sound a7 must have played.
		int animation = Integer.parseInt(frame().replaceAll("a(\\d+)_\\d+", "$1"));
		assertTrue(Arrays.stream(Options.ANIMATION_IDLE).anyMatch(idle -> idle == animation));
		SoundPool soundPool = ReflectionHelpers.getField(main, "soundPool");
		assertTrue(shadowOf(soundPool).wasResourcePlayed(
				main.getResources().getIdentifier("a" + animation, "raw", main.getPackageName())));
	}

	@Test
	public void speakingIsPlayedBackHigherWithTheTalkAnimationUntilTheEndMarker() throws Exception {
		loudReads = 3; // the first read only starts the recording
		start();
		List<String> frames = framesUntil("a13_", 3000);
		assertTrue(frames.contains("a1_0"));
		// While the recording plays, the listening indicator is hidden and the recorder has been
		// released.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.ImageViewMainTalk).getVisibility());
		assertEquals(AudioRecord.STATE_UNINITIALIZED, ((AudioRecord) ReflectionHelpers.getField(main, "audioRecord")).getState());

		assertTrue(until(() -> ReflectionHelpers.getField(main, "audioTrack") != null
				&& ((AudioTrack) ReflectionHelpers.getField(main, "audioTrack")).getPlayState() == AudioTrack.PLAYSTATE_PLAYING, 1000));
		AudioTrack track = ReflectionHelpers.getField(main, "audioTrack");
		// 11025 Hz is the rate the test expects the playback to use.
		assertEquals(11025, track.getSampleRate());
		// two loud reads of 4000 samples and five quiet ones, less the cut of two reads
		List<Short> played = ReflectionHelpers.getField(main, "lastBufferRecorded");
		assertEquals(8000 + 5 * 4000 - 8000, played.size());
		// 8000 + 20000 - 8000 = 20000 samples; loud samples end at index 7999 and silence starts
		// at 8000, so the cut comes off the quiet tail.
		assertEquals(LOUD, (short) played.get(7999));
		assertEquals(0, (short) played.get(8000));

		// the device tells that the track reached its marker
		ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
				ClassParameter.from(Object.class, new WeakReference<AudioTrack>(track)),
				ClassParameter.from(int.class, 3), ClassParameter.from(int.class, 0),
				ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
		// After the marker event, Main must return to the idle a0_ frames within a second.
		assertTrue(until(() -> frame().startsWith("a0_"), 1000));

		// a replay plays through a new track and frees the old one
		main.playAudioRecording(true);
		assertTrue(until(() -> ReflectionHelpers.getField(main, "audioTrack") != track, 1000));
		// A released track reports STATE_UNINITIALIZED.
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
	}

	@Test
	public void aQuietMicrophoneRecordsNothing() throws Exception {
		start();
		// Two seconds is shorter than the idle break, so silence alone must start no animation.
		assertFalse(until(() -> !frame().startsWith("a0_"), 2000));
		// The listening indicator stays visible, and no playback track is ever made.
		assertEquals(View.VISIBLE, main.findViewById(R.id.ImageViewMainTalk).getVisibility());
		assertNull(ReflectionHelpers.getField(main, "audioTrack"));
	}

	private void touch(int id) {
		long now = SystemClock.uptimeMillis();
		// Only a DOWN event is sent, at 10,10 inside the view, so the touch must react to that
		// alone.
		main.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}
}
