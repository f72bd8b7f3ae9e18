/*
 * Holds fixed key strings: two API_ values and a long set of PARAM_ and PARMA_ values. Each is a
 * public static final String initialised with a literal, so it is a compile-time constant copied
 * into every class that uses it. Many constants share one string, and case differs between groups,
 * so the value, not the constant name, decides the text that is sent.
 */
package com.telvolia.ylcrmapp.config;

public class APIWEBSERVICE {

    /**
     * The two API_ strings share their prefix and differ only in the final word, URL versus
     * Version.
     */
    public static final String API_GETRMAPKUPDATEURL = "GetMClubAPKUpdateURL";
    public static final String API_GETRMAPKVERSION = "GetMClubAPKVersion";



    /**
     * This and PARAM_CHECKMOBILE_MOBILE are lowercase "mobile", while PARAM_MOBILE and the other
     * mobile keys are "Mobile"; as Java strings they are not equal.
     */
    public static final String PARAM_RESETPW_MOBILE = "mobile";
    public static final String PARAM_CHECKMOBILE_MOBILE = "mobile";

    //参数
    public static final String PARAM_PAGEINDEX = "PageIndex";
    /**
     * Used with PageIndex, these two keys carry the paging pair.
     */
    public static final String PARAM_PAGESIZE = "PageSize";

    public static final String PARAM_KEYWORD = "KeyWord";
    public static final String PARAM_USERREGISTER_LOGINNAME = "LoginName";
    /**
     * Same string as PARAM_APLOGIN_PASSWORD.
     */
    public static final String PARAM_USERREGISTER_PWD = "Password";
    /**
     * Lowercase "username" here, while PARAM_APLOGIN_USERNAME is "UserName".
     */
    public static final String PARAM_USERREGISTER_UAERNAME = "username";
    public static final String PARAM_USERREGISTER_MOBILE = "Mobile";
    public static final String PARAM_USERREGISTER_EMAIL = "Email";
    public static final String PARAM_RESETPASSWORD_VERIFYCODE = "VerifyCode";
    /**
     * Same string as PARAM_SENDVERIFYCODE_VERIFYID.
     */
    public static final String PARAM_RESETPASSWORD_VERIFYID = "VerifyID";
    public static final String PARAM_RESETPASSWORD_NEWPW = "newpwd";
    public static final String PARAM_APLOGIN_USERNAME = "UserName";
    public static final String PARAM_APLOGIN_PASSWORD = "Password";
    public static final String PARAM_APLOGIN_DEVICECODE = "DeviceCode";
    public static final String PARAM_APLOGIN_ENCRYPTPASSWORD = "EncryptPassword";
    public static final String PARAM_SENDVERIFYCODE_VERIFYID = "VerifyID";
    public static final String PARAM_SENDVERIFYCODE_CLASSIFY = "Classify";
    public static final String PARAM_SENDVERIFYCODE_MOBILE = "Mobile";
    public static final String PARAM_SENDVERIFYCODE_STAFFNAME = "StaffName";
    public static final String PARAM_VERIFYCODE_CODE = "Code";
    /**
     * "AuthKey" is the value of eight constants here, including PARAM_AUTHKEY, so any of them
     * yields the same key.
     */
    public static final String PARAM_LOGIN_GETNEWMSG_AUTHKEY = "AuthKey";
    public static final String PARAM_CHNAGEPASSWORD_OLDPW = "OldPassword";
    /**
     * OldPassword and NewPassword are separate from PARAM_RESETPASSWORD_NEWPW, which is lowercase
     * "newpwd".
     */
    public static final String PARAM_CHNAGEPASSWORD_NEWPW = "NewPassword";
    public static final String PARAM_TOPIC = "Topic";
    public static final String PARAM_GIFTID = "GiftID";
    public static final String PARAM_SORT = "Sort";
    public static final String PARAM_SERVICEID = "ServiceID";
    public static final String PARAM_ORDERID = "OrderID";
    public static final String PARAM_CONSIGNEE = "Consignee";
    public static final String PARAM_ADDRESS = "Address";
    public static final String PARAM_ACCEPTREMARK = "AcceptRemark";
    public static final String PARAM_GUID = "Guid";
    public static final String PARAM_ISUSED = "IsUsed";
    public static final String PARAM_UNUSEREASON = "UnUseReason";
    public static final String PARAM_REASON = "Reason";
    /**
     * BeginPoints and EndPoints form a pair, as BeginScope and EndScope do further down.
     */
    public static final String PARAM_BEGINPOINTS = "BeginPoints";
    public static final String PARAM_ENDPOINTS = "EndPoints";
    public static final String PARAM_DISPOSECONTENT = "DisposeContent";
    public static final String PARAM_REMAINQUANTITY = "RemainQuantity";
    public static final String PARAM_POINTSCODES = "PointsCodes";
    /**
     * Kept as spelled, with the PARMA_ prefix and the value "Quantitys".
     */
    public static final String PARMA_QUANTITYS = "Quantitys";
    public static final String PARAM_REMARK = "Remark";
    public static final String PARAM_BUYBEFORDAY = "BuyBeforDay";
    public static final String PARAM_CURUSEBRAND = "CurUseBrand";
    public static final String PARAM_OPPBRAND = "OppBrand";
    /**
     * Despite the BEGINDATA and ENDDATA endings, the values are "BeginDate" and "EndDate".
     */
    public static final String PARAM_GETPOINTSCHANGEDETAIL_BEGINDATA = "BeginDate";
    public static final String PARAM_GETPOINTSCHANGEDETAIL_ENDDATA = "EndDate";

