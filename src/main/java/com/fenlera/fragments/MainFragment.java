/*
 * Shows one paragraph, picked by the number passed to newInstance, as HTML in a WebView. onCreate
 * creates the DBAdapter and reads the language preference. onCreateView sets up tap zoom and
 * starts GetContentTask, which loads the paragraph off the main thread, wraps query matches in
 * orange font tags, and then builds the page on the main thread. The finished HTML is also stored
 * in the static sbToShare, which getSbToShare can instead fill with a section name read from the
 * database. Each start and stop of the fragment sends a screen view to the analytics tracker.
 */
package com.fenlera.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.common.data.Content;
import com.common.helpers.Utils;
import com.fenlera.R;
import com.fenlera.db.DBAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This fragment is where content is displayed.
 */
@SuppressLint("ClickableViewAccessibility")
public class MainFragment extends Fragment {

	/**
	 * Opened and closed around each query, both in getSbToShare and in GetContentTask.
	 */
	private DBAdapter db;
	
	/**
	 * Read from preferences in onCreate, defaulting to "ar". It picks the database language, the
	 * string resources with the code appended, and the text alignment.
	 */
	private String languageCode = "";
	private static String ARG_CONTENT_NO = "contentNo";
	private static String ARG_QUERY = "query";
	/**
	 * Set by GetContentTask only when a row is found and null otherwise, which onPostExecute shows
	 * as a missing paragraph.
	 */
	private Content content = null;

	/**
	 * Created lazily on the first touch of the WebView.
	 */
	private GestureDetector gestureDetector = null;
	private Tracker tracker;

	private WebView wvContent;

	/**
	 * Static, so it is shared by every instance and holds whatever was written last: the rendered
	 * page or a section name.
	 */
	private static String sbToShare = "";

