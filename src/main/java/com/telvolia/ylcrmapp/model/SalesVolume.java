/*
 * Holds one sales record: numeric identifiers for client, supplier and promotor, their display
 * names, two date strings and the list of product lines. Both dates start at the same sentinel
 * string, which their getters turn into empty text. The two lookup methods scan the product list
 * in order to find a line by product number.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SalesVolume implements Serializable
{
	private int VolumeID = 0;

	private int Client = 0;

	private int Supplier = 0;

	private int Promotor = 0;

	private int AccountMonth = 0;

	/**
	 * The date getters treat this default as having no date.
	 */
	private String SalesDate = "1900-01-01";

	private String InsertTime = "1900-01-01";

	private int InsertStaff = 0;

	private String ClientName = "";

	private String SupplierName = "";

	private String PromotorName = "";

	private ArrayList<SalesVolumeDetail> Products = new ArrayList<SalesVolumeDetail>();

	public SalesVolume()
	{
	}

	public void setClientName(String value)
	{
		this.ClientName = value;
	}

	public String getClientName()
	{
		return this.ClientName;
	}

	public void setSupplierName(String value)
	{
		this.SupplierName = value;
	}

	public String getSupplierName()
	{
		return this.SupplierName;
	}

	public void setPromotorName(String value)
	{
		this.PromotorName = value;
	}

	public String getPromotorName()
	{
		return this.PromotorName;
	}

	public void setVolumeID(int value)
	{
		this.VolumeID = value;
	}

	public int getVolumeID()
	{
		return this.VolumeID;
	}

	public void setClient(int value)
	{
		this.Client = value;
	}

	public int getClient()
	{
		return this.Client;
	}

	public void setSupplier(int value)
	{
		this.Supplier = value;
	}

	public int getSupplier()
	{
		return this.Supplier;
	}

	public void setPromotor(int value)
	{
		this.Promotor = value;
	}

	public int getPromotor()
	{
		return this.Promotor;
	}

	public void setAccountMonth(int value)
	{
		this.AccountMonth = value;
	}

	public int getAccountMonth()
	{
		return this.AccountMonth;
	}

	public void setSalesDate(String Value)
	{
		this.SalesDate = Value;
	}

	/**
	 * Returns empty text if the sentinel occurs anywhere in the value, otherwise its first ten
	 * characters, so text shaped like yyyy-MM-dd HH:mm:ss yields yyyy-MM-dd. A value shorter than
	 * ten characters throws StringIndexOutOfBoundsException, and a null one throws
	 * NullPointerException.
	 */
	public String getSalesDate()
	{
		if (this.SalesDate.indexOf("1900-01-01") >= 0)
		{
			return "";
		}
		else
		{
			return this.SalesDate.substring(0, 10);
		}
	}

	public void setInsertTime(String Value)
	{
		this.InsertTime = Value;
	}

	/**
	 * Same rule as getSalesDate, applied to InsertTime.
	 */
	public String getInsertTime()
	{
		if (this.InsertTime.indexOf("1900-01-01") >= 0)
		{
			return "";
		}
		else
		{
			return this.InsertTime.substring(0, 10);
		}
	}

	public void setInsertStaff(int value)
	{
		this.InsertStaff = value;
	}

	public int getInsertStaff()
	{
		return this.InsertStaff;
	}

	public ArrayList<SalesVolumeDetail> getProducts()
	{
		return Products;
	}

	public void setProducts(ArrayList<SalesVolumeDetail> value)
	{
		this.Products = value;
	}

	/**
	 * 是否包含指定产品
	 */

	public Boolean ContainProduct(int Product)
	{
		// Linear scan that stops at the first line whose product matches; an empty list gives
		// false.
		for (SalesVolumeDetail detail : Products)
		{
			if (detail.getProduct() == Product)
			{
				return true;
			}
		}

		return false;
	}

	public SalesVolumeDetail GetProduct(int Product)
	{

		// Returns the first matching line, so when product numbers repeat the later lines are
		// never reached; returns null when none matches.
		for (SalesVolumeDetail detail : Products)
		{
			if (detail.getProduct() == Product)
			{
				return detail;
			}
		}
		return null;
	}

}
