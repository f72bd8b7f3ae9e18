/*
 * A read-only serializable exchange order: its ID, acceptance date and remark, consignee, mobile,
 * address and city, state code with its display name, and total points as text. The ordered lines
 * and the processing history are held as arrays.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class ExchangeOrder implements Serializable
{
	private int OrderID;
	private String AcceptDate = "";
	private String AcceptRemark = "";
	private String Address = "";
	private String Consignee = "";
	private String Mobile = "";
	private int OfficialCity;
	private int State;
	private String StateName = "";
	private String TotalPoints = "";
	/**
	 * Unlike the text fields, both arrays have no default and stay null when not set, so callers
	 * must check before iterating.
	 */
	private ExchangeOrderDetail[] Items;
	private ExchangeProcessHistory[] ProcessHistory;

	public int getOrderID()
	{
		return OrderID;
	}

	public String getAcceptDate()
	{
		return AcceptDate;
	}

	public String getAcceptRemark()
	{
		return AcceptRemark;
	}

	public String getAddress()
	{
		return Address;
	}

	public String getConsignee()
	{
		return Consignee;
	}

	public String getMobile()
	{
		return Mobile;
	}

	public int getOfficialCity()
	{
		return OfficialCity;
	}

	public int getState()
	{
		return State;
	}

	public String getStateName()
	{
		return StateName;
	}

	public String getTotalPoints()
	{
		return TotalPoints;
	}

	public ExchangeOrderDetail[] getItems()
	{
		return Items;
	}

	public ExchangeProcessHistory[] getProcessHistory()
	{
		return ProcessHistory;
	}
}
