/*
 * A read-only serializable knowledge-base article with an int ID, title, content and image GUID;
 * the text fields start empty.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class KBArticle implements Serializable
{
	private int ID;
	private String Title = "";
	private String Content = "";
	private String ImageGUID = "";

	public int getID()
	{
		return ID;
	}

	public String getTitle()
	{
		return Title;
	}

	public String getContent()
	{
		return Content;
	}

	public String getImageGUID()
	{
		return ImageGUID;
	}
}
