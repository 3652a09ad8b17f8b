/*
 * A smoke run that asserts nothing and only reports. After the timed run it drains every intent
 * Main started, walks the view tree printing each shown view that has an id, and draws the decor
 * view into a bitmap in native graphics mode so the PNG holds real pixels.
 */
package com.selvoro.talking.baum.TalkingSmilingSimon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its host does: Main is created, started, resumed and shown, its timers run
 * for a few seconds, then what the screen holds is printed and saved as target/screen.png.
 * Run it with: mvn -B -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void run() throws Exception {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).create().start().resume().visible();
		Main main = controller.get();
		// A condition that never holds makes until run the main looper for the full eight seconds.
		MainHost.until(() -> false, 8000); // Main's timers post to the main looper

		// Each call removes one recorded intent, so the loop empties the queue.
		for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null;) {
			System.out.println("Main started " + started);
		}
		View screen = main.getWindow().getDecorView();
		print(screen);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target folder must already exist, or the stream cannot open and the test fails.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved as target/screen.png");
		// Finishes the lifecycle that the builder chain started.
		controller.pause().stop().destroy();
	}

	private static void print(View view) {
		// Views without an id have no resource name to print, and hidden ones are skipped, but
		// their children are still walked.
		if (view.getId() != View.NO_ID && view.isShown()) {
			System.out.println("visible: " + view.getResources().getResourceEntryName(view.getId()) + " "
					+ view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
