/*
 * Runs a paged reader in which page 0 is a main page and every other page index is also the number
 * of the paragraph shown on it, with a left drawer for contents and a right drawer for search.
 * Drawer callbacks record which drawer opened a page in lastFragment, reset the adapter's query,
 * rebuild the pages and move the pager. Each page change retitles the custom action bar, from a
 * string resource on page 0 or from a background database lookup elsewhere, and rebuilds the menu
 * so sharing is offered only off page 0. refresh() checks a remote "latest" number on a worker
 * thread and, if it is newer, downloads sections, paragraphs and words in that order behind a
 * progress dialog, then relaunches the app. Settings are opened for result 1, and a "restart"
 * reply relaunches the app as well.
 */
package com.fenlera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.common.data.Content;
import com.common.helpers.Utils;
import com.fenlera.adapters.PagerAdapter;
import com.fenlera.asynctasks.SearchTask;
import com.fenlera.db.DBAdapter;
import com.fenlera.fragments.LeftFragment;
import com.fenlera.fragments.RightFragment;
import com.fenlera.other.Json;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.concurrent.FutureTask;

public class MainActivity extends ActionBarActivity implements
		LeftFragment.LeftFragmentContentCallbacks, RightFragment.RightFragmentContentCallbacks,
		RightFragment.RightFragmentSearchCallbacks {

	private LeftFragment leftDrawer;
	private RightFragment rightDrawer;
	private DrawerLayout drawerLayout;
	private CharSequence title;
	private TextView tvActionBarTitle;
	private PagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private MenuItem action_share_article;
	private DBAdapter db;
	/**
	 * Tells which drawer opened the current page; onBackPressed reopens the right drawer when this
	 * is RIGHT_FRAGMENT, and the main page, refresh and settings actions reset it to NONE.
	 */
	private LastFragment lastFragment = LastFragment.NONE;
	/**
	 * Suffix used to pick localized string resources by name (for example "app_name_" + code) and
	 * to filter database and download queries; it is read only in onCreate.
	 */
	private String languageCode = "";
	/**
	 * Holds the article text from the last share action; an empty string means there was nothing
	 * to share.
	 */
	private String sbToShare = "";
	private EasyTracker tracker;
	/**
	 * Assigned only in onCreateDialog for id 1; the worker in refresh() uses it only after waiting
	 * for showDialog(1) to run.
	 */
	private ProgressDialog progressDialog;

	public enum LastFragment {
		NONE, LEFT_FRAGMENT, RIGHT_FRAGMENT
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		db = new DBAdapter(this);
		// The stored language is read once per creation and defaults to "ar", so a language change
		// takes effect only through restartActivity.
		languageCode = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("languagePreference", "ar");
		setTitle(Utils.getStringResourceByName(this, "app_name_" + languageCode));
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Set up the drawers
        leftDrawer = (LeftFragment) getSupportFragmentManager()
				.findFragmentById(R.id.left_drawer);
		rightDrawer = (RightFragment) getSupportFragmentManager()
				.findFragmentById(R.id.right_drawer);
		title = getTitle();
        leftDrawer.setUp(R.id.left_drawer, drawerLayout);
		rightDrawer.setUp(R.id.right_drawer, drawerLayout);
        // Get a tracker object to use EasyTracker

        tracker = EasyTracker.getInstance(this);


        // Set up the ViewPager with the sections adapter.
		pagerAdapter = new PagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(pagerAdapter);
		// The start page is the pager's current child count times PagerAdapter.LOOPS_COUNT,
		// halved; a count of 0 gives page 0.
		viewPager.setCurrentItem(viewPager.getChildCount()
				* PagerAdapter.LOOPS_COUNT / 2, false);
		// Keeps one page built on each side of the visible one.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Page 0 has no paragraph, so its title comes from the app name resource instead
				// of a section lookup.
				if (position == 0) {
					tvActionBarTitle = (TextView) findViewById(R.id.customActionBar);
					tvActionBarTitle.setText(Utils.getStringResourceByName(
							getBaseContext(), "app_name_" + languageCode));
					onSectionAttached(Utils.getStringResourceByName(
							getBaseContext(), "app_name_" + languageCode));
					// Rebuilding the menu makes onPrepareOptionsMenu run again and decide whether
					// the share item is shown for the new page.
					invalidateOptionsMenu();
				} else {
					// The title is set later, in onPostExecute on the UI thread, once the section
					// name has been read.
					new GetSectionNameTask(position).execute();
                    invalidateOptionsMenu();
                }
                tracker.send(MapBuilder
                        .createEvent("ui_action",     // Event category (required)
                                "button_press",  // Event action (required)
                                "page_selected",   // Event label
                                null)            // Event value
                        .build()
                );
            }

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(getApplicationContext()).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(getApplicationContext()).activityStop(this);

    }

    @Override
	public void onBackPressed() {
		// Checked in priority order: close the left drawer; if the page came from search results
		// and the right drawer is closed, reopen it; otherwise close the right drawer; on page 0
		// leave the activity; otherwise step back one page.
		if (leftDrawer.isDrawerOpen())
			leftDrawer.closeDrawer();
		else if (lastFragment == LastFragment.RIGHT_FRAGMENT
				&& !rightDrawer.isDrawerOpen())
			rightDrawer.openDrawer();
		else if (rightDrawer.isDrawerOpen())
			rightDrawer.closeDrawer();
		else if (viewPager.getCurrentItem() == 0)
			super.onBackPressed();
		else
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
	}

	/**
	 * Left Fragment click routine
	 */
	@Override
	public void onLeftFragmentContentSelected(int groupPosition,
			int childPosition, String header, String paragraph,
			LastFragment fragment) {
		// Clearing the query before notifyDataSetChanged means the rebuilt pages carry no search
		// word from an earlier search.
		lastFragment = fragment;
		pagerAdapter.query = "";
		pagerAdapter.notifyDataSetChanged();
		// The paragraph string is the target page index and must parse as an integer, or parseInt
		// throws NumberFormatException.
		viewPager.setCurrentItem(Integer.parseInt(paragraph));
	}

	/**
	 * Right Fragment paragraph click routine
	 */
	@Override
	public void onRightFragmentContentSelected(String searchWord,
			String paragraph, LastFragment fragment) {
		lastFragment = fragment;
		// The search word is kept on the adapter for the paragraph opened from the search results,
		// and the paragraph pages already made are made again with it.
		pagerAdapter.query = searchWord;
		pagerAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(Integer.parseInt(paragraph));
	}

	/**
	 * Search button in Right Drawer clicked
	 */
	public void onRightFragmentSearch(String query) {
		search(query);
	}

	/**
	 * Perform search
	 */
	public void search(String query) {
		// An empty query starts no search; a null query throws NullPointerException on isEmpty.
		if (!query.isEmpty()) {
			// Switches the right drawer's shared tab host to its first tab, before the task that
			// fills that tab's views is started.
			RightFragment.tabHost.setCurrentTab(0);
			SearchTask searchTask = new SearchTask(this, query, languageCode);
			searchTask.execute();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden unless the search drawer is open, where it may be needed for
		// typing.
		if (!rightDrawer.isDrawerOpen())
			imm.hideSoftInputFromWindow(drawerLayout.getWindowToken(), 0);
		// With either drawer open, the main menu is not inflated and the action bar is left as the
		// drawer set it.
		if (leftDrawer.isDrawerOpen() || rightDrawer.isDrawerOpen()) {
			return super.onCreateOptionsMenu(menu);
		} else {
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			return true;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		action_share_article = menu.findItem(R.id.action_share_article);
		// Page 0 is the main page and has no article, so the share action is hidden and disabled
		// there.
		if (viewPager.getCurrentItem() == 0) {
			action_share_article.setEnabled(false);
			action_share_article.setVisible(false);
		} else {
			action_share_article.setEnabled(true);
			action_share_article.setVisible(true);
		}

		super.onPrepareOptionsMenu(menu);
		return true;
	}

	/**
	 * Replaces the standard title with the custom actionbar layout and fills it from title, which
	 * onSectionAttached keeps up to date.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setIcon(R.drawable.dustor_icon);
		tvActionBarTitle = (TextView) findViewById(R.id.customActionBar);

		// Adjust the title size for non-Latin languages on small screens
		if (Utils.isNonLatinLanguage()
				&& (Utils.getScreenSize() == Utils.ScreenSize.NORMAL || Utils
						.getScreenSize() == Utils.ScreenSize.SMALL))
			tvActionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Utils.getActionBarTextSize());
		tvActionBarTitle.setText(title);
	}

	/**
	 * Options menu item selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// Left drawer open event
			rightDrawer.closeDrawer();
			if (leftDrawer.isDrawerOpen())
				leftDrawer.closeDrawer();
			else
				leftDrawer.openDrawer();
			break;
		case R.id.action_search:
			// Right drawer open event
			leftDrawer.closeDrawer();
			if (rightDrawer.isDrawerOpen())
				rightDrawer.closeDrawer();
			else
				rightDrawer.openDrawer();
			break;
		case R.id.action_mainpage:
			// Back to the main page
			viewPager.setCurrentItem(0);
			lastFragment = LastFragment.NONE;
			rightDrawer.closeDrawer();
			leftDrawer.closeDrawer();
			break;
		case R.id.action_refresh:
			lastFragment = LastFragment.NONE;
			refresh();
			break;
		case R.id.action_share_article:
			System.out.println(viewPager.getCurrentItem());
			// getCurrentArticle returns an empty string on page 0 or when no row matches, which
			// leads to the toast below.
			sbToShare = getCurrentArticle();
			if (!sbToShare.isEmpty()) {
				// Article fields may hold HTML, so it is flattened to plain text before being
				// sent.
				String shareThisString = removeTags(sbToShare);
				// Share content
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// Add data to the intent, the receiving app will
				// decide what to do with it.
				intent.putExtra(Intent.EXTRA_TEXT, shareThisString);
				startActivity(Intent.createChooser(
						intent,
						Utils.getStringResourceByName(this,
								"action_share_article_" + languageCode)));
			} else
				Toast.makeText(
						this,
						Utils.getStringResourceByName(this,
								"cannot_share_article_" + languageCode),
						Toast.LENGTH_LONG).show();
			break;
		case R.id.action_settings:
			lastFragment = LastFragment.NONE;
			Intent i = new Intent(this, SettingsActivity.class);
			// Request code 1 is the one onActivityResult checks for a restart reply.
			startActivityForResult(i, 1);
			break;
		case R.id.action_feedback:
			startActivity(new Intent(this, ContactUsActivity.class));
			break;
		case R.id.action_invite_friend:
			// Invite a friend
			Intent invite = new Intent(Intent.ACTION_SEND);
			invite.setType("text/plain");
			invite.putExtra(
					Intent.EXTRA_TEXT,
					Utils.getStringResourceByName(this,
							"invite_friend_message_" + languageCode));
			startActivity(Intent.createChooser(
					invite,
					Utils.getStringResourceByName(this,
							"invite_friend_title_" + languageCode)));
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Builds a localized how-to alert whose OK button has no listener, so pressing it only
	 * dismisses the dialog.
	 */
	private void showDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(Utils.getStringResourceByName(this,
				"action_how_to_" + languageCode));
		alertDialog.setMessage(getString(R.string.how_to_text));
		String buttonText = "OK";
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonText,
				(DialogInterface.OnClickListener) null);
		alertDialog.setIcon(R.drawable.ic_menu_info_details);
		alertDialog.show();
	}

	// Get the current article from the DB
	private String getCurrentArticle() {
		String article = "";
		// The pager position doubles as the paragraph id, so page 5 reads paragraph 5 for the
		// current language.
		int currentPage = viewPager.getCurrentItem();
		if (currentPage > 0) {
			db.open();
			Cursor cur = db.getParagraph(currentPage, languageCode);
			if (cur.moveToFirst()) {
				Content content = new Content();
				content.name = Utils.getParagraphTitle(this, languageCode,
						cur.getString(cur.getColumnIndex("_id")));
				content.head = cur.getString(cur
						.getColumnIndex("explanation"));
				content.body = cur.getString(cur
						.getColumnIndex("evidence"));
				// Joins the title, explanation and evidence with newlines; the title comes from
				// Utils.getParagraphTitle keyed by the row's _id column.
				article = content.name + "\n" + content.head + "\n"
						+ content.body;
			}
			cur.close();
			db.close();
		}
		return article;
	}

	// Remove html tags
	private String removeTags(String str) {
		// Html.fromHtml parses the markup into styled text, and toString keeps only its
		// characters.
		return Html.fromHtml(str).toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SettingsActivity answers RESULT_OK only together with result "restart", so data is
		// present whenever this branch reads it.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("result");
				if (result.equals("restart"))
					restartActivity();
			}
		}
	}

	// Restart activity
	private void restartActivity() {
		// Relaunches through the package's launch intent; finishing first removes this instance,
		// and the new one reads the language preference again in onCreate.
		Intent mStartActivity = getApplicationContext().getPackageManager()
				.getLaunchIntentForPackage(
						getApplicationContext().getPackageName());
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		finish();
		startActivity(mStartActivity);
	}

	/**
	 * Stores the title that restoreActionBar writes into the custom action bar the next time the
	 * menu is created.
	 */
	public void onSectionAttached(String sectionTitle) {
		title = sectionTitle;
	}

	/**
	 * A task to get section name from database
	 * 
	 */
	private class GetSectionNameTask extends AsyncTask<Void, Void, String> {

		private int paragraphNo = 0;

		public GetSectionNameTask(int paragraphNo) {
			this.paragraphNo = paragraphNo;
		}

		/**
		 * Runs off the UI thread; the section name stays an empty string when no row matches or a
		 * SQLException is caught, and the finally block closes the database on every path, so
		 * after a normal run close is called twice.
		 */
		protected String doInBackground(Void... param) {

			String sectionName = "";
			try {
				db.open();
				Cursor cursor = db.getParagraphSection(paragraphNo,
						languageCode);
				if (cursor.moveToFirst()) {
					sectionName = cursor.getString(cursor
							.getColumnIndex("section"));
				}
				cursor.close();
				db.close();
			} catch (SQLException e) {
				Log.e("getSectionNameTask", e.getLocalizedMessage(), e);
			} finally {
				db.close();
			}
			return sectionName;
		}

		protected void onPostExecute(String sectionName) {
			tvActionBarTitle = (TextView) findViewById(R.id.customActionBar);
			tvActionBarTitle.setText(sectionName);
			onSectionAttached(sectionName);
		}
	}

	/**
	 * The latest URL takes the language as a path segment, while the other three take it as a
	 * "code" query parameter.
	 */
	public void refresh() {
		Resources resources = getBaseContext().getResources();
		final String latestUrl = resources.getString(R.string.latestUrl)
				+ "/" + languageCode;
		final String sectionsUrl = resources.getString(R.string.sectionsUrl)
				+ "?code=" + languageCode;
		final String paragraphsUrl = resources
				.getString(R.string.paragraphsUrl) + "?code=" + languageCode;
		final String wordsUrl = resources.getString(R.string.wordsUrl) + "?code="
				+ languageCode;
		db.open();
		// The stored latest number is read on the UI thread before the worker starts, so the
		// worker compares against a fixed value.
		final int latestInDb = db.getLatest(languageCode);
		db.close();
		final Json json = new Json(getBaseContext(), languageCode);
		final Thread jsonTask = new Thread(new Runnable() {
			public void run() {
				if (json.getLatestFromJson(latestUrl)) {
					Log.d("json", "latestInDb " + latestInDb
							+ " latestFromJson " + json.getLatest()
							+ " languageCode " + languageCode);
					// Data is downloaded only when the remote number is strictly greater; an equal
					// or lower number shows "No updates available".
					if (json.getLatest() > latestInDb) {
						// showDialog must run on the UI thread; wrapping it in a FutureTask with a
						// null result gives the worker a get() call to block on until the dialog
						// exists.
						FutureTask<Void> showProgress = new FutureTask<Void>(new Runnable() {

							@Override
							public void run() {
								// Calls Activity.showDialog(int), not this class's private
								// showDialog(); id 1 builds the progress dialog in onCreateDialog.
								MainActivity.super.showDialog(1);
								// Managed dialogs are built once per id and then reused, so the
								// bar is reset to 0 at the start of each update.
								progressDialog.setProgress(0);
							}
						}, null);
						runOnUiThread(showProgress);
						try {
							// The steps below update the dialog, so the worker waits until the UI
							// thread has made it.
							showProgress.get();
						} catch (Exception e) {
							Log.e("json", e.getLocalizedMessage(), e);
						}

						Log.d("json", "updating");
						// Each download starts only if the one before it succeeded; three steps of
						// 33 reach 99, and setProgress(100) completes the bar.
						if (json.insertChapters(sectionsUrl, "sections")) {
							progressDialog.incrementProgressBy(33);
							if (json.insertContent(paragraphsUrl, "paragraphs")) {
								progressDialog.incrementProgressBy(33);
								if (json.insertIndex(wordsUrl, "words")) {
									progressDialog.incrementProgressBy(33);
									progressDialog.setProgress(100);
									// The new latest number is stored only after all three
									// downloads succeed, so a failed update is tried again on the
									// next refresh.
									db.open();
									db.updateLatest(json.getLatest(),
											languageCode);
									db.close();
									restartActivity();
								} else {
									Log.d("json", json.getErrMessage());
									showMessage(json.getErrMessage());
								}
							} else {
								Log.d("json", json.getErrMessage());
								showMessage(json.getErrMessage());
							}
						} else {
							Log.d("json", json.getErrMessage());
							showMessage(json.getErrMessage());
						}

						// The dismiss is posted to the UI thread on both the success and the
						// failure paths.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
							}
						});

					} else {
						Log.d("json", "No updates available");
						showMessage("No updates available");
					}
				} else {
					Log.d("json", json.getErrMessage());
					showMessage(json.getErrMessage());
				}
			}
		});
		jsonTask.start();
	}

	/**
	 * Posts the toast to the UI thread so the refresh worker can report errors through it.
	 */
	private void showMessage(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG)
						.show();
			}
		});
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.dustor_icon)
					.setTitle("title").setMessage("message")
					.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			break;
		case 1:
			// 1: Horizontal
			progressDialog = new ProgressDialog(this);
			progressDialog.setIcon(R.drawable.dustor_icon);
			progressDialog.setTitle(Utils.getStringResourceByName(this,
					"updating_language_" + languageCode));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							progressDialog.dismiss();
						}
					});
			dialog = progressDialog;
			break;
		}
		return dialog;
	}
}
