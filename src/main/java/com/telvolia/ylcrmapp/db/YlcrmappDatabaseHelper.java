package com.telvolia.ylcrmapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Arrays;

/**
 * Holds both tables in ylcrmapp.db.
 */
public class YlcrmappDatabaseHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "ylcrmapp.db";
	/**
	 * Raising this runs onUpgrade, which discards all stored products and cart rows.
	 */
	public static final int DATABASE_VERSION = 3;
	private static final String TAG = YlcrmappDatabaseHelper.class
			.getSimpleName();

	public YlcrmappDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables are created in one transaction. On an exception only a log line is written
		// and the transaction rolls back.
		db.beginTransaction();
		try {
			db.execSQL(ShopCardDBProvider.CREATE_TABLE_SQL);
			db.execSQL(ProductDBProvider.CREATE_TABLE_SQL);
			Log.e(TAG, "db create success");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "db create fail"+e.getMessage());

		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No data is carried over. Both tables are dropped and rebuilt empty.
		db.execSQL("DROP TABLE IF EXISTS " + ProductDBProvider.DATABASE_TABLE
				+ ";");
		db.execSQL("DROP TABLE IF EXISTS "
				+ ShopCardDBProvider.DATABASE_TABLE + ";");
		onCreate(db);
	}

	/**
	 * @param tableName
	 *             The table to query
	 * @param ambiguousAttributes
	 *             The columns to match; one column with several values is
	 *             joined with "or", several columns with "and"; null for all rows
	 * @param conditionsValues
	 *             The values the columns must equal
	 * @param returnVal
	 *            The columns to return, null for all of them
	 * @param orderBy 
	 *            Order the Sql query
	 * @return the cursor, or null if the query failed
	 */
	public Cursor query(String tableName, String[] ambiguousAttributes,
			String[] conditionsValues, String[] returnVal, String orderBy) {
		Cursor cursor = null;
		SQLiteDatabase db = this.getReadableDatabase();
		db.beginTransaction();
		try {
			// 2.查询数据提取数据
			if (ambiguousAttributes == null) {
				cursor = db.query(tableName, returnVal, null, null, null, null,
						orderBy);
			} else if (ambiguousAttributes.length == 1) {
				// One column with one value uses a plain "= ?". With values {"3","7"} the
				// condition becomes " x = ? or x = ?".
				if(conditionsValues.length == 1) {
					cursor = db.query(tableName, returnVal,
							ambiguousAttributes[0] + "= ?", conditionsValues, null,
							null, orderBy);
				}else{
					cursor = db.query(tableName, returnVal, createSQL(ambiguousAttributes, conditionsValues.length ), conditionsValues, null,
							null, orderBy);
				}
				
				
			} else {
				// Only the first ambiguousAttributes.length values are bound. Extra values are
				// dropped, and missing ones are padded with null by Arrays.copyOf.
				cursor = db.query(tableName, returnVal, createSQL(ambiguousAttributes, ambiguousAttributes.length ),
						Arrays.copyOf(conditionsValues, ambiguousAttributes.length), null,
						null, orderBy);
			}

			Log.e(TAG, "::query: " + tableName + "  success");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG,"::query: " + tableName + "query error --->>>"+e.getMessage());

		} finally {
			db.endTransaction();
		}
		return cursor;
	}
	
	/**
	 * 拼接带占位符的查询条件
	 * @param attributes 属性名
	 * @param dataNumber 条件个数
	 * @return  查询条件
	 */
	private String createSQL(String[] attributes, int dataNumber){
		// The condition starts with a space. For {"memberID","giftID"} and 2 it is " memberID = ?
		// and giftID = ?". A dataNumber of 0 yields only " ".
		StringBuffer buffer = new StringBuffer(" ");
		if (attributes.length == 1) {
			for (int i = 0; i < dataNumber; i++) {
				buffer.append(attributes[0]
						+" = ?");
				if (i < dataNumber - 1)
					buffer.append(" or ");
			}
		}else{
			for (int i = 0; i < dataNumber; i++) {
				buffer.append(attributes[i]
						+ " = ?");
				if (i < dataNumber - 1)
					buffer.append(" and ");
			}
		}

		return buffer.toString();
	}
	

	/**
	 * Unlike the provider writes, this leaves the database open and discards the new row ID.
	 */
	public void insert(String tableName,ContentValues values) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.insert(tableName, null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}

}
