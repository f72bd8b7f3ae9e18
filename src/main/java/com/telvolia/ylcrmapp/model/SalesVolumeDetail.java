/*
 * A mutable serializable sales volume line for one product: its int ID and name, brand, a
 * conversion factor, two packing names and three quantities.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class SalesVolumeDetail implements Serializable
{
	private int Product;
	private String ProductName = "";
	private String BrandName = "";
	/**
	 * Defaults to 0 here, unlike Product's ConvertFactor which starts at 1, so a caller dividing
	 * by it must first check that it has been set.
	 */
	private int ConvertFactor;
	private String PackingName_T = "";
	private String PackingName_P = "";
	/**
	 * Quantity_T and Quantity_P pair with PackingName_T and PackingName_P by suffix; nothing here
	 * keeps Quantity consistent with them or with ConvertFactor, and each setter stores its value
	 * as given.
	 */
	private int Quantity;
	private int Quantity_T;
	private int Quantity_P;

	public int getProduct()
	{
		return Product;
	}

	public void setProduct(int value)
	{
		this.Product = value;
	}

	public String getProductName()
	{
		return ProductName;
	}

	public void setProductName(String value)
	{
		this.ProductName = value;
	}

	public String getBrandName()
	{
		return BrandName;
	}

	public void setBrandName(String value)
	{
		this.BrandName = value;
	}

	public int getConvertFactor()
	{
		return ConvertFactor;
	}

	public void setConvertFactor(int value)
	{
		this.ConvertFactor = value;
	}

	public String getPackingName_T()
	{
		return PackingName_T;
	}

	public void setPackingName_T(String value)
	{
		this.PackingName_T = value;
	}

	public String getPackingName_P()
	{
		return PackingName_P;
	}

	public void setPackingName_P(String value)
	{
		this.PackingName_P = value;
	}

	public int getQuantity()
	{
		return Quantity;
	}

	public void setQuantity(int value)
	{
		this.Quantity = value;
	}

	public int getQuantity_T()
	{
		return Quantity_T;
	}

	public void setQuantity_T(int value)
	{
		this.Quantity_T = value;
	}

	public int getQuantity_P()
	{
		return Quantity_P;
	}

	public void setQuantity_P(int value)
	{
		this.Quantity_P = value;
	}
}
