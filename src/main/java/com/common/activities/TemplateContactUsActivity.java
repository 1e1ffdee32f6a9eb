package com.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Contact form screen: it checks name, email and message, then passes a composed email to another
 * app through a send intent.
 */
public class TemplateContactUsActivity extends ActionBarActivity {

	private EditText etName;
	private EditText etEmail;
	private TextView tvISD;
	private EditText etPhone;
	private EditText etMessage;

	private CheckBox ckbResponseRequired;

	private Spinner spContactUsType;
	private Spinner spCountries;

	private Button btnClearAll;
	private Button btnClearMessageDetails;
	private Button btnSend;

	private ArrayAdapter<String> adapter;

	private List<String> ISDs;

	/**
	 * codeCountry maps an ISO country code to its display name and countryCode maps it back; both
	 * are filled only together, in the country loop below.
	 */
	private Map<String, String> codeCountry;
	private Map<String, String> countryCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactus_activity);

		btnClearAll = (Button) findViewById(R.id.btnClearAll);
		btnClearMessageDetails = (Button) findViewById(R.id.btnClearMessage);

		etName = (EditText) findViewById(R.id.etName);
		etEmail = (EditText) findViewById(R.id.etEmail);
		spCountries = (Spinner) findViewById(R.id.spCountries);
		tvISD = (TextView) findViewById(R.id.etISD);
		etPhone = (EditText) findViewById(R.id.etPhone);

		spContactUsType = (Spinner) findViewById(R.id.spContactUsType);
		etMessage = (EditText) findViewById(R.id.etMessage);

		ckbResponseRequired = (CheckBox) findViewById(R.id.ckbResponseRequired);

		btnSend = (Button) findViewById(R.id.btnSend);

		String[] arrISDs = getResources().getStringArray(R.array.countryCodes);
		ISDs = Arrays.asList(arrISDs);
		codeCountry = new HashMap<String, String>();
		countryCode = new HashMap<String, String>();

		String[] countries = Locale.getISOCountries();

		// Build country code <-> display name maps, skipping unnamed and duplicate countries
		for (String country : countries) {
			Locale locale = new Locale("", country);
			// Skip countries with a blank display name in this locale, and any whose name is
			// already present, so each spinner label appears once and leads back to one code.
			if (locale.getDisplayCountry().trim().isEmpty()
					|| codeCountry.containsValue(locale.getDisplayCountry()))
				continue;

			codeCountry.put(locale.getCountry().trim(), locale
					.getDisplayCountry().trim());
			countryCode.put(locale.getDisplayCountry().trim(),
					locale.getCountry().trim());
		}

		// HashMap order is unspecified, so the names are sorted alphabetically before being shown.
		List<String> arrCountries = new ArrayList<String>(
				codeCountry.values());
		Collections.sort(arrCountries);

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrCountries);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCountries.setAdapter(adapter);

		// Start on the device locale's country, and derive the dial prefix from that same display
		// name.
		int position = adapter.getPosition(Locale.getDefault()
				.getDisplayCountry());
		spCountries.setSelection(position);
		tvISD.setText("+"
				+ getCountryISDCode(countryCode.get(Locale.getDefault()
						.getDisplayCountry())));

		spCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long rowid) {

				// The prefix is found from the selected display name, through its ISO code, then
				// the countryCodes array.
				String country = (String) spCountries.getSelectedItem();
				tvISD.setText("+"
						+ getCountryISDCode(countryCode.get(country)));

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Each countryCodes entry must hold a comma and is read as "prefix,ISO code"; for example
	 * "44,GB" gives "44" for "GB". The first match wins. With no match the result is "", so the
	 * label shows only "+".
	 */
	public String getCountryISDCode(String selectedCountryCode) {
		String isdCode = "";

		for (int i = 0; i < ISDs.size(); i++) {
			String[] countryCode = ISDs.get(i).split(",");
			if (countryCode[1].trim().equals(selectedCountryCode)) {
				isdCode = countryCode[0];
				break;
			}
		}
		return isdCode;
	}

	/**
	 * Resets the whole form, including the country back to the device locale, and clears every
	 * error mark.
	 */
	public void clearAll(View button) {
		etName.setText("");
		etEmail.setText("");
		int position = adapter.getPosition(Locale.getDefault()
				.getDisplayCountry());
		spCountries.setSelection(position);
		tvISD.setText("+"
				+ getCountryISDCode(countryCode.get(Locale.getDefault()
						.getDisplayCountry())));

		etPhone.setText("");
		etMessage.setText("");
		spContactUsType.setSelection(0);
		ckbResponseRequired.setChecked(false);

		etName.setError(null);
		etEmail.setError(null);
		etPhone.setError(null);
		etMessage.setError(null);

		etName.requestFocus();
	}

	public void clearMessage(View button) {
		etMessage.setText("");
		etMessage.setError(null);
		etMessage.requestFocus();
	}

	/**
	 * All three required fields are checked before anything returns, so every error shows at once.
	 * Phone is optional.
	 */
	public void send(View button) {
		boolean canSend = true;

		if (etName.getText().toString().isEmpty()) {
			etName.setError("Enter name");
			canSend = false;
		} else
			etName.setError(null);

		if (etEmail.getText().toString().isEmpty()) {
			etEmail.setError("Enter email");
			canSend = false;
		} 
		else if (!(etEmail.getText().toString().contains(".") && etEmail.getText().toString().contains("@"))) {
				etEmail.setError("Email not valid");
				canSend = false;
			}
			else
				etEmail.setError(null);

		if (etMessage.getText().toString().isEmpty()) {
			etMessage.setError("Enter feedback");
			canSend = false;
		} else
			etMessage.setError(null);

		if (canSend) {

			String name = etName.getText().toString();
			String email = etEmail.getText().toString();
			String phone = "";

			// Phone is added only when entered, as "Country: (+prefix) number", for example
			// "Spain: (+34) 600000000".
			if(!etPhone.getText().toString().isEmpty())
				phone = spCountries.getSelectedItem().toString() + ": ("
					+ tvISD.getText().toString() + ") "
					+ etPhone.getText().toString();

			String message = etMessage.getText().toString();
			String feedbackType = spContactUsType.getSelectedItem().toString();
			boolean requiresResponse = ckbResponseRequired.isChecked();

			String strFeedbackSubject = formatSubject(feedbackType);
			String strFeedbackMessage = formatMessage(name, email, message,
					requiresResponse, phone);
			sendFeedbackMessage(strFeedbackSubject, strFeedbackMessage);
		}
	}

	protected String formatSubject(String feedbackType) {
		/*
		 * @param feedbackType String The type of feedback
		 * that is sent, chosen by the sender @return String The Subject line
		 * that will be sent in the email message
		 */
		String strFeedbackSubjectFormat = this.getResources().getString(
				R.string.contactus_messagesubject_format);
		// The subject format takes the feedback type as its single argument.
		String strFeedbackSubject = String.format(strFeedbackSubjectFormat,
				feedbackType);
		return strFeedbackSubject;
	}

	protected String formatMessage(String name, String email, String message,
			boolean bRequiresResponse, String phone) {
		/*
		 * Formats the message that will be sent.
		 * 
		 * @param name String The name of the person sending the message
		 * 
		 * @param email String The email of the person sending the message
		 * 
		 * @param message String The message that will be sent
		 * 
		 * @param bRequiresResponse boolean True if the person wants a response
		 * to his mail
		 * 
		 * @param phone String The phone number of the sender, or empty
		 * 
		 * @return String This is the formatted message that will be sent
		 */

		String strFormatMessage = this.getResources().getString(
				R.string.contactus_messagebody_format);
		String strRequiresResponse = getResponseString(bRequiresResponse);
		// This argument order must match the placeholders in contactus_messagebody_format:
		// message, phone, name, email, response text.
		String strMessage = String.format(strFormatMessage, message, phone,
				name, email, strRequiresResponse);
		return strMessage;
	}

	protected String getResponseString(boolean bRequiresResponse) {
		/*
		 * @param bRequiresResponse boolean True if the person needs a response
		 * 
		 * @return String contactus_messagebody_responseyes if true,
		 * contactus_messagebody_responseno otherwise
		 */
		String strRequiresResponse = "";
		if (bRequiresResponse)
			strRequiresResponse = this.getResources().getString(
					R.string.contactus_messagebody_responseyes);
		else
			strRequiresResponse = this.getResources().getString(
					R.string.contactus_messagebody_responseno);

		return strRequiresResponse;
	}

	public void sendFeedbackMessage(String subject, String message) {
		/*
		 * Starts a send intent for the feedback message
		 * 
		 * @param subject String The subject for the email message to send
		 * 
		 * @param message String The body of the email message to send
		 */
		Intent messageIntent = new Intent(Intent.ACTION_SEND);
		// EXTRA_EMAIL expects an array of recipients; here it holds just the one configured
		// address.
		String[] toList = { this.getString(R.string.contactus_sendto_mail) };

		messageIntent.putExtra(Intent.EXTRA_EMAIL, toList);
		messageIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		messageIntent.setType("text/plain");
		messageIntent.putExtra(Intent.EXTRA_TEXT, message);

		// The receiving app does the sending; this activity is not told whether the message went
		// out.
		this.startActivity(messageIntent);
	}
}
