package com.sysavo.bubujingx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app as its user would: started from the manifest's launcher activity. */
public class App {

	/** Starts the activity that the manifest names as the launcher. */
	public static MainActivity launch() throws Exception {
		// Taken from the manifest, so the tests follow whichever activity is the launcher; the
		// cast below fails unless it is MainActivity.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.sysavo.bubujingx");
		Class<?> cls = Class.forName(intent.getComponent().getClassName());
		return (MainActivity) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
	}

	/** Opens the screen that the given activity started last, checking its class. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so each started screen opens here
		// once; with none started this throws NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, while the app's own threads work. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds with 20 ms sleeps give about ten seconds before the last check fails with
		// "timed out".
		for (int i = 0; i < 500; i++) {
			// Idling runs posted work, such as results handed back from the app's threads.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	/** Draws the activity's window as the screen shows it, and writes it to a PNG if named. */
	public static Bitmap draw(Activity activity, String png) throws Exception {
		// Runs pending layout first so the decor has a size; a zero width or height makes
		// createBitmap throw.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		if (png != null) {
			// A relative name resolves against the working directory, whose folders must already
			// exist.
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		return bitmap;
	}
}
