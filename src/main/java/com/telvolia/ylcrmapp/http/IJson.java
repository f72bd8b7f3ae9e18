/*
 * Defines the contract between HttpThread and each request owner. getRequestContent supplies the
 * SOAP call for a request type, onParseResponse receives the reply body and onHttpError receives a
 * failure message, all on the worker thread. The integer constants are result codes that
 * implementers compare a parsed code against. RESPONSE_OK is zero, every other code is negative,
 * and HttpThread itself uses none of them.
 */
package com.telvolia.ylcrmapp.http;

import org.ksoap2.serialization.SoapObject;

public interface IJson {
	static final public int RESPONSE_OK = 0;
    static final public int RESPONSE_LOGIN_FAIL = -1001;
    
    static final public int RESPONSE_LOGIN_ERROR = -1005;
    
    /**
     * RESPONSE_SESSION_INVALID and RESPONSE_MODIFYPW_RELOGIN are both -100, so a received code
     * cannot tell them apart. A switch cannot list both as case labels, because duplicate case
     * constants do not compile.
     */
    static final public int RESPONSE_SESSION_INVALID = -100;
    
    static final public int RESPONSE_EXTRY_PARSEERROE = -1024;
    
    static final public int RESPONSE_MODIFYPW_FAIL = -1025;
    
    static final public int RESPONSE_MODIFYPW_RELOGIN = -100;
    
    static final public int RESPONSE_ADD_ERROR = -1224;
    
    static final public int RESPONSE_INTEGRAL_VERIFY_ERROE = -1222;
    
    static final public int RESPONSE_NO_INTEGRAL = -1223;
    static final public int RESPONSE_INVALIDE_PRODUCTID = -1522;
    /**
     * RESPONSE_DOCDORCODE_INVALIDE and RESPONSE_CUSTOMER_DOCTOR_ERROR are both -1507, with the
     * same limits on comparisons and switch labels.
     */
    static final public int RESPONSE_DOCDORCODE_INVALIDE = -1507;
    static final public int RESPONSE_CANCELORDER_ERROE = -1270;
    static final public int RESPONSE_P_LOGISTICSCODE_FAIL = -1226;
    static final public int RESPONSE_P_LOGISTICSCODE_INVALIDE = -1225;
    static final public int RESPONSE_NO_INTEGRALRULE = -1221;
    static final public int RESPONSE_DOCTORCODE_EMPTY = -1521;
    static final public int RESPONSE_CUSTOMER_EMPTY_MOBILE = -1500;
    static final public int RESPONSE_CUSTOMER_FAMILYFORMAT = -1501;
    static final public int RESPONSE_CUSTOMER_MOBILEFORMAT = -1502;
    static final public int RESPONSE_CUSTOMER_EXIST_FAMILYPHONE = -1503;
    static final public int RESPONSE_CUSTOMER_EXIST_MOBILE = -1504;
    static final public int RESPONSE_CUSTOMER_FILA = -1505;
    static final public int RESPONSE_CUSTOMER_BABYFILA = -1506;
    static final public int RESPONSE_CUSTOMER_DOCTOR_ERROR = -1507;
    static final public int RESPONSE_BABYBIRTHDAY_PRODUCT_MATCH = -1508;
    static final public int RESPONSE_CUSTOMER_ID_NOEXIST = -1510;
    static final public int RESPONSE_CUSTOMER_BABY_FAIL = -1512;
    static final public int RESPONSE_CUSTOMER_UPDATE_FAIL = -1511;
    static final public int RESPONSE_CANCELORDER_IDINVALIDE = -1271;
    static final public int RESPONSE_CANCELORDER_STATEERROR = -1272;
    
    
    /**
     * The SENDSMS codes occupy -1100 to -1102, and RESPONSE_PHONENUM_MALFORMED follows at -1103.
     */
    static final public int RESPONSE_SENDSMS_NOCLASS = -1101;
    static final public int RESPONSE_SENDSMS_EMPTYCLASS = -1102;
    static final public int RESPONSE_SENDSMS_SENDFIAL = -1100;
    static final public int RESPONSE_PHONENUM_MALFORMED = -1103;
    
    static final public int RESPONSE_CHECKCODE_CODEERROE = -1115;
    
    
    
    
    
