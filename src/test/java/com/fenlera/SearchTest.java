/*
 * Exercises the search drawer in Robolectric on the data that AppTestSupport writes, where each
 * word of WORDS is in every third paragraph. Each test opens the right drawer through the search
 * item. It then searches from the box's left icon, the keyboard's search action, the word index or
 * a suggestion, and waits for the info line to give the number of matches. A single word matches
 * 64 of the 192 paragraphs, and text that every English paragraph shares matches 192. Other checks
 * cover snippets, highlighting, Arabic numbering and layout, and the index and results shown as
 * activities of their own.
 */
package com.fenlera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ui.CustomAutoCompleteTextView;
import com.fenlera.adapters.AlphabetListAdapter;
import com.fenlera.asynctasks.SearchTask;
import com.fenlera.fragments.RightFragment;
import com.fenlera.fragments.RightFragmentIndex;
import com.fenlera.fragments.RightFragmentSearchResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestSupport {
	private MainActivity main;
	private CustomAutoCompleteTextView searchInput;

	private void openSearchIn(String code) throws Exception {
		main = launch(code);
		shadowOf(main).clickMenuItem(R.id.action_search);
		drawerOpens(main, Gravity.END, true);
		searchInput = (CustomAutoCompleteTextView) main.findViewById(R.id.searchInput);
	}

	/** Waits for the results of a search, and returns the results list. */
	private ListView results(final String info) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				View view = main.findViewById(R.id.tvSearchResultsInfo);
				return view != null && ((TextView) view).getText().toString().equals(info);
			}
		});
		return (ListView) main.findViewById(R.id.lvSearchResults);
	}

	private View row(ListView list, int position) {
		// Builds a fresh row from the adapter rather than reading a laid-out child, so rows beyond
		// the screen can be checked.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void searchIconShowsTheMatchesWithSnippetsAndTheClearIconEmptiesTheBox() throws Exception {
		openSearchIn("en");
		searchInput.setText("court");
		// At x 2 the tap falls on the left drawable, which is the search icon.
		tap(searchInput, 2, 5);
		// court is in paragraphs 3, 6 and so on up to 192, which is 64 paragraphs.
		ListView list = results("64 matches");
		assertEquals(64, list.getAdapter().getCount());
		View row = row(list, 0);
		int paragraph = Integer.parseInt(((TextView) row.findViewById(R.id.searchParagraph)).getText().toString());
		assertEquals(0, paragraph % 3);
		String snippet = ((TextView) row.findViewById(R.id.searchResult)).getText().toString();
		assertTrue(snippet, snippet.matches(paragraph + " court text\\.+\\.\\.\\."));
		// The test expects 15 characters after the match, then three dots.
		assertEquals((paragraph + " court").length() + 15 + 3, snippet.length());

		searchInput.setText("nowhere");
		tap(searchInput, 2, 5);
		assertEquals(0, results("no matches").getAdapter().getCount());

		// With the index tab shown, an empty search must leave that tab current.
		RightFragment.tabHost.setCurrentTab(1);
		searchInput.setText("");
		tap(searchInput, 2, 5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, RightFragment.tabHost.getCurrentTab());

		searchInput.setText("court");
		// Two pixels from the right edge hits the clear icon, which empties the box.
		tap(searchInput, searchInput.getWidth() - 2, 5);
		assertEquals("", searchInput.getText().toString());

		searchInput.hideSearchButton();
		searchInput.showSearchButton();
		assertSame(searchInput.btnSearch, searchInput.getCompoundDrawables()[0]);
	}

	@Test
	public void arabicSearchFromTheKeyboardShowsArabicIndicNumbersAndTheIndexRunsRightToLeft() throws Exception {
		openSearchIn("ar");
		searchInput.setText("الأسرة");
		searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The second Arabic word is in the paragraphs where n % 3 is 1, that is 1, 4 and so on up
		// to 190, which is again 64.
		ListView list = results("64 matches");
		TextView paragraph = (TextView) row(list, 0).findViewById(R.id.searchParagraph);
		assertTrue(paragraph.getText().toString().matches("[٠-٩]+"));

		RightFragment.tabHost.setCurrentTab(1);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.sideIndex) != null && main.findViewById(R.id.sideIndex).getWidth() > 0;
			}
		});
		ListView words = (ListView) main.findViewById(android.R.id.list);
		// Right to left, the letter strip sits to the left of the word list.
		assertTrue(main.findViewById(R.id.sideIndex).getRight() <= words.getLeft());
		assertEquals("المحكمة", ((AlphabetListAdapter.Item) words.getAdapter().getItem(4)).text);
		words.performItemClick(null, 4, 0);
		results("64 matches");
	}

	@Test
	public void searchTextWithBracketsAndDollarSignsIsFoundAndHighlightedAsWritten() throws Exception {
		// Every English paragraph gets the bracket, dollar and backslash text, so it matches all
		// 192 paragraphs and must be matched and highlighted literally.
		writeLanguage(1, 1, " (a$1\\");
		openSearchIn("en");
		searchInput.setText("(a$1\\");
		searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = results("192 matches");
		View row = row(list, 0);
		assertTrue(((TextView) row.findViewById(R.id.searchResult)).getText().toString().contains(" (a$1\\ text"));
		list.performItemClick(row, 0, 0);
		assertTrue(pageHtml(main, 1).contains("<font color=\"ff8800\">(a$1\\</font>"));
	}

	/** Paragraphs long enough that the results' rows fill more than one cursor window. */
	@Test
	public void theLastOfManyLongResultsIsShown() throws Exception {
		writeLanguage(1, 1, new String(new char[6000]).replace('\0', 'x'));
		openSearchIn("en");
		searchInput.setText("text");
		searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = results("192 matches");
		// The last row, 191, must hold paragraph 192.
		assertEquals("192", ((TextView) row(list, 191).findViewById(R.id.searchParagraph)).getText().toString());
	}

	@Test
	public void openingAResultHighlightsTheWordAndBackReturnsToTheResults() throws Exception {
		openSearchIn("en");
		searchInput.setText("family");
		searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = results("64 matches");
		// Paragraph 1, whose page the pager has made beside the home page already.
		View row = row(list, 0);
		int paragraph = Integer.parseInt(((TextView) row.findViewById(R.id.searchParagraph)).getText().toString());
		assertEquals(1, paragraph);
		list.performItemClick(row, 0, 0);

		drawerOpens(main, Gravity.END, false);
		assertEquals(paragraph, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
		// The paragraph page marks the searched word in that colour.
		assertTrue(pageHtml(main, paragraph).contains("<font color=\"ff8800\">family</font>"));

		// Back from a page opened from the results reopens the right drawer with the same results.
		main.onBackPressed();
		drawerOpens(main, Gravity.END, true);
		assertEquals("64 matches", ((TextView) main.findViewById(R.id.tvSearchResultsInfo)).getText().toString());
	}

	@Test
	public void wordIndexListsTheSortedWordsByLetterAndATappedWordIsSearched() throws Exception {
		openSearchIn("en");
		RightFragment.tabHost.setCurrentTab(1);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.sideIndex) != null;
			}
		});
		final ListView list = (ListView) main.findViewById(android.R.id.list);
		ListAdapter rows = list.getAdapter();
		// Rows are sorted with a heading before each first letter: # for 2law, then a and aindex,
		// b and bindex, c and cindex, so court, which sorts after cindex, is row 8.
		assertEquals("#", ((AlphabetListAdapter.Section) rows.getItem(0)).text);
		assertEquals("2law", ((AlphabetListAdapter.Item) rows.getItem(1)).text);
		assertEquals("a", ((AlphabetListAdapter.Section) rows.getItem(2)).text);
		assertEquals("aindex", ((AlphabetListAdapter.Item) rows.getItem(3)).text);
		assertEquals("court", ((AlphabetListAdapter.Item) rows.getItem(8)).text);
		LinearLayout sideIndex = (LinearLayout) main.findViewById(R.id.sideIndex);
		// One entry for # and one for each letter from a to z.
		assertEquals(27, sideIndex.getChildCount());
		assertEquals("z", ((TextView) sideIndex.getChildAt(26)).getText().toString());

		// A tap at the bottom of the strip picks z, and the list scrolls so that z's heading is
		// the last row but one in view.
		tap(sideIndex, 5, sideIndex.getHeight() - 1);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getFirstVisiblePosition() > 0;
			}
		});
		assertEquals("z", ((AlphabetListAdapter.Row) rows.getItem(list.getLastVisiblePosition() - 1)).text);

		// A tapped word fills the box and is searched, and the search tab comes to the front.
		list.performItemClick(null, 8, 0);
		assertEquals("court", searchInput.getText().toString());
		results("64 matches");
		assertEquals(0, RightFragment.tabHost.getCurrentTab());
	}

	@Test
	public void theIndexAndTheResultsShownOnTheirOwnPassATappedWordOrResultOn() throws Exception {
		openSearchIn("en");
		// The index, shown as its own activity, still reaches main through the static callbacks
		// that main's RightFragment set in onAttach.
		Activity index = Robolectric.buildActivity(RightFragmentIndex.class).setup().get();
		((ListView) index.findViewById(android.R.id.list)).performItemClick(null, 8, 0);
		results("64 matches");

		Activity results = Robolectric.buildActivity(RightFragmentSearchResults.class).setup().get();
		new SearchTask(results, "court", "en").execute();
		final ListView list = (ListView) results.findViewById(R.id.lvSearchResults);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		list.performItemClick(row(list, 0), 0, 0);
		// The first court paragraph is 3, so opening result 0 moves main's pager there.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
	}

	@Test
	public void searchBoxSuggestsIndexWords() throws Exception {
		openSearchIn("en");
		searchInput.setText("fam");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// fam begins only family among the index words.
				return searchInput.getAdapter().getCount() == 1;
			}
		});
		assertEquals("family", searchInput.getAdapter().getItem(0));
	}
}
