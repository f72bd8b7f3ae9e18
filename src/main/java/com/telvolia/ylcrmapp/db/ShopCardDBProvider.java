/*
 * Stores each member's gift cart in the myshopcart table, one row per added gift with its name,
 * points, icon ID and quantity. insertGift turns a Gift into column values and passes them to
 * insertMyShopCart. Updates and deletes address a row by its _ID or all rows of a member, and each
 * write runs in its own transaction and closes the database itself. The two query methods return
 * live cursors from the helper's query method, which the caller has to close.
 */
package com.telvolia.ylcrmapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.telvolia.ylcrmapp.model.Gift;

public class ShopCardDBProvider {
	private static final String TAG = ShopCardDBProvider.class.getSimpleName();

	public static String DATABASE_TABLE = "myshopcart";
	public static String COLUMN_ID = BaseColumns._ID;
	public static String COLUMN_MEMBERID = "memberID";
	public static String COLUMN_GIFTID = "giftID";
	public static String COLUMN_GIFTNAME = "giftName";
	public static String COLUMN_GIFTPOINT = "giftPoint";
	public static String COLUMN_GIFTICON = "giftIconGUID";
	public static String COLUMN_GIFTNUMBER = "buyNumber";

	/**
	 * Created together with the product table by the helper's onCreate.
	 */
	public static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ DATABASE_TABLE + " (" + COLUMN_ID
			+ " integer primary key autoincrement," + COLUMN_GIFTID
			+ " integer," + COLUMN_MEMBERID + " integer," + COLUMN_GIFTNAME
			+ " text," + COLUMN_GIFTPOINT + " integer," + COLUMN_GIFTNUMBER
			+ " integer," + COLUMN_GIFTICON + " text);";

	private YlcrmappDatabaseHelper dbHelper;

	public ShopCardDBProvider(Context context) {
		if (dbHelper == null) {
			if (context == null)
				android.os.Process.killProcess(android.os.Process.myPid());
			dbHelper = new YlcrmappDatabaseHelper(context);
		}
	}

	/**
	 * 插入数据到表中
	 */
	public long insertMyShopCart(ContentValues contentValues) {
		// Stays -1 when insert throws or db.insert reports that the row could not be added.
		long rowId = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			rowId = db.insert(DATABASE_TABLE, null, contentValues);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
		return rowId;
	}

	/**
	 * 向购物车中添加礼品，礼品为空或数量为0时返回-1
	 * 
	 * @param gift
	 */
	public long insertGift(Gift gift, int memberID, int number) {
		long rowId = -1;
		// A null gift or a number of 0 returns -1 without opening the database; negative numbers
		// still go through.
		if (gift != null && number != 0) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(COLUMN_MEMBERID, memberID);
			contentValues.put(COLUMN_GIFTID, gift.getID());
			contentValues.put(COLUMN_GIFTNAME, gift.getName());
			contentValues.put(COLUMN_GIFTPOINT, gift.getActPoints());
			contentValues.put(COLUMN_GIFTICON, gift.getImageGUID());
			contentValues.put(COLUMN_GIFTNUMBER, number);
			rowId = insertMyShopCart(contentValues);
		}
		return rowId;
	}

	/**
	 * 根据行ID更新数据库购物车数据
	 * 
	 * @param values
	 * @return 修改返回行数
	 */
	public int updateGift(ContentValues values,int rowId) {
		// Stays -1 only if update throws; 0 means no row had that _ID.
		int rowNum = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Keyed on _ID, the row ID insertGift returned, not the gift ID.
			rowNum = db.update(DATABASE_TABLE, values, COLUMN_ID + "=?",
					new String[] { rowId + "" });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
		return rowNum;
	}
	
	/**
	 * 根据行ID删除数据库购物车数据
	 * 
	 * @param rowId
	 * @return 删除的行数
	 */
	public int deleteGiftById(int rowId) {
		// Stays -1 only when delete throws.
		int rowNum = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			rowNum = db.delete(DATABASE_TABLE, COLUMN_ID + "=?",
					new String[] { rowId + "" });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
		return rowNum;
	}
	
	/**
	 *  删除某一个人的购物车所有数据
	 * @param memberID 业代ID
	 * @return 删除的行数
	 */
	public int deleteGiftByMemberId(int memberID) {
		int rowNum = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Removes every cart row for one member and returns how many were removed, 0 when the
			// member had none.
			rowNum = db.delete(DATABASE_TABLE, COLUMN_MEMBERID + "=?",
					new String[] { memberID + "" });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
		return rowNum;
	}
	
	/**
	 *   更改数据库中礼品数量
	 * 
	 * @param rowId 行ID
	 * @param number
	 * @return int 返回影响的行数
	 */
	public int updateGiftNumber(int rowId, int number) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_GIFTNUMBER, number);
		// The number is stored as given, so 0 keeps the row with quantity zero rather than
		// deleting it.
		return updateGift(values, rowId);
	}
	
	/**
	 * 根据Memberid查询购物车数据库
	 * 
	 * @param memberid
	 * @return
	 */
	public Cursor queryMyshopCart(int memberid) {
		// One column with one value becomes the condition "memberID= ?"; all columns are returned,
		// unordered.
		return dbHelper.query(DATABASE_TABLE, new String[] { COLUMN_MEMBERID },
				new String[] { memberid + "" }, null,null);
	}

	/**
	 * 在数据库中查询，该礼品是否已存在
	 * 
	 * @param memberID
	 * @param giftID
	 * @return
	 */
	public Cursor queryShopcartById(int memberID, int giftID) {
			// Two columns make the helper join the conditions with "and", giving " memberID = ?
			// and giftID = ?"; a count above 0 means the member already has that gift in the cart.
			Cursor cursor = dbHelper.query(DATABASE_TABLE,new String[] {
					COLUMN_MEMBERID, COLUMN_GIFTID}, new String[] {
					memberID + "", giftID + ""}, null, null);
		Log.d("cody", "query shopcard db by " + giftID + " count "
				+ cursor.getCount());
		return cursor;
	}

}
