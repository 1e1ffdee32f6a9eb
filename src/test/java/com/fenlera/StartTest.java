package com.fenlera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.fenlera.db.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

	@Test
	public void firstStartDownloadsEveryLanguageInTheDeviceLanguageThenOpensMain() throws Exception {
		Locale.setDefault(new Locale("da"));
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals("Forfatningen", text(start, R.id.tvAppName));
		assertTrue(text(start, R.id.tvLoading).startsWith("Indlæser..."));

		Intent next = nextStarted(start);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(100, ((ProgressBar) start.findViewById(R.id.progressBar)).getProgress());
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		for (String code : LANGUAGES) {
			assertEquals(19, db.getAllSections(code).getCount());
			assertEquals(191, db.getAllParagraphs(code).getCount());
			assertEquals(3, db.getAllWords(code).getCount());
			assertEquals(1, db.getLatest(code));
		}
		assertTrue(db.getDownloadCheck());
		db.close();
	}
}
