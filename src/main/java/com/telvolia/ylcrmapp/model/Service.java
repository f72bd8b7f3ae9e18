/*
 * A read-only serializable service entry: its topic, actual completion date and tracking staff
 * name, all text starting as an empty string.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class Service implements Serializable
{
	private String Topic = "";
	private String ActCompleteDate = "";
	private String TrackStaffName = "";

	public String getTopic()
	{
		return Topic;
	}

	public String getActCompleteDate()
	{
		return ActCompleteDate;
	}

	public String getTrackStaffName()
	{
		return TrackStaffName;
	}
}
