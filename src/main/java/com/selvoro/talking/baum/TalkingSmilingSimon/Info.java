/*
 * An activity whose only work is to show the info layout when it is created.
 */
package com.selvoro.talking.baum.TalkingSmilingSimon;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows how to play with the character.
 */
public class Info extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
	}
}
