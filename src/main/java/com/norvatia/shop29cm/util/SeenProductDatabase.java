/*
 * Stores recently viewed products in a local SQLite table, each row holding title, idx, image URL
 * and a timestamp string. addKeyword trims the table to the 19 newest timestamps and then inserts,
 * while updateKeyword refreshes an existing row's fields and timestamp by idx. getSeenProducts
 * returns rows newest first and then closes the database, which the next call reopens.
 */
package com.norvatia.shop29cm.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvatia.shop29cm.data.SeenProduct;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SeenProductDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "Shop29cmSeenProduct";
    /**
     * Its zero-padded fields run from year down to second, so sorting the text also sorts by time.
     */
    public static String DATABASE_DATE_TYPE = "yyyy-MM-dd HH:mm:ss";
    private static final int DATABASE_VERSION = 1;

    private final String TABLE_SEEN_PRODUCT = "seenProduct";
    private final String KEY_TITLE = "title";
    private final String KEY_IDX = "idx";
    private final String KEY_IMG_URL = "imgUrl";
    private final String KEY_DATE = "date";
    /**
     * The table has no key or unique constraint, so adding the same idx twice leaves two rows.
     */
    private final String CREATE_SEARCH_KEYWORD = "CREATE TABLE " + TABLE_SEEN_PRODUCT + "(" + KEY_TITLE + " TEXT, "
            + KEY_IDX + " TEXT, " + KEY_IMG_URL + " TEXT, " + KEY_DATE + " DATE )";


    public SeenProductDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SEARCH_KEYWORD);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long addKeyword(String title, String idx, String imgUrl) {

        // Trimming before the insert keeps the new row out of the deletion, so the table ends with
        // up to 19 kept rows plus this one.
        deleteDataExcept20();

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, title);
        values.put(KEY_IDX, idx);
        values.put(KEY_IMG_URL, imgUrl);
        values.put(KEY_DATE, getDateTime());


        // SQLite row id of the new row, or -1 if the insert failed.
        long insertId = db.insert(TABLE_SEEN_PRODUCT, null, values);

        return insertId;
    }


    /**
     * Matches rows by idx and gives them the newest timestamp without trimming; the return value
     * counts changed rows, 0 when no row has that idx.
     */
    public int updateKeyword(String title, String idx, String imgUrl) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, title);
        values.put(KEY_IMG_URL, imgUrl);
        values.put(KEY_DATE, getDateTime());

        int resultCount = db.update(TABLE_SEEN_PRODUCT, values, KEY_IDX + " = ?", new String[]{idx});

        return resultCount;
    }

    public List<SeenProduct> getSeenProducts() {
        List<SeenProduct> result = new ArrayList<SeenProduct>();

        String selectQuery = "SELECT  * FROM " + TABLE_SEEN_PRODUCT + " ORDER BY " + KEY_DATE + " DESC";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                SeenProduct sProduct = new SeenProduct();

                sProduct.title = cursor.getString(cursor.getColumnIndex(KEY_TITLE));
                sProduct.idx = cursor.getString(cursor.getColumnIndex(KEY_IDX));
                sProduct.imgUrl = cursor.getString(cursor.getColumnIndex(KEY_IMG_URL));
                sProduct.date = cursor.getString(cursor.getColumnIndex(KEY_DATE));

                result.add(sProduct);
            } while (cursor.moveToNext());
        }
        // Closing here means any later read or write opens the database again.
        cursor.close();
        closeDB();
        return result;
    }

    public void deleteAllSeenProducts() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_SEEN_PRODUCT, null, null);
    }

    /**
     * Keeps rows whose date is among the 19 latest date values; rows sharing a second with a kept
     * row survive too, so equal timestamps can leave more than 19.
     */
    private void deleteDataExcept20() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_SEEN_PRODUCT,
                KEY_DATE + " not in " + "(select " + KEY_DATE + " from " + TABLE_SEEN_PRODUCT + " order by " + KEY_DATE + " desc limit 19)", null);
    }

    public void closeDB() {
        // getReadableDatabase opens the database if it was closed, so this may open it only to
        // close it.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATABASE_DATE_TYPE, Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

}
