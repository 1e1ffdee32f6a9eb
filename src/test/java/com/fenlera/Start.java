package com.fenlera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

/**
 * The README's start command: runs the app from StartActivity under Robolectric, the Android host
 * here, against the content server stand-in on stubs/data. It prints what each screen shows and
 * saves a screenshot of it in target/screens. It is not a test and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The app leaves cursors open; this keeps the host's leak reports out of what is printed.
		CloseGuard.setEnabled(false);
		ContentServer server = new ContentServer(new File("stubs/data"), ContentServer.PORT);
		try {
			final Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			show(start);
			final Intent[] next = new Intent[1];
			AppTestSupport.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					next[0] = shadowOf(start).getNextStartedActivity();
					return next[0] != null || start.findViewById(R.id.tvErrorMessage).getVisibility() == View.VISIBLE;
				}
			});
			if (next[0] == null) {
				show(start);
				return;
			}
			Activity main = AppTestSupport.openMain(next[0]);
			show(main);
		} finally {
			server.stop();
		}
	}

	private static void show(Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName());
		print(root);
		File dir = new File("target/screens");
		dir.mkdirs();
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File(dir, activity.getClass().getSimpleName() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("   screenshot: " + file);
		}
	}

	private static void print(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("   " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
