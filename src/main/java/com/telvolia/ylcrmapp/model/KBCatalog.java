/*
 * A read-only serializable knowledge-base catalogue entry: int ID, name and image GUID, with text
 * starting empty.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class KBCatalog implements Serializable
{
	private int ID;
	private String Name = "";
	private String ImageGUID = "";

	public int getID()
	{
		return ID;
	}

	public String getName()
	{
		return Name;
	}

	public String getImageGUID()
	{
		return ImageGUID;
	}
}
