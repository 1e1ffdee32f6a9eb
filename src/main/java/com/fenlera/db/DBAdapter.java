/*
 * Wraps one SQLite database that holds sections, one paragraph table per language, words, a
 * download flag and per-language settings. The inner helper builds the schema on first open and
 * drops and rebuilds every table when the version changes. Callers must call open() before any
 * other method, because all of them use the db field that open() sets, and close() when they are
 * done. Paragraph methods pick their table by appending the upper-cased language code to
 * "paragraphs". Several single-row lookups move the cursor to its first row before returning it.
 */
package com.fenlera.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Locale;

public class DBAdapter
{
	private static final String TAG = "DBAdapter";
	
	private static final String DATABASE_NAME = "fenlera";
	/**
	 * Changing this number makes the helper run onUpgrade on the next open, which deletes all
	 * stored data.
	 */
	private static final int DATABASE_VERSION = 2;

	public static final String KEY_LATEST = "latest";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NO = "no";
	public static final String KEY_NAME = "name";
	public static final String KEY_LANGUAGE_CODE = "languageCode";

	private static final String TABLE_SECTIONS = "sections";

	public static final String KEY_EVIDENCE = "evidence";
	public static final String KEY_EXPLANATION = "explanation";
	public static final String KEY_SEARCH_TEXT = "searchText";
	public static final String KEY_SECTION = "section";

	private static final String TABLE_PARAGRAPHS_AR = "paragraphs_ar";
	private static final String TABLE_PARAGRAPHS_EN = "paragraphs_en";
	private static final String TABLE_PARAGRAPHS_TR = "paragraphs_tr";
	private static final String TABLE_PARAGRAPHS_DA = "paragraphs_da";
	private static final String TABLE_PARAGRAPHS_UR = "paragraphs_ur";
	private static final String TABLE_PARAGRAPHS = "paragraphs";

	private static final String TABLE_WORDS = "words";
	private static final String TABLE_SETTINGS = "settings";

	private static final String TABLE_DOWNLOADS = "downloads";

	/**
	 * A section is identified by its no together with languageCode, so the same no can occur once
	 * per language; columns declared without a type keep values as they are given.
	 */
	private static final String TABLE_CREATE_SECTIONS = "create table " + TABLE_SECTIONS + " ("
			+ KEY_ROWID + " integer primary key autoincrement not null, " + KEY_NO + " integer not null" + ", "
			+ KEY_NAME + " not null, " + KEY_LANGUAGE_CODE + " not null);";

	/**
	 * The _id here is not autoincrement, so insertParagraph supplies it and the same id can refer
	 * to the same paragraph across language tables; evidence is the only nullable column.
	 */
	private static final String TABLE_CREATE_PARAGRAPH_AR = "create table " + TABLE_PARAGRAPHS_AR + " (" + KEY_ROWID
			+ " integer primary key not null, " + KEY_EXPLANATION + " not null, " + KEY_EVIDENCE + " null, "
			+ KEY_SECTION + " not null, " + KEY_SEARCH_TEXT + " not null" + ");";

	private static final String TABLE_CREATE_PARAGRAPH_EN = "create table " + TABLE_PARAGRAPHS_EN + " (" + KEY_ROWID
			+ " integer primary key not null, " + KEY_EXPLANATION + " not null, " + KEY_EVIDENCE + " null, "
			+ KEY_SECTION + " not null, " + KEY_SEARCH_TEXT + " not null" + ");";

	private static final String TABLE_CREATE_PARAGRAPH_TR = "create table " + TABLE_PARAGRAPHS_TR + " (" + KEY_ROWID
			+ " integer primary key not null, " + KEY_EXPLANATION + " not null, " + KEY_EVIDENCE + " null, "
			+ KEY_SECTION + " not null, " + KEY_SEARCH_TEXT + " not null" + ");";

	private static final String TABLE_CREATE_PARAGRAPH_DA = "create table " + TABLE_PARAGRAPHS_DA + " (" + KEY_ROWID
			+ " integer primary key not null, " + KEY_EXPLANATION + " not null, " + KEY_EVIDENCE + " null, "
			+ KEY_SECTION + " not null, " + KEY_SEARCH_TEXT + " not null" + ");";

	private static final String TABLE_CREATE_PARAGRAPH_UR = "create table " + TABLE_PARAGRAPHS_UR + " (" + KEY_ROWID
			+ " integer primary key not null, " + KEY_EXPLANATION + " not null, " + KEY_EVIDENCE + " null, "
			+ KEY_SECTION + " not null, " + KEY_SEARCH_TEXT + " not null" + ");";

