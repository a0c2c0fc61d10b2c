/*
 * Stores search keywords in a local SQLite table of title and timestamp through Android's open
 * helper, which creates the table on first open. Timestamps are written as "yyyy-MM-dd HH:mm:ss"
 * text, so sorting the date column descending lists the most recently used keywords first.
 */
package com.norvatia.shop29cm.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvatia.shop29cm.data.Keyword;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Database extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "Shop29cm";

	private final String TABLE_KEYWORD_TABLE = "keyword";

	private final String KEY_KEYWORD_TITLE = "title";
	private final String KEY_KEYWORD_DATE = "date";
	
	public static String DATABASE_DATE_TYPE = "yyyy-MM-dd HH:mm:ss";

	private final String CREATE_SEARCH_KEYWORD = "CREATE TABLE " + TABLE_KEYWORD_TABLE + "("

	+ KEY_KEYWORD_TITLE + " TEXT, " + KEY_KEYWORD_DATE + " DATE " + ")";

	public Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_SEARCH_KEYWORD);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	/**
	 * 검색어 저장
	 */
	public long addKeyword(String keyword) {

		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_KEYWORD_TITLE, keyword);
		values.put(KEY_KEYWORD_DATE, getDateTime());

		// Inserts a new row every time, even for a title already stored; returns the new row id,
		// or -1 if the insert fails.
		return db.insert(TABLE_KEYWORD_TABLE, null, values);

	}
	
	/**
	 * 검색어 date 수정
	 */
	public int updateKeyword(String keyword) {

		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_KEYWORD_DATE, getDateTime());

		// Sets the date of every row whose title equals the keyword to now and returns how many
		// rows changed; 0 means the keyword was not stored yet.
		return db.update(TABLE_KEYWORD_TABLE, values, KEY_KEYWORD_TITLE
				+ " = ?", new String[] { keyword });

	}

	/**
	 * 검색어 리스트 가져오기
	 */
	public List<Keyword> getKewords() {

		List<Keyword> list = new ArrayList<Keyword>();
		String query = "SELECT * FROM " + TABLE_KEYWORD_TABLE + " ORDER BY "
				+ KEY_KEYWORD_DATE  + " DESC";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(query, null);
		// Reads all rows newest first, with the date left as its stored text; an empty table gives
		// an empty list.
		if(c.moveToFirst()){
			do {
				Keyword keyword = new Keyword();
				keyword.title = c.getString(c.getColumnIndex(KEY_KEYWORD_TITLE));
				keyword.date = c.getString(c.getColumnIndex(KEY_KEYWORD_DATE));
				list.add(keyword);
			} while (c.moveToNext());
		}
		c.close();

		return list;

	}
	public void deleteAllKeywords() {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause deletes every row in the table.
		db.delete(TABLE_KEYWORD_TABLE, null, null);
	}
	
	
	public void closeDB() {
		SQLiteDatabase db = this.getReadableDatabase();

		if (db != null && db.isOpen())

			db.close();
	}

	private String getDateTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				DATABASE_DATE_TYPE, Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
	}
}
