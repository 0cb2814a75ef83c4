package com.eldaria.carwash;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command: launches the app at MainTabActivity against the backend
 * replacement and writes the screen it shows to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {
	@Test
	public void start() throws Exception {
		MainTabActivity main = start(MainTabActivity.class);
		View screen = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and NATIVE graphics mode is what makes
		// draw write real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// This path is relative to the working directory, and FileOutputStream throws if target
		// does not exist.
		File png = new File("target/screen.png").getAbsoluteFile();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The app's screen: " + png);
	}
}
