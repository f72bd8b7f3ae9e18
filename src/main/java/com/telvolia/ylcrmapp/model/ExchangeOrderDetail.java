/*
 * One line of an exchange order: product name, points as text and an int quantity, read-only and
 * defaulting to empty text and 0.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;

public class ExchangeOrderDetail implements Serializable
{
	private String ProductName = "";
	private String Points = "";
	private int Quantity;

	public String getProductName()
	{
		return ProductName;
	}

	public String getPoints()
	{
		return Points;
	}

	public int getQuantity()
	{
		return Quantity;
	}
}
