/*
 * Checks the refresh menu item against the content server that AppTestSupport starts. Before each
 * test the app is launched in English, whose data is written at version 1. A newer file makes the
 * app store it and restart from StartActivity, while the same version or a stopped server ends in
 * a toast.
 */
package com.fenlera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;

import com.fenlera.db.DBAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest extends AppTestSupport {
	private MainActivity main;

	@Before
	public void launchInEnglish() throws Exception {
		main = launch("en");
	}

	@Test
	public void aNewerVersionIsFetchedForTheLanguageAndTheAppRestarts() throws Exception {
		// Writes version 2 for English, with each paragraph text ending in revised; paragraph 5
		// holds law, since 5 % 3 is 2.
		writeLanguage(1, 2, " revised");
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		Intent next = nextStarted(main);

		assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Updating English", shadowOf(dialog).getTitle().toString());
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		assertEquals(2, db.getLatest("en"));
		// Only the refreshed language changes, so Danish stays at 1.
		assertEquals(1, db.getLatest("da"));
		Cursor paragraph = db.getParagraph(5, "en");
		assertTrue(paragraph.getString(paragraph.getColumnIndex("explanation")).contains("law revised"));
		db.close();
	}

	@Test
	public void noNewerVersionSaysSo() throws Exception {
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		assertEquals("No updates available", toast());
	}

	@Test
	public void serverDownShowsTheError() throws Exception {
		server.stop();
		// Set to null so that stopServer after the test does not stop it again.
		server = null;
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		assertTrue(toast().startsWith("Error while updating: "));
	}

	private static String toast() throws Exception {
		// Waits until any toast is shown, then reads the latest one.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}
}
