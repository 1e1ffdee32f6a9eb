/*
 * Static helpers shared across the app: a screen-size category and text-size values kept in static
 * fields, string and string-array resource lookups by name, paragraph-number localization, and a
 * connectivity check. getScreenSize returns NEITHER until detectScreenSize has stored a category
 * from the given context. For "ar" and "ur", getParagraphTitle and getParagraphNo swap each digit
 * for the entry at that digit's index in a per-language table. getParagraphTitle also prefixes the
 * string resource named "title_paragraf_" plus the language code.
 */
package com.common.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {
	public static enum ScreenSize {
		XLARGE, LARGE, NORMAL, SMALL, NEITHER
	}

	/**
	 * Ten entries indexed by digit value, so a digit character c maps to arabicNumbers[c - '0'];
	 * urduNumbers is read the same way.
	 */
	private static char[] arabicNumbers = { '\u0660', '\u0661', '\u0662',
			'\u0663', '\u0664', '\u0665', '\u0666', '\u0667', '\u0668',
			'\u0669' };

	private static char[] urduNumbers = { '\u06F0', '\u06F1', '\u06F2',
			'\u06F3', '\u06F4', '\u06F5', '\u06F6', '\u06F7', '\u06F8',
			'\u06F9' };

	/**
	 * Nothing in this class sets it; isNonLatinLanguage just returns it.
	 */
	public static boolean nonLatinLanguage = false;
	/**
	 * Stays NEITHER until detectScreenSize runs.
	 */
	public static ScreenSize sizeOfScreen = ScreenSize.NEITHER;

	private static int actionBarTextSize = 22;
	public static int listHeaderTextSize = 18;
	public static int listHeaderCountTextSize = 16;
	public static int listSubHeaderTextSize = 17;

	public static boolean isNonLatinLanguage() {
		return nonLatinLanguage;
	}

	public static ScreenSize getScreenSize() {
		return sizeOfScreen;
	}

	public static int getActionBarTextSize() {
		return actionBarTextSize;
	}

	public static int getListHeaderTextSize() {
		return listHeaderTextSize;
	}

	public static int getListHeaderCountTextSize() {
		return listHeaderCountTextSize;
	}

	public static int getSubHeaderTextSize() {
		return listSubHeaderTextSize;
	}

	public static void detectScreenSize(Context context) {
		// Masking keeps only the size bits of screenLayout; any value not matched below, such as
		// the undefined size, becomes NEITHER.
		int screenSize = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		switch (screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			sizeOfScreen = ScreenSize.LARGE;
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			sizeOfScreen = ScreenSize.NORMAL;
			break;
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			sizeOfScreen = ScreenSize.SMALL;
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			sizeOfScreen = ScreenSize.XLARGE;
			break;
		default:
			sizeOfScreen = ScreenSize.NEITHER;
			break;
		}
	}

	public static String getStringResourceByName(Context context, String string) {
		String packageName = context.getPackageName();
		// getIdentifier returns 0 when no string of that name exists in the app package, and
		// getString then throws Resources.NotFoundException.
		int resourcesId = context.getResources().getIdentifier(string,
				"string", packageName);
		return context.getResources().getString(resourcesId);
	}

	public static String[] getStringArrayResourceByName(Context context,
			String string) {
		String packageName = context.getPackageName();
		int resourcesId = context.getResources().getIdentifier(string,
				"array", packageName);
		return context.getResources().getStringArray(resourcesId);
	}

	public static String getParagraphTitle(Context context, String language,
			String paragraphNo) {

		StringBuilder translatedParagraphNo = new StringBuilder();
		// For "ar" or "ur" each character is copied unless it is a digit, which is replaced; for
		// example "12a" in "ar" becomes arabicNumbers[1], arabicNumbers[2], then 'a'.
		if (language.equals("ar") || language.equals("ur")) {
			translatedParagraphNo.append(getStringResourceByName(context,
					"title_paragraf_" + language) + " ");
			for (int i = 0; i < paragraphNo.length(); i++) {
				if (Character.isDigit(paragraphNo.charAt(i))) {
					if (language.equals("ar"))
						translatedParagraphNo.append(arabicNumbers[paragraphNo
								.charAt(i) - '0']);
					else if (language.equals("ur"))
						translatedParagraphNo.append(urduNumbers[paragraphNo
								.charAt(i) - '0']);
				} else
					translatedParagraphNo.append(paragraphNo.charAt(i));
			}
		} else {
			// Other languages keep the number as given, after the title and one space.
			translatedParagraphNo.append(getStringResourceByName(context,
					"title_paragraf_" + language) + " " + paragraphNo);
		}

		return translatedParagraphNo.toString();
	}

	/**
	 * Same digit conversion as getParagraphTitle but with no title prefix; other languages get
	 * paragraphNo back unchanged.
	 */
	public static String getParagraphNo(Context context, String language,
			String paragraphNo) {

		StringBuilder translatedParagraphNo = new StringBuilder();
		if (language.equals("ar") || language.equals("ur")) {
			for (int i = 0; i < paragraphNo.length(); i++) {
				if (Character.isDigit(paragraphNo.charAt(i))) {
					if (language.equals("ar"))
						translatedParagraphNo.append(arabicNumbers[paragraphNo
								.charAt(i) - '0']);
					else if (language.equals("ur"))
						translatedParagraphNo.append(urduNumbers[paragraphNo
								.charAt(i) - '0']);
				} else
					translatedParagraphNo.append(paragraphNo.charAt(i));
			}
		} else {
			translatedParagraphNo.append(paragraphNo);
		}

		return translatedParagraphNo.toString();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();

		// getActiveNetworkInfo returns null when there is no default network, so null counts as
		// unavailable.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