    /**
     * The RESPONSE_R_ codes lie between -1030 and -1047 but are not contiguous: -1036 to -1039 and
     * -1041 to -1044 are not declared here.
     */
    static final public int RESPONSE_R_MOBILE_REGISTERED =-1030;
    static final public int RESPONSE_R_NOSTAFFMSG =-1031;
    static final public int RESPONSE_R_MANYSTAFFMSG =-1032;
    static final public int RESPONSE_R_NAMEMOBILEMATE =-1033;
    static final public int RESPONSE_R_SMSSENDFAIL =-1034;
    static final public int RESPONSE_R_OBTAINSTAFFMSGFAIL =-1035;
    static final public int RESPONSE_R_LOGINNAME_E =-1045;
    static final public int RESPONSE_R_CHECKCODEFIAL = -1040;
    static final public int RESPONSE_R_CREATE_LOGIN_FAIL =-1046;
    static final public int RESPONSE_R_CONNECT_FAIL =-1047;
    
    static final public int RESPONSE_BARCCODE_INVALIDE =-1535;
    
    
    
    
    
    static final public int RESPONSE_ORDERDETAIL_EMPTY = -1572;
    static final public int RESPONSE_COMFIRM_F_ADD_S1 = -1531;
    static final public int RESPONSE_COMFIRM_F_ADD_S2 = -1532;
    static final public int RESPONSE_COMFIRM_F_ADD_S3 = -1536;
    static final public int RESPONSE_COMFIRM_F_ADD_S4 = -1537;
    static final public int RESPONSE_BALANCE_NOENOUGH = -1573;
    static final public int  RESPONSE_ORDER_PARSEORDER = -1571;
    static final public int  RESPONSE_INTEFRAL_ACCEPTERROR = -1576;
    static final public int  RESPONSE_INVENTORY_NOENOUGH = -1574;
    static final public int  RESPONSE_NO_OEDERMSG = -1575;
    /**
     * The COUPON codes in this block are -1551, -1552, -1553 and -1555. RESPONSE_COUPON_EXCHANGED
     * fills -1554 further down.
     */
    static final public int  RESPONSE_COUPONCODE_INVALIDE = -1551;
    static final public int  RESPONSE_COUPON_EXPIRED = -1552;
    static final public int  RESPONSE_COUPON_NO_ONESELF = -1553;
    
    static final public int  RESPONSE_COUPON_UPON_LIMIT = -1555;
    
    
    
    
    
    
    
    static final public int RESPONSE_MODIFYADDRORDERID_INVALIDE = -1581;
    static final public int RESPONSE_MODIFYADDRSTATE_NOTALLOW = -1582;
    static final public int RESPONSE_COUPON_PHONE_INVALIDE = -1560;
    static final public int RESPONSE_COUPON_NOFIT = -1561;
    static final public int RESPONSE_LOGISTICSCODE_INVALIDE = -1590;
    static final public int RESPONSE_LOGISTICSCODE_EXCHANGED = -1591;
    static final public int RESPONSE_INRERFRAL_LACK = -1592;
    static final public int RESPONSE_NOTOPEN_EXCHANGE_BUSINESS = -1593;
    static final public int RESPONSE_COUPON_EXCHANGED = -1554;
    static final public int RESPONSE_EXCHANGE_FAIL =-1565;
    
    /**
     * The RECIPROCAL codes use -1601, -1610, -1611 and -1616.
     */
    static final public int RESPONSE_ADD_RECIPROCAL_FAIL = -1601;
    static final public int RESPONSE_CANCEL_RECIPROCAL_NO_EXIST =-1610;
    static final public int RESPONSE_COMPLETE_RECIPROCAL_FIAL = -1611;
    static final public int RESPONSE_CANCEL_RECIPROCAL_FAIL =-1616;

    
    /**
     * type is the value given to sendHttpRequest, so one implementer can serve several request
     * kinds. json is null when the reply body is empty.
     */
    void onParseResponse(int type, SoapObject json);
    /**
     * errMsg is either the SOAP fault's own message or one of handleException's fixed strings. A
     * request that reaches this never also reaches onParseResponse.
     */
    void onHttpError(String errMsg);
    /**
     * Called on the worker thread after any delay and before sending. Returning null makes the
     * request fail through onHttpError with no network call.
     */
    RemoteProcessCall getRequestContent(int type);
}
