/*
 * Runs a paragraph search off the main thread and shows the results in the activity's search list.
 * onPreExecute builds the database adapter, doInBackground opens it and runs the query, and
 * onPostExecute, back on the UI thread, either shows a toast or binds a SearchAdapter and sets a
 * match count. The three steps share the db and errorMessage fields.
 */
package com.fenlera.asynctasks;

import android.app.Activity;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlera.R;
import com.fenlera.adapters.SearchAdapter;
import com.fenlera.db.DBAdapter;

public class SearchTask extends AsyncTask<Void, Void, Cursor>
{
	private DBAdapter db;
	private String query = "";
	private String language = "";
	/**
	 * An empty string means success; only the catch block in doInBackground sets it.
	 */
	private String errorMessage = "";
	private Activity activity;
	
	public SearchTask(Activity activity, String query, String language)
	{ 
		this.activity = activity;
		this.query = query;
		this.language = language;
	}

	@Override
	protected void onPreExecute() 
	{	
		// Runs on the UI thread before doInBackground starts, so db is already set when the
		// background step opens it.
		db = new DBAdapter(activity);
	}
	
	protected Cursor doInBackground(Void... nothing) 
	{
    	Cursor cursor = null;
    	
		try
		{
	    	db.open();
	    	// The results list reads the cursor after this returns, so the database is closed
	    	// when the cursor is.
	    	cursor = new CursorWrapper(db.search(query, language))
	    	{
	    		@Override
	    		public void close()
	    		{
	    			super.close();
	    			db.close();
	    		}
	    	};
		}
		catch(SQLException ex)
		{
			Log.e("searchTask", ex.getLocalizedMessage(), ex);
			// On this path the returned cursor stays null, and onPostExecute checks this message
			// before it looks at the cursor.
			errorMessage = "An error occurred: " + ex.getLocalizedMessage();
		}
		
		return cursor;
	}
	
	protected void onPostExecute(Cursor cursor)
	{
		// Any error message takes priority, so the list and its count are left unchanged after a
		// failed search.
		if(!errorMessage.equals(""))
		{
			Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
		}
		else
		{
			if(cursor == null)
			{
				Toast.makeText(activity, "cursor null", Toast.LENGTH_LONG).show();
			}
			else
			{
				SearchAdapter adapter = new SearchAdapter(activity, R.layout.right_fragment_search_results_item, cursor, 0, query, language);
				
		    	TextView tvSearchResultsInfo = (TextView)activity.findViewById(R.id.tvSearchResultsInfo);
		    	ListView lvSearchResults = (ListView)activity.findViewById(R.id.lvSearchResults);
		    	
		    	// The count is the number of rows the cursor holds; for example, 3 matching
		    	// paragraphs give "3 matches".
		    	if(adapter.getCount() > 0)
		    	{
		    		tvSearchResultsInfo.setText(adapter.getCount() + " matches");
		    	}
		    	else
		    	{
		    		tvSearchResultsInfo.setText("no matches");
		    	}
		    	
		    	// The results shown before are closed, with their database.
		    	if (lvSearchResults.getAdapter() instanceof SearchAdapter)
		    		((SearchAdapter) lvSearchResults.getAdapter()).changeCursor(null);
		    	lvSearchResults.setAdapter(adapter);
			}
		}
	}
}
