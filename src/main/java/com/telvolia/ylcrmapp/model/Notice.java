/*
 * Holds one announcement whose public fields can be read directly or through the getters and
 * setters, together with a list of its attachments.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**公告表*/
public class Notice implements Serializable
{
	/** 主键标识 */
	public int ID = 0;

	/** 主题 */
	public String Topic = "";

	/** 关键字 */
	public String KeyWord = "";

	/** 内容 */
	public String Content = "";

	/** 是否允许评论*/
	public boolean CanComment = false;
	
	/** 录入时间 */
	public String InsertTime;
	
	/** 是否已读 */
	public boolean HasRead = false;
	
	/**
	 * Starts as an empty list; setAtts swaps in the caller's list reference, which may be null.
	 */
	public List<Attachment> Atts = new ArrayList<Attachment>();
    
	public int getID()
	{
		return ID;
	}

	public void setID(int iD)
	{
		ID = iD;
	}

	public String getTopic()
	{
		return Topic;
	}

	public void setTopic(String topic)
	{
		Topic = topic;
	}

	public String getKeyWord()
	{
		return KeyWord;
	}

	public void setKeyWord(String keyWord)
	{
		KeyWord = keyWord;
	}

	public String getContent()
	{
		return Content;
	}

	public void setContent(String content)
	{
		Content = content;
	}
	
	public boolean isCanComment()
	{
		return CanComment;
	}

	public void setCanComment(boolean canComment)
	{
		CanComment = canComment;
	}

	/**
	 * Returns the first ten characters of InsertTime, but empty text when that prefix equals the
	 * literal checked below or when InsertTime is under ten characters long. InsertTime has no
	 * start value, so it must be set before this is called or length() throws.
	 */
	public String getInsertTime()
	{
		if(InsertTime.length() >= 10){
			String time = InsertTime.substring(0, 10);
			if("1900-01-01".equals(time))
			    return "";
			else
				return time;
		}
		else
			return "";
	}

	public void setInsertTime(String insertTime)
	{
		InsertTime = insertTime;
	}
	
	public boolean isHasRead()
	{
		return HasRead;
	}

	public void setHasRead(boolean hasRead)
	{
		HasRead = hasRead;
	}
	
	public List<Attachment> getAtts()
	{
		return Atts;
	}

	public void setAtts(List<Attachment> atts)
	{
		Atts = atts;
	}

}
