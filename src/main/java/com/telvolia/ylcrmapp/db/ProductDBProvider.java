/*
 * Keeps a local product catalogue in the PDT_Product table, which the shared database helper
 * builds from CREATE_TABLE_SQL when the database is created or upgraded. Writes go through
 * insertProduct, updateProduct and DelProduct. Each of these opens the writable database, runs one
 * statement in its own transaction and closes the database in finally. AddProduct maps each
 * Product onto columns and inserts it row by row, and both GetProducts overloads read every row
 * back in _ID order through the helper's query method.
 */
package com.telvolia.ylcrmapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.telvolia.ylcrmapp.http.DONERESULT;
import com.telvolia.ylcrmapp.model.Product;

import java.util.ArrayList;

public class ProductDBProvider {
	public static String COLUMN_ID = BaseColumns._ID;
	/**
	 * 产品表名
	 */
	public static final String DATABASE_TABLE = "PDT_Product";
	/**
	 * 产品ID 列名：Product
	 */
	public static final String PRODUCT = "Product";
	/**
	 * 单价 列名：Price
	 */
	public static final String PRICE = "Price";
	/**
	 * 换算系数 列名：ConvertFactor
	 */
	public static final String CONVERTFACTOR = "ConvertFactor";
	/**
	 * PNT积分 列名：PNTPoints
	 */
	public static final String PNTPOINTS = "PNTPoints";
	/**
	 * 预订积分 列名：IntegralPoints
	 */
	public static final String INTEGRALPOINTS = "IntegralPoints";
	/**
	 * 产品编码 列名：ProductCode
	 */
	public static final String PRODUCTCODE = "ProductCode";
	/**
	 * 产品名称 列名：ProductName
	 */
	public static final String PRODUCTNAME = "ProductName";
	/**
	 * 物流计量单位名称 列名：PackingName_T
	 */
	public static final String PACKINGNAME_T = "PackingName_T";
	/**
	 * 核算计量单位名称 列名：PackingName_P
	 */
	public static final String PACKINGNAME_P = "PackingName_P";
	/**
	 * 品牌 列名：BrandName
	 */
	public static final String BRANDNAME = "BrandName";

	/**
	 * Run by the helper's onCreate, which also runs after onUpgrade drops the table; the Product
	 * column holds the catalogue's own product ID, separate from the autoincrement _ID key.
	 */
	public static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ DATABASE_TABLE + "(" + COLUMN_ID + " INTEGER PRIMARY KEY autoincrement,"
			+ PRODUCT + " INTEGER," + PRICE + " FLOAT, " + CONVERTFACTOR
			+ " INTEGER," + PNTPOINTS + " FLOAT, " + INTEGRALPOINTS
			+ " FLOAT, " + PRODUCTCODE + " VARCHAR(10)," + PRODUCTNAME
			+ " VARCHAR(40)," + PACKINGNAME_T + " VARCHAR(10)," + PACKINGNAME_P
			+ " VARCHAR(10)," + BRANDNAME + " VARCHAR(20));"
			+ "CREATE INDEX [idx_PDT_Product_ProductCode] ON " + DATABASE_TABLE
			+ " (" + PRODUCTCODE + ");";
	
	private YlcrmappDatabaseHelper dbHelper;

	/**
	 * A null context ends the app's own process before a helper is built; otherwise each provider
	 * instance gets its own helper.
	 */
	public ProductDBProvider(Context context) {
		if (dbHelper == null) {
			if (context == null)
				android.os.Process.killProcess(android.os.Process.myPid());
			dbHelper = new YlcrmappDatabaseHelper(context);
		}
	}

	/**
	 *  关闭数据库
	 */
	public void dbclose() {
		if (dbHelper != null)
			dbHelper.close();
	}

	/**
	 * 插入产品
	 * @param values
	 * @return 新行ID，失败返回-1
	 */
	public long insertProduct(ContentValues values) {
		// Stays -1 when insert throws, and db.insert itself also returns -1 when the row cannot be
		// inserted.
		long id = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			id = db.insert(DATABASE_TABLE, null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached, so an exception
			// rolls the insert back before the database is closed.
			db.endTransaction();
			db.close();
		}
		return id;
	}
	
	/**
	 *  删除产品表所有数据
	 */
	public void DelProduct() {
 		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// A null where clause removes every row but leaves the table and its schema in place.
			db.delete(DATABASE_TABLE, null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}

 	}
	
