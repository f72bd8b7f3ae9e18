/*
 * Holds the remote service locations and operation names used by the app, as string constants
 * only, with no methods and no state that changes. Six endpoint URLs share one host and path
 * prefix, each ending in a different .asmx service. A separate namespace string uses a different
 * scheme and host. The operation-name constants are grouped by feature under the existing
 * headings. Each value is a compile-time constant that callers read directly.
 */
package com.telvolia.ylcrmapp.config;

/**
 * Every member is public static final, so no instance is ever needed. Because each field is a
 * constant String expression, Java copies its value into every class that reads it. After a value
 * here is edited, any dependent class built against the old value keeps the old text until it is
 * rebuilt too.
 */
public class GlobalVariable {

     /**
      * The six URLs repeat the same host and the same CRMAPPIF4 path segment. Moving to another
      * host means editing every one of them, since none is built from a shared prefix.
      */
     public  static  final String REMOTE_LOGINURL = "https://interface.crm-service.example/CRMAPPIF4/UserLogin.asmx";
    public  static  final String REMOTE_UpdateURL = "https://interface.crm-service.example/CRMAPPIF4/APKAutoUpdate.asmx";
   public  static  final String REMOTE_NoticeServiceURL = "https://interface.crm-service.example/CRMAPPIF4/NoticeService.asmx";
    public  static  final String REMOTE_VerifyURL = "https://interface.crm-service.example/CRMAPPIF4/VCIFService.asmx";
    public  static  final String REMOTE_CustomerURL = "https://interface.crm-service.example/CRMAPPIF4/CustomerService.asmx";
   public  static  final String REMOTE_OfficialCityURL = "https://interface.crm-service.example/CRMAPPIF4/OfficialCityService.asmx";
    /**
     * Its scheme and host differ from the endpoint URLs above, so it cannot be derived from them
     * and must be kept as its own literal, including the trailing slash.
     */
    public  static  final String REMOTE_NAMESPACE="http://mmp.crm-vendor.example/DataInterface/";


    /**
     * What callers receive is the string value, not the field name, and the two can differ. For
     * example, API_GETRMAPKVERSION holds "GetCRMAPKVersion", so search by value when matching a
     * name against the server's operation list.
     */
    public  static  final String API_APPLYAESENCRYPTKEY="ApplyAESEncryptKey";
    public  static  final String API_GETRMAPKVERSION="GetCRMAPKVersion";
    public  static  final String API_APLOGIN="Login";
    public  static  final String API_LOGINEX="LoginEx";
    /**
     * Both the APT_ and API_ prefixes mark operation-name strings of the same kind. Nothing in
     * this class treats the two prefixes differently.
     */
    public  static  final String APT_GETUSERJSON="Login_GetCurrentUserJson";
    public  static  final String API_GETNEWMSG="Login_GetNewMsg";

    /**
     * These two carry a PARAM_APLOGIN prefix instead of API_, which sets them apart from the
     * operation names only by naming. Their values "Logout" and "ChangePassword" are distinct from
     * API_APLOGIN's "Login".
     */
    public  static  final String PARAM_APLOGIN_LOGOUT="Logout";
    public  static  final String PARAM_APLOGIN_CHNAGEPASSWORD="ChangePassword";

    //公告信息
    public  static  final String API_GETAPPHOMENOTICEJSON="GetAppHomeNoticeJson";
    /**
     * Each notice constant holds a distinct operation string. Adding one means adding a new field
     * with its exact value, because there is no lookup table.
     */
    public  static  final String API_GETTOPNOTICEJSON="GetTopNoticeJson";
    public  static  final String API_GETMYNOTICELIST="GetMyNoticeListJson";
    public  static  final String API_SETHASREAD="SetHasRead";

    //地区
    public  static  final String API_GETUSEROFFICIALCITY="GetUserOfficialCity";
    public  static  final String API_GETSUPEROFFICIALCITYJSON="GetSuperOfficialCityJson";
    public  static  final String API_GETSUBCITYSBYSUPERJSON="GetSubCitysBySuperJson";
    public  static  final String API_GETCITYFULLNAME="GetCityFullName";

