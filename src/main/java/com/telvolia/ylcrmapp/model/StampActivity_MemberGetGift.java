/*
 * A read-only record of a gift a member received: gift name, int quantity, channel name, points
 * spent as a double and the time, with text starting empty and numbers at 0.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class StampActivity_MemberGetGift implements Serializable
{
	private String GetGiftName = "";
	private int GetQuantity;
	private String GetViaChannelName = "";
	private double CostPoints;
	private String GetTime = "";

	public String getGetGiftName()
	{
		return GetGiftName;
	}

	public int getGetQuantity()
	{
		return GetQuantity;
	}

	public String getGetViaChannelName()
	{
		return GetViaChannelName;
	}

	public double getCostPoints()
	{
		return CostPoints;
	}

	public String getGetTime()
	{
		return GetTime;
	}
}
