/*
 * A read-only serializable gift: int ID, name, points as an int rather than text, an image GUID,
 * content and spec. Text fields start empty and numbers at 0.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class Gift implements Serializable
{
	private int ID;
	private String Name = "";
	private int ActPoints;
	private String ImageGUID = "";
	private String Content = "";
	private String Spec = "";

	public int getID()
	{
		return ID;
	}

	public String getName()
	{
		return Name;
	}

	public int getActPoints()
	{
		return ActPoints;
	}

	public String getImageGUID()
	{
		return ImageGUID;
	}

	public String getContent()
	{
		return Content;
	}

	public String getSpec()
	{
		return Spec;
	}
}
