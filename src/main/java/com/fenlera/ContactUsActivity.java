/*
 * Shows a contact form built on a shared template, looking up its fields and buttons to give them
 * the brown theme colour. A stored language code chooses the action-bar title, which is set in the
 * options-menu callback. The home button returns to MainActivity.
 */
package com.fenlera;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.common.activities.TemplateContactUsActivity;
import com.common.helpers.Utils;

public class ContactUsActivity extends TemplateContactUsActivity {
	private Button btnClearAll,btnClearMessageDetails,btnSend;	
	private EditText etName,etEmail,etPhone,etMessage;
	private Spinner spCountries, spContactUsType;
	private TextView tvISD;
	private CheckBox ckbResponseRequired;
	/**
	 * Filled in onCreate and used only to build the title resource name.
	 */
	private String languageCode="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		btnClearAll=(Button) findViewById(R.id.btnClearAll);
		btnClearMessageDetails=(Button) findViewById(R.id.btnClearMessage);
		etName=(EditText) findViewById(R.id.etName);
		etEmail=(EditText) findViewById(R.id.etEmail);
		spCountries=(Spinner) findViewById(R.id.spCountries);
		tvISD=(TextView)findViewById(R.id.etISD);
		etPhone=(EditText) findViewById(R.id.etPhone);
		spContactUsType=(Spinner)findViewById(R.id.spContactUsType);
		etMessage=(EditText) findViewById(R.id.etMessage);
		ckbResponseRequired=(CheckBox)findViewById(R.id.ckbResponseRequired);
		btnSend=(Button)findViewById(R.id.btnSend);
		
		btnClearAll.setTextColor(getResources().getColor(R.color.brown));
		btnClearMessageDetails.setTextColor(getResources().getColor(R.color.brown));
		btnSend.setBackgroundColor(getResources().getColor(R.color.brown));
		// Falls back to "ar" when no language has been saved.
		languageCode = PreferenceManager.getDefaultSharedPreferences(this).
                  	    getString("languagePreference","ar");		
	}	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);		
		ActionBar actionBar = getSupportActionBar();
		// The flags are combined with a bitwise OR so the home icon, the custom view and the up
		// arrow all show together.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
		actionBar.setCustomView(R.layout.actionbar);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// This lookup finds the view only after setCustomView has added the custom layout to the
		// action bar.
		TextView customActionBar = (TextView)findViewById(R.id.customActionBar);
        // The resource name is built at runtime, for example "title_contactus_ar", so each
        // language needs its own string with that suffix.
        customActionBar.setText(Utils.getStringResourceByName(this, "title_contactus_"+languageCode));
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	     	    Intent intent = new Intent(this, MainActivity.class);
		        // If MainActivity is already in the task, the activities above it are closed and
		        // it comes to the front, so no new copy is stacked on top.
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intent);
                return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}    
}
