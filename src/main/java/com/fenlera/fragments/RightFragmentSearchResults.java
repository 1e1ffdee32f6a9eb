package com.fenlera.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ui.CustomAutoCompleteTextView;
import com.fenlera.MainActivity;
import com.fenlera.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

/**
 * This class is in charge of the full-text search and shows the search results in a fragment of its own.
 */
public class RightFragmentSearchResults extends FragmentActivity {
	/**
	 * Set from outside this class and shared by every instance. Result clicks do nothing while it
	 * is null.
	 */
	public static RightFragment.RightFragmentContentCallbacks contentCallbacks;
	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screen hits go through the tracker of the application context.
		tracker = EasyTracker.getInstance(this.getApplicationContext());

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout frame = new FrameLayout(this);
		// Id 1 is the container that the transaction below adds the fragment to; both values must
		// match.
		frame.setId(1);
		setContentView(frame, lp);
		
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment newFragment = new SearchResultFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(1, newFragment).commit();
        }
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The screen name is set before sending, so this view hit carries it. It also stays set on
		// the tracker for later hits.
		tracker.set(Fields.SCREEN_NAME, "RIGHTSEARCH Fragment start");
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		tracker.set(Fields.SCREEN_NAME, "RIGHTSEARCH Fragment stop");
		tracker.send(MapBuilder.createAppView().build());
	}
	
	
	/**
	 * A fragment class for the layout right_fragment_search_results.
	 */
	public static class SearchResultFragment extends Fragment {

		public SearchResultFragment() { }

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onSaveInstanceState(Bundle outState) { 
			super.onSaveInstanceState(outState);
		}

	   
		/**
		 * Inflates the layout of this fragment and hooks up its views: initializes the ListView and
		 * sets a click listener that passes the chosen paragraph to contentCallbacks and closes the
		 * right drawer.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.right_fragment_search_results,
					container, false);

			// Initialize the ListView
			ListView lvSearchResults = (ListView) rootView.findViewById(R.id.lvSearchResults);
			lvSearchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position,
						long row) {
					
					if (contentCallbacks != null) {
						// The search field and the drawer are looked up in the hosting activity, not
						// in this fragment's layout.
						CustomAutoCompleteTextView tvSearch = (CustomAutoCompleteTextView) getActivity().findViewById(R.id.searchInput);
						TextView searchParagraph = (TextView) view.findViewById(R.id.searchParagraph);
						RightFragment rightDrawer = (RightFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.right_drawer);
			        	// Passes the current search text and the clicked row's paragraph text.
			        	// RIGHT_FRAGMENT marks the right drawer as the origin.
			        	// A host without them, such as this activity, passes no search word and has
			        	// no drawer to close.
			        	contentCallbacks.onRightFragmentContentSelected(tvSearch == null ? "" : tvSearch.getText().toString(), searchParagraph.getText().toString(), MainActivity.LastFragment.RIGHT_FRAGMENT);
			        	if (rightDrawer != null)
			        		rightDrawer.closeDrawer();
			        }
				}
			});
			
			return rootView;
		}
	}


}
