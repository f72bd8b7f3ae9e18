/*
 * A read-only serializable gift catalogue entry; unlike Gift its ID is text, and it carries a
 * name, description and image GUID, all starting empty.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class GiftCatalog implements Serializable
{
	private String ID = "";
	private String Name = "";
	private String Description = "";
	private String ImageGUID = "";

	public String getID()
	{
		return ID;
	}

	public String getName()
	{
		return Name;
	}

	public String getDescription()
	{
		return Description;
	}

	public String getImageGUID()
	{
		return ImageGUID;
	}
}
