/*
 * Fills a navigation drawer with an expandable list of sections and their paragraphs, and reports
 * the paragraph the user picks to the hosting activity. When the view is created, a background
 * task loads the section names from the database. On completion, prepareListData sorts paragraph
 * numbers 1 to PagerAdapter.PARAGRAPHS into nineteen groups by fixed number ranges and builds a
 * lookup from "group_childNumber" to paragraph number. The host must call setUp with its
 * DrawerLayout before the drawer or toggle methods are used. The selected group, child, title and
 * paragraph are kept across recreation through the instance-state bundle.
 */
package com.fenlera.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.TextView;
import android.widget.Toast;

import com.common.helpers.Utils;
import com.common.helpers.Utils.ScreenSize;
import com.fenlera.MainActivity.LastFragment;
import com.fenlera.R;
import com.fenlera.adapters.ExpandableListAdapter;
import com.fenlera.adapters.PagerAdapter;
import com.fenlera.db.DBAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LeftFragment extends Fragment {

	/**
	 * Null until setUp runs. isDrawerOpen and onCreateOptionsMenu check for null, but openDrawer,
	 * closeDrawer and onOptionsItemSelected do not.
	 */
	private DrawerLayout mDrawerLayout;
	/**
	 * Created in setUp. onConfigurationChanged and onOptionsItemSelected use it without a null
	 * check.
	 */
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Assigned in onActivityCreated and used by onStart and onStop to send screen views.
	 */
	private Tracker tracker;

	/**
	 * The host activity must implement this interface, because onAttach casts the activity to it.
	 */
	public static interface LeftFragmentContentCallbacks {
		/**
		 * Called when a paragraph is selected.
		 */
		void onLeftFragmentContentSelected(int groupPosition, int
				 childPosition, String title, String paragraph, LastFragment lastFragment);
	}

	/**
	 * Set in onAttach and cleared in onDetach, so selectParagraph notifies no one while the
	 * fragment is detached.
	 */
	private LeftFragmentContentCallbacks contentCallbacks;

	/**
	 * Read from preferences in onCreate, with "ar" as the default. It selects the language for the
	 * section query, the paragraph titles and the action bar title resource.
	 */
	public String languageCode = "";

	/**
	 * Keys
	 */
	private final String STATE_SELECTED_GROUP_POSITION = "selected_navigation_drawer_group_position";
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate.
	 */
	private final String STATE_SELECTED_CHILD_POSITION = "selected_navigation_drawer_child_position";
	private final String STATE_SELECTED_GROUP = "selected_group";
	private final String STATE_SELECTED_PARAGRAPH= "selected_paragraph";

	/**
	 * The drawer view found by id in setUp. It is the target of every open, close and isDrawerOpen
	 * call.
	 */
	private View mFragmentContainerView;

	/**
	 * Zero-based positions of the checked child row. They stay 0 on a fresh start and are reused
	 * to re-check the row after the adapter is set and to scroll when the drawer closes.
	 */
	private int currentSelectedGroupPosition = 0;
	private int currentSelectedChildPosition = 0;
	private String currentSelectedGroup = "";
	private String currentSelectedParagraph = "";

	private ExpandableListView mDrawerListView;

	private TextView customActionBar;
	/**
	 * Section names in query order, so an index here equals a group position in the list. The
	 * background task replaces this list.
	 */
	private List<String> listGroups;
	/**
	 * Maps a section name to its child titles. If two sections share a name, the later put
	 * replaces the earlier one.
	 */
	private HashMap<String, List<String>> listGroupsAndChilds;
	/**
	 * One title list per group: listChilds01 holds group 0 and listChilds19 holds group 18.
	 */
	private List<String> listChilds01;
	private List<String> listChilds02;
	private List<String> listChilds03;
	private List<String> listChilds04;
	private List<String> listChilds05;
	private List<String> listChilds06;
	private List<String> listChilds07;
	private List<String> listChilds08;
	private List<String> listChilds09;
	private List<String> listChilds10;
	private List<String> listChilds11;
	private List<String> listChilds12;
	private List<String> listChilds13;
	private List<String> listChilds14;
	private List<String> listChilds15;
	private List<String> listChilds16;
	private List<String> listChilds17;
	private List<String> listChilds18;
	private List<String> listChilds19;

	/**
	 * Keys: Key => groupId_postion, value => paraId
	 */
	private HashMap<String, String> listLookup;

	/** -------------------------- Constructor ----------------------------- */
	public LeftFragment() {
		
	}
	/** ------------------------ Android Lifecycle Callbacks ---------------------------- */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read here, before onCreateView passes languageCode to the section-loading task.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		languageCode = prefs.getString("languagePreference", "ar");

		// Without a saved state, the defaults above remain, so the first child of the first group
		// is the one checked.
		if (savedInstanceState != null) {
			currentSelectedGroupPosition = savedInstanceState.getInt(STATE_SELECTED_GROUP_POSITION);
			currentSelectedChildPosition = savedInstanceState.getInt(STATE_SELECTED_CHILD_POSITION);
			currentSelectedGroup = savedInstanceState.getString(STATE_SELECTED_GROUP);
			currentSelectedParagraph = savedInstanceState.getString(STATE_SELECTED_PARAGRAPH);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// tracker is set in onActivityCreated, which runs before onStart.
		tracker.set(Fields.SCREEN_NAME, "LEFT Fragment");
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Sends a separate screen name so that stopping is reported as its own view.
		tracker.set(Fields.SCREEN_NAME, "LEFT Fragment stop");
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
		// fragment.
		setHasOptionsMenu(true);

		tracker = EasyTracker.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The task's onPostExecute runs on the main thread, so it cannot run before this method
		// returns and assigns mDrawerListView.
		new GetSectionNamesTask(getActivity(), languageCode).execute();

		// The inflated layout's root is the expandable list itself, and it is returned as the
		// fragment's view.
		mDrawerListView = (ExpandableListView) inflater.inflate(R.layout.left_fragment, container, false);

		mDrawerListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, final View view, int groupPosition, long id) {
				// Returning false leaves the default expand and collapse behaviour in place.
				return false;
			}
		});

		mDrawerListView.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
			}
		});

		mDrawerListView.setOnGroupCollapseListener(new OnGroupCollapseListener() {			
			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});


		mDrawerListView.setOnChildClickListener(new OnChildClickListener() {			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				// Child positions from the list start at 0, but lookup keys count children from 1,
				// hence the +1. For example, group 1, child 0 gives the key "1_1", which
				// prepareListData maps to paragraph "16".
				selectParagraph(groupPosition,  childPosition, 
						listGroups.get(groupPosition), 
						listLookup.get(new StringBuilder().append(groupPosition).append("_").append(childPosition + 1).toString()));
				// Returning false means the click is not reported as consumed.
				return false;
			}
		});
		
		return mDrawerListView;
	}

	public boolean isDrawerOpen() {
		// Returns false before setUp has run, instead of failing.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void openDrawer() {
		// Requires setUp to have run first, because mDrawerLayout is used without a null check.
		mDrawerLayout.openDrawer(mFragmentContainerView);
	}
	
	public void closeDrawer() {
		mDrawerLayout.closeDrawer(mFragmentContainerView);
	}

	/**
	 * The host passes the id of the view that holds this fragment and the DrawerLayout that
	 * contains it.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		// set a custom shadow that overlays the main content when the drawer opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		// set up the action bar with the custom view
		ActionBar actionBar = getActionBar();
		// Only the custom view is shown, so the title comes from the actionbar layout.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar);
		// ActionBarDrawerToggle ties together the the proper interactions
		// between the navigation drawer and the action bar app icon.
		mDrawerToggle = new ActionBarDrawerToggle(
				getActivity(),                    /* host Activity */
				mDrawerLayout,                    /* DrawerLayout object */
				R.drawable.ic_ab_back_holo_light_am,             /* nav drawer image to replace 'Up' caret */
				R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
				R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
				) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				
				// Scrolls the list to the selected group on every close. This runs before the
				// isAdded check, so it also happens when the fragment has been removed.
				mDrawerListView.setSelectedGroup(currentSelectedGroupPosition);
				
				// When the fragment is not added, getActivity is not available for invalidating
				// the menu.
				if (!isAdded()) {
					return;
				}

				getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (!isAdded()) {
					return;
				}

				getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}
		};

		// syncState is posted rather than called directly, so the indicator updates after the
		// drawer layout has been laid out and its state restored.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});		

		// The toggle receives the drawer events that trigger the onDrawerOpened and onDrawerClosed
		// overrides above.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * Records the selection, checks the row, closes the drawer, then notifies the host with
	 * LEFT_FRAGMENT as the source. The order keeps the saved state current even when the view or
	 * callbacks are missing.
	 */
	private void selectParagraph(int groupPosition, int childPosition, String title, String paragraph) {		
		currentSelectedGroupPosition = groupPosition;
		currentSelectedChildPosition = childPosition;
		currentSelectedGroup = title;
		currentSelectedParagraph = paragraph;

		if (mDrawerListView != null) {
			// The packed group and child pair is turned into a flat index that counts the rows of
			// all expanded groups above it, which is what setItemChecked expects.
			int flatGroupItemPosition = 
					mDrawerListView.getFlatListPosition(ExpandableListView.getPackedPositionForChild
							(groupPosition, childPosition));
			mDrawerListView.setItemChecked(flatGroupItemPosition, true);
		}

		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);			
		}
		// Null while the fragment is detached, so no notification is sent then.
		if (contentCallbacks != null) {
			
			contentCallbacks.onLeftFragmentContentSelected(groupPosition, childPosition, title, paragraph, LastFragment.LEFT_FRAGMENT);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host activity that does not implement the interface fails here, at attach time,
			// with a ClassCastException.
			contentCallbacks = (LeftFragmentContentCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement LeftDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		contentCallbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These four values are read back in onCreate when the fragment is recreated.
		outState.putInt(STATE_SELECTED_GROUP_POSITION, currentSelectedGroupPosition);
		outState.putInt(STATE_SELECTED_CHILD_POSITION, currentSelectedChildPosition);
		outState.putString(STATE_SELECTED_GROUP, currentSelectedGroup);
		outState.putString(STATE_SELECTED_PARAGRAPH, currentSelectedParagraph);		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		mDrawerToggle.onConfigurationChanged(newConfig);		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// If the drawer is open, show the global app actions in the action bar. See also
		// showGlobalContextActionBar, which controls the top-left area of the action bar.
		if (mDrawerLayout != null && isDrawerOpen()) {
			// Menu items are added only while the drawer is open. The drawer open and close
			// handlers invalidate the menu so that it is rebuilt each time.
			inflater.inflate(R.menu.main, menu);
			showGlobalContextActionBar();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean callSuper = true;
		// The toggle returns true when the item was the home/drawer button. The right-gravity
		// drawer is then closed if it is visible, and true is returned without calling super.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			// The drawer toggle handled the click; close the right drawer if it is visible
			if (mDrawerLayout.isDrawerVisible(Gravity.RIGHT)) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);					
			} 
			callSuper = false;
		}

		// Items the toggle did not handle go to the default fragment handling.
		return callSuper ? super.onOptionsItemSelected(item) : true;
	}

	/**
	 * Per the navigation drawer design guidelines, updates the action bar to show the global app
	 * 'context', rather than just what's in the current screen.
	 */
	private void showGlobalContextActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		// This view comes from the custom action bar layout set just above, so it exists only
		// after setCustomView.
		customActionBar = (TextView)getActivity().findViewById(R.id.customActionBar);

		// The title is read from a string resource whose name is "app_name_" plus the language
		// code, for example "app_name_ar" by default.
		customActionBar.setText(Utils.getStringResourceByName(getActivity(), "app_name_" + languageCode));
		// Set default size
		// if language is non-Latin
		if (Utils.isNonLatinLanguage()) {
			// if not large screen
			if (Utils.getScreenSize() == ScreenSize.NORMAL || Utils.getScreenSize() == ScreenSize.SMALL){
				customActionBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 
						Utils.getActionBarTextSize());
			}	
		}
	}

	private ActionBar getActionBar() {
		// The cast requires the host to be an ActionBarActivity.
		return ((ActionBarActivity) getActivity()).getSupportActionBar();
	}

	/**
	 * Loads the section names on a background thread and then builds the drawer adapter on the
	 * main thread.
	 */
	private class GetSectionNamesTask extends AsyncTask<Void, Void, List<String>> {
		private DBAdapter db;
		private Activity activity;
		private String languageCode = "";
		/**
		 * Stays empty on success. onPostExecute tests it first to choose between the error and
		 * success paths.
		 */
		private String errorMessage = "";

		/**
		 * The activity and the language code are captured when the task is created, so a language
		 * change afterwards does not affect a running task.
		 */
		public GetSectionNamesTask(Activity activity, String languageCode) {			
			this.activity = activity;
			this.languageCode = languageCode;
		}

		/**
		 * Runs on the main thread before doInBackground, so the adapter exists before the database
		 * is opened.
		 */
		@Override
		protected void onPreExecute() {
			// open database
			db = new DBAdapter(activity);
		}

		@Override
		protected List<String> doInBackground(Void... urls) {			

			try {
				db.open();

				Cursor cursor = db.getAllSections(languageCode);

				// The fragment field itself is replaced on the background thread. It is not a
				// local copy.
				listGroups = new ArrayList<String>();

				while(cursor.moveToNext()){
					// retrieve the values
					String sectionName = cursor.getString(cursor.getColumnIndex("name"));

					// it's only section name, other info are not necessary
					listGroups.add(sectionName);
				}

				// close cursor and database connection
				cursor.close();
				db.close();
			} catch (SQLException e) {
				Log.e("getSectionNamesTask", e.getLocalizedMessage(), e);
				errorMessage = "An error occurred: " + e.getLocalizedMessage();
			} finally {
				// The finally block closes the database whether the query succeeded or threw
				// SQLException.
				db.close();
			}

			// When an SQLException occurred, the result is not used, because onPostExecute checks
			// errorMessage before touching it.
			return listGroups;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			// A database error takes priority. The message is shown and the list is left without
			// an adapter.
			if (!errorMessage.equals("")) {
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			} else if (result.size() == 0) {
				Toast.makeText(activity, "no sections", Toast.LENGTH_LONG).show();
			} else {
				// parse to proper format to be used by expandable listview
				prepareListData();
				// The adapter needs the group-to-children map, so prepareListData must run before
				// this line.
				mDrawerListView.setAdapter(new ExpandableListAdapter(getActivity(), listGroups, listGroupsAndChilds));
				
				// Re-checks the restored or default selection, because the check state is lost
				// when a new adapter is set.
				int flatGroupItemPosition = 
						mDrawerListView.getFlatListPosition(ExpandableListView.getPackedPositionForChild
								(currentSelectedGroupPosition, currentSelectedChildPosition));
				mDrawerListView.setItemChecked(flatGroupItemPosition, true);												
			}
		}
	}

	/**
	 * Precondition: listGroups holds at least 19 names, because indexes 0 to 18 are read at the
	 * end and fewer would throw. Each call rebuilds every list and map from scratch.
	 */
	private void prepareListData() {

		listGroupsAndChilds = new HashMap<String, List<String>>();
		listLookup = new HashMap<String, String>();

		listChilds01 = new ArrayList<String>();
		listChilds02 = new ArrayList<String>();
		listChilds03 = new ArrayList<String>();
		listChilds04 = new ArrayList<String>();
		listChilds05 = new ArrayList<String>();
		listChilds06 = new ArrayList<String>();
		listChilds07 = new ArrayList<String>();
		listChilds08 = new ArrayList<String>();
		listChilds09 = new ArrayList<String>();
		listChilds10 = new ArrayList<String>();
		listChilds11 = new ArrayList<String>();
		listChilds12 = new ArrayList<String>();
		listChilds13 = new ArrayList<String>();
		listChilds14 = new ArrayList<String>();
		listChilds15 = new ArrayList<String>();
		listChilds16 = new ArrayList<String>();
		listChilds17 = new ArrayList<String>();
		listChilds18 = new ArrayList<String>();
		listChilds19 = new ArrayList<String>();

		// Paragraphs are sorted by the upper bounds below. For example, 1 to 15 go to group 0, 16
		// to 23 to group 1 and 24 to 41 to group 2, while groups 8, 9 and 12 hold only paragraphs
		// 73, 74 and 102. Each key is the group index and the list size after the add, so keys
		// count from 1; paragraph 24 becomes "2_1".
		for (int i=1; i <= PagerAdapter.PARAGRAPHS; i++) {
			String paragraphTitle = Utils.getParagraphTitle(getActivity(),languageCode, Integer.toString(i));
			if (i < 16) {
				listChilds01.add(paragraphTitle);
				listLookup.put(new StringBuilder().append(0).append("_").append(listChilds01.size()).toString(), Integer.toString(i));
			} else if (i < 24) {
				listChilds02.add(paragraphTitle);
				listLookup.put(new StringBuilder().append(1).append("_").append(listChilds02.size()).toString(), Integer.toString(i));
			} else if (i < 42) {
				listChilds03.add(paragraphTitle);
				listLookup.put(new StringBuilder().append(2).append("_").append(listChilds03.size()).toString(), Integer.toString(i));
			} else if (i < 49) {
				listChilds04.add(paragraphTitle);
				listLookup.put(new StringBuilder().append(3).append("_").append(listChilds04.size()).toString(), Integer.toString(i));
			} else if (i < 52) {
				listChilds05.add(paragraphTitle);
				listLookup.put(new StringBuilder().append(4).append("_").append(listChilds05.size()).toString(), Integer.toString(i));
			} else if (i < 61) {
				listChilds06.add(paragraphTitle);
				listLookup.put(new StringBuilder().append(5).append("_").append(listChilds06.size()).toString(), Integer.toString(i));
			} else if (i < 70) {
				listChilds07.add(paragraphTitle);
				listLookup.put(new StringBuilder().append(6).append("_").append(listChilds07.size()).toString(), Integer.toString(i));
			} else if (i < 73) {
				listChilds08.add(paragraphTitle);
				listLookup.put(new StringBuilder().append(7).append("_").append(listChilds08.size()).toString(), Integer.toString(i));
			} else if (i < 74) {
				listChilds09.add(paragraphTitle);
				listLookup.put(new StringBuilder().append(8).append("_").append(listChilds09.size()).toString(), Integer.toString(i));
			} else if (i < 75) {
				listChilds10.add(paragraphTitle);
				listLookup.put(new StringBuilder().append(9).append("_").append(listChilds10.size()).toString(), Integer.toString(i));
			} else if (i < 96) {
				listChilds11.add(paragraphTitle);
				listLookup.put(new StringBuilder().append(10).append("_").append(listChilds11.size()).toString(), Integer.toString(i));
			} else if (i < 102) {
				listChilds12.add(paragraphTitle);
				listLookup.put(new StringBuilder().append(11).append("_").append(listChilds12.size()).toString(), Integer.toString(i));
			} else if (i < 103) {
				listChilds13.add(paragraphTitle);
				listLookup.put(new StringBuilder().append(12).append("_").append(listChilds13.size()).toString(), Integer.toString(i));
			} else if (i < 105) {
				listChilds14.add(paragraphTitle);
				listLookup.put(new StringBuilder().append(13).append("_").append(listChilds14.size()).toString(), Integer.toString(i));
			} else if (i < 112) {
				listChilds15.add(paragraphTitle);
				listLookup.put(new StringBuilder().append(14).append("_").append(listChilds15.size()).toString(), Integer.toString(i));
			} else if (i < 123) {
				listChilds16.add(paragraphTitle);
				listLookup.put(new StringBuilder().append(15).append("_").append(listChilds16.size()).toString(), Integer.toString(i));
			} else if (i < 170) {
				listChilds17.add(paragraphTitle);
				listLookup.put(new StringBuilder().append(16).append("_").append(listChilds17.size()).toString(), Integer.toString(i));
			} else if (i < 181) {
				listChilds18.add(paragraphTitle);
				listLookup.put(new StringBuilder().append(17).append("_").append(listChilds18.size()).toString(), Integer.toString(i));
			} else if (i <= PagerAdapter.PARAGRAPHS) {
				listChilds19.add(paragraphTitle);
				listLookup.put(new StringBuilder().append(18).append("_").append(listChilds19.size()).toString(), Integer.toString(i));
			}
		}

		// The section at index n gets the nth child list, so the database must return sections in
		// the same order as the paragraph ranges above.
		listGroupsAndChilds.put(listGroups.get(0), listChilds01);
		listGroupsAndChilds.put(listGroups.get(1), listChilds02);
		listGroupsAndChilds.put(listGroups.get(2), listChilds03);
		listGroupsAndChilds.put(listGroups.get(3), listChilds04);
		listGroupsAndChilds.put(listGroups.get(4), listChilds05);
		listGroupsAndChilds.put(listGroups.get(5), listChilds06); 
		listGroupsAndChilds.put(listGroups.get(6), listChilds07); 
		listGroupsAndChilds.put(listGroups.get(7), listChilds08); 
		listGroupsAndChilds.put(listGroups.get(8), listChilds09); 
		listGroupsAndChilds.put(listGroups.get(9), listChilds10);

		listGroupsAndChilds.put(listGroups.get(10), listChilds11);
		listGroupsAndChilds.put(listGroups.get(11), listChilds12);
		listGroupsAndChilds.put(listGroups.get(12), listChilds13);
		listGroupsAndChilds.put(listGroups.get(13), listChilds14); 
		listGroupsAndChilds.put(listGroups.get(14), listChilds15); 
		listGroupsAndChilds.put(listGroups.get(15), listChilds16); 
		listGroupsAndChilds.put(listGroups.get(16), listChilds17); 
		listGroupsAndChilds.put(listGroups.get(17), listChilds18); 
		listGroupsAndChilds.put(listGroups.get(18), listChilds19);
	}	
}
