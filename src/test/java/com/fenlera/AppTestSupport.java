package com.fenlera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.Callable;

import contentserver.ContentServer;
import dalvik.system.CloseGuard;

/**
 * Runs the app as a user does: the content server stand-in on data that the test writes, then
 * StartActivity, followed into the activity that it starts.
 */
public abstract class AppTestSupport {
	public static final String[] LANGUAGES = { "ar", "en", "da", "tr", "ur" };
	/**
	 * Words of each language's paragraphs: paragraph n holds WORDS[n % 3]. They are the index words
	 * too, the third with a leading 2, and English has one more for each letter.
	 */
	public static final String[][] WORDS = { { "المحكمة", "الأسرة", "القانون" }, { "court", "family", "law" },
			{ "retten", "familien", "loven" }, { "mahkeme", "aile", "kanun" }, { "عدالت", "خاندان", "قانون" } };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected File data;
	protected ContentServer server;

	@Before
	public void startServer() throws Exception {
		CloseGuard.setEnabled(false);
		Locale.setDefault(Locale.US);
		data = folder.newFolder("data");
		for (int i = 0; i < LANGUAGES.length; i++)
			writeLanguage(i, 1, "");
		server = new ContentServer(data, ContentServer.PORT);
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	/**
	 * Paragraph n of a language: its number, WORDS[n % 3], and evidence for even n. English
	 * paragraphs are longer than the home page's 300 character excerpt.
	 */
	protected void writeLanguage(int language, int latest, String extra) throws Exception {
		String code = LANGUAGES[language];
		StringBuilder sb = new StringBuilder("latest|" + latest + "\n");
		for (int s = 1; s <= 19; s++)
			sb.append("S|" + s + "|Section " + s + " " + code + "\n");
		int[] bounds = { 16, 24, 42, 49, 52, 61, 70, 73, 74, 75, 96, 102, 103, 105, 112, 123, 170, 181, 193 };
		int section = 0;
		for (int n = 1; n <= 192; n++) {
			while (n >= bounds[section])
				section++;
			String text = "<b>" + n + "</b> " + WORDS[language][n % 3] + extra;
			if (code.equals("en"))
				text += " text" + new String(new char[300]).replace('\0', '.');
			sb.append("P|" + n + "|" + (section + 1) + "|" + text + "|" + (n % 2 == 0 ? "Evidence " + n : "") + "\n");
		}
		sb.append("W|" + WORDS[language][0] + "\nW|" + WORDS[language][1] + "\nW|2" + WORDS[language][2] + "\n");
		for (char c = 'a'; c <= 'z' && code.equals("en"); c++)
			sb.append("W|" + c + "index\n");
		Writer out = new OutputStreamWriter(new FileOutputStream(new File(data, code + ".txt")), "UTF-8");
		out.write(sb.toString());
		out.close();
	}

	protected static void setLanguage(String code) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("languagePreference", code).commit();
	}

	/**
	 * Runs the main looper as a device's idle main thread does, with the app's background threads
	 * going on, until the condition holds.
	 */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			if (condition.call())
				return;
			Thread.sleep(1);
		}
		throw new AssertionError("timed out");
	}

	/** Waits for the activity to start another one, and returns that intent. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/**
	 * Starts the app in that language from StartActivity and follows it into MainActivity, with the
	 * home page loaded.
	 */
	protected static MainActivity launch(String code) throws Exception {
		setLanguage(code);
		return openMain(nextStarted(Robolectric.buildActivity(StartActivity.class).setup().get()));
	}

	/** Opens MainActivity with the intent that StartActivity started, and waits for the home page. */
	public static MainActivity openMain(Intent next) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				TextView title = (TextView) main.findViewById(R.id.tv31);
				return title != null && title.getText().length() > 0;
			}
		});
		return main;
	}

	/** Waits for the drawer at that edge to settle open or closed. */
	public static void drawerOpens(Activity activity, final int gravity, final boolean open) throws Exception {
		final DrawerLayout drawers = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A drawn frame moves the drawer on; the host draws none by itself.
				drawers.computeScroll();
				return drawers.isDrawerOpen(gravity) == open;
			}
		});
	}

	/** The page of the pager, made by the app's adapter. */
	public static Fragment page(MainActivity main, int position) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		return (Fragment) pager.getAdapter().instantiateItem(pager, position);
	}

	/** The HTML that a paragraph page loaded into its WebView, once loaded. */
	public static String pageHtml(MainActivity main, int position) throws Exception {
		final Fragment page = page(main, position);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return page.getView() != null && shadowOf((WebView) page.getView()).getLastLoadData() != null;
			}
		});
		return shadowOf((WebView) page.getView()).getLastLoadData().data;
	}

	/** The text shared through the last chooser that the activity started, and checks its title. */
	public static String sharedText(Activity activity, String chooserTitle) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(chooserTitle, chooser.getStringExtra(Intent.EXTRA_TITLE));
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	/** A tap at x, y in the view. */
	public static void tap(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	public static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		return ((TextView) view).getText().toString();
	}
}
