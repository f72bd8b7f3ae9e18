/*
 * Small conversions for display: a points value as whole-number text, and lists of cities or
 * products turned into name arrays in list order, as choice lists take them.
 */
package com.telvolia.ylcrmapp.util;

import com.telvolia.ylcrmapp.model.OfficialCity;
import com.telvolia.ylcrmapp.model.Product;

import java.util.List;

public class Util
{
	/** Whole-number text of a points value. */
	public static String doubleParse(double value)
	{
		// The cast truncates toward zero, so 1500.9 gives "1500" and -2.5 gives "-2".
		return String.valueOf((long) value);
	}

	public static String[] transOfficeCity(List<OfficialCity> cities)
	{
		String[] names = new String[cities.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = cities.get(i).getName();
		return names;
	}

	public static String[] transProduct(List<Product> products)
	{
		String[] names = new String[products.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = products.get(i).getShortName();
		return names;
	}
}