	/**
	 * Stores the paragraph number and query in the arguments bundle that GetContentTask reads. The
	 * query must not be null, because the task calls isEmpty on it.
	 */
	public static MainFragment newInstance(int paragraphNo, String query) {
		MainFragment fragment = new MainFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_CONTENT_NO, paragraphNo);
		args.putString(ARG_QUERY, query);
		fragment.setArguments(args);
		return fragment;
	}

	public MainFragment() {
		// Empty constructor required for fragment subclasses
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		db = new DBAdapter(getActivity());
		languageCode  = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("languagePreference", "ar");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fetched here, so onStart, which runs later, can use the tracker.
		tracker = EasyTracker.getInstance(getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		tracker.set(Fields.SCREEN_NAME, "MAIN Fragment");
		tracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		tracker.set(Fields.SCREEN_NAME, "MAIN Fragment stop");
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.main_fragment, container, false);
		wvContent = (WebView) rootView.findViewById(R.id.wvContent);
		
		// zoom uses wvContent, so it must run after the lookup above.
		zoom();

		// The task reads getArguments and writes into wvContent when it finishes.
		new GetContentTask(rootView.getContext()).execute();

		return rootView;
	}
	
	/**
	 * Returns the name column of section sectionNo in the current language. If no row exists, the
	 * previous value of sbToShare is returned unchanged.
	 */
	public String getSbToShare(int sectionNo) {
		//Open dataBase
		db.open();
		Cursor cursor = db.getSection(sectionNo, languageCode);
		if (cursor.moveToFirst()) {
			sbToShare = cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		db.close();
		return sbToShare;
	}
	
	private void zoom() {
		// Pinch zoom stays on while the on-screen zoom buttons are hidden.
		wvContent.getSettings().setBuiltInZoomControls(true);
		wvContent.getSettings().setDisplayZoomControls(false);
		wvContent.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector == null) {
					// A confirmed single tap zooms out one step and a double tap zooms in one
					// step.
					gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onSingleTapConfirmed(MotionEvent e) {

							wvContent.zoomOut();
							return true;
						}
						
						@Override
						public boolean onDoubleTap(MotionEvent e) {
							wvContent.zoomIn();
							return true;
						}
					});
				}

				// Returning false lets the WebView also handle the event, so scrolling and pinch
				// zoom keep working alongside the tap gestures.
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});
	}
	
	private class GetContentTask extends AsyncTask<Void, Void, Content> {
		/**
		 * Holds an error message when the query throws and stays empty otherwise. onPostExecute
		 * checks it first to choose the error page.
		 */
		private String result = "";
		private Context context;

		public GetContentTask(Context context) {
			this.context = context;
		}
		
		/**
		 * Load paragraph content.
		 */
		@Override
		protected Content doInBackground(Void... arg0) {
			try {			
				//Open dataBase
				db.open();
				Cursor c = db.getParagraph(getArguments().getInt(ARG_CONTENT_NO), languageCode);
				if (c.moveToFirst()) {
					content = new Content();
					// The title comes from Utils, keyed by the row's _id, rather than from a
					// column.
					content.name = Utils.getParagraphTitle(context, languageCode, c.getString(c.getColumnIndex("_id")));
					content.head = c.getString(c.getColumnIndex("explanation"));
					content.body = c.getString(c.getColumnIndex("evidence"));
					
					//If search is done, then that part of word is highlighted inside the paragraph
					String query = getArguments().getString(ARG_QUERY);
					// The query is matched as literal text, case-insensitive for non-ASCII letters
					// too.
					if (!query.isEmpty() && query.length() > 1) {
						// Only queries of two or more characters reach this point. The pattern is
						// compiled once and reused for both texts.
						Pattern p = Pattern.compile(Pattern.quote(query), Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
						Matcher m = p.matcher(content.head);
						StringBuffer sb = new StringBuffer();
						while (m.find()) {
							// Each match keeps its own case: with query "abc", "xABCy" becomes
							// "x<font ...>ABC</font>y". The colour string drops its first three
							// characters. quoteReplacement stops a '$' or '\' in the match from
							// being read as a group reference.
							String replacement = "<font color=\"" + context.getResources().getString(R.color.orange).substring(3) + "\">" + m.group() + "</font>";
							m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
						}
						m.appendTail(sb);
						content.head = sb.toString();
						
						// The same highlighting pass, applied to the evidence text.
						m = p.matcher(content.body);
						StringBuffer sb1 = new StringBuffer();
						while (m.find()) {
							String replacement = "<font color=\"" + context.getResources().getString(R.color.orange).substring(3) + "\">" + m.group() + "</font>";
							m.appendReplacement(sb1, Matcher.quoteReplacement(replacement));
						}
						m.appendTail(sb1);
						content.body = sb1.toString();						
					}
				}
				c.close();
				
				//Close database
				db.close();
			} catch (SQLException e) {
				// The same localized error label is both logged and kept in result to be shown on
				// the page.
				Log.e("getParagraphTask", Utils.getStringResourceByName(context, "error_" + languageCode) + ": " + e.getLocalizedMessage(), e);
		    	result = Utils.getStringResourceByName(context, "error_" + languageCode) + ":" + e.getLocalizedMessage();
			} finally {
				// Runs on both paths, so the adapter is closed even when the query throws.
				db.close();
			}

			// Returns the shared field, which is still null when no row matched.
			return content;
		}

		/**
		 * Build HTML formatted string with paragraph content.
		 */
		@Override
		protected void onPostExecute(Content content) {
			String html = "<html><head><meta http-equiv='Content-Type' charset=utf-8 content='text/html; charset=utf-8' /></head>" +
				          "<body style='padding-top:30;padding-left:15;padding-right:15" +
						  ";padding-bottom:30;line-height:200%;text-align:right;text-align:justify;text-justify:inter-word;'>";
			
			// An error takes priority over content. Arabic and Urdu get right-aligned headings;
			// every other language gets left-aligned ones.
			if(!result.isEmpty()) {
				if(languageCode.equals("ar") || languageCode.equals("ur")) {
					html += "<p align=\"right\"><b><font size=\"5\" color=\"" + context.getResources().getString(R.color.red).substring(3) + "\">" + Utils.getStringResourceByName(context, "error_" + languageCode) + "</font></b></p>";
					html += "<p align=\"right\"><font size=\"4\">" + result + "</font></p>";
				} else {
					html += "<p align=\"left\"><b><font size=\"5\" color=\"" + context.getResources().getString(R.color.red).substring(3) + "\">" + Utils.getStringResourceByName(context, "error_" + languageCode) + "</font></b></p>";
					html += "<p align=\"left\"><font size=\"4\">" + result + "</font></p>";
				}
			} else {
				if (content == null) {
					if(languageCode.equals("ar") || languageCode.equals("ur")) {
						html += "<p align=\"right\"><b><font size=\"5\" color=\"" + context.getResources().getString(R.color.red).substring(3) + "\">" + Utils.getStringResourceByName(context, "no_paragraph_" + languageCode) + "</font></b></p>";
					} else {
						html += "<p align=\"left\"><b><font size=\"5\" color=\"" + context.getResources().getString(R.color.red).substring(3) + "\">" + Utils.getStringResourceByName(context, "no_paragraph_" + languageCode) + "</font></b></p>";
					}
				} else {
					if(languageCode.equals("ar") || languageCode.equals("ur")) {
						html += "<p align=\"right\"><b><font size=\"5\" color=\"" + context.getResources().getString(R.color.red).substring(3) + "\">" + content.name + "</font></b></p>";
					} else {
						html += "<p align=\"left\"><b><font size=\"5\" color=\"" + context.getResources().getString(R.color.red).substring(3) + "\">" + content.name + "</font></b></p>";
					}
					html += "<p><font size=\"4\">" + content.head + "</font></p>";
					
					// The evidence heading and body are added only when the evidence text is
					// non-empty.
					if (!content.body.isEmpty()) {
						if(languageCode.equals("ar") || languageCode.equals("ur")) {
							html += "<p align=\"right\"><b><font size=\"4\" color=\"" + context.getResources().getString(R.color.red).substring(3) + "\">" + Utils.getStringResourceByName(context, "title_evidence_" + languageCode) + "</font></b></p>";
						} else {
							html += "<p align=\"left\"><b><font size=\"4\" color=\"" + context.getResources().getString(R.color.red).substring(3) + "\">" + Utils.getStringResourceByName(context, "title_evidence_" + languageCode) + "</font></b></p>";
						}
						html += "<p><font size=\"4\">" + content.body + "</font></p>";
					}
				}
			}
			
			html += "</body></html>";
			
			//Used for sharing content
			System.out.println("HTML: " + html);
			// The whole page is kept in the static field so other code can read it through
			// sbToShare.
			sbToShare = html;
			// A null encoding tells loadData the data is not base64.
			wvContent.loadData(html, "text/html; charset=UTF-8", null);
		}
	}
}
