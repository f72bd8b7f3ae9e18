/*
 * A mutable serializable cart line for a gift: a local _id, the member, the gift's ID, name,
 * points and icon GUID, and how many were bought.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class ShopCard implements Serializable
{
	/**
	 * _id defaults to 0 and is kept apart from GiftID; nothing here stops the same gift appearing
	 * under two _id values.
	 */
	private int _id;
	private int MemberId;
	private int GiftID;
	private String GiftName = "";
	/**
	 * GiftPoint and BuyNumber are stored separately and no total is kept here.
	 */
	private int GiftPoint;
	private int BuyNumber;
	private String GiftIconGUID = "";

	public int get_id()
	{
		return _id;
	}

	public void set_id(int value)
	{
		this._id = value;
	}

	/**
	 * MemberId can be set but not read through this class.
	 */
	public void setMemberId(int value)
	{
		this.MemberId = value;
	}

	public int getGiftID()
	{
		return GiftID;
	}

	public void setGiftID(int value)
	{
		this.GiftID = value;
	}

	public String getGiftName()
	{
		return GiftName;
	}

	public void setGiftName(String value)
	{
		this.GiftName = value;
	}

	public int getGiftPoint()
	{
		return GiftPoint;
	}

	public void setGiftPoint(int value)
	{
		this.GiftPoint = value;
	}

	public int getBuyNumber()
	{
		return BuyNumber;
	}

	public void setBuyNumber(int value)
	{
		this.BuyNumber = value;
	}

	public String getGiftIconGUID()
	{
		return GiftIconGUID;
	}

	public void setGiftIconGUID(String value)
	{
		this.GiftIconGUID = value;
	}
}
