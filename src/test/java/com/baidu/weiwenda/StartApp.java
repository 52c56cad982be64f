package com.baidu.weiwenda;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (README, "Start"): the stand-in server and a fresh install of the app, started
 * from the manifest's launcher activity with its settings pointing at the server. Prints the screen
 * that follows the splash (activity and visible texts) and writes a PNG of it to target/screen.png.
 * Run: mvn -q test -Dtest=StartApp (the normal test run excludes it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		AppDriver d = new AppDriver();
		try
		{
			System.out.println("stand-in server on 127.0.0.1:" + d.server.getPort());
			Activity splash = d.launch();
			System.out.println("started " + splash.getClass().getSimpleName());
			Activity screen = d.next();
			d.run(500);
			View root = screen.getWindow().getDecorView();
			System.out.println("screen " + screen.getClass().getName() + "\n" + AppDriver.texts(root));
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/screen.png");
			try (OutputStream out = new FileOutputStream(png))
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("picture " + png.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
		}
		finally
		{
			d.close();
		}
	}
}
