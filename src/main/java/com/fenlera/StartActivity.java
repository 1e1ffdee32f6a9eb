/*
 * Shows the start screen, picks the app language and fills or refreshes the local database before
 * opening MainActivity. onCreate settles the language code and localizes the title and loading
 * text, then starts DownloadTask. For each code in the languageValues array, the task fetches
 * sections, paragraphs and words from URLs built from string resources. It does this either when
 * the tables are empty or when the remote "latest" number exceeds the stored one. The task returns
 * an empty string on success, which opens MainActivity; any other string is an error message shown
 * in place of the progress bar.
 */
package com.fenlera;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.helpers.Utils;
import com.fenlera.db.DBAdapter;
import com.fenlera.other.Json;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionParser;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class StartActivity extends Activity {
	private ProgressBar progressBar;
	private TextView tvLoading, tvErrorMessage, tvAppName;
	/**
	 * Percentage of languages processed so far, set after each language. With three languages it
	 * becomes 33, 66 and then 100.
	 */
	private int progressStatus = 1;
	private String languageCode = "";
	private DBAdapter dba;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		Utils.detectScreenSize(this);

		// check to see if a language has already been chosen
		languageCode = PreferenceManager.getDefaultSharedPreferences(this).getString("languagePreference", "");

		// An empty string is the default when no preference is stored. The device locale is kept
		// only if it is one of the five listed codes; otherwise "en" is used. Either way the
		// result is saved, so later launches take the else branch.
		if (languageCode.equals("")) {
			Log.e("language", "not set");

			languageCode = Locale.getDefault().getLanguage();

			Log.e("language", "languageCode:" + languageCode);

			List<String> languageList = Arrays.asList(new String[] { "ar", "en", "da", "tr", "ur" });

			if (languageList.contains(languageCode)) {
				Log.e("language", "in array:" + languageCode);
				PreferenceManager.getDefaultSharedPreferences(this).edit()
						.putString("languagePreference", languageCode).commit();
			} else {
				Log.e("language", "not in array:" + languageCode);
				PreferenceManager.getDefaultSharedPreferences(this).edit().putString("languagePreference", "en")
						.commit();
				languageCode = "en";
			}
		} else {
			Log.e("language", "set");
			Log.e("language", "languageCode:" + languageCode);
			Log.e("language", "getLanguage:" + Locale.getDefault().getLanguage());
		}

		// set nonLatinLanguage value
		if (languageCode.equalsIgnoreCase("ar") || languageCode.equalsIgnoreCase("ur")) {
			Utils.nonLatinLanguage = true;
		} else {
			Utils.nonLatinLanguage = false;
		}

		tvAppName = (TextView) findViewById(R.id.tvAppName);
		// reduce text size for non-Latin languages on normal and small screens
		if (Utils.isNonLatinLanguage()
				&& (Utils.getScreenSize() == Utils.ScreenSize.NORMAL || Utils.getScreenSize() == Utils.ScreenSize.SMALL)) {
			tvAppName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getActionBarTextSize());
		}
		// Resources are looked up by a name built from the language code, for example
		// "app_name_en", so each supported code relies on such suffixed strings.
		tvAppName.setText(Utils.getStringResourceByName(this, "app_name_" + languageCode));

		ActionBar actionBar = getActionBar();
		actionBar.hide();

		tvLoading = (TextView) findViewById(R.id.tvLoading);
		tvLoading.setText(Utils.getStringResourceByName(getApplicationContext(), "loading_" + languageCode) + "...\n\n\n" +
				Utils.getStringResourceByName(this, "installed_" + languageCode));
		tvErrorMessage = (TextView) findViewById(R.id.tvErrorMessage);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// check if db has been created
		if (!Utils.isNetworkAvailable(getApplicationContext()) && !isInDB()) {
			// no internet connection and db doesn't exist
			tvErrorMessage.setText(Utils.getStringResourceByName(getApplicationContext(), "no_network_en"));
			for (int i = 0; i < 10; i++)
				System.out.println("NO INTERNET CONNECTION!!!");
		}

		// download files in doInBackground
		new DownloadTask(this, languageCode).execute();
	}

	/**
	 * Reads the flag that a completed download writes through insertDownloadCheck, using a fresh
	 * adapter that is closed before returning.
	 */
	private boolean isInDB() {
		dba = new DBAdapter(getApplicationContext());
		dba.open();
		boolean status = dba.getDownloadCheck();
		dba.close();
		return status;
	}

	private class DownloadTask extends AsyncTask<Void, Void, String> {
		private Context context;
		private DBAdapter db;
		/**
		 * Holds the UI language used to pick error messages, not the codes iterated in
		 * doInBackground.
		 */
		private String languageCode = "";

		public DownloadTask(Context context, String languageCode) {
			this.context = context;
			this.languageCode = languageCode;
		}

		@Override
		protected void onPreExecute() {
			db = new DBAdapter(context);
			tvLoading.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			tvErrorMessage.setVisibility(View.INVISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "";

			try {
				String[] languageCodes = getResources().getStringArray(R.array.languageValues);

				for (int i = 0; i < languageCodes.length; i++) {
					db.open();

					Cursor dbSections = db.getAllSections(languageCodes[i]);
					Cursor dbParagraphs = db.getAllParagraphs(languageCodes[i]);

					// JSON url's
					String latestUrl = getBaseContext().getResources().getString(R.string.latestUrl) + "/" + languageCodes[i];
					String sectionsUrl = getBaseContext().getResources().getString(R.string.sectionsUrl) + "?code=" + languageCodes[i];
					String paragraphsUrl = getBaseContext().getResources().getString(R.string.paragraphsUrl) + "?code=" + languageCodes[i];
					String wordsUrl = getBaseContext().getResources().getString(R.string.wordsUrl) + "?code=" + languageCodes[i];

					int latestInDb = db.getLatest(languageCodes[i]);
					Json json = new Json(getBaseContext(), languageCodes[i]);

					// If both sections and paragraphs already have rows, this is an update;
					// otherwise it is a first fill. An update runs only when the network is up and
					// the remote number beats the stored one. For example, stored 4 and remote 5
					// reinserts all three sets, while remote 4 does nothing.
					if (dbSections.getCount() != 0 && dbParagraphs.getCount() != 0) {
						// possible updates
						if (Utils.isNetworkAvailable(getBaseContext()) && json.getLatestFromJson(latestUrl)) {
							Log.d("json", "latestInDb:" + latestInDb + " latestFromJson:" + json.getLatest()
									+ " languageCode:" + languageCodes[i] +
									" dbSections:" + dbSections.getCount() + " dbParagraphs:" + dbParagraphs.getCount());
							if (json.getLatest() > latestInDb) {
								// Inserts run in the order sections, paragraphs, words. The first
								// failure returns the Json error message, which skips the
								// remaining languages and the download check.
								if (!(json.insertChapters(sectionsUrl, "sections"))) {
									return result = json.getErrMessage();
								}
								if (!(json.insertContent(paragraphsUrl, "paragraphs"))) {
									return result = json.getErrMessage();
								}
								if (!(json.insertIndex(wordsUrl, "words"))) {
									return result = json.getErrMessage();
								}
								// The latest number is fetched again after inserting, and stored
								// only if that fetch succeeds.
								if (json.getLatestFromJson(latestUrl)) {
									db.updateLatest(json.getLatest(), languageCodes[i]);
								}
							}
						}
					} else {
						// tables exist but first time inserting data
						if (!Utils.isNetworkAvailable(getBaseContext())) {
							// no internet connection to initialize data
							return result = Utils.getStringResourceByName(context,
									"no_network_" + languageCode);
						} else {
							if (!(json.insertChapters(sectionsUrl, "sections"))) {
								return result = json.getErrMessage();
							}
							if (!(json.insertContent(paragraphsUrl, "paragraphs"))) {
								return result = json.getErrMessage();
							}
							if (!(json.insertIndex(wordsUrl, "words"))) {
								return result = json.getErrMessage();
							}
							if (json.getLatestFromJson(latestUrl)) {
								db.updateLatest(json.getLatest(), languageCodes[i]);
							}
						}
					}
					dbSections.close();
					dbParagraphs.close();
					// The division is done in double to avoid integer truncation. For example, i =
					// 0 of 4 languages gives 25.
					progressStatus = (int) (((double) (i + 1) / languageCodes.length) * 100);
					progressBar.setProgress(progressStatus);
				}

				// Reached only when every language finished without an early return; isInDB reads
				// this flag.
				db.insertDownloadCheck("true");
			} catch (SQLException se) {
				Log.e("download", Utils.getStringResourceByName(context, "error_downloading_" +
						languageCode) + se.getMessage());

				// the google analytics tag
				ExceptionParser parser = new StandardExceptionParser(context, null);
				String threadName = Thread.currentThread().getName();
				String exceptionDescription = parser.getDescription(threadName, se);

				EasyTracker easyTracker = EasyTracker.getInstance(getApplicationContext());
				easyTracker.send(MapBuilder.createException(exceptionDescription, false).build());

				return result = Utils.getStringResourceByName(context, "error_downloading_" +
						languageCode);
			} catch (Exception e) {
				// Any other exception is only logged and returns the same error_downloading
				// message.
				Log.e("download", Utils.getStringResourceByName(context, "error_downloading_" +
						languageCode) + e.getMessage());
				return result = Utils.getStringResourceByName(context, "error_downloading_" +
						languageCode);
			} finally {
				// Runs on every path, including the early returns inside the loop.
				db.close();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// A non-empty result is always an error text, so the loading views are swapped for the
			// message.
			if (!result.isEmpty()) {
				tvLoading.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				tvErrorMessage.setVisibility(View.VISIBLE);
				tvErrorMessage.setText(result);
			} else {
				Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(mainActivity);
				// Finishing removes this screen from the back stack, so Back from MainActivity
				// does not return to loading.
				finish();

			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// activityStart and activityStop are paired so the analytics tracker sees when this screen
		// is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
