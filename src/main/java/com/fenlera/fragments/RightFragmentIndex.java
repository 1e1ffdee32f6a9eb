/*
 * Shows an alphabetical index of search words in its own activity. The activity builds a
 * full-screen frame with id 1 and adds IndexFragment only on first creation, because a restored
 * fragment manager brings the fragment back by itself. IndexFragment sorts the shared
 * RightFragment.words, groups them into letter sections with digits under '#', and records each
 * section's row range. Tapping a word fills the search box when one exists and passes the word to
 * the static searchCallbacks. Touching or dragging on the side index jumps the list to the section
 * under the finger.
 */
package com.fenlera.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ui.CustomAutoCompleteTextView;
import com.fenlera.R;
import com.fenlera.adapters.AlphabetListAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * In this fragment index is shown and word can be selected for searching.
 */
public class RightFragmentIndex extends FragmentActivity {
	/**
	 * Static and assigned from outside. While it is null, tapped words are not reported.
	 */
	public static RightFragment.RightFragmentSearchCallbacks searchCallbacks;
	private Tracker tracker;

	public RightFragmentIndex() {
		// Required empty public constructor
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = EasyTracker.getInstance(getApplicationContext());

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout frame = new FrameLayout(this);
		// The id 1 is the container that the fragment transaction below targets.
		frame.setId(1);
		setContentView(frame, lp);

		if (savedInstanceState == null) {
			Fragment newFragment = new IndexFragment();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(1, newFragment).commit();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		tracker.set(Fields.SCREEN_NAME, "RIGHTINDEX Fragment");
		tracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		tracker.set(Fields.SCREEN_NAME, "RIGHTINDEX Fragment stop");
		tracker.send(MapBuilder.createAppView().build());
	}

	public static class IndexFragment extends Fragment {
		private AlphabetListAdapter adapter;
		private RelativeLayout rootView;
		private String languageCode;
		/**
		 * Maps each section letter to the row of its header, which displayListItem scrolls to.
		 */
		private HashMap<String, Integer> sections;
		/**
		 * One {letter, startRow, endRow} entry per section, in list order, indexed by position on
		 * the side index.
		 */
		private List<Object[]> alphabet;
		/**
		 * Flat list of section headers and word items, in the order the ListView shows them.
		 */
		private List<AlphabetListAdapter.Row> rows;
		private int sideIndexHeight;
		/**
		 * Number of alphabet entries, set in updateList and used to scale touch positions.
		 */
		private int indexListSize;
		GestureDetector mGestureDetector;
		CustomAutoCompleteTextView tvSearch;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			languageCode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("languagePreference", "ar");
			adapter = new AlphabetListAdapter();
			sections = new HashMap<>();
			alphabet = new ArrayList<>();
			rows = new ArrayList<>();

			int start = 0;
			String previousLetter = null;
			Pattern numberPattern = Pattern.compile("[0-9]");

			//Group the sorted words by their first letter
			Collections.sort(RightFragment.words);
			Object[] tmpIndexItem;
			for (String word : RightFragment.words) {
				String firstLetter = word.substring(0, 1);

				// Group numbers together in the # section.
				if (numberPattern.matcher(firstLetter).matches()) {
					firstLetter = "#";
				}

				// If we've changed to a new letter, save the row range of the previous letter.
				if (previousLetter != null && !firstLetter.equals(previousLetter)) {
					// For "apple", "avid", "bee", rows become [a-header, apple, avid, b-header,
					// bee]. On reaching "bee", end is 2, so {a,0,2} is saved and start becomes 3,
					// the row where the b header is then added.
					int end = rows.size() - 1;
					tmpIndexItem = new Object[] {previousLetter, start, end};
					alphabet.add(tmpIndexItem);
					start = end + 1;
				}

				// Add the section to the list of rows.
				if (!firstLetter.equals(previousLetter)) {
					rows.add(new AlphabetListAdapter.Section(firstLetter));
					sections.put(firstLetter, start);
				}

				// Add the word to the list of rows.
				rows.add(new AlphabetListAdapter.Item(word));
				previousLetter = firstLetter;
			}

			// Skipped when there are no words, which leaves alphabet empty.
			if (previousLetter != null) {
				// Save the last letter
				tmpIndexItem = new Object[] {previousLetter, start, rows.size() - 1};
				alphabet.add(tmpIndexItem);
			}

			adapter.setRows(rows);
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Looks up the search box in the host activity's layout. It is null when the host has
			// none.
			tvSearch = (CustomAutoCompleteTextView) getActivity().findViewById(R.id.searchInput);
			rootView = (RelativeLayout) inflater.inflate(R.layout.right_fragment_index, container, false);
			rootView.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// mGestureDetector is assigned just below, before any touch can arrive.
					return mGestureDetector.onTouchEvent(event);
				}
			});
			mGestureDetector = new GestureDetector(rootView.getContext(), new SideIndexGestureListener());

			//Fill index view
			final ListView listView = (ListView) rootView.findViewById(android.R.id.list);
			listView.setAdapter(adapter);
			listView.setClickable(true);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Section headers are ignored, because only items carry a word.
					Object object = listView.getItemAtPosition(position);
					if (object instanceof AlphabetListAdapter.Item) {
						// A host without the search box, such as this activity, only passes the
						// word on.
						if (tvSearch != null) {
							tvSearch.setText(((AlphabetListAdapter.Item)object).text);
							// Puts the cursor after the inserted word.
							tvSearch.setSelection(tvSearch.getText().length());
							tvSearch.dismissDropDown();
						}

						//Notify the search listener
						if (searchCallbacks != null) {
							searchCallbacks.onRightFragmentSearch(((AlphabetListAdapter.Item)object).text);
						}
					}
				}
			});

			final LinearLayout index = (LinearLayout) rootView.findViewById(R.id.sideIndex);

			//Right to left orientation
			if (languageCode.equals("ar") || languageCode.equals("ur")) {
				listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// The list sits to the right of the side index, which is pinned to the parent's
				// left edge.
				layoutParams.addRule(RelativeLayout.RIGHT_OF, index.getId());
				listView.setLayoutParams(layoutParams);

				RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) index.getLayoutParams();
				layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				index.setLayoutParams(layoutParams1);
				//Left to right orientation
			} else {
				listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.addRule(RelativeLayout.LEFT_OF, index.getId());
				listView.setLayoutParams(layoutParams);

				RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) index.getLayoutParams();
				layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				index.setLayoutParams(layoutParams1);
			}

			// Runs before the layout is measured, so sideIndex may still report a height of zero.
			updateList();

			return rootView;
		}

		/**
		 * Last touch position on the side index, set by its touch listener and moved by scroll
		 * deltas.
		 */
		float sideIndexX;
		float sideIndexY;

		/**
		 * Move to field starting with searched letter
		 */
		public void displayListItem() {
			LinearLayout sideIndex = (LinearLayout) rootView.findViewById(R.id.sideIndex);
			sideIndexHeight = sideIndex.getHeight();

			// Compute first visible item based on the scroll.
			double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;
			// For example, a height of 400 and 20 sections give 20 pixels each, so a touch at
			// y=130 selects entry 6.
			int itemPosition = (int)(sideIndexY / pixelPerIndexItem);
			// Touches below the last entry are ignored.
			if (itemPosition < alphabet.size()) {
				Object[] indexItem = alphabet.get(itemPosition);
				// Jumps to the section's header row, not its first word.
				int subitemPosition = sections.get(indexItem[0]);

				ListView listView = (ListView) rootView.findViewById(android.R.id.list);
				listView.setSelection(subitemPosition);
			}
		}

		private class SideIndexGestureListener extends
				GestureDetector.SimpleOnGestureListener {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				// Scroll distances are the change since the previous event, so subtracting them
				// follows the finger. The list moves only while both coordinates stay
				// non-negative.
				sideIndexX = sideIndexX - distanceX;
				sideIndexY = sideIndexY - distanceY;

				if (sideIndexX >= 0 && sideIndexY >= 0) {
					displayListItem();
				}

				return super.onScroll(e1, e2, distanceX, distanceY);
			}
		}

		/**
		 * Rebuild the side index with the first letters of the words
		 */
		public void updateList() {
			final LinearLayout sideIndex = (LinearLayout) rootView.findViewById(R.id.sideIndex);
			sideIndex.removeAllViews();
			indexListSize = alphabet.size();

			if (indexListSize < 1) return;

			// Allows one letter per 20 pixels and halves the count until it fits. With 26 sections
			// and a height of 300, the limit is 15, the count halves to 13, and integer division
			// gives delta 2, so every second letter is shown. With a height of 0 the count halves
			// to 0 and delta falls back to 1, so every letter is shown.
			int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);
			int tmpIndexListSize = indexListSize;

			while (tmpIndexListSize > indexMaxSize) {
				tmpIndexListSize = tmpIndexListSize / 2;
			}

			double delta;
			if (tmpIndexListSize > 0) {
				delta = indexListSize / tmpIndexListSize;
			} else {
				delta = 1;
			}

			// i is one-based and reads entry i-1. A weight of 1 spreads the labels evenly along
			// the index height.
			for (double i = 1; i <= indexListSize; i = i + delta) {
				Object[] tmpIndexItem = alphabet.get((int) i - 1);
				String tmpLetter = tmpIndexItem[0].toString();

				TextView tmpTV = new TextView(rootView.getContext());
				tmpTV.setText(tmpLetter);
				tmpTV.setGravity(Gravity.CENTER);
				tmpTV.setTextSize(15);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				tmpTV.setLayoutParams(layoutParams);

				sideIndex.addView(tmpTV);
			}

			sideIndexHeight = sideIndex.getHeight();

			sideIndex.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Records the touch point and jumps at once. Returning false leaves the event
					// for other handlers.
					sideIndexX = event.getX();
					sideIndexY = event.getY();
					displayListItem();
					return false;
				}
			});
		}
	}
}
