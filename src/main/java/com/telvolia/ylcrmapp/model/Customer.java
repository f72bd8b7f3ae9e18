/*
 * A serializable customer record with contact details, city, feeding habits, visit preferences and
 * purchase and points history. Text fields default to empty strings and numbers to 0 or false.
 * Some fields have only getters (category, active flag, points, purchase dates) and others only
 * setters (TeleNum, CollectProduct, OneProdcutEatDays), so within this class those can only be
 * read, or only be written.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class Customer implements Serializable
{
	/**
	 * ID stays 0 until setID assigns one.
	 */
	private int ID;
	private String RealName = "";
	private String Mobile = "";
	private String TeleNum = "";
	private String HomeRole = "";
	private String Birthday = "";
	private String Address = "";
	/**
	 * An int, matching the int ID of the OfficialCity model rather than its Name.
	 */
	private int OfficialCity;
	private String DoctorCode = "";
	private String InfoSource = "";
	private String ActiveFlag = "";
	private String CategoryName = "";
	/**
	 * CollectProduct is an int kept beside a separate CollectProductName text; only the number has
	 * a setter and only the name has a getter, so the two are not kept in step here.
	 */
	private int CollectProduct;
	private String CollectProductName = "";
	/**
	 * A float, so fractional monthly amounts are kept; it defaults to 0.
	 */
	private float EatQuantityOneMonth;
	private int EatTimesOneDay;
	private int FeedMode;
	private int OneProdcutEatDays;
	/**
	 * Both visit flags default to false and are read through is-prefixed getters.
	 */
	private boolean VisitTeleLike;
	private boolean VisitSMLike;
	/**
	 * Points and the last buy quantity are held as text, not numbers, so any arithmetic on them
	 * needs parsing first.
	 */
	private String CurrentPoints = "";
	private String LastBuyQuantity = "";
	private String FirstBuyDate = "";
	private String FirstBuyProductName = "";
	private String LastBuyDate = "";
	private String LastBuyProductName = "";
	private String LastExchangeDate = "";
	private String PreNextBuyDate = "";
	private String ServicePromotorName = "";

	public int getID()
	{
		return ID;
	}

	public void setID(int value)
	{
		this.ID = value;
	}

	public String getRealName()
	{
		return RealName;
	}

	public void setRealName(String value)
	{
		this.RealName = value;
	}

	public String getMobile()
	{
		return Mobile;
	}

	public void setMobile(String value)
	{
		this.Mobile = value;
	}

	public void setTeleNum(String value)
	{
		this.TeleNum = value;
	}

	public String getHomeRole()
	{
		return HomeRole;
	}

	public void setHomeRole(String value)
	{
		this.HomeRole = value;
	}

	public String getBirthday()
	{
		return Birthday;
	}

	public void setBirthday(String value)
	{
		this.Birthday = value;
	}

	public String getAddress()
	{
		return Address;
	}

	public void setAddress(String value)
	{
		this.Address = value;
	}

	public int getOfficialCity()
	{
		return OfficialCity;
	}

	public void setOfficialCity(int value)
	{
		this.OfficialCity = value;
	}

	public String getDoctorCode()
	{
		return DoctorCode;
	}

	public void setDoctorCode(String value)
	{
		this.DoctorCode = value;
	}

	public String getInfoSource()
	{
		return InfoSource;
	}

	public void setInfoSource(String value)
	{
		this.InfoSource = value;
	}

	public String getActiveFlag()
	{
		return ActiveFlag;
	}

	public String getCategoryName()
	{
		return CategoryName;
	}

	public void setCollectProduct(int value)
	{
		this.CollectProduct = value;
	}

	public String getCollectProductName()
	{
		return CollectProductName;
	}

	public float getEatQuantityOneMonth()
	{
		return EatQuantityOneMonth;
	}

	public void setEatQuantityOneMonth(float value)
	{
		this.EatQuantityOneMonth = value;
	}

	public int getEatTimesOneDay()
	{
		return EatTimesOneDay;
	}

	public void setEatTimesOneDay(int value)
	{
		this.EatTimesOneDay = value;
	}

	public int getFeedMode()
	{
		return FeedMode;
	}

	public void setFeedMode(int value)
	{
		this.FeedMode = value;
	}

	public void setOneProdcutEatDays(int value)
	{
		this.OneProdcutEatDays = value;
	}

	public boolean isVisitTeleLike()
	{
		return VisitTeleLike;
	}

	public void setVisitTeleLike(boolean value)
	{
		this.VisitTeleLike = value;
	}

	public boolean isVisitSMLike()
	{
		return VisitSMLike;
	}

	public void setVisitSMLike(boolean value)
	{
		this.VisitSMLike = value;
	}

	public String getCurrentPoints()
	{
		return CurrentPoints;
	}

	public String getLastBuyQuantity()
	{
		return LastBuyQuantity;
	}

	public String getFirstBuyDate()
	{
		return FirstBuyDate;
	}

	public String getFirstBuyProductName()
	{
		return FirstBuyProductName;
	}

	public String getLastBuyDate()
	{
		return LastBuyDate;
	}

	public String getLastBuyProductName()
	{
		return LastBuyProductName;
	}

	public String getLastExchangeDate()
	{
		return LastExchangeDate;
	}

	public String getPreNextBuyDate()
	{
		return PreNextBuyDate;
	}

	public String getServicePromotorName()
	{
		return ServicePromotorName;
	}
}
