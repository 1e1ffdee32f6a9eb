/*
 * Builds the search drawer. It loads the index words of the chosen language from the database into
 * the shared words list, gives them to the search box as suggestions, and sets up a tab host with
 * a search results tab and an index tab. A search from the box's own search action or from the
 * keyboard's search key goes to the activity through searchCallbacks. onAttach hands the activity
 * to the static callback fields of the results and index classes and onDetach clears them, so
 * those classes reach the activity without holding this fragment. setUp must run before openDrawer
 * or closeDrawer.
 */
package com.fenlera.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.common.helpers.Utils;
import com.common.ui.CustomAutoCompleteTextView;
import com.fenlera.MainActivity;
import com.fenlera.R;
import com.fenlera.db.DBAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The right-hand drawer: the search box, and the tabs of search results and of the word index.
 */
public class RightFragment extends Fragment {

	public static interface RightFragmentContentCallbacks {
		/**
		 * Called when a search result is selected.
		 */
		void onRightFragmentContentSelected(String searchWord, String paragraph, MainActivity.LastFragment lastFragment);
	}

	public static interface RightFragmentSearchCallbacks {
		/**
		 * Called when a search is asked for.
		 */
		void onRightFragmentSearch(String query);
	}

	/**
	 * The index words of the current language, read before the tabs are built.
	 */
	public static List<String> words = new ArrayList<String>();
	/**
	 * Static and replaced on each onCreateView, so it points at the tab host of the latest view.
	 */
	public static FragmentTabHost tabHost;

	private RightFragmentSearchCallbacks searchCallbacks;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	private String languageCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The language code comes from the shared preference and defaults to ar; it picks both the
		// words and the tab labels.
		languageCode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("languagePreference", "ar");
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DBAdapter db = new DBAdapter(getActivity());
		db.open();
		Cursor cursor = db.getAllWords(languageCode);
		// A fresh list is made each time, so words from an earlier language don't stay; the
		// adapter below gets this same list.
		words = new ArrayList<String>();
		while (cursor.moveToNext())
			words.add(cursor.getString(0));
		cursor.close();
		db.close();

		View rootView = inflater.inflate(R.layout.right_fragment, container, false);
		final CustomAutoCompleteTextView searchInput = (CustomAutoCompleteTextView) rootView.findViewById(R.id.searchInput);
		searchInput.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, words));
		searchInput.setOnSearchListener(new CustomAutoCompleteTextView.OnSearchListener() {
			@Override
			public void onSearch() {
				search(searchInput);
			}
		});
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other editor actions return false, so the box handles them as usual.
				if (actionId != EditorInfo.IME_ACTION_SEARCH)
					return false;
				search(searchInput);
				return true;
			}
		});

		tabHost = (FragmentTabHost) rootView.findViewById(android.R.id.tabhost);
		tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
		// Tab labels are string resources named by the tab and the language code, such as
		// tab_search_en.
		tabHost.addTab(tabHost.newTabSpec("search").setIndicator(Utils.getStringResourceByName(getActivity(), "tab_search_" + languageCode)),
				RightFragmentSearchResults.SearchResultFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("index").setIndicator(Utils.getStringResourceByName(getActivity(), "tab_index_" + languageCode)),
				RightFragmentIndex.IndexFragment.class, null);
		return rootView;
	}

	private void search(CustomAutoCompleteTextView searchInput) {
		// Closes the suggestion list, then passes the box text as it stands, even when empty, to
		// the activity; when no activity is attached the query is dropped.
		searchInput.dismissDropDown();
		if (searchCallbacks != null)
			searchCallbacks.onRightFragmentSearch(searchInput.getText().toString());
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void openDrawer() {
		mDrawerLayout.openDrawer(mFragmentContainerView);
	}

	public void closeDrawer() {
		mDrawerLayout.closeDrawer(mFragmentContainerView);
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				// Redraws the menu only for this drawer and only while attached, because
				// getActivity is null once detached; onCreateOptionsMenu then sees the new drawer
				// state.
				if (drawerView == mFragmentContainerView && isAdded())
					getActivity().supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				if (drawerView == mFragmentContainerView && isAdded())
					getActivity().supportInvalidateOptionsMenu();
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// While this drawer is open the activity adds no menu, so the drawer shows the app actions.
		if (isDrawerOpen())
			inflater.inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity must implement both callback interfaces, or these casts throw.
		searchCallbacks = (RightFragmentSearchCallbacks) activity;
		RightFragmentIndex.searchCallbacks = searchCallbacks;
		RightFragmentSearchResults.contentCallbacks = (RightFragmentContentCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		searchCallbacks = null;
		RightFragmentIndex.searchCallbacks = null;
		RightFragmentSearchResults.contentCallbacks = null;
	}
}
