/*
 * A gift offered by a stamp activity: the gift as a Product, the stamps and points it needs as
 * doubles, the channel as an int code with its display name, and a scan-code flag held as text
 * rather than a boolean. GetGift stays null unless set.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class StampActivity_GetGift implements Serializable
{
	private Product GetGift;
	private double NeedStamp;
	private double NeedPoints;
	private int GetViaChannel;
	private String GetViaChannelName = "";
	private String IsNeedScanCode = "";

	public Product getGetGift()
	{
		return GetGift;
	}

	public double getNeedStamp()
	{
		return NeedStamp;
	}

	public double getNeedPoints()
	{
		return NeedPoints;
	}

	public int getGetViaChannel()
	{
		return GetViaChannel;
	}

	public String getGetViaChannelName()
	{
		return GetViaChannelName;
	}

	public String getIsNeedScanCode()
	{
		return IsNeedScanCode;
	}
}
