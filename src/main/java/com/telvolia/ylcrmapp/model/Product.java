/*
 * A serializable product: ID, code, full and short names, two packaging names with a conversion
 * factor between them, standard price, two point values and brand name. Most fields have setters,
 * but code, price and PNT points can only be read.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class Product implements Serializable
{
	private int ID;
	private String Code = "";
	private String FullName = "";
	private String ShortName = "";
	private String TrafficPackagingName = "";
	private String PackagingName = "";
	/**
	 * Defaults to 1, not 0, so an unset factor is a neutral multiplier and never a zero divisor.
	 */
	private int ConvertFactor = 1;
	private float StdPrice;
	private float PNTPoints;
	private float IntegralPoints;
	private String BrandName = "";
	/**
	 * IsCheck is a public field with no accessor and defaults to false; it is the only state here
	 * changed without a setter.
	 */
	public boolean IsCheck;

	public int getID()
	{
		return ID;
	}

	public void setID(int value)
	{
		this.ID = value;
	}

	public String getCode()
	{
		return Code;
	}

	public String getFullName()
	{
		return FullName;
	}

	public void setFullName(String value)
	{
		this.FullName = value;
	}

	public String getShortName()
	{
		return ShortName;
	}

	public void setShortName(String value)
	{
		this.ShortName = value;
	}

	public String getTrafficPackagingName()
	{
		return TrafficPackagingName;
	}

	public void setTrafficPackagingName(String value)
	{
		this.TrafficPackagingName = value;
	}

	public String getPackagingName()
	{
		return PackagingName;
	}

	public void setPackagingName(String value)
	{
		this.PackagingName = value;
	}

	public int getConvertFactor()
	{
		return ConvertFactor;
	}

	public void setConvertFactor(int value)
	{
		this.ConvertFactor = value;
	}

	public float getStdPrice()
	{
		return StdPrice;
	}

	public float getPNTPoints()
	{
		return PNTPoints;
	}

	public float getIntegralPoints()
	{
		return IntegralPoints;
	}

	public void setIntegralPoints(float value)
	{
		this.IntegralPoints = value;
	}

	public String getBrandName()
	{
		return BrandName;
	}

	public void setBrandName(String value)
	{
		this.BrandName = value;
	}
}
