/*
 * A read-only serializable record tied to a customer by CustomerID, carrying the customer's name,
 * phone, birthday, points and last purchase beside its own topic, classification, dates, dispose
 * state and content, and use status. Every text field starts empty.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class ReciprocalRecord implements Serializable
{
	private int ID;
	private int CustomerID;
	private String CustomerName = "";
	private String CustomerTele = "";
	/**
	 * Classify and DisposeState are int codes, each kept with a Name field holding display text;
	 * the two are stored separately, not derived from each other.
	 */
	private int Classify;
	private String ClassifyName = "";
	private String Topic = "";
	private String AcceptDate = "";
	/**
	 * Four dates are kept as text (accepted, planned, end and actual completion) and are not
	 * parsed here.
	 */
	private String PreCompleteDate = "";
	private String EndCompleteDate = "";
	private String ActCompleteDate = "";
	private int DisposeState;
	private String DisposeStateName = "";
	private String DisposeContent = "";
	/**
	 * IsUsed is text rather than a boolean, and sits with the UnUseReasonName and CurUseBrandName
	 * fields that follow it.
	 */
	private String IsUsed = "";
	private String UnUseReasonName = "";
	private String CurUseBrandName = "";
	private String Birthday = "";
	private String CurrentPoints = "";
	private String LastBuyDate = "";
	private String LastBuyProductName = "";

	public int getID()
	{
		return ID;
	}

	public int getCustomerID()
	{
		return CustomerID;
	}

	public String getCustomerName()
	{
		return CustomerName;
	}

	public String getCustomerTele()
	{
		return CustomerTele;
	}

	public int getClassify()
	{
		return Classify;
	}

	public String getClassifyName()
	{
		return ClassifyName;
	}

	public String getTopic()
	{
		return Topic;
	}

	public String getAcceptDate()
	{
		return AcceptDate;
	}

	public String getPreCompleteDate()
	{
		return PreCompleteDate;
	}

	public String getEndCompleteDate()
	{
		return EndCompleteDate;
	}

	public String getActCompleteDate()
	{
		return ActCompleteDate;
	}

	public int getDisposeState()
	{
		return DisposeState;
	}

	public String getDisposeStateName()
	{
		return DisposeStateName;
	}

	public String getDisposeContent()
	{
		return DisposeContent;
	}

	public String getIsUsed()
	{
		return IsUsed;
	}

	public String getUnUseReasonName()
	{
		return UnUseReasonName;
	}

	public String getCurUseBrandName()
	{
		return CurUseBrandName;
	}

	public String getBirthday()
	{
		return Birthday;
	}

	public String getCurrentPoints()
	{
		return CurrentPoints;
	}

	public String getLastBuyDate()
	{
		return LastBuyDate;
	}

	public String getLastBuyProductName()
	{
		return LastBuyProductName;
	}
}
