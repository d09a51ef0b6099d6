package com.sysavo.bubujingx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: MainActivity, the manifest's launcher, under Robolectric, and writes its screen
 * to target/shelf.png. Run with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		MainActivity main = App.launch();
		// The path is relative to the working directory, and target must exist.
		App.draw(main, "target/shelf.png");
		System.out.println("The shelf is in target/shelf.png");
	}
}
