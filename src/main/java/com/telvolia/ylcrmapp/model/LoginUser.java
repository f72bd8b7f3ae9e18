/*
 * Holds the data of a signed-in user as plain mutable properties, each reached only through a
 * getter and setter pair with no checks or conversion. Nothing is computed here: a value read back
 * is the last value set, or the Java default when none was set, which is 0 for the int identifiers
 * and null for the strings; the role array is the one field given a non-null start value.
 */
package com.telvolia.ylcrmapp.model;

public class LoginUser
{
	public String getAspnetUserId() {
		return aspnetUserId;
	}

	public void setAspnetUserId(String aspnetUserId) {
		this.aspnetUserId = aspnetUserId;
	}

	private String aspnetUserId;

	/**
	 * Returns the stored array itself, so a caller that changes its elements changes this object's
	 * roles too.
	 */
	public String[] getUserInRoles() {
		return UserInRoles;
	}

	/**
	 * Stores the given reference as is; passing null replaces the empty default, after which
	 * getUserInRoles returns null.
	 */
	public void setUserInRoles(String[] userInRoles) {
		UserInRoles = userInRoles;
	}

	private int AccountType;
	private String RealName;
	private String Mobile;
	private int RelateID;
	/**
	 * IsAnonymous is kept as text rather than a boolean and is never parsed here, so callers
	 * compare the string themselves.
	 */
	private String IsAnonymous;

	public int getAccountType() {
		return AccountType;
	}

	public void setAccountType(int accountType) {
		AccountType = accountType;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public int getRelateID() {
		return RelateID;
	}

	public void setRelateID(int relateID) {
		RelateID = relateID;
	}

	public String getIsAnonymous() {
		return IsAnonymous;
	}

	public void setIsAnonymous(String isAnonymous) {
		IsAnonymous = isAnonymous;
	}

	private String UserName;

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	private String StaffName;
	private String ClientName;
	private String PromotorName;
    private String DeviceCode;
    private int StaffPosition;
    private int ClientID;
    private int ClientType; 
    private int RTClassify;
    private int PromotorID;
    private int OrganizeCity;
    private int StaffID;
    /**
     * Starts as an empty array, so a user built with the no-argument constructor reports zero
     * roles instead of null until setUserInRoles is called.
     */
    private String[] UserInRoles=new String[]{};
    /**
     * Leaves every field at its declared start value; callers fill the object through the setters.
     */
    public LoginUser()
    {
    }
    /**
    获取姓名
    */
    public String getStaffName()
    {
        return StaffName;
    }
    public void setStaffName(String value)
    {
        this.StaffName = value;
    }
    /**
    客户名称
    */
    public String getClientName()
    {
        return ClientName;
    }
    public void setClientName(String value)
    {
        this.ClientName = value;
    }
    public String getPromotorName()
    {
        return PromotorName;
    }
    public void setPromotorName(String value)
    {
        this.PromotorName = value;
    }
    /**
    获取和设置设备编码
    */
    public String getDeviceCode()
    {
        return DeviceCode;
    }
    public void setDeviceCode(String value)
    {
        this.DeviceCode = value;
    }
    /**
    获取和设置员工职位
    */
    public int getStaffPosition()
    {
        return StaffPosition;
    }
    public void setStaffPosition(int value)
    {
        this.StaffPosition = value;
    }
    /**
    获取和设置客户ID
    */
    public int getClientID()
    {
        return ClientID;
    }
    public void setClientID(int value)
    {
        this.ClientID = value;
    }
    /**
    获取和设置客户类别
    */
    public int getClientType()
    {
        return ClientType;
    }
    public void setClientType(int value)
    {
        this.ClientType = value;
    }
    /**
    获取和设置零售终端类别
    */
    public int getRTClassify()
    {
        return RTClassify;
    }
    public void setRTClassify(int value)
    {
        this.RTClassify = value;
    }
    /*
    获取和设置推广经理ID
    */
    public int getPromotorID()
    {
        return PromotorID;
    }
    public void setPromotorID(int value)
    {
        this.PromotorID = value;
    }


    /*
    获取和设置城市ID
    */
    public int getOrganizeCity()
    {
        return OrganizeCity;
    }
    public void setOrganizeCity(int value)
    {
        this.OrganizeCity = value;
    }
    /**
    获取和设置员工ID
    */
    public int getStaffID()
    {
        return StaffID;
    }
    public void setStaffID(int value)
    {
        this.StaffID = value;
    }
}