    //通用
    public  static  final String API_QUERYPRODUCTCODESTATUS="QueryProductCodeStatus";
    /**
     * The value repeats the field name's words with underscores and mixed case. The casing of the
     * value is what matters to any string comparison, since Java string equality is
     * case-sensitive.
     */
    public  static  final String API_SALESVOLUMN_GETRETAILERSELLOUT_TOTALBYDATEJSON="SalesVolumn_GetRetailerSellOut_TotalByDateJson";
    public  static  final String API_GET_ATTACHEMENT_DOWNLOADURL="GetAttachmentDownloadURL";
    public  static  final String API_GETMOSTLYPRODUCTLISTJSON="GetMostlyProductListJson";
    public  static  final String API_CHECKUSERNAME="CheckUsername";

    /**
     * The field name spells the word as GIF while the value reads "GetGiftCatalogsJson".
     * References should go by the value.
     */
    public  static  final String API_GETGIFCATALOGS="GetGiftCatalogsJson";
    public  static  final String API_GETGIFTSBYCATALOG="GetGiftsByCatalogJson";
    public  static  final String API_GETGIFTSBYPOINTSSCOPEJSON="GetGiftsByPointsScopeJson";

    /**
     * This constant is declared apart from REMOTE_UpdateURL and the other version constant above.
     * Nothing here ties an operation name to a particular endpoint URL.
     */
    public  static  final String API_GETRMAPKUPDATEURL="GetCRMAPKUpdateURL";

    // 身份验证
    public  static  final String APT_GETCUSTOMADD="CustomerAddJson";
    public  static  final String APT_GETCUSTOMUPDATE="CustomerUpdateJson";
    public  static  final String API_USERREGISTER="StaffRegister";
    public  static  final String APT_SENDVERIFYCODE="SendVerifyCode";
    public  static  final String APT_VERIFYCODE="VerifyCode";
    public  static  final String APT_RESENDVERIFYCODE="ReSendVerifyCode";
    /**
     * The field spelling differs from its value "SendVerifyCodeWithParam". Renaming the field is
     * safe for behaviour, but changing the value alters the string every caller passes on.
     */
    public  static  final String APT_SENDVERIFUCODE_WITHPARAM="SendVerifyCodeWithParam";
    /**
     * The StaffRegister_ values form a pair with API_USERREGISTER, and each keeps the exact
     * underscore form shown.
     */
    public  static  final String APT_REGISTER_R_SENDVERIFYCODE="StaffRegister_SendVerifyCode";
    public  static  final String APT_REGISTER_VERIFYCODE="StaffRegister_CheckVerifyCode";
    public  static  final String APT_CHECKMOBILE="CheckMobile";
    public  static  final String API_RESETPASSWORD="ResetPassword";

    // FD会员中心
    public  static  final String APT_GETMYCUSTOMERLISTJSON="GetMyCustomerListJson";
    /**
     * Only the value text distinguishes these member-lookup operations, so two constants with
     * equal values would be indistinguishable to callers.
     */
    public  static  final String APT_GETCUSTOMERBYMOBILE="GetCustomerByMobileJson";
    public  static  final String API_STAMPACTIVITY_GETMEMBERBUYPRODUCTLISTJSON="StampActivity_GetMemberBuyProductListJson";
    public  static  final String API_STAMPACTIVITY_GETMEMBERGETGIFTLISTJSON="StampActivity_GetMemberGetGiftListJson";

    // CP盖章兑换智富通
    public  static  final String API_STAMPACTIVITY_GETNOWACTIVITYJSON="StampActivity_GetNowActivityJson";
    /**
     * CanGetGiftList and RetailerCanGetGiftList are separate operations whose values differ only
     * by the Retailer word. Picking the wrong field yields a different, valid-looking name.
     */
    public  static  final String API_STAMPACTIVITY_CANGETGIFTLISTJSON="StampActivity_CanGetGiftListJson";
    public  static  final String API_STAMPACTIVITY_RETAILERCANGETGIFTLISTJSON="StampActivity_RetailerCanGetGiftListJson";
    public  static  final String API_STAMPACTIVITY_GETGIFTVIAEXPRESS="StampActivity_GetGiftViaExpress";
    public  static  final String API_STAMPACTIVITY_GETGIFTNOW="StampActivity_GetGiftNow";
    public  static  final String API_STAMPACTIVITY_GETBALANCE="StampActivity_GetBalance";

