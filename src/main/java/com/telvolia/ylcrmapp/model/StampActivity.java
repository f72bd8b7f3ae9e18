/*
 * A read-only serializable stamp activity: topic, begin and end dates, detail text, the products
 * whose purchase earns stamps, and the gifts with the stamps and points each needs.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StampActivity implements Serializable
{
	private String Topic = "";
	private String BeginDate = "";
	private String EndDate = "";
	private String DetailInfo = "";
	/**
	 * Both lists start empty rather than null, and the getters return these list objects, so a
	 * caller adding to them changes this activity.
	 */
	private List<StampActivity_BuyProduct> BuyProductList = new ArrayList<StampActivity_BuyProduct>();
	private List<StampActivity_GetGift> GetGiftList = new ArrayList<StampActivity_GetGift>();

	public String getTopic()
	{
		return Topic;
	}

	public String getBeginDate()
	{
		return BeginDate;
	}

	public String getEndDate()
	{
		return EndDate;
	}

	public String getDetailInfo()
	{
		return DetailInfo;
	}

	public List<StampActivity_BuyProduct> getBuyProductList()
	{
		return BuyProductList;
	}

	public List<StampActivity_GetGift> getGetGiftList()
	{
		return GetGiftList;
	}
}
