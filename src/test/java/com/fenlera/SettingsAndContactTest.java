/*
 * Drives the settings and contact entries of the main screen's menu under Robolectric and checks
 * how the app reacts. requestSettings and openSettings are used as a pair: the first clicks the
 * menu item and takes the pending start-for-result, and the second checks that request and builds
 * SettingsActivity from its intent. That same request intent is later handed back to main with
 * receiveResult, so main sees a proper result. The contact tests check that the dial prefix
 * follows the country spinner, the validation errors, the mail intent sent, and what the two clear
 * buttons reset.
 */
package com.fenlera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
public class SettingsAndContactTest extends AppTestSupport {
	/**
	 * Rebuilt in English before each test; the language-change test replaces it with the
	 * MainActivity reached after the restart.
	 */
	private MainActivity main;

	@Before
	public void launchInEnglish() throws Exception {
		main = launch("en");
	}

	/**
	 * Robolectric records a startActivityForResult in both of its started-activity lists. Draining
	 * the plain list here keeps later getNextStartedActivity checks, such as the restart intent or
	 * the expected null when nothing restarts, from picking up the settings start instead.
	 */
	private ShadowActivity.IntentForResult requestSettings() {
		shadowOf(main).clickMenuItem(R.id.action_settings);
		shadowOf(main).getNextStartedActivity();
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/**
	 * Requires request code 1 and SettingsActivity as target, then builds that activity from the
	 * same intent. It checks the English title, the two preference titles, the five language
	 * entries in this fixed order, and that the summary shows English. onCreateOptionsMenu is
	 * called by hand with a RoboMenu before the action bar text is read.
	 */
	@SuppressWarnings("deprecation")
	private SettingsActivity openSettings(ShadowActivity.IntentForResult request) {
		assertEquals(1, request.requestCode);
		assertEquals(SettingsActivity.class.getName(), request.intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
		settings.onCreateOptionsMenu(new RoboMenu(settings));
		assertEquals("Settings", text(settings, R.id.customActionBar));
		assertEquals("Language", settings.findPreference("language").getTitle());
		ListPreference languages = (ListPreference) settings.findPreference("languagePreference");
		assertEquals("Choose language", languages.getTitle());
		assertArrayEquals(new String[] { "العربية", "English", "Dansk", "Türkçe", "اردو" }, languages.getEntries());
		assertEquals("English", languages.getSummary());
		return settings;
	}

	@SuppressWarnings("deprecation")
	@Test
	public void choosingAnotherLanguageStoresItClosesSettingsAndRestartsTheAppInIt() throws Exception {
		ShadowActivity.IntentForResult request = requestSettings();
		SettingsActivity settings = openSettings(request);
		ListPreference languages = (ListPreference) settings.findPreference("languagePreference");
		// Setting the value alone must end settings: no back press follows, and the asserts below
		// need it finishing with RESULT_OK.
		languages.setValue("da");

		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// The result is passed to main by hand; main must react by finishing itself and starting
		// StartActivity, which is the restart.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
		assertTrue(main.isFinishing());
		Intent restart = shadowOf(main).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());

		// Danish must then show from the start screen on: in the app name, in the paragraph label
		// prefix on main and in main's action bar.
		Activity start = Robolectric.buildActivity(StartActivity.class, restart).setup().get();
		assertEquals("Forfatningen", text(start, R.id.tvAppName));
		main = openMain(nextStarted(start));
		assertTrue(text(main, R.id.tv11).startsWith("Paragraf "));
		assertEquals("Forfatningen", text(main, R.id.customActionBar));
	}

	@Test
	public void backOrUpWithoutAChangeClosesSettingsWithNoRestart() throws Exception {
		// Pass 0 leaves with the back button, pass 1 with the action bar home item; each pass
		// opens settings anew on the same main.
		for (int up = 0; up < 2; up++) {
			ShadowActivity.IntentForResult request = requestSettings();
			SettingsActivity settings = openSettings(request);
			if (up == 1)
				shadowOf(settings).clickMenuItem(android.R.id.home);
			else
				settings.onBackPressed();

			assertTrue(settings.isFinishing());
			// Leaving unchanged gives RESULT_CANCELED, and main neither finishes nor starts
			// anything; the null check depends on requestSettings having drained the settings
			// start.
			assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
			shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, shadowOf(settings).getResultIntent());
			assertFalse(main.isFinishing());
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}

	/**
	 * Opens the contact form through main's feedback menu item and builds it from the started
	 * intent.
	 */
	private ContactUsActivity openContact() {
		shadowOf(main).clickMenuItem(R.id.action_feedback);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ContactUsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ContactUsActivity.class, intent).setup().get();
	}

