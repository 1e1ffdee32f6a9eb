/*
 * Drives MainActivity in Robolectric the way a reader uses it, on the data that AppTestSupport
 * writes. In that data paragraph n holds WORDS[n % 3], even paragraphs have evidence, and the
 * section bounds put paragraphs 1 to 15 in section 1, 16 to 23 in section 2 and 181 to 192 in
 * section 19. The tests cover the home page excerpts and their share icons, the sections drawer,
 * paragraph pages, the menu and the back key. Each test starts from StartActivity through launch
 * and waits with idleUntil for work that the app finishes on background threads.
 */
package com.fenlera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenlera.db.DBAdapter;
import com.fenlera.fragments.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest extends AppTestSupport {
	private MainActivity main;
	private ViewPager pager;

	private void launchIn(String code) throws Exception {
		main = launch(code);
		pager = (ViewPager) main.findViewById(R.id.viewPager);
	}

	private void titleBecomes(final String title) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(main, R.id.customActionBar).equals(title);
			}
		});
	}

	@Test
	public void homePageShowsThreeExcerptsWhoseShareIconSharesAndWhoseTextOpensTheParagraph() throws Exception {
		launchIn("en");
		assertEquals(0, pager.getCurrentItem());
		TextView title = (TextView) main.findViewById(R.id.tv21);
		// The title reads Article n, so the number after that prefix is the random paragraph that
		// the home page chose.
		int paragraph = Integer.parseInt(title.getText().toString().substring("Article ".length()));
		String excerpt = text(main, R.id.tv22);
		assertTrue(excerpt.startsWith(paragraph + " " + WORDS[1][paragraph % 3] + " text..."));
		// The English paragraph text is longer than 300 characters, so the excerpt is cut to 300
		// and ends with three dots.
		assertEquals(300 + "...".length(), excerpt.length());
		assertNotNull(title.getCompoundDrawables()[2]);

		// Two pixels from the right edge falls inside the right drawable's width, so
		// DrawableClickListener turns the tap into a share and the page stays at 0.
		tap(title, title.getWidth() - 2, 5);
		String shared = sharedText(main, "Share article");
		assertTrue(shared, shared.startsWith("Article " + paragraph + " " + paragraph + " " + WORDS[1][paragraph % 3]));
		assertEquals(0, pager.getCurrentItem());

		// At x 10 the tap misses the drawable, so the listener returns false and the title's own
		// click opens the paragraph.
		tap(title, 10, 5);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getCurrentItem() != 0;
			}
		});
		assertEquals(paragraph, pager.getCurrentItem());
	}

	@Test
	public void arabicHomePageHasArabicIndicNumbersAndItsShareIconOnTheLeft() throws Exception {
		launchIn("ar");
		TextView title = (TextView) main.findViewById(R.id.tv11);
		assertTrue(title.getText().toString().matches("المادة [٠-٩]+"));
		assertNotNull(title.getCompoundDrawables()[0]);
		assertTrue(text(main, R.id.tv12).matches("[0-9]+ \\S+"));

		// In Arabic the share icon is the left drawable, so a tap at x 5 shares.
		tap(title, 5, 5);
		assertTrue(sharedText(main, "مشاركة المادة").startsWith(title.getText().toString()));
	}

	@Test
	public void sectionsDrawerOpensAParagraphAndTheTitleBecomesItsSection() throws Exception {
		launchIn("en");
		shadowOf(main).clickMenuItem(android.R.id.home);
		drawerOpens(main, Gravity.START, true);
		ExpandableListView sections = (ExpandableListView) main.findViewById(R.id.left_drawer);
		assertEquals(19, sections.getExpandableListAdapter().getGroupCount());
		assertEquals("Section 2 en", sections.getExpandableListAdapter().getGroup(1));
		// Group 1 is section 2, which holds paragraphs 16 to 23, so its third child is Article 18.
		assertEquals("Article 18", sections.getExpandableListAdapter().getChild(1, 2));

		sections.expandGroup(1);
		sections.performItemClick(null, sections.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2)), 0);
		drawerOpens(main, Gravity.START, false);
		assertEquals(18, pager.getCurrentItem());
		titleBecomes("Section 2 en");

		shadowOf(main).clickMenuItem(android.R.id.home);
		drawerOpens(main, Gravity.START, true);
		sections.expandGroup(18);
		// Group 18 is section 19, which holds paragraphs 181 to 192, so its twelfth child is the
		// last paragraph, 192.
		sections.performItemClick(null, sections.getFlatListPosition(ExpandableListView.getPackedPositionForChild(18, 11)), 0);
		assertEquals(192, pager.getCurrentItem());
	}

	@Test
	public void paragraphPageShowsTitleExplanationAndEvidenceAndSwipingMovesTheTitle() throws Exception {
		launchIn("en");
		pager.setCurrentItem(15);
		titleBecomes("Section 1 en");
		// Paragraph 15 is odd, so it has no evidence, and 15 % 3 is 0, so its text holds court.
		String html = pageHtml(main, 15);
		assertTrue(html.contains("<p align=\"left\"><b><font size=\"5\" color=\"c62828\">Article 15</font></b></p>"));
		assertTrue(html.contains("<b>15</b> court text"));
		assertFalse(html.contains("Evidence"));

		// 16 is the first bound, so paragraph 16 starts section 2, and because it is even it has
		// evidence.
		pager.setCurrentItem(16);
		titleBecomes("Section 2 en");
		html = pageHtml(main, 16);
		assertTrue(html.contains(">Evidence</font></b></p><p><font size=\"4\">Evidence 16</font></p>"));

		assertEquals("Section 2 en", ((MainFragment) page(main, 16)).getSbToShare(2));

		// Paragraph 100 is not made yet, so when the pager makes it the row is already gone.
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		db.deleteParagraph(100, "en");
		db.close();
		pager.setCurrentItem(100);
		assertTrue(pageHtml(main, 100).contains("This paragraph does not exist"));
	}

	@Test
	public void aParagraphPageLeftBeforeItLoadsStillLoadsWithoutACrash() throws Exception {
		setLanguage("en");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				nextStarted(Robolectric.buildActivity(StartActivity.class).setup().get())).setup();
		shadowOf(Looper.getMainLooper()).idle();
		((ViewPager) controller.get().findViewById(R.id.viewPager)).setCurrentItem(100);
		final WebView page = (WebView) page(controller.get(), 100).getView();
		// The activity is destroyed while the page is still loading, and the WebView must still
		// receive its HTML.
		controller.pause().stop().destroy();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(page).getLastLoadData() != null;
			}
		});
		assertTrue(shadowOf(page).getLastLoadData().data.contains("Article 100"));
	}

	@Test
	public void arabicParagraphHeadingsAreRightAligned() throws Exception {
		launchIn("ar");
		pager.setCurrentItem(12);
		String html = pageHtml(main, 12);
		assertTrue(html.contains("<p align=\"right\"><b><font size=\"5\" color=\"c62828\">المادة ١٢</font></b></p>"));
		// 12 is even, so the page has the evidence heading too.
		assertTrue(html.contains("<p align=\"right\"><b><font size=\"4\" color=\"c62828\">الأدلة</font></b></p>"));
	}

	@Test
	public void menuSharesTheParagraphInvitesAFriendGoesToTheMainPageAndTogglesSearch() throws Exception {
		launchIn("en");
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		// The share item is hidden on the home page and shown once a paragraph page is current.
		assertFalse(menu.findItem(R.id.action_share_article).isVisible());

		pager.setCurrentItem(6);
		// As a person sees the new page's section in the action bar before tapping share, so the
		// section task has closed the activity's database by then.
		titleBecomes("Section 1 en");
		shadowOf(main).clickMenuItem(R.id.action_share_article);
		String shared = sharedText(main, "Share article");
		// 6 % 3 is 0, which gives court, and 6 is even, so the shared text ends with Evidence 6.
		assertTrue(shared, shared.startsWith("Article 6 6 court text..."));
		assertTrue(shared.endsWith("Evidence 6"));
		main.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.action_share_article).isVisible());

		shadowOf(main).clickMenuItem(R.id.action_invite_friend);
		assertEquals("Read the constitution article by article in five languages with this app.",
				sharedText(main, "Invite a friend"));

		shadowOf(main).clickMenuItem(R.id.action_search);
		drawerOpens(main, Gravity.END, true);
		shadowOf(main).clickMenuItem(R.id.action_search);
		drawerOpens(main, Gravity.END, false);

		shadowOf(main).clickMenuItem(android.R.id.home);
		drawerOpens(main, Gravity.START, true);
		// The main page item closes the left drawer and goes back to page 0.
		shadowOf(main).clickMenuItem(R.id.action_mainpage);
		drawerOpens(main, Gravity.START, false);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void backClosesADrawerThenStepsBackAPageAndLeavesFromTheMainPage() throws Exception {
		launchIn("en");
		pager.setCurrentItem(2);
		shadowOf(main).clickMenuItem(android.R.id.home);
		drawerOpens(main, Gravity.START, true);

		// The first back only closes the drawer and keeps page 2; each later back steps one page
		// down.
		main.onBackPressed();
		drawerOpens(main, Gravity.START, false);
		assertEquals(2, pager.getCurrentItem());
		main.onBackPressed();
		assertEquals(1, pager.getCurrentItem());
		main.onBackPressed();
		assertEquals(0, pager.getCurrentItem());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		// Back on page 0 finishes the activity without starting another one.
		assertTrue(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
