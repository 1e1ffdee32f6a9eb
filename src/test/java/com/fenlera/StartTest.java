/*
 * Checks how StartActivity behaves on a first and on a later start: the language it opens in, what
 * the download stores through DBAdapter, and which localized error it shows when the network or
 * the content server fails. The server and data fields and the helpers launch, setLanguage,
 * nextStarted, text and idleUntil are inherited from AppTestSupport. Tests that stop the server
 * set the field to null afterwards. networkDown and assertError hold the failure steps shared by
 * the last three tests.
 */
package com.fenlera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ProgressBar;

import com.fenlera.db.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

	@Test
	public void firstStartDownloadsEveryLanguageInTheDeviceLanguageThenOpensMain() throws Exception {
		// Danish device locale and nothing stored: the start screen must be in Danish, and every
		// language in LANGUAGES must be downloaded, not only Danish.
		Locale.setDefault(new Locale("da"));
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals("Forfatningen", text(start, R.id.tvAppName));
		assertTrue(text(start, R.id.tvLoading).startsWith("Indlæser..."));

		Intent next = nextStarted(start);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The progress bar must stand at 100 by the time main is started.
		assertEquals(100, ((ProgressBar) start.findViewById(R.id.progressBar)).getProgress());
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		// Per language: 19 sections, 192 paragraphs and latest 1, with 29 words for English and 3
		// for each other language, all matching what the test server serves.
		for (String code : LANGUAGES) {
			assertEquals(19, db.getAllSections(code).getCount());
			assertEquals(192, db.getAllParagraphs(code).getCount());
			assertEquals(code.equals("en") ? 29 : 3, db.getAllWords(code).getCount());
			assertEquals(1, db.getLatest(code));
		}
		assertTrue(db.getDownloadCheck());

		// Sections are stored ar first, so English section 3 is not row 3.
		assertTrue(db.deleteSection(3, "en"));
		assertEquals(0, db.getSection(3, "en").getCount());
		// Deleting English section 3 leaves Arabic section 3 in place, so section deletes are
		// limited to one language code.
		assertEquals(1, db.getSection(3, "ar").getCount());
		// The renamed word is found once under its new name and is gone after its delete.
		assertTrue(db.updateWord("court", "courts", "en"));
		assertEquals(1, db.getWord("courts", "en").getCount());
		assertTrue(db.deleteWord("courts", "en"));
		assertEquals(0, db.getWord("courts", "en").getCount());
		db.close();
	}

	@Test
	public void theStoredLanguageWinsAndAnUnsupportedDeviceLanguageGivesEnglish() throws Exception {
		// French is not an app language, so the start screen falls back to English. A stored
		// Turkish choice then overrides the device locale on the next start.
		Locale.setDefault(Locale.FRENCH);
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals("The Constitution", text(start, R.id.tvAppName));

		setLanguage("tr");
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals("Anayasa", text(start, R.id.tvAppName));
	}

	@Test
	public void laterStartWithoutNetworkOpensMainFromTheStoredData() throws Exception {
		// A full launch runs first; with the server stopped and no active network, a second start
		// must still go to main.
		launch("en");
		server.stop();
		server = null;
		networkDown();
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), nextStarted(start).getComponent().getClassName());
	}

	@Test
	public void firstStartWithoutNetworkShowsTheLocalizedMessage() throws Exception {
		setLanguage("en");
		networkDown();
		assertError("No network connection. Connect to the internet to download the content.");
	}

	/** Json reports in the language whose download failed: Arabic is fetched first. */
	@Test
	public void serverDownShowsTheLocalizedError() throws Exception {
		setLanguage("en");
		server.stop();
		server = null;
		// Only the prefix is compared, so whatever follows it, such as an exception message, is
		// left unchecked.
		assertError("حدث خطأ أثناء التحديث: ");
	}

	@Test
	public void serverErrorStatusShowsTheLocalizedError() throws Exception {
		setLanguage("en");
		// Without tr.txt the server answers 404 for Turkish, so the error appears in Turkish with
		// the status code and reason.
		assertTrue(new File(data, "tr.txt").delete());
		assertError("Sunucu hatası (404): Not Found");
	}

	private static void networkDown() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network, Robolectric's ConnectivityManager reports no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** StartActivity stays, showing an error that starts with the text. */
	private static void assertError(String text) throws Exception {
		// Builds a fresh StartActivity and idles until the error view is visible. On a mismatch,
		// the actual error text becomes the failure message. The progress bar must then be
		// INVISIBLE.
		final Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return start.findViewById(R.id.tvErrorMessage).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(text(start, R.id.tvErrorMessage), text(start, R.id.tvErrorMessage).startsWith(text));
		assertEquals(View.INVISIBLE, start.findViewById(R.id.progressBar).getVisibility());
		assertNull(shadowOf(start).getNextStartedActivity());
	}
}
