/*
 * A read-only serializable submission rule: an int submit day plus begin and end dates kept as
 * text, starting at 0 and empty strings.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class SalesVolumeSubmitRule implements Serializable
{
	private int SubmitDay;
	private String BeginDate = "";
	private String EndDate = "";

	public int getSubmitDay()
	{
		return SubmitDay;
	}

	public String getBeginDate()
	{
		return BeginDate;
	}

	public String getEndDate()
	{
		return EndDate;
	}
}