    //营销知识
    public  static  final String API_KBARTICLESEARCHJSON="KBArticleSearchJson";
    public  static  final String API_GETKBCATALOGSJSON="GetKBCatalogsJson";
    public  static  final String API_GETKBARTICLESBYCATALOGJSON="GetKBArticlesByCatalogJson";
    /**
     * Each knowledge-base name is a fixed literal. None is built from another, so editing one
     * leaves the others unchanged.
     */
    public  static  final String API_KBARTICLEUPDATEREADCOUNT="KBArticleUpdateReadCount";

    //拜访销量
    public  static  final String API_GETSALESVOLUMEBYCLIENTJSON="GetSalesVolumeByClientJson";
    public  static  final String API_GETSALESVOLUMEBYSUPPLIERJSON="GetSalesVolumeBySupplierJson";
    public  static  final String API_ADDSALESVOLUMEJSON="AddSalesVolumeJson";
    public  static  final String API_DELETESALESVOLUME="DeleteSalesVolume";
    public  static  final String API_UPDATESALESVOLUMEJSON="UpdateSalesVolumeJson";
    public  static  final String API_GETSALESVOLUMEBYVOLUMEIDJSON="GetSalesVolumeByVolumeIDJson";
    /**
     * The digit 3 is part of both values and must stay where it is.
     */
    public  static  final String API_GETLASTSUBMITSALESVOLUME3JSON="GetLastSubmitSalesVolume3Json";
    public  static  final String API_GETSALESVOLUME3SUBMITRULELISTJSON="GetSalesVolume3SubmitRuleListJson";

    //无数码(积分)专卖店管理
    public  static  final String API_GET_POINTSCHANGEDETAIL="GetPointsChangeDetailByCustomerIDJson";
    public  static  final String API_GETPOINTSBALANCEBYCUSTOMERID="GetPointsBalanceByCustomerID";
    public  static  final String APT_GET_POINTSINFO_BYCUSTOMERID="GetPointsInfoByCustomerIDJson";
    public  static  final String APT_PURCHASEBYBARCODE="ConfirmPurchaseProductByProductBarCode";
    public  static  final String APT_PURCHASEBYPOINT="ConfirmPurchaseProductByProductPointsCode";
    public  static  final String API_CANCEL_EXCHANGEORDER="CancelExchangeOrder";
    /**
     * This value and the next differ by one letter: "CustomerAddPointByPointsCodes" against
     * "CustomerAddPointByPointsCode". The plural and singular forms are two distinct operations.
     */
    public  static  final String API_CUSTOMERADDPOINTS_BYPONSCODES="CustomerAddPointByPointsCodes";
    public  static  final String API_CUSTOMERADDPOINTS_BYPONSCODE="CustomerAddPointByPointsCode";
    public  static  final String API_GET_EXCHANGEORDERLIST_BYCUSTOMERID="GetExchangeOrderListByCustomerIDJson";
    public  static  final String API_CUSTOMEREXCHANGEORDER_SC="CustomerExchangeOrder_SendVerifyCode";
    public  static  final String API_CUSTOMEREXCHANGEORDERAPPLY="CustomerExchangeOrderApply";
    public  static  final String API_CUSTOMEREXCHANGEORDERCONFIRM="CustomerExchangeOrder_Confirm";
    public  static  final String API_SLEXCHANGE_SENDVERIFYCODE="SLExchange_SendVerifyCode";
    public  static  final String API_SLEXCHANGE_CONFIRM="SLExchange_Confirm";
    public  static  final String API_GETGIFTINVENTORY="GetGiftInventory";
    public  static  final String API_CHANGE_EXCHANGEORDER_ADDRESS="ChangeExchangeOrderAddress";
    /**
     * Although it sits in this group, its value extends the "GetMyCustomerListJson" name declared
     * earlier with a WithSort part. It is a separate string, not a variant chosen at run time.
     */
    public  static  final String APT_GETMYCUSTOMERLISTWITHSORTJSON="GetMyCustomerListWithSortJson";
    public  static  final String API_FINDMEMBERBYTELENUM="FindMemberByTeleNumJson";
    public  static  final String API_GETCUSTOMERLASTORDERADDRESS="GetCustomerLastOrderAddress";

