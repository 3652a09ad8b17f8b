/*
 * Static tables that Main reads: a frame delay per animation, the animations an idle tick may
 * pick, and the maker's campaigns as parallel arrays.
 */
package com.selvoro.talking.baum.TalkingSmilingSimon;

import com.selvoro.talking.Animations;

import java.util.Arrays;

/**
 * The values that Main plays with: its animations and the maker's campaigns.
 */
public class Options {
	/**
	 * Frame delay in ms of each animation that Main loads, the ones before the piano animations.
	 */
	public static final int[] ANIMATION_INTERVAL = new int[Animations.ANIMATION_PIANO_START];
	static {
		// Every animation below the piano start shares one delay; higher numbers have no entry.
		Arrays.fill(ANIMATION_INTERVAL, Animations.ANIMATION_INTERVAL);
	}

	/**
	 * The idle tick plays one of these at random.
	 */
	public static final int[] ANIMATION_IDLE = Animations.ANIMATION_RANDOM;

	/**
	 * Campaign images of the maker's apps, with their titles and links in the same order.
	 */
	public static final int[] AD_INTERN_POOL = { R.drawable.adintern_soundboard_zoo, R.drawable.adintern_fartsoundboard };
	/**
	 * Entry i of the pool, titles and links is one campaign, so all three arrays must stay equal
	 * in length.
	 */
	public static final String[] AD_INTERN_TITLE = { "Soundboard Zoo", "Fart SoundBoard" };
	public static final String[] AD_INTERN_LINK = { "market://details?id=com.selvoro.soundboard.zoo",
			"market://details?id=com.selvoro.soundboard.baum.FartSoundBoard" };
}
