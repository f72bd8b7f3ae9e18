/*
 * A serializable record of one attached file: its GUID, attachment name, extension name and size.
 * The string fields start empty rather than null, and FileSize has a getter but no setter.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class Attachment implements Serializable
{
	private String GUID = "";
	private String AttName = "";
	private String ExtName = "";
	private long FileSize;

	public String getGUID()
	{
		return GUID;
	}

	public void setGUID(String value)
	{
		this.GUID = value;
	}

	public String getAttName()
	{
		return AttName;
	}

	public void setAttName(String value)
	{
		this.AttName = value;
	}

	public String getExtName()
	{
		return ExtName;
	}

	public void setExtName(String value)
	{
		this.ExtName = value;
	}

	public long getFileSize()
	{
		return FileSize;
	}
}
