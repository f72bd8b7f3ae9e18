/*
 * A read-only record of a member's purchase in a stamp activity: product name, source name and buy
 * time, all text starting empty.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class StampActivity_MemberBuyProduct implements Serializable
{
	private String ProductName = "";
	private String SourceName = "";
	private String BuyTime = "";

	public String getProductName()
	{
		return ProductName;
	}

	public String getSourceName()
	{
		return SourceName;
	}

	public String getBuyTime()
	{
		return BuyTime;
	}
}
