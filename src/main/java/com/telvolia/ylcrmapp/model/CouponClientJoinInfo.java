/*
 * A read-only serializable record of one client joined to a coupon: name, mobile, invite and
 * usage-end dates, exchange state name and exchange date, all kept as text. Every field starts as
 * an empty string and has no setter here.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class CouponClientJoinInfo implements Serializable
{
	private String ClientName = "";
	private String Mobile = "";
	private String InviteDate = "";
	private String UsageEndDate = "";
	private String ExchangeStateName = "";
	private String ExchangeDate = "";

	public String getClientName()
	{
		return ClientName;
	}

	public String getMobile()
	{
		return Mobile;
	}

	public String getInviteDate()
	{
		return InviteDate;
	}

	public String getUsageEndDate()
	{
		return UsageEndDate;
	}

	public String getExchangeStateName()
	{
		return ExchangeStateName;
	}

	public String getExchangeDate()
	{
		return ExchangeDate;
	}
}
