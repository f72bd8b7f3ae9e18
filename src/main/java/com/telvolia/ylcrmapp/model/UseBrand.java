/*
 * A read-only serializable brand entry pairing an int ID with a name.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class UseBrand implements Serializable
{
	private int ID;
	private String Name = "";

	public int getID()
	{
		return ID;
	}

	public String getName()
	{
		return Name;
	}
}
