/*
 * A read-only pairing of an activity's int ID with one of its gifts and the int quantity that can
 * be obtained; Gift stays null if unset.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class StampActivity_CanGetGift implements Serializable
{
	private int Activity;
	private StampActivity_GetGift Gift;
	private int CanGetQuantity;

	public int getActivity()
	{
		return Activity;
	}

	public StampActivity_GetGift getGift()
	{
		return Gift;
	}

	public int getCanGetQuantity()
	{
		return CanGetQuantity;
	}
}
