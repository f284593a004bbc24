/*
 * Takes the main activity from launch() on a 400×700 dp screen with native graphics and waits
 * until its texts include a ￥ sign. It then pauses a second and idles, draws the whole window into
 * a bitmap, writes it as a PNG and prints the texts.
 */
package com.valnenix;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valnenix.tp.MainFrameActivity;

/** The start command (README): the server stand-in, the splash, then the main screen saved as a PNG and its texts printed. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		MainFrameActivity main = launch();
		waitFor(() -> texts(main).contains("￥"));
		Thread.sleep(1000);
		idle();
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("main screen saved to target/main-screen.png; it shows:\n" + texts(main));
	}
}