	/**
	 * 根据产品ID修改产品数据
	 * @param values
	 * @param Code
	 * @return 修改的行数，失败返回-1
	 */
	public int updateProduct(ContentValues values,int Code){
		int result = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Rows are matched on the Product column, not _ID, so every row sharing that product
			// ID is changed; result stays -1 only if update throws.
			result = db.update(DATABASE_TABLE, values, PRODUCT+"=?", new String[]{Code+""});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			  db.close();
		  }
		return result;
	}
	
	/**
	 * 批量插入产品
	 * 
	 * @param listProduct
	 *            产品集合
	 * @return 执行结果
	 */
	public DONERESULT.ERRORCODE AddProduct(ArrayList<Product> listProduct) {
		// Each product is inserted in a separate transaction, so an exception partway through
		// leaves earlier rows stored. insertProduct handles its own errors and its -1 is not
		// checked here, so FAILED comes only from exceptions raised in this loop, such as a null
		// list or a null element.
		try {
			for (Product p : listProduct) {
				ContentValues productvalues = new ContentValues();
				productvalues.put(ProductDBProvider.PRODUCTCODE, p.getCode());

				productvalues
						.put(ProductDBProvider.PRODUCTNAME, p.getShortName());
				productvalues.put(ProductDBProvider.PACKINGNAME_T,
						p.getTrafficPackagingName());
				// PRODUCT receives getID, the key that updateProduct and
				// updateProductIntegralPoints match on later.
				productvalues.put(ProductDBProvider.PRODUCT, p.getID());

				productvalues
						.put(ProductDBProvider.PACKINGNAME_P, p.getPackagingName());

				productvalues.put(ProductDBProvider.PRICE, p.getStdPrice());
				productvalues.put(ProductDBProvider.PNTPOINTS, p.getPNTPoints());
				productvalues.put(ProductDBProvider.CONVERTFACTOR,
						p.getConvertFactor());
				productvalues.put(ProductDBProvider.INTEGRALPOINTS,
						p.getIntegralPoints());
				productvalues.put(ProductDBProvider.BRANDNAME, p.getBrandName());
				insertProduct(productvalues);
			}
		} catch (Exception e) {
			return DONERESULT.ERRORCODE.FAILED;
		}
		return DONERESULT.ERRORCODE.SUCCESS;
	}
	
	/**
	 * Changes only the IntegralPoints column of rows whose Product equals productID and returns
	 * updateProduct's count, which is 0 if none match.
	 */
	public int updateProductIntegralPoints(int productID, float integral) {
		ContentValues values = new ContentValues();
		values.put(ProductDBProvider.INTEGRALPOINTS, integral);
		return updateProduct(values, productID);
	}
	/**
	 * 获取客户选中的产品，IsRMSClient为1时跳过预订积分大于0的产品
	 * 
	 * @return
	 */
 	public ArrayList<Product> GetProducts(int IsRMSClient) {
		ArrayList<Product> listProduct = new ArrayList<Product>();
		Product pdt = null;

		// A null match list selects every row. Cursor indexes 0 to 7 below follow this projection,
		// so reordering it shifts every getter; Price, PNTPoints and ProductCode are never read
		// back.
		Cursor cr = dbHelper.query(
				DATABASE_TABLE,
				null,
				null,
				new String[] { ProductDBProvider.COLUMN_ID,
						ProductDBProvider.PRODUCT,
						ProductDBProvider.PRODUCTNAME,
						ProductDBProvider.CONVERTFACTOR,
						ProductDBProvider.PACKINGNAME_T,
						ProductDBProvider.PACKINGNAME_P,
						ProductDBProvider.INTEGRALPOINTS,
						ProductDBProvider.BRANDNAME }, COLUMN_ID);
		cr.moveToFirst();
		while (!cr.isAfterLast()) {
			// With IsRMSClient 1, a row with IntegralPoints 2.5 is skipped and one with 0 is kept;
			// any other IsRMSClient value keeps all rows.
			if (!(IsRMSClient == 1&&cr.getFloat(6)>0)) {
				pdt = new Product();
				pdt.setID(cr.getInt(1));
				// The single ProductName column fills both the full and the short name.
				pdt.setFullName(cr.getString(2));
				pdt.setShortName(cr.getString(2));
				pdt.setConvertFactor(cr.getInt(3));
				pdt.setTrafficPackagingName(cr.getString(4));
				pdt.setPackagingName(cr.getString(5));
				pdt.setIntegralPoints(cr.getFloat(6));
				pdt.setBrandName(cr.getString(7));
				// Every returned product starts marked as checked.
				pdt.IsCheck = true;
				listProduct.add(pdt);
			}
			cr.moveToNext();
		}
		cr.close();
		return listProduct;
	}
	/**
	 * 获取客户选中的产品
	 * 
	 * @return
	 */
	public ArrayList<Product> GetProducts() {
		ArrayList<Product> listProduct = new ArrayList<Product>();
		Product pdt = null;
		
		// Same read as the filtered overload but with no IntegralPoints test, so every stored row
		// is returned.
		Cursor cr = dbHelper.query(
				DATABASE_TABLE,
				null,
				null,
				new String[] { ProductDBProvider.COLUMN_ID,
						ProductDBProvider.PRODUCT,
						ProductDBProvider.PRODUCTNAME,
						ProductDBProvider.CONVERTFACTOR,
						ProductDBProvider.PACKINGNAME_T,
						ProductDBProvider.PACKINGNAME_P,
						ProductDBProvider.INTEGRALPOINTS,
						ProductDBProvider.BRANDNAME }, COLUMN_ID);
		cr.moveToFirst();
		while (!cr.isAfterLast()) {
			pdt = new Product();
			pdt.setID(cr.getInt(1));
			pdt.setFullName(cr.getString(2));
			pdt.setShortName(cr.getString(2));
			pdt.setConvertFactor(cr.getInt(3));
			pdt.setTrafficPackagingName(cr.getString(4));
			pdt.setPackagingName(cr.getString(5));
			pdt.setIntegralPoints(cr.getFloat(6));
			pdt.setBrandName(cr.getString(7));
			pdt.IsCheck = true;
			listProduct.add(pdt);
			cr.moveToNext();
		}
		cr.close();
		return listProduct;
	}
	
}
