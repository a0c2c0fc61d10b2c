package com.igaworks.commerce.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stand-in for the IGAWorks SDK's CommerceDB: not served here; the base ConversionRetryDAO builds
 * on, with the ConversionRestore table it reads and writes.
 */
public class CommerceDB {
    protected Context context;
    protected SQLiteDatabase db;
    protected CommerceDBOpenHelper dbHelper;

    /**
     * Opens the helper's database for reading and writing into db.
     */
    public void open() {
        db = dbHelper.getWritableDatabase();
    }

    public static class CommerceDBOpenHelper extends SQLiteOpenHelper {

        public CommerceDBOpenHelper(Context context, String name, CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE ConversionRestore ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "conversion_key INTEGER, "
                    + "commerce_click_id TEXT, "
                    + "link_param TEXT, "
                    + "retry_count INTEGER)");
        }

        /**
         * Only version 1 exists.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