	@Test
	public void contactFormStartsOnTheDeviceCountryWithItsDialPrefixAndUpReturnsToMain() throws Exception {
		ContactUsActivity contact = openContact();
		contact.onCreateOptionsMenu(new RoboMenu(contact));
		assertEquals("Contact us", text(contact, R.id.customActionBar));
		Spinner countries = (Spinner) contact.findViewById(R.id.spCountries);
		// The test expects United States as the device country here, with +1 as its prefix. The
		// compare of the first two entries is a spot check that the list is in ascending order.
		assertEquals("United States", countries.getSelectedItem());
		assertEquals("+1", text(contact, R.id.etISD));
		assertTrue(((String) countries.getItemAtPosition(0)).compareTo((String) countries.getItemAtPosition(1)) < 0);

		// Selects Denmark by name; the loop keeps the last match and selects nothing if the name
		// is absent. The main looper is then idled so the selection listener runs and sets the
		// prefix to +45.
		for (int i = 0; i < countries.getCount(); i++)
			if (countries.getItemAtPosition(i).equals("Denmark"))
				countries.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("+45", text(contact, R.id.etISD));

		shadowOf(contact).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(contact).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
		// Up must go back to MainActivity with FLAG_ACTIVITY_CLEAR_TOP set.
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void sendMarksEveryMissingFieldOrSendsTheComposedMessageAndTheClearButtonsReset() throws Exception {
		ContactUsActivity contact = openContact();
		EditText name = (EditText) contact.findViewById(R.id.etName);
		EditText email = (EditText) contact.findViewById(R.id.etEmail);
		EditText phone = (EditText) contact.findViewById(R.id.etPhone);
		EditText message = (EditText) contact.findViewById(R.id.etMessage);
		// An empty send sets errors on name, email and message but not on phone, and starts no
		// activity.
		contact.findViewById(R.id.btnSend).performClick();
		assertEquals("Enter name", name.getError());
		assertEquals("Enter email", email.getError());
		assertEquals("Enter feedback", message.getError());
		assertNull(shadowOf(contact).getNextStartedActivity());

		name.setText("Ada");
		email.setText("ada@example");
		message.setText("Hello");
		// With all three filled but an email the form rejects, only the email error remains, the
		// name error is cleared, and still nothing is sent.
		contact.findViewById(R.id.btnSend).performClick();
		assertEquals("Email not valid", email.getError());
		assertNull(name.getError());
		assertNull(shadowOf(contact).getNextStartedActivity());

		email.setText("ada@example.org");
		phone.setText("5550100");
		((Spinner) contact.findViewById(R.id.spContactUsType)).setSelection(1);
		((CheckBox) contact.findViewById(R.id.ckbResponseRequired)).setChecked(true);
		// Type position 1 shows as Suggestion in the subject and the checked box as Response
		// required: Yes. The body puts the message first, then a blank line, then the phone line,
		// built from the country, its prefix in parentheses and the number.
		contact.findViewById(R.id.btnSend).performClick();
		Intent mail = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertArrayEquals(new String[] { "feedback@localhost" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Feedback: Suggestion", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Hello\n\nPhone: United States: (+1) 5550100\nName: Ada\nEmail: ada@example.org\nResponse required: Yes",
				mail.getStringExtra(Intent.EXTRA_TEXT));

		// Clear message empties only the message field; name keeps its text.
		contact.findViewById(R.id.btnClearMessage).performClick();
		assertEquals("", message.getText().toString());
		assertEquals("Ada", name.getText().toString());
		Spinner countries = (Spinner) contact.findViewById(R.id.spCountries);
		// The country is moved to index 0 first, so United States after clear-all shows that
		// clear-all restores the device country itself. The send in between shows the emptied
		// message is flagged again.
		countries.setSelection(0);
		contact.findViewById(R.id.btnSend).performClick();
		assertEquals("Enter feedback", message.getError());
		// Clear all empties the text fields, removes the message error, resets the country,
		// unchecks the box and returns the type to position 0.
		contact.findViewById(R.id.btnClearAll).performClick();
		assertEquals("", name.getText().toString() + email.getText() + phone.getText());
		assertNull(message.getError());
		assertEquals("United States", countries.getSelectedItem());
		assertFalse(((CheckBox) contact.findViewById(R.id.ckbResponseRequired)).isChecked());
		assertEquals(0, ((Spinner) contact.findViewById(R.id.spContactUsType)).getSelectedItemPosition());
	}
}
