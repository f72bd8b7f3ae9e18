/*
 * A read-only serializable dictionary entry of an int ID with a name and a value, both text that
 * starts empty.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class DicDataItem implements Serializable
{
	private int ID;
	private String Name = "";
	private String Value = "";

	public int getID()
	{
		return ID;
	}

	public String getName()
	{
		return Name;
	}

	public String getValue()
	{
		return Value;
	}
}