	private static final String TABLE_CREATE_WORDS = "create table " + TABLE_WORDS + " (" + KEY_ROWID
			+ " integer primary key autoincrement not null, " + KEY_NAME + " not null, " + KEY_LANGUAGE_CODE
			+ " not null" + ");";

	/**
	 * One untyped column and no key; getDownloadCheck reads only the first row.
	 */
	private static final String TABLE_CREATE_DOWNLOADS = "create table " + TABLE_DOWNLOADS
			+ " (isDownloaded not null);";

	/**
	 * latest defaults to 0, which is what insertLatest relies on since it does not set latest.
	 */
	private static final String TABLE_CREATE_SETTINGS = "create table " + TABLE_SETTINGS + " (" + KEY_ROWID
			+ " integer primary key autoincrement not null, " + KEY_LATEST + " integer default 0, "
			+ KEY_LANGUAGE_CODE + " not null" + ");";

	/**
	 * Null until open() succeeds; every query method below dereferences it.
	 */
	private SQLiteDatabase db;
	private final Context context;
	private DatabaseHelper DBHelper;

	public class DatabaseHelper extends SQLiteOpenHelper
	{
		final Context context;

		public DatabaseHelper(Context ctx)
		{
			super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = ctx;
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(TABLE_CREATE_SECTIONS);
			db.execSQL(TABLE_CREATE_PARAGRAPH_AR);
			db.execSQL(TABLE_CREATE_PARAGRAPH_EN);
			db.execSQL(TABLE_CREATE_PARAGRAPH_TR);
			db.execSQL(TABLE_CREATE_PARAGRAPH_DA);
			db.execSQL(TABLE_CREATE_PARAGRAPH_UR);
			db.execSQL(TABLE_CREATE_WORDS);
			db.execSQL(TABLE_CREATE_DOWNLOADS);
			db.execSQL(TABLE_CREATE_SETTINGS);

			// Seeds one row for each of the five languages, so getLatest and updateLatest find a
			// row for each of these codes on a fresh database.
			db.execSQL("insert into settings(latest,languageCode) values (0, 'ar')");
			db.execSQL("insert into settings(latest,languageCode) values (0, 'en')");
			db.execSQL("insert into settings(latest,languageCode) values (0, 'tr')");
			db.execSQL("insert into settings(latest,languageCode) values (0, 'da')");
			db.execSQL("insert into settings(latest,languageCode) values (0, 'ur')");

			Log.d(TAG, "all tables created");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SECTIONS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARAGRAPHS_AR);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARAGRAPHS_EN);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARAGRAPHS_DA);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARAGRAPHS_TR);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARAGRAPHS_UR);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_WORDS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOADS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);
			// Rebuilding also re-seeds settings, so every language's latest value goes back to 0.
			onCreate(db);
		}
	}

	public DBAdapter(Context ctx)
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	// ---opens the database---
	public DBAdapter open() throws SQLException
	{
		// The first call creates the database or upgrades it through the helper; it can throw if
		// the file cannot be opened.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close()
	{
		// Closes the helper's open database; the db field still refers to it, so open() must be
		// called again before further use.
		DBHelper.close();
	}

	// ---insert a section into the sections table---
	public long insertSection(int no, String name, String languageCode)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NO, no);
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_LANGUAGE_CODE, languageCode);
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		return db.insert(TABLE_SECTIONS, null, initialValues);
	}

	// ---retrieves all section names from sections table---
	public Cursor getAllSections(String languageCode)
	{
		return db.query(TABLE_SECTIONS, new String[] { KEY_NAME}, KEY_LANGUAGE_CODE + " = ?", new String[] { languageCode }, null, null, KEY_NO + " ASC");
	}

	// ---retrieves a particular section name---
	public Cursor getSection(int no, String languageCode) throws SQLException
	{
		// The int no is put straight into the clause, while languageCode is bound as an argument;
		// distinct is true.
		Cursor mCursor =
				db.query(true, TABLE_SECTIONS, new String[] { KEY_NAME }, KEY_NO + "=" + no + " AND " + KEY_LANGUAGE_CODE + " = ?",
						new String[] { languageCode }, null, null, null, null);
		
		if (mCursor != null)
		{
			// On an empty result moveToFirst returns false and the cursor has no current row, so
			// callers must check getCount before reading.
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}

	// ---updates a section name using the no provided---
	public boolean updateSection(int no, String name, String languageCode)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_NAME, name);
		// Returns true when at least one row was renamed, and false when no section matched.
		return db.update(TABLE_SECTIONS, args, KEY_NO + "=" + no + " AND " + KEY_LANGUAGE_CODE + " = ?",
				new String[] { languageCode }) > 0;
	}

	// ---deletes a particular section name---
	public boolean deleteSection(int no, String languageCode)
	{
		return db.delete(TABLE_SECTIONS, KEY_NO + "=" + no + " AND " + KEY_LANGUAGE_CODE + " = ?", new String[] { languageCode }) > 0;
	}

	// ---insert a paragraph into the paragraphs table---
	public long insertParagraph(long rowId, String explanation, String evidence, String section, String searchText, String languageCode)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ROWID, rowId);
		initialValues.put(KEY_EXPLANATION, explanation);
		initialValues.put(KEY_EVIDENCE, evidence);
		initialValues.put(KEY_SECTION, section);
		initialValues.put(KEY_SEARCH_TEXT, searchText);
		// For example, languageCode "en" gives table "paragraphs_EN", which SQLite resolves to
		// paragraphs_en because table names ignore ASCII case.
		return db.insert(TABLE_PARAGRAPHS + "_" + languageCode.toUpperCase(Locale.getDefault()), null, initialValues);
	}

	// ---retrieves all the paragraphs of a language---
	public Cursor getAllParagraphs(String languageCode)
	{
		// Unlike getParagraph, this cursor is returned unmoved, and searchText is not among the
		// columns.
		Cursor mCursor = db.query(TABLE_PARAGRAPHS + "_" + languageCode.toUpperCase(Locale.getDefault()),
				new String[] { KEY_ROWID, KEY_EXPLANATION, KEY_EVIDENCE, KEY_SECTION }, null, null, null, null, null);
		return mCursor;
	}

	// ---retrieves a particular paragraph of a paragraph number---
	public Cursor getParagraph(long rowNo, String languageCode) throws SQLException
	{
		Cursor mCursor =
				db.query(true, TABLE_PARAGRAPHS + "_" + languageCode.toUpperCase(Locale.getDefault()), new String[] {
						KEY_ROWID, KEY_EXPLANATION, KEY_EVIDENCE, KEY_SECTION }, KEY_ROWID + "=" + rowNo, null, null, null,
						null, null);
		
		if (mCursor != null)
		{
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}

	/**
	 * Selects only the section column of the paragraph with this _id.
	 */
	public Cursor getParagraphSection(long rowNo, String languageCode) throws SQLException
	{
		Cursor mCursor =
				db.query(true, TABLE_PARAGRAPHS + "_" + languageCode.toUpperCase(Locale.getDefault()), new String[] {
						KEY_SECTION }, KEY_ROWID + "=" + rowNo, null, null, null, null, null);
	
		if (mCursor != null)
		{
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}

	// ---updates a particular paragraph using the paragraph number---
	public boolean updateParagraph(long rowId, String explanation, String evidence, String section, String searchText, String languageCode)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_EXPLANATION, explanation);
		args.put(KEY_EVIDENCE, evidence);
		args.put(KEY_SECTION, section);
		args.put(KEY_SEARCH_TEXT, searchText);
		// Every column except _id is overwritten, so callers must pass all four values, not only
		// the ones that changed.
		return db.update(TABLE_PARAGRAPHS + "_" + languageCode.toUpperCase(Locale.getDefault()), args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	// ---deletes the particular paragraph---
	public boolean deleteParagraph(long rowNo, String languageCode)
	{
		return db.delete(TABLE_PARAGRAPHS + "_" + languageCode.toUpperCase(Locale.getDefault()), KEY_ROWID + "=" + rowNo, null) > 0;
	}

	// ---retrieves paragraphs whose search text matches the search
	public Cursor search(String search, String languageCode) throws SQLException
	{
		// The term is wrapped in % so it matches anywhere in searchText; "pray" matches "morning
		// prayer". Any % or _ typed by the user also acts as a wildcard, and SQLite's LIKE ignores
		// case for ASCII letters.
		Cursor mCursor =
				db.query(true, TABLE_PARAGRAPHS + "_" + languageCode.toUpperCase(Locale.getDefault()), new String[] {
						KEY_ROWID, KEY_EXPLANATION, KEY_EVIDENCE, KEY_SEARCH_TEXT, KEY_SECTION }, KEY_SEARCH_TEXT + " LIKE ?",
						new String[] { "%" + search + "%" }, null, null, null, null);
		if (mCursor != null)
		{
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}

	public long insertWord(String word, String languageCode)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, word);
		initialValues.put(KEY_LANGUAGE_CODE, languageCode);
		return db.insert(TABLE_WORDS, null, initialValues);
	}

	// ---retrieves all words from words table---
	public Cursor getAllWords(String languageCode)
	{
		return db.query(TABLE_WORDS, new String[] { KEY_NAME }, KEY_LANGUAGE_CODE + " = ?", new String[] { languageCode }, null, null, KEY_NAME + " ASC");
	}

	// ---retrieves a particular word---
	public Cursor getWord(String word, String languageCode) throws SQLException
	{
		Cursor mCursor =
				db.query(true, TABLE_WORDS, new String[] { KEY_NAME }, KEY_NAME + " = ?" + " AND " + KEY_LANGUAGE_CODE
						+ " = ?", new String[] { word, languageCode }, null, null, null, null);
		
		if (mCursor != null)
		{
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}

	// ---updates a word to newWord---
	public boolean updateWord(String word, String newWord, String languageCode)
	{
		// languageCode is written back with the same value, so a word only changes its name and
		// stays in its language.
		ContentValues cv = new ContentValues();
		cv.put(KEY_NAME, newWord);
		cv.put(KEY_LANGUAGE_CODE, languageCode);
		return db.update(TABLE_WORDS, cv, KEY_NAME + " = ?" + " AND " + KEY_LANGUAGE_CODE + " = ?",
				new String[] { word, languageCode }) > 0;
	}

	// ---deletes a particular word---
	public boolean deleteWord(String word, String languageCode)
	{
		return db.delete(TABLE_WORDS, KEY_NAME + " = ?" + " AND " + KEY_LANGUAGE_CODE + " = ?",
				new String[] { word, languageCode }) > 0;
	}

	// ---delete all words---
	public boolean deleteWords(String languageCode)
	{
		// Returns false when the language had no words to remove.
		return db.delete(TABLE_WORDS, KEY_LANGUAGE_CODE + " = ?", new String[] { languageCode }) > 0;
	}

	// insert a download check
	public long insertDownloadCheck(String isDownloaded)
	{
		ContentValues cv = new ContentValues();
		cv.put("isDownloaded", isDownloaded);
		return db.insert(TABLE_DOWNLOADS, null, cv);
	}

	/**
	 * Only the first row counts: it returns true when that row holds "true" in any letter case,
	 * and false when the table is empty or holds any other value.
	 */
	public boolean getDownloadCheck()
	{
		String isDownloaded = "";
		
		Cursor cur = db.rawQuery("SELECT * FROM " + TABLE_DOWNLOADS, null);
	
		if (cur.getCount() > 0)
		{
			cur.moveToFirst();
			
			isDownloaded = cur.getString(cur.getColumnIndex("isDownloaded"));
		}
		cur.close();

		boolean isDownloadedBool = false;

		if (isDownloaded.equalsIgnoreCase("true"))
		{
			isDownloadedBool = true;
		}

		return isDownloadedBool;
	}

	// insert a settings row for the given language
	public long insertLatest(String languageCode)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LANGUAGE_CODE, languageCode);
		// latest takes its default of 0; calling this for a language that already has a row adds a
		// second row for it.
		return db.insert(TABLE_SETTINGS, null, initialValues);
	}

	// ---retrieves the latest value for a language
	public int getLatest(String languageCode)
	{
		int result = 0;
		Cursor cursor = db.query(TABLE_SETTINGS,
				new String[] { KEY_LATEST }, KEY_LANGUAGE_CODE + " = ?", new String[] { languageCode }, null, null, null);
	
		// A language with no settings row yields 0, the same as an unchanged seeded row.
		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			result = cursor.getInt(cursor.getColumnIndex(KEY_LATEST));
		}
		cursor.close();

		return result;
	}

	// ---updates the latest value for a language
	public boolean updateLatest(int latest, String languageCode)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_LATEST, latest);
		// Sets latest on every row with this language code, and returns false if there is none.
		return db.update(TABLE_SETTINGS, args, KEY_LANGUAGE_CODE + " = ?", new String[] { languageCode }) > 0;
	}
}
