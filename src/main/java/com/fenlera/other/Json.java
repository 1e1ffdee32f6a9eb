/*
 * Downloads JSON over HTTP GET and writes it into the local database through DBAdapter, one
 * language at a time. Each fetch method checks the network, reads the whole response body into one
 * string, parses it and returns true on success. On failure it stores a localized message in
 * errMessage, which callers read through getErrMessage, and returns false. getLatestFromJson
 * instead keeps a parsed number in latest, which getLatest returns. Message resource names are
 * built by appending languageCode, so with "de" the lookup name is "no_network_de".
 */
package com.fenlera.other;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.util.Log;

import com.common.helpers.Utils;
import com.fenlera.db.DBAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {	
	private Context context;
	private DBAdapter db;
	/**
	 * Holds only the most recent failure and is not reset by a successful call, so read it only
	 * after a method has returned false.
	 */
	private String errMessage = "";
	/**
	 * Stays 0 until getLatestFromJson succeeds.
	 */
	private int latest = 0;
	/**
	 * Used both as the suffix of message resource names and as the language key of every database
	 * row read or written here.
	 */
	private String languageCode;
	private String TAG = "JSON";

	public Json(Context context, String languageCode) {
		this.context = context;
		// One adapter is shared by all methods; each method opens and closes it around its own
		// writes.
		db = new DBAdapter(context);
		this.languageCode = languageCode;
	}

	/**
	 * Returns the body lines joined with their line breaks dropped. On a non-200 status the result
	 * is empty; on an I/O error it holds whatever was read before the failure. Either way
	 * errMessage is set.
	 */
	public String readJson(String url) {
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
			} else {
				// For a 404 the message reads "<error_http text> (404): Not Found".
				setErrMessage(Utils.getStringResourceByName(context, "error_http_" + languageCode) + " (" + statusCode + "): " + statusLine.getReasonPhrase());
				Log.e(TAG, getErrMessage());
			}
		} catch (ClientProtocolException e) {
			setErrMessage(Utils.getStringResourceByName(context, "error_updating_" + languageCode) + ": " + e.getMessage());
			Log.e(TAG, getErrMessage(), e);
			e.printStackTrace();
		} catch (IOException e) {
			setErrMessage(Utils.getStringResourceByName(context, "error_updating_" + languageCode) + ": " + e.getMessage());
			Log.e(TAG, getErrMessage(), e);
			e.printStackTrace();
		}
		return builder.toString();
	}

	/**
	 * Expects "latest" as a JSON string: {"latest":"42"} sets latest to 42. A bare number such as
	 * {"latest":42} fails the String cast, and the general catch turns that into false.
	 */
	public boolean getLatestFromJson(String url) {
		if (Utils.isNetworkAvailable(this.context)) {
			String jsonString = readJson(url);
			try {
				// After a failed download jsonString is empty, so parsing throws here and the
				// parse message replaces the HTTP one.
				JSONObject json = new JSONObject(jsonString);
				latest = Integer.parseInt((String) json.get("latest"));
				return true;
			} catch (JSONException je) {
				setErrMessage(Utils.getStringResourceByName(context, "error_updating_" + languageCode) + ": " + je.getMessage());
				Log.e(TAG, getErrMessage(), je);
			} catch (Exception e) {
				setErrMessage(Utils.getStringResourceByName(context, "error_updating_" + languageCode) + ": " + e.getMessage());
				Log.e(TAG, getErrMessage(), e);
			}
		} else {
			setErrMessage(Utils.getStringResourceByName(context, "no_network_" + languageCode));
		}
		return false;
	}

	/**
	 * Upserts sections. objects names the array key in the response and also serves as the log
	 * tag.
	 */
	public boolean insertChapters(String getUrl, String objects) {
		StringBuilder builder = new StringBuilder();
		if (Utils.isNetworkAvailable(this.context)) {
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(getUrl);
			try {
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(content));        
					int idSection = 0;
					String nameSection = "";
					String line;
					while((line = reader.readLine()) != null) {
						builder.append(line);
					}

					content.close();

					JSONObject json = new JSONObject(builder.toString());
					JSONArray jsonArray = json.getJSONArray(objects);

					for (int a = 0; a < jsonArray.length(); a++) { 		
						JSONObject section = jsonArray.getJSONObject(a);
						// The (Integer) cast needs "Id" to be a JSON integer; a string or a value
						// parsed as Long throws ClassCastException and ends the loop.
						idSection = (Integer) section.get("Id");  		
						nameSection = (String) section.get("Translated");

						// The database is opened and closed for each element. Rows written before
						// an exception stay written, so a failure can leave a partial update, and
						// finally closes it again.
						db.open();
						Cursor mCursor = db.getSection(idSection, languageCode);
						// If a row already exists for this id and language it is updated;
						// otherwise a new one is inserted.
						if (mCursor.moveToFirst()) {
							db.updateSection(idSection, nameSection, languageCode);
							Log.d(objects, idSection + " (" + languageCode + ") " + " updated");
						} else {
							db.insertSection(idSection, nameSection, languageCode);
							Log.d(objects, idSection + " (" + languageCode + ") " + " created");
						}		
						mCursor.close();
						db.close();			
					}
					// Reached only after every element has been stored.
					return true;
				} else {
					setErrMessage(Utils.getStringResourceByName(context, "error_http_" + languageCode) + " (" + statusCode + "): " + statusLine.getReasonPhrase());
					Log.e(objects, getErrMessage());
				}
			} catch (JSONException je) {
				setErrMessage(Utils.getStringResourceByName(context, "error_updating_" + languageCode) + ": " + je.getMessage());
				Log.e(objects, getErrMessage(), je);
			} catch (Exception e) {
				setErrMessage(Utils.getStringResourceByName(context, "error_updating_" + languageCode) + ": " + e.getMessage());
				Log.e(objects, getErrMessage(), e);	
			} finally {
				db.close();
			}
		} else {
			setErrMessage(Utils.getStringResourceByName(context, "no_network_" + languageCode));
			Log.e(objects, getErrMessage());
		}
		return false;
	} 

	/**
	 * Upserts paragraphs in the same way as insertChapters. In addition, each row gets its section
	 * name and a plain-text copy of the explanation for searching.
	 */
	public boolean insertContent(String getUrl, String objects) {
		StringBuilder builder = new StringBuilder();
		if (Utils.isNetworkAvailable(this.context)) {		
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(getUrl);
			try {
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(content));        
					String explanation ="";   
					String evidence = "";
					int idParagraph = 0;
					String line;
					while((line = reader.readLine()) != null) {
						builder.append(line);
					}
					content.close();

					JSONObject json = new JSONObject(builder.toString());
					JSONArray jsonArray = json.getJSONArray(objects);

					for (int a = 0; a < jsonArray.length(); a++) { 

						JSONObject paragraph = jsonArray.getJSONObject(a);
						// Like "Id" above, "No" must be a JSON integer or the cast throws.
						idParagraph = (Integer) paragraph.get("No");
						explanation = (String) paragraph.get("Explanation");
						evidence = (String) paragraph.get("Evidence");
						// getString returns the nested value's JSON text, which is parsed again
						// here. This works whether "Section" is an object or a string that
						// contains object JSON.
						JSONObject section = new JSONObject(paragraph.getString("Section"));
						String sectionName = (String) section.get("Translated");
						// Html.fromHtml drops the markup, so "<b>A</b> text" is stored as "A
						// text".
						String searchParagraph = Html.fromHtml(explanation).toString();

						db.open();
						Cursor mCursor = db.getParagraph(idParagraph, languageCode); 
						if (mCursor.moveToFirst()) {	
							db.updateParagraph(idParagraph, explanation, evidence, sectionName, searchParagraph, languageCode);
							Log.d(objects, idParagraph + " (" + languageCode + ") " + " updated");
						} else {		
							db.insertParagraph(idParagraph, explanation, evidence, sectionName, searchParagraph, languageCode);
							Log.d(objects, idParagraph + " (" + languageCode + ") " + " created");
						}		
						mCursor.close();
						db.close();			
					}	
					return true;
				} else {
					setErrMessage(Utils.getStringResourceByName(context, "error_http_" + languageCode) + " (" + statusCode + "): " + statusLine.getReasonPhrase());
					Log.e(objects, getErrMessage());
				}
			} catch (JSONException je) {
				setErrMessage(Utils.getStringResourceByName(context, "error_updating_" + languageCode) + ": " + je.getMessage());
				Log.e(objects, getErrMessage(), je);					
			} catch (Exception e) {
				setErrMessage(Utils.getStringResourceByName(context, "error_updating_" + languageCode) + ": " + e.getMessage());
				Log.e(objects, getErrMessage(), e);
			} finally {
				db.close();
			}
		} else {
			setErrMessage(Utils.getStringResourceByName(context, "no_network_" + languageCode));
			Log.e(objects, getErrMessage());
		}
		return false;
	}

	/**
	 * Replaces the whole word list for languageCode instead of merging it: existing words are
	 * deleted, then each "Name" is inserted.
	 */
	public boolean insertIndex(String getUrl, String objects) {
		StringBuilder builder = new StringBuilder();
		if (Utils.isNetworkAvailable(this.context)) {		
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(getUrl);
			try {
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(content));        
					String indexWord ="";   
					String line;
					while((line = reader.readLine()) != null) {
						builder.append(line);
					}
					content.close();

					JSONObject json = new JSONObject(builder.toString());
					JSONArray jsonArray = json.getJSONArray(objects);
					// Here one open covers the delete and the whole insert loop.
					db.open(); 
					// Runs only after the download and the array lookup have succeeded, so HTTP or
					// parse failures keep the old words. An exception inside the loop leaves the
					// old words deleted and only part of the new ones inserted.
					db.deleteWords(languageCode);
					for (int a = 0; a < jsonArray.length(); a++) { 

						JSONObject word = jsonArray.getJSONObject(a);
						indexWord = (String) word.get("Name");

						db.insertWord(indexWord, languageCode);
						Log.d(objects, indexWord + " (" + languageCode + ") " + " created");
					}		
					db.close();	
					return true;
				} else {
					setErrMessage(Utils.getStringResourceByName(context, "error_http_" + languageCode) + " (" + statusCode + "): " + statusLine.getReasonPhrase());
					Log.e(objects, getErrMessage());
				}
			} catch (JSONException je) {
				setErrMessage(Utils.getStringResourceByName(context, "error_updating_" + languageCode) + ": " + je.getMessage());
				Log.e(objects, getErrMessage(), je);					
			} catch (Exception e) {
				setErrMessage(Utils.getStringResourceByName(context, "error_updating_" + languageCode) + ": " + e.getMessage());
				Log.e(objects, getErrMessage(), e);
			} finally {
				// Closes the database even when the loop threw; on success this is a second close
				// after the one above.
				db.close();
			}
		} else {
			setErrMessage(Utils.getStringResourceByName(context, "no_network_" + languageCode));
			Log.e(objects, getErrMessage());
		}
		return false;
	}

	public String getErrMessage() {
		return errMessage;
	}

	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage;
	}	

	/**
	 * Meaningful only after getLatestFromJson has returned true; otherwise it is 0 or the value
	 * from an earlier successful call.
	 */
	public int getLatest() {
		return latest;
	}

}