    //约访内容
    public  static  final String API_GETMYINVITEDCLIENTLISTJSON="GetMyInvitedClientListJson";
    public  static  final String API_INVITECLIENTTOCOPACTIVITY="InviteClientToCOPActivity";
    public  static  final String API_GETMYCUSTOMERLISTWITHNOBUY="GetMyCustomerListWithNoBuyJson";
    public  static  final String API_GETMYCUSTOMERLISTWITHWILLLOSTJSON="GetMyCustomerListWithWillLostJson";
    public  static  final String API_GETMYCUSTOMERLISTWITHEXCONDITIONJSON="GetMyCustomerListWithExtConditionJson";
    public  static  final String API_GETMYCLIENTPOINTSSUMMARY="GetMyClientPointsSummaryJson";
    public  static  final String API_GETMYCUSTOMERLISTWITHNOTICEEXCHANGEJSON="GetMyCustomerListWithNoticeExchangeJson";
    public  static  final String API_CUSTOMERADDFROMHPJSON="CustomerAddFromHPJson";
    public  static  final String API_GETCUSTOMERFEEDMODELISTJSON="GetCustomerFeedModeListJson";
    public  static  final String API_GETPROMOTORACHIEVSUMMDETAILJSON="GetPromotorAchievSummDetailJson";
    public  static  final String API_GETPRODUCTLIST_INHPJSON="GetProductListInHPJson";
    /**
     * The FirstBuyOnly and SecondBuyOnly values are distinct operations that share a common prefix
     * and differ in one word.
     */
    public  static  final String API_GETMYCUSTOMERLISTWITHFIRSTBUYONLY="GetMyCustomerListWithFirstBuyOnlyJson";
    public  static  final String API_GETMYCUSTOMERLISTWITHSECONDBUYONLY="GetMyCustomerListWithSecondBuyOnlyJson";
    public  static  final String API_EXCHANGERETURN="ExchangeReturn";
    public  static  final String API_GETALLPRODUCTLIST="GetAllProductListJson";
    public  static  final String API_SALESRETURN="SalesReturn";
    public  static  final String APT_EXCHANGECOUPONWITHGIFT="CustomerExchangeCouponWithGift";


    //售后服务
    public  static  final String API_SV_ADDCALLBACKSERVICE="SV_AddCallBackService";
    public  static  final String API_SV_GETSERVICELISTBYCUSTOMER="SV_GetServiceListByCustomerJson";
    public  static  final String API_SV_GETMYNEEDDISPOSESERVICE="SV_GetMyNeedDisposeServiceJson";
    /**
     * The numbered forms Json2 and Json3 are whole separate strings. Callers choose among three
     * operations here, not one operation with a version argument.
     */
    public  static  final String API_SV_GETMYNEEDDISPOSESERVICE2="SV_GetMyNeedDisposeServiceJson2";
    public  static  final String API_SV_GETMYNEEDDISPOSESERVICE3="SV_GetMyNeedDisposeServiceJson3";
    public  static  final String API_SV_GETMYHADDISPOSEDSERVICE="SV_GetMyHadDisposedServiceJson";
    public  static  final String API_SV_DISPOSESERVICE="SV_DisposeService";
    /**
     * The value "SV_AddCompletekService" must be kept character for character. Any change to it
     * changes the operation name that callers pass on.
     */
    public  static  final String API_SV_ADDCOMPLETEKSERVICE="SV_AddCompletekService";
    public  static  final String API_SV_CANCELSERVICE="SV_CancelService";
    public  static  final String API_SV_GETLASTSERVICEBYCLIENT="SV_GetLastServiceByClientJson";
    public  static  final String API_SV_GETOPPBRANDJSON="SV_GetOppBrandJson";
    public  static  final String API_SV_GETUSEREASONLISTJSON="SV_GetUseReasonListJson";
    public  static  final String API_SV_GETAPPSERVICECLASSIFY="SV_GetAppServiceClassifyJson";
    public  static  final String API_SV_GETUNUSEREASONLIST="SV_GetUnUseReasonListJson";

    //寄售
    public  static  final String API_MYBANK_GETQUANTITY="MyBank_GetQuantity";
    public  static  final String API_MYBANK_ADDCLIENTTOBANK="MyBank_AddClientToBank";
    /**
     * The Ex-suffixed value is a distinct operation beside "MyBank_AddClientToBank", so each needs
     * its own constant.
     */
    public  static  final String API_MYBANK_ADDCLIENTTOBANKEX="MyBank_AddClientToBankEx";
    public  static  final String API_MYBANK_GETREASONLISTJSON="MyBank_GetReasonListJson";



}
