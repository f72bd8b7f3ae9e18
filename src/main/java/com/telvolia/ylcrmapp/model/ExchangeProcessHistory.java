/*
 * One step in an exchange order's processing history: when it happened and its description, both
 * text starting empty.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class ExchangeProcessHistory implements Serializable
{
	private String ProcessTime = "";
	private String Description = "";

	public String getProcessTime()
	{
		return ProcessTime;
	}

	public String getDescription()
	{
		return Description;
	}
}
