/*
 * Starts the app end to end: it may store a user from system properties first, then launches
 * MainActivity under Robolectric with native graphics, prints both cards' texts and saves a PNG of
 * the whole window.
 */
package com.wellaren;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.gc.store.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start under Robolectric, this machine's Android host (see README): with the forum server
 * stand-in running, opens the app at its launcher, prints both cards and writes target/screenshot.png.
 * -Dforum.user and -Dforum.password store a user's credentials on the device first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase
{
	@Test
	public void start() throws Exception
	{
		if (System.getProperty("forum.user") != null)
			storeCredentials(System.getProperty("forum.user"), System.getProperty("forum.password"));

		MainActivity activity = launch();
		System.out.println("Account card: " + texts(activity, R.id.card_account));
		System.out.println("Forum card: " + texts(activity, R.id.card_forum));

		View window = activity.getWindow().getDecorView();
		Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screenshot));
		// The target folder must already exist, or FileOutputStream throws FileNotFoundException.
		try (OutputStream out = new FileOutputStream("target/screenshot.png"))
		{
			// PNG is lossless, so the quality argument of 100 has no effect.
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}
}
