/*
 * Links a Product to its GetStamp amount, a double so fractional stamps are kept; BuyProduct stays
 * null if unset.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class StampActivity_BuyProduct implements Serializable
{
	private Product BuyProduct;
	private double GetStamp;

	public Product getBuyProduct()
	{
		return BuyProduct;
	}

	public double getGetStamp()
	{
		return GetStamp;
	}
}
