/*
 * Keeps a local table of conversions that failed to send so they can be retried, and counts how
 * many times each has been retried. getDAO hands out one shared instance, and building that
 * instance opens the database. Callers then read pending rows with getRetryConversions or
 * getRetryCount, create or bump a row with updateOrInsertConversionForRetry, and drop rows with
 * removeRetryCount or clearRetryItems. Every method works on the ConversionRestore table through
 * the db handle inherited from CommerceDB. Exceptions are caught and turned into default return
 * values.
 */
package com.igaworks.commerce.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.igaworks.commerce.model.ConversionItem;
import com.igaworks.core.IgawLogger;

import java.util.ArrayList;
import java.util.List;

public class ConversionRetryDAO extends CommerceDB {
	/**
	 * The one shared instance, created on the first getDAO call and reused after that.
	 */
	private static ConversionRetryDAO counterForConversionDao = null;

	public static ConversionRetryDAO getDAO(Context context) {

		if (counterForConversionDao == null) {

			counterForConversionDao = new ConversionRetryDAO(context);
		}

		// A later call fills in the context only when the stored one is null, so an existing
		// context is never replaced.
		if (counterForConversionDao.context == null) {

			counterForConversionDao.context = context;
		}

		return counterForConversionDao;
	}

	private ConversionRetryDAO(Context _context) {

		try {
			context = _context;

			// Builds the helper for the "commerce.db" file at schema version 1. Any exception
			// while building or opening it is swallowed, and the instance is still created.
			if (dbHelper == null) {

				dbHelper = new CommerceDB.CommerceDBOpenHelper(context,
						"commerce.db", null, 1);
			}

			open();

		} catch (Exception e) {
		}
	}

	/**
	 * 실패한 Conversion Queue 목록 조회
	 * 
	 * @name getRetryConversions
	 * @return List<ConversionItem>
	 */
	public List<ConversionItem> getRetryConversions() {

		ConversionItem restoreConversion;
		List<ConversionItem> rcList = new ArrayList<ConversionItem>();

		Cursor cursor = null;

		try {

			cursor = db.query(true, "ConversionRestore",
					new String[] { "_id", "conversion_key",
							"commerce_click_id", "link_param", "retry_count" },
					null, null, null, null, null, null);

			// An empty table gives null instead of an empty list, so callers must check for null.
			if (cursor.getCount() == 0 || !cursor.moveToFirst()) {

				rcList = null;

				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}

			} else {
				do {
					// Columns are read by position, so their order must match the projection
					// above: _id, conversion_key, commerce_click_id, link_param, retry_count.
					restoreConversion = new ConversionItem(cursor.getInt(0),
							cursor.getInt(1), cursor.getString(2),
							cursor.getString(3), cursor.getInt(4));

					rcList.add(restoreConversion);

				} while (cursor.moveToNext());

				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

		} catch (Exception e) {
			// If a read fails part way through, the rows collected so far are still returned.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return rcList;
	}

	/**
	 * 해당 queue의 retry count 값 조회
	 * 
	 * @name getRetryCount
	 * @param key
	 *            queue의 key값
	 * @return retry count (해당 row가 없으면 0)
	 */

	public int getRetryCount(int key) {
		Cursor cursor = null;
		boolean inTransaction = false;
		try {

			cursor = db.query(true, "ConversionRestore",
					new String[] { "_id", "retry_count" }, "_id="
							+ key, null, null, null, null, null);

			db.beginTransaction();
			inTransaction = true;

			// When no row matches, the method returns 0, the same value as a row whose count has
			// never been bumped.
			if (key > -1 && cursor.getCount() == 0 || !cursor.moveToFirst()) {
				
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				
				return 0;
			} else {
				int resultVal = cursor.getInt(1);
				
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				
				return resultVal;  
			}

		} catch (Exception e) {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} finally {
			if (inTransaction) {
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
		return 0;
	}

	/**
	 * 해당 queue의 retry count update or 신규 insert
	 * 
	 * @name updateOrInsertConversionForRetry
	 * @param key
	 *            queue의 key값
	 * @param conversionKey
	 * @param clickID
	 */
	public void updateOrInsertConversionForRetry(final int key,
			final int conversionKey, final String clickID) {
		// The work runs on a new background thread, so this method returns before the row is
		// written and callers cannot see the outcome.
		new Thread(new Runnable() {

			@Override
			public void run() {

				Cursor cursor = null;
				try {
					cursor = db.query(true, "ConversionRestore",
							new String[] { "_id", "retry_count" }, "_id"
									+ "=" + key, null, null, null, null, null);

					db.beginTransaction();

					// With no row whose _id equals key, a new row is inserted with retry_count 0.
					// The key itself is not written into it, so the stored _id comes from the
					// table.
					if (key > -1 && cursor.getCount() == 0
							|| !cursor.moveToFirst()) {

						ContentValues newTaskValues = new ContentValues();

						newTaskValues.put("conversion_key", conversionKey);
						newTaskValues.put("commerce_click_id", clickID);
						newTaskValues.put("retry_count", 0);

						IgawLogger
								.Logging(
										context,
										"IGAW_QA",
										String.format(
												"add retry conversion : key = %d",
												key),
										2);

						db.insert("ConversionRestore", null,
								newTaskValues);

					} else {

						ContentValues newValue = new ContentValues();
						// 기존의 retryCnt에 +1값 셋팅
						newValue.put("retry_count", cursor.getInt(1) + 1);

						if (db.update("ConversionRestore",
								newValue, "_id" + "=" + key, null) > 0) {
						}

						int retryCount = cursor.getInt(1) + 1;
					}

					db.setTransactionSuccessful();
					db.endTransaction();

					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}

				} catch (Exception e) {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}
		}).start();

	}

	/**
	 * 성공한 Queue의 instance를 DB에서 삭제
	 * 
	 * @name removeRetryCount
	 * @param key
	 *            queue의 key값
	 * @return true / false
	 */
	public boolean removeRetryCount(int key) {
		boolean result = false;

		try {
			IgawLogger.Logging(context, "IGAW_QA",
					"removeRetryCount key =  " + key,
					2);

			// Returns true only when at least one row was deleted; a missing row or an exception
			// gives false.
			if (db.delete("ConversionRestore", "_id" + "=" + key,
					null) > 0) {

				result = true;
			}

		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 테이블 초기화
	 * 
	 * @name clearRetryItems
	 * @return true / false
	 */
	public boolean clearRetryItems() {
		boolean result = false;

		try {
			IgawLogger.Logging(context, "IGAW_QA", "Remove restore queue",
					2);

			// Deletes every row. An already empty table returns false.
			if (db.delete("ConversionRestore", null, null) > 0) {

				result = true;

			}

		} catch (Exception e) {
		}

		return result;
	}
}
