/*
 * Carries one entry of a member's points history: text fields for dates, source, product, retailer
 * and remark, and four numeric amounts. The amounts are stored as doubles, but each of their
 * getters returns a display string, with whole values shown without a decimal part and the rest
 * rounded to one decimal place. The three date getters cut a stored value to its first ten
 * characters and need the field to have been set, since each starts as null.
 */
package com.telvolia.ylcrmapp.model;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MemberPointsChangeDetail implements Serializable
{
	/** 变更时间 */
	private String ChangeTime = null;

	/** 有效期 */
	private String ExpiryDate = null;

	/** 标志 */
	private String Flag = null;
	
	/** 来源 */
	private String SourceName = null;

	/** 产品 */
	private String Product = null;
	
    /** 产品代码 */
    private String ProductCode = null;
	
	/** 产品日期 */
	private String ProductDate = null;
	
	/** 零售商 */
	private String Retailer = null;
	
	/** 备注 */
	private String Remark = null;

	/** 当次使用 */
	private double CostPoints;
	
	/**
	 * A whole value prints as an int, so 12.0 gives "12"; otherwise "#.0" rounds to one decimal,
	 * so 3.46 gives "3.5", 2.96 gives "3.0", and 0.04 gives ".0", which parses back and prints as
	 * "0.0". Locale.US keeps the separator a dot so Double.parseDouble accepts it. Values beyond
	 * the int range fail the cast test and take the decimal path, where Double's text can come out
	 * in exponent form such as "1.0E10".
	 */
	public String getCostPoints()
	{
		int sint = (int) CostPoints;
		
		String sResult = "";
		if (sint == CostPoints)
			sResult = sint + "";
		else
		{
			String sCost = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US)).format(CostPoints);
			double dCost = Double.parseDouble(sCost);
			sResult = dCost + "";
		}
		return sResult;
	}

	public void setCostPoints(double costPoints)
	{
		CostPoints = costPoints;
	}

	/** 剩余积分 */
	private double RemnantPoints;
	
	/**
	 * Formats RemnantPoints by the same steps as getCostPoints.
	 */
	public String getRemnantPoints()
	{
		int sint = (int) RemnantPoints;
		
		String sResult = "";
		if (sint == RemnantPoints)
			sResult = sint + "";
		else
		{
			String spoints = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US)).format(RemnantPoints);
			double dpoint = Double.parseDouble(spoints);
			sResult = dpoint + "";
		}
		return sResult;
	}

	public void setRemnantPoints(double remnantPoints)
	{
		RemnantPoints = remnantPoints;
	}

	/** 本次积分 */
	private double Points;
	
	/**
	 * Same formatting as getCostPoints, applied to Points.
	 */
	public String getPoints()
	{
		int sint = (int) Points;
		
		String sResult = "";
		if (sint == Points)
			sResult = sint + "";
		else
		{
			String spoints = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US)).format(Points);
			double dpoint = Double.parseDouble(spoints);
			sResult = dpoint + "";
		}
		return sResult;
	}

	public void setPoints(double points)
	{
		Points = points;
	}

	/** 余额 */
	private double Balance;

	/**
	 * Same formatting as getCostPoints, applied to Balance.
	 */
	public String getBalance()
	{
		int sint = (int) Balance;
		
		String sResult = "";
		if (sint == Balance)
			sResult = sint + "";
		else
		{
			String sBalance = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US)).format(Balance);
			double dBalance = Double.parseDouble(sBalance);
			sResult = dBalance + "";
		}
		return sResult;
	}

	public void setBalance(double balance)
	{
		this.Balance = balance;
	}

	/**
	 * A value of ten or more characters is cut to its first ten, and shorter text is returned
	 * unchanged; a null ChangeTime makes length() throw a NullPointerException.
	 */
	public String getChangeTime()
	{
		if(ChangeTime.length() >= 10){
			return ChangeTime.substring(0, 10);
		}
		else
			return ChangeTime;
	}

	public void setChangeTime(String changeTime)
	{
		ChangeTime = changeTime;
	}

	/**
	 * Cut to ten characters like getChangeTime, with the same need for a non-null value.
	 */
	public String getExpiryDate()
	{
		if(ExpiryDate.length() >= 10){
			return ExpiryDate.substring(0, 10);
		}
		else
			return ExpiryDate;
	}

	public void setExpiryDate(String expiryDate)
	{
		ExpiryDate = expiryDate;
	}

	public String getFlag()
	{
		return Flag;
	}

	public void setFlag(String flag)
	{
		Flag = flag;
	}

	public String getSourceName()
	{
		return SourceName;
	}

	public void setSourceName(String sourceName)
	{
		SourceName = sourceName;
	}

	public String getProduct()
	{
		return Product;
	}

	public void setProduct(String product)
	{
		Product = product;
	}
	
	public String getProductCode()
    {
		return ProductCode;
    }

    public void setProductCode(String productCode)
    {
    	ProductCode = productCode;
    }

	/**
	 * Same ten-character cut and non-null requirement as getChangeTime.
	 */
	public String getProductDate()
	{
		if(ProductDate.length() >= 10){
			return ProductDate.substring(0, 10);
		}
		else
		return ProductDate;
	}

	public void setProductDate(String productDate)
	{
		ProductDate = productDate;
	}
	
	public String getRetailer()
	{
		return Retailer;
	}

	public void setRetailer(String retailer)
	{
		Retailer = retailer;
	}

	public String getRemark()
	{
		return Remark;
	}

	public void setRemark(String remark)
	{
		Remark = remark;
	}
}
