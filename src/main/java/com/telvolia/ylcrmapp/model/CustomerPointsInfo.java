/*
 * A read-only serializable points summary: balance, total accumulated and this month's points,
 * held as text that starts as "0" rather than empty.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class CustomerPointsInfo implements Serializable
{
	private String BalancePoints = "0";
	private String TotalAddUpPoints = "0";
	private String ThisMonthPoints = "0";

	public String getBalancePoints()
	{
		return BalancePoints;
	}

	public String getTotalAddUpPoints()
	{
		return TotalAddUpPoints;
	}

	public String getThisMonthPoints()
	{
		return ThisMonthPoints;
	}
}
