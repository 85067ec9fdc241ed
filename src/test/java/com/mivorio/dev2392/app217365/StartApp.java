/*
 * Runs one screen under Robolectric as a command. It picks the activity class from a system
 * property and brings it up either directly or through PodcastDevice. It then lets pending
 * main-looper work settle, prints the visible texts and renders the decor view to a PNG.
 */
package com.mivorio.dev2392.app217365;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see README): runs the launcher, or the screen named by -Dscreen=ClassName,
 * under Robolectric, prints its action bar title and the texts on screen, and writes
 * target/screen-ClassName.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ContentServer.start();
		// Without -Dscreen, the launcher class Home is shown.
		String name = System.getProperty("screen", "Home");
		// An unknown name throws ClassNotFoundException, and a class that is not an Activity
		// throws ClassCastException from asSubclass.
		Class<? extends Activity> screen = Class.forName(getClass().getPackage().getName() + "." + name)
				.asSubclass(Activity.class);
		Activity activity;
		if (name.startsWith("Podcast")) {
			// The podcast screens bind to the audio and cache services, which the device stands in for.
			PodcastDevice device = new PodcastDevice();
			activity = device.start(screen, new Intent());
			device.waitFor(() -> false);
		} else {
			activity = Robolectric.buildActivity(screen).setup().get();
			// Fifty rounds of a 20 ms sleep plus an idle give background work about one second to
			// post its results to the main thread before the screen is read.
			for (int i = 0; i < 50; i++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
			}
		}
		System.out.println("title: " + activity.getActionBar().getTitle());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// createBitmap rejects a zero width or height, so a root that was never laid out still
		// gets a 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String file = "target/screen-" + name + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}

	private static void printTexts(View view) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