    public static final String PARAM_CATALOG = "Catalog";
    public static final String PARAM_OFFICIALCIDY_CITYID = "CityID";
    public static final String PARAM_OFFICIALCITY = "OfficialCity";
    /**
     * "Mobile" matches PARAM_USERREGISTER_MOBILE and PARAM_SENDVERIFYCODE_MOBILE.
     */
    public static final String PARAM_MOBILE = "Mobile";
    public static final String PARAM_PRODUCTSIDS = "ProductIDs";
    public static final String PARAM_ADDSALESVOLUMEJSON_AUTHKEY = "AuthKey";
    public static final String PARAM_FINDMEMBERBYTELENUM_AUTHKEY = "AuthKey";
    public static final String PARAM_GETSALESVOLUMEBYCLIENTJSON_AUTHKEY = "AuthKey";
    public static final String PARAM_GETSALESVOLUMEBYCLIENTJSON_CLIENTID = "ClientID";
    /**
     * "Month" is also the value of PARAM_GETSALESVOLUMEBYSUPPLIERJSON_MONTH.
     */
    public static final String PARAM_GETSALESVOLUMEBYCLIENTJSON_MONTH = "Month";
    public static final String PARAM_GETSALESVOLUMEBYSUPPLIERJSON_AUTHKEY = "AuthKey";
    public static final String PARAM_GETSALESVOLUMEBYSUPPLIERJSON_SUPPLIERID = "SupplierID";
    public static final String PARAM_GETSALESVOLUMEBYSUPPLIERJSON_MONTH = "Month";
    public static final String PARAM_GETSALESVOLUMEBYVOLUMEIDJSON_AUTHKEY = "AuthKey";
    /**
     * "VolumeID" is also the value of PARAM_DELETESALESVOLUME_VOLUMEID.
     */
    public static final String PARAM_GETSALESVOLUMEBYVOLUMEIDJSON_VOLUMEID = "VolumeID";
    public static final String PARAM_DELETESALESVOLUME_AUTHKEY = "AuthKey";
    public static final String PARAM_DELETESALESVOLUME_VOLUMEID = "VolumeID";
    public static final String PARAM_FINDMEMBERBYTELENUM_TELENUM = "TeleNum";
    public static final String PARAM_ADDSALESVOLUMEJSON_JSONVOLUME = "JsonVolume";
    public static final String PARAM_MODULUS = "Modulus";//公钥模
    public static final String PARAM_EXPONENT = "Exponent";//公钥指
    public static final String PARAM_PRODUCTPOINTSCODE = "ProductPointsCode";
    public static final String PARAM_PRODUCTBARCODE = "ProductBarCode";
    /**
     * Same string as PARAM_GETSALESVOLUMEBYCLIENTJSON_CLIENTID.
     */
    public static final String PARAM_CLIENTID = "ClientID";
    public static final String PARAM_MESSAGEPARAM = "MessageParam";
    public static final String PARAM_ARTICLEID = "ArticleID";
    public static final String PARAM_MEMBER = "Member";
    /**
     * Same string as PARAM_MEMBER.
     */
    public static final String PARAM_UPDATEMEMBERINFOJSON_MEMBER = "Member";
    public static final String PARAM_POINTSCODE = "PointsCode";
    public static final String PARAM_CONPONCODE = "ConponCode";
    public static final String PARAM_GIFTCODE = "GiftCode";
    public static final String PARAM_GIFTCODES = "GiftCodes";
    public static final String PARAM_GETGIFT = "GetGift";
    public static final String PARAM_PROMOTOR = "Promotor";
    public static final String PARAM_RETAILER = "Retailer";
    public static final String PARAM_RETAILERNAME = "RetailerName";
    public static final String PARAM_ACTIVITY = "Activity";
    /**
     * Kept with the PARMA_ prefix; the value is "PreCompleteDate".
     */
    public static final String PARMA_PRECOMPLETEDATE = "PreCompleteDate";
    public static final String PARAM_AUTHKEY = "AuthKey";
    public static final String PARAM_ADDPRODECTPOINTS_PRODECTCODE = "ProductCode";
    /**
     * Same string as PARAM_ADDPRODECTPOINTS_PRODECTCODE.
     */
    public static final String PARAM_ProductCode = "ProductCode";
    /**
     * The name ends in PRODECTCODE, but the key string is "Addr".
     */
    public static final String PARAM_DELIVERYADDRESSADDJSON_PRODECTCODE = "Addr";
    /**
     * These three use the PARMA_ prefix, like PARMA_QUANTITYS and PARMA_PRECOMPLETEDATE.
     */
    public static final String PARMA_PRODUCT = "Product";
    public static final String PARMA_OFFERMODE = "OfferMode";
    public static final String PARMA_CASECODE = "CaseCode";
    public static final String PARAM_DELIVERYADDRESSSETDEFAULT_ADDRID = "AddrID";
    public static final String PARAM_CUSTOMERADDINFO = "CustomerInfo";
    public static final String PARAM_SUPERID = "SuperID";
    public static final String PARAM_DOCTORCODE = "DoctorCode";
    public static final String PARAM_CUSTOMERID = "CustomerID";
    public static final String PARAM_DATASOURCE = "DataSource";
    public static final String PARAM_NOTICEID = "NoticeID";

    /**
     * Same string as PARAM_SENDVERIFYCODE_CLASSIFY.
     */
    public static final String PARAM_CLASSIFY = "Classify";


    public static final String PARAM_EXTCONDITION = "ExtCondition";


    /**
     * BeginScope and EndScope form a pair.
     */
    public static final String PARAM_BEGINSCOPE = "BeginScope";
    public static final String PARAM_ENDSCOPE = "EndScope";

}
