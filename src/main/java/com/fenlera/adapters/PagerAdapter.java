package com.fenlera.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fenlera.fragments.HomeFragment;
import com.fenlera.fragments.MainFragment;

import java.util.Random;

/**
 * Page 0 is the home page and page n shows paragraph n, for the paragraphs 1 to 192.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
	public static int LOOPS_COUNT = 1;
	public static final int PARAGRAPHS = 192;

	/**
	 * The search word highlighted in the paragraph pages made from now on.
	 */
	public String query = "";
	private Random random = new Random();

	public PagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0)
			return HomeFragment.newInstance(randomParagraph(), randomParagraph(), randomParagraph());
		return MainFragment.newInstance(position, query);
	}

	private int randomParagraph() {
		return random.nextInt(PARAGRAPHS) + 1;
	}

	/**
	 * Paragraph pages are made again when the data set changes, so that they take the new query.
	 */
	@Override
	public int getItemPosition(Object object) {
		return object instanceof MainFragment ? POSITION_NONE : POSITION_UNCHANGED;
	}

	@Override
	public int getCount() {
		return PARAGRAPHS + 1;
	}
}
