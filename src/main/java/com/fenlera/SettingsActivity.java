/*
 * Shows the app's preference screen with a language list and tells the calling activity whether
 * the language was changed. onCreate fills the list from resource arrays, falls back to the first
 * value when none is stored, localizes the titles and registers itself as a preference listener. A
 * change to languagePreference sets a flag and leaves the screen at once through goBack, which
 * back and home also use. goBack returns RESULT_OK with result "restart" after a change, and
 * RESULT_CANCELED with an empty result otherwise.
 */
package com.fenlera;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.common.helpers.Utils;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Arrays;

public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private String languageCode = "";
	/**
	 * Set only when the language preference changes, and read by goBack to choose the result.
	 */
	private boolean changeLanguage;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.myapppreferences);
		// Background color
		getWindow().getDecorView().setBackgroundColor(Color.WHITE);
		changeLanguage = false;

		Resources resources = getResources();
		String[] languageEntries = resources.getStringArray(R.array.languageEntries);
		String[] languageValues = resources.getStringArray(R.array.languageValues);
		
		ListPreference lp = (ListPreference) findPreference("languagePreference");
		lp.setEntries(languageEntries);
		lp.setEntryValues(languageValues);
		// With nothing stored, the first entry of languageValues becomes the value; setValue also
		// saves it, so the read below sees it.
		if (lp.getValue() == null || lp.getValue().isEmpty())
			lp.setValue(languageValues[0]);
		languageCode = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("languagePreference", "ar");
		
		PreferenceCategory prefCat = (PreferenceCategory) findPreference("language");
        prefCat.setTitle(Utils.getStringResourceByName(this, "title_language_"
				+ lp.getValue()));
		lp.setTitle(Utils.getStringResourceByName(this,
				"title_preference_language_" + lp.getValue()));
		// The summary is the entry at the same index as the stored value, which must be one of
		// languageValues or indexOf returns -1 and the array access throws.
		lp.setSummary(languageEntries[Arrays.asList(languageValues).indexOf(lp.getValue())]);
		
		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(this);

	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Other preference keys leave the screen open; a language change returns to the caller
		// straight away.
		if (key.equals("languagePreference")) {
			changeLanguage = true;
			goBack();
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(getApplicationContext()).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(getApplicationContext()).activityStop(this);

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// This activity extends PreferenceActivity, so it uses the platform action bar and not the
		// support one used by MainActivity.
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
		actionBar.setCustomView(R.layout.actionbar);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		TextView customActionBar = (TextView) findViewById(R.id.customActionBar);
		customActionBar.setText(Utils.getStringResourceByName(this,
				"title_settings_" + languageCode));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			goBack();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * Every way out of the screen passes through here, so the caller always receives a "result"
	 * extra.
	 */
	public void goBack() {
		Intent returnIntent = new Intent();
		if (changeLanguage) {
			returnIntent.putExtra("result", "restart");
			setResult(RESULT_OK, returnIntent);
		} else {
			returnIntent.putExtra("result", "");
			setResult(RESULT_CANCELED, returnIntent);
		}
		finish();
	}
}
