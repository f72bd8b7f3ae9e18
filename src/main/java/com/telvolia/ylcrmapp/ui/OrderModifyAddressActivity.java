/*
 * Lets a user change the delivery address, recipient, phone and remark of an exchange order,
 * guarded by an SMS check code sent to the customer's mobile. On start it pre-fills the text
 * fields from the order and loads the province list. When the order already carries an official
 * city, it walks up that city's parents and back down through cities and areas, so the three
 * picker buttons show the current selection. Every server call goes through sendRequest with a
 * type constant: getRequestContent builds the SOAP call for that type, and parseResponse handles
 * its reply, often chaining the next request while the loading dialog stays open. Submitting first
 * verifies the code using the VerifyID returned when the code was sent, and only a successful
 * check triggers the address update.
 */
package com.telvolia.ylcrmapp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.component.ChoiceItemDialog;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.model.ExchangeOrder;
import com.telvolia.ylcrmapp.model.OfficialCity;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylcrmapp.util.Util;
import com.telvolia.ylpmapp.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

/**
 * Extends BaseActivity; sendRequest, showProgress, showError, toLogin, AuthKey, mcApplication and
 * the RESPONSE_ codes used here are inherited, and this class fills in request building and reply
 * handling for its own type constants.
 */
public class OrderModifyAddressActivity extends BaseActivity {

    /**
     * Request type ids passed to sendRequest and handed back to getRequestContent and
     * parseResponse; if super.getRequestContent returns a call for one of these numbers, that call
     * is used instead of the one built here.
     */
    private static final int TYPE_VERIFYCODE = 2;

    private static final int TYPE_SENDVERIFYCODE = 1;

    private static final int TYPE_DELIVERYADDRUPDATE = 0;

    private static final int TYPE_GETSUPEROFFICIALCITYJSON = 3;

    /**
     * Dialog ids for showDialog; they reuse the numbers 4 to 6 of the TYPE_ constants, but dialog
     * ids and request types are looked up in separate places, so the overlap does not mix them.
     */
    private static final int CHOICE_CITY_DIALOG = 5;

    private static final int CHOICE_PROVINCE_DIALOG = 4;

    private static final int TYPE_GETSUBCITYSBYSUPERJSON_CITY = 5;

    private static final int TYPE_GETSUBCITYSBYSUPERJSON_PRO = 4;

    private static final int CHOICE_AREA_DIALOG = 6;

    private static final int TYPE_GETSUBCITYSBYSUPERJSON_AREA = 6;

    /**
     * Cleared when a code is sent and set back by a timer 60 seconds later; while false, the
     * get-code button only shows a toast.
     */
    private boolean canGetCheckCode = true;

    private TextView registerMobileTV;

    private ExchangeOrder mExchangeOrder;

    /**
     * Mobile of the customer from the intent; the SMS code is sent to and verified against this
     * number, not the editable recipient phone.
     */
    private String customerPhone;

    private Button getChecksumBtn;

    private Button commitAddress;

    private EditText checkCodeET;

    private EditText detailAddressET;

    private String detailAddress;

    private String phoneNum;

    private EditText phoneNumET;

    private EditText deliveryPersonET;

    private String deliveryPerson;

    private EditText remarkET;

    private String remark;

    /**
     * Positive id returned by SendVerifyCode that VerifyCode must echo back; as an int field it is
     * 0 until a code has been sent.
     */
    private int VerifyID;

    /**
     * Trimmed text of the code field, captured in commitAddress just before the VerifyCode request
     * reads it.
     */
    private String checkCode;

    /**
     * Lists parsed from the server's JSON; each is paired with the matching String array of
     * labels, and a tapped position indexes both, so they must keep the same length and order.
     */
    List<OfficialCity> cityList;

    List<OfficialCity> areaList;

    private Button citySpiner;

    private Button areaSpiner;

    private Button provinceSpiner;

    /**
     * Labels shown in the choice dialogs, built from the lists by Util.transOfficeCity; the
     * province and city handlers null the arrays below the level that changed.
     */
    private String[] provinceData;

    private String[] cityData;

    private String[] areaData;

    /**
     * Current selection at each level, either picked in a dialog or restored from the order's
     * existing official city; commitAddress requires the area one.
     */
    private OfficialCity provinceOfficialCity;

    private OfficialCity cityOfficialCity;

    private OfficialCity areaOfficialCity;

    List<OfficialCity> provinceList;

        /**
         * Reads the order and customer from the intent extras "order" and "mycustomer", and the
         * customer's mobile becomes the number for SMS codes. finish() only schedules closing, so
         * initView and fillData still run after it.
         */
        @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.modifyaddress);
        Intent thisIntent = getIntent();
        mExchangeOrder = (ExchangeOrder) thisIntent.getSerializableExtra("order");
        Serializable myCustomer = thisIntent.getSerializableExtra("mycustomer");
        if (myCustomer == null) {
            this.finish();
        } else {
            Customer customer = (Customer) myCustomer;
            customerPhone = customer.getMobile();
        }
        initView();
        fillData();
    }
    
    /**
     * Looks up the views and routes each button, plus the back arrow, to onClick; registerMobile
     * displays customerPhone as the target of the code.
     */
    private void initView() {
        ((TextView) findViewById(R.id.txtTitle)).setText("信息修改");
        findViewById(R.id.navBack).setOnClickListener(this);//返回
        registerMobileTV = (TextView) findViewById(R.id.registerMobile);
        registerMobileTV.setText(customerPhone);
        checkCodeET = (EditText) findViewById(R.id.checkCodeET);
        detailAddressET = (EditText) findViewById(R.id.detailAddress);
        phoneNumET = (EditText) findViewById(R.id.phoneNum);
        deliveryPersonET = (EditText) findViewById(R.id.deliveryPerson);
        remarkET = (EditText) findViewById(R.id.remark);
        getChecksumBtn = (Button) findViewById(R.id.getChecksumBtn);    
        getChecksumBtn.setOnClickListener(this);
        commitAddress = (Button) findViewById(R.id.commitAddress);
        commitAddress.setOnClickListener(this);
        provinceSpiner = (Button) findViewById(R.id.provinceSpiner);
        provinceSpiner.setOnClickListener(this);
        citySpiner = (Button) findViewById(R.id.citySpiner);
        citySpiner.setOnClickListener(this);
        areaSpiner = (Button) findViewById(R.id.areaSpiner);
        areaSpiner.setOnClickListener(this);
    }

    /**
     * Copies the order's current delivery fields into the editors, then opens the loading dialog
     * and requests the province list; that reply starts the chain that restores the existing
     * province, city and area.
     */
    private void fillData() {
        detailAddressET.setText(mExchangeOrder.getAddress());//收货地址
        phoneNumET.setText(mExchangeOrder.getMobile());//收货人手机号
        deliveryPersonET.setText(mExchangeOrder.getConsignee());//收货人姓名
        remarkET.setText(mExchangeOrder.getAcceptRemark());//备注
        showProgress(null, getString(R.string.loading_data), null, null, true);
        sendRequest(OrderModifyAddressActivity.this, TYPE_GETSUBCITYSBYSUPERJSON_PRO, 0);
    }

    /**
     * Picker buttons open their cached dialogs by id, the code button is throttled by
     * canGetCheckCode, and submit runs the local checks in commitAddress.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.provinceSpiner:
                showDialog(CHOICE_PROVINCE_DIALOG);
                break;
            case R.id.citySpiner:
                showDialog(CHOICE_CITY_DIALOG);
                break;
            case R.id.areaSpiner:
                showDialog(CHOICE_AREA_DIALOG);
                break;
            case R.id.getChecksumBtn:
                if (canGetCheckCode) {
                    sendVerifyCode();
                } else {
                    Toast.makeText(this, "一分钟之内只能获取一次验证码!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.navBack:
                this.onBackPressed();
                break;
            case R.id.commitAddress:
                commitAddress();
                break;
            default:
                break;
        }
    }
    
    /**
     * Opens the loading dialog, which the SENDVERIFYCODE branch of parseResponse removes before
     * reading the result.
     */
    private void sendVerifyCode() {
        showProgress(null, getString(R.string.loading_data), null, null, true);
        sendRequest(OrderModifyAddressActivity.this, TYPE_SENDVERIFYCODE, 0);
    }

    /**
     * showDialog calls this only once per id and then keeps and reuses the dialog, so the arrays
     * passed here only seed it; onPrepareDialog refreshes the city and area data on later shows.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case CHOICE_PROVINCE_DIALOG:
            dialog = new ChoiceItemDialog(this, "请选择省份", provinceData, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                    // A new province invalidates everything below it: city and area labels,
                    // selections and arrays are cleared before the city list is fetched for the
                    // chosen province. Because cityOfficialCity is now null, the city reply closes
                    // the loading dialog instead of chaining an area request.
                    provinceSpiner.setText(provinceData[position]);
                    provinceOfficialCity = provinceList.get(position);
                    citySpiner.setText("");
                    areaSpiner.setText("");
                    cityOfficialCity = null;
                    areaOfficialCity = null;
                    cityData = null;
                    areaData = null;
                    dismissDialog(CHOICE_PROVINCE_DIALOG);
                    showProgress(null, getString(R.string.loading_data), null, null, true);
                    sendRequest(OrderModifyAddressActivity.this, TYPE_GETSUBCITYSBYSUPERJSON_CITY, 0);
                }
            });
            break;
        case CHOICE_CITY_DIALOG:
            dialog = new ChoiceItemDialog(this, "请选择城市", cityData, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                    // Same cascade one level down: the area is cleared and the area list is
                    // fetched for the chosen city, and the area reply always removes the loading
                    // dialog.
                    citySpiner.setText(cityData[position]);
                    cityOfficialCity = cityList.get(position);
                    areaSpiner.setText("");
                    areaOfficialCity = null;
                    areaData = null;
                    dismissDialog(CHOICE_CITY_DIALOG);
                    showProgress(null, getString(R.string.loading_data), null, null, true);
                    sendRequest(OrderModifyAddressActivity.this, TYPE_GETSUBCITYSBYSUPERJSON_AREA, 0);
                }
            });
            break;
        case CHOICE_AREA_DIALOG:
            dialog = new ChoiceItemDialog(this, "请选择", areaData, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                    // Choosing an area needs no request; it only sets the value that commitAddress
                    // requires before submitting.
                    areaSpiner.setText(areaData[position]);
                    areaOfficialCity = areaList.get(position);
                    dismissDialog(CHOICE_AREA_DIALOG);
                }
            });
            break;
         default:
             dialog = super.onCreateDialog(id);
             break;
        }
        return dialog;
    }

    /**
     * Runs before each show of a cached dialog and pushes the latest cityData or areaData, so a
     * reused dialog lists the children of the parent chosen now rather than those of an earlier
     * choice.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        switch (id) {
        case CHOICE_CITY_DIALOG:
            ChoiceItemDialog choiceItemDialog1 = (ChoiceItemDialog) dialog;
            choiceItemDialog1.setData(cityData);
            break;
        case CHOICE_AREA_DIALOG:
            ChoiceItemDialog choiceItemDialog2 = (ChoiceItemDialog) dialog;
            choiceItemDialog2.setData(areaData);
            break;
        }
    }
    
    /**
     * 提交修改
     */
    private void commitAddress() {
        // Copies the editors into fields because getRequestContent builds the update from these
        // fields later, after the code check returns. Checks run in the order area, address,
        // phone, name, code, and the first failure shows its toast and stops; for example, a blank
        // name with an empty code only reports the name.
        detailAddress = detailAddressET.getText().toString();
        phoneNum = phoneNumET.getText().toString();
        deliveryPerson = deliveryPersonET.getText().toString();
        remark = remarkET.getText().toString();
        if (areaOfficialCity == null) {
            Toast.makeText(this, "请输入收货城市!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(detailAddress)) {
            Toast.makeText(this, "请输入收货详细地址!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, "请输入收货人联系方式!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(deliveryPerson)) {
            Toast.makeText(this, "请输入收货人姓名!", Toast.LENGTH_SHORT).show();
        } else {
            checkCode = checkCodeET.getText().toString().trim();
            if (TextUtils.isEmpty(checkCode)) {
                Toast.makeText(this, "请先输入验证码!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the code check is sent here; the address update follows from parseResponse when
            // VerifyCode returns 0.
            showProgress(null, getString(R.string.loading_data), null, null, true);
            sendRequest(OrderModifyAddressActivity.this, TYPE_VERIFYCODE, 0);
        }
    }

    /**
     * Builds the SOAP call for a request type, asking the base class first; a type matched by no
     * branch returns null. Every call carries AuthKey, and several read state set by earlier
     * steps, such as provinceOfficialCity for the city list and VerifyID for the check.
     */
    @Override
    public RemoteProcessCall getRequestContent(int type) {
        RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
        if (remoteProcessCall == null) {
            if (type == TYPE_SENDVERIFYCODE) {
                //发送短信验证码 接口
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "https://api.crm.example/CRMAPPIF4/VCIFService.asmx";
                remoteProcessCall.Method = "SendVerifyCode";
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("AuthKey", AuthKey);
                params.put("Classify", "14");
                params.put("Mobile", customerPhone);
                remoteProcessCall.Params = params;
            } else if (type == TYPE_VERIFYCODE) {
                //短信验证码校验接口
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "https://api.crm.example/CRMAPPIF4/VCIFService.asmx";
                remoteProcessCall.Method = "VerifyCode";
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("AuthKey", AuthKey);
                params.put("Mobile", customerPhone);
                // VerifyID comes from the SendVerifyCode reply and pairs this check with that
                // send.
                params.put("VerifyID", VerifyID);
                params.put("Code", checkCode);
                remoteProcessCall.Params = params;
            } else if (type == TYPE_DELIVERYADDRUPDATE) {
                //修改收货地址 执行修改操作
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "https://api.crm.example/CRMAPPIF4/CustomerService.asmx";
                remoteProcessCall.Method = "ChangeExchangeOrderAddress";
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("AuthKey", AuthKey);
                params.put("OrderID", mExchangeOrder.getOrderID());
                // Sends the most specific selected level: the area id when one is set, otherwise
                // the city id.
                if (areaOfficialCity != null) {
                    params.put("OfficialCity", areaOfficialCity.getID());
                } else {
                    params.put("OfficialCity", cityOfficialCity.getID());
                }
                params.put("Consignee", deliveryPerson);
                params.put("Address", detailAddress);
                params.put("Mobile", phoneNum);
                params.put("AcceptRemark", remark);
                remoteProcessCall.Params = params;
            } else if (type == TYPE_GETSUPEROFFICIALCITYJSON) {
                //根据OfficialCity获取它的上级单位
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "https://api.crm.example/CRMAPPIF4/OfficialCityService.asmx";
                remoteProcessCall.Method = "GetSuperOfficialCityJson";
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("AuthKey", AuthKey);
                // Asks for the parent chain of the order's stored official city; parseResponse
                // only sends this when that id is non-zero.
                params.put("OfficialCity", mExchangeOrder.getOfficialCity());
                remoteProcessCall.Params = params;
            } else if (type == TYPE_GETSUBCITYSBYSUPERJSON_PRO) {
                //获取所有省份信息
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "https://api.crm.example/CRMAPPIF4/OfficialCityService.asmx";
                remoteProcessCall.Method = "GetSubCitysBySuperJson";
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("AuthKey", AuthKey);
                // CityID 1 is the parent whose children this screen lists as provinces.
                params.put("CityID", 1);
                remoteProcessCall.Params = params;
            } else if (type == TYPE_GETSUBCITYSBYSUPERJSON_CITY) {
                //获取城市信息
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "https://api.crm.example/CRMAPPIF4/OfficialCityService.asmx";
                remoteProcessCall.Method = "GetSubCitysBySuperJson";
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("AuthKey", AuthKey);
                // Requires a selected province, set either by the province dialog or by the
                // parent-chain reply.
                params.put("CityID", provinceOfficialCity.getID());
                remoteProcessCall.Params = params;
            } else if (type == TYPE_GETSUBCITYSBYSUPERJSON_AREA) {
                //获取地区信息
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "https://api.crm.example/CRMAPPIF4/OfficialCityService.asmx";
                remoteProcessCall.Method = "GetSubCitysBySuperJson";
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("AuthKey", AuthKey);
                // Requires a selected city, set either in the city dialog or by the parent-chain
                // reply.
                params.put("CityID", cityOfficialCity.getID());
                remoteProcessCall.Params = params;
            }
        }
        return remoteProcessCall;
    }

    /**
     * Replies go to the base class first; if it handles them, only the loading dialog is removed.
     * Otherwise the reply is read as a SoapObject through the property named after the called
     * method, and each type has its own branch.
     */
    @Override
    public boolean parseResponse(int type, Object response) {
        if (super.parseResponse(type, response)) {
            this.removeDialog(DIALOG_PROGRESS);//去除 loading
        } else {
            SoapObject soapObject = (SoapObject) response;
            if (type == TYPE_SENDVERIFYCODE) {
                removeDialog(DIALOG_PROGRESS);
                // A positive result is the VerifyID. Zero or negative is an error code mapped
                // below, and a code not listed there shows nothing. parseInt throws if the
                // property is not a number.
                int result = Integer.parseInt(soapObject.getProperty("SendVerifyCodeResult").toString());
                if (result > 0) {
                    this.VerifyID = result;
                    this.canGetCheckCode = false;
                    //一分钟后允许再次获取验证码
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            canGetCheckCode = true;
                        }
                    }, 60000);
                    showToast("已发送校验码，请查收短信!");
                } else {
                    switch (result) {
                    case RESPONSE_SENDSMS_SENDFIAL:
                        showError("错误", "短信发送失败");
                        break;
                    case RESPONSE_SENDSMS_NOCLASS:
                        showError("错误", "无验证码模板");
                        break;
                    case RESPONSE_SENDSMS_EMPTYCLASS:
                        showError("错误", "短信模板内容为空");
                        break;
                    case RESPONSE_PHONENUM_MALFORMED:
                        showError("错误", "手机号码格式错误");
                        break;
                    case RESPONSE_SESSION_INVALID:
                        showError("错误", "用户SESSION非法，需重新登录");
                        toLogin();
                        break;
                    }
                }
            } else if (type == TYPE_VERIFYCODE) {
                removeDialog(DIALOG_PROGRESS);
                //校验是否正确
                int result = Integer.parseInt(soapObject.getProperty("VerifyCodeResult").toString());
                // 0 means the code matched, so the loading dialog is reopened for the address
                // update; result codes other than the two handled below show nothing.
                if (result == 0) {
                    //执行对比   验证通过
                    showProgress(null, getString(R.string.loading_data), null, null, true);
                    sendRequest(OrderModifyAddressActivity.this, TYPE_DELIVERYADDRUPDATE, 0);
                } else if (result == RESPONSE_CHECKCODE_CODEERROE) {
                    showError("错误", "验证码错误");
                } else if (result == RESPONSE_SESSION_INVALID) {
                    showError("错误", "用户SESSION非法，需重新登录");
                    toLogin();
                }
            } else if (type == TYPE_DELIVERYADDRUPDATE) {
                removeDialog(DIALOG_PROGRESS);
                //执行修改地址操作
                int result = Integer.parseInt(soapObject.getProperty("ChangeExchangeOrderAddressResult").toString());
                switch (result) {
                case RESPONSE_OK:
                    Toast.makeText(this, "地址修改成功!", Toast.LENGTH_SHORT).show();
                    // Reuses this activity's own intent so the order and customer extras go back
                    // to the list; FLAG_ACTIVITY_CLEAR_TOP brings an existing list instance
                    // forward and closes the activities above it.
                    Intent i = getIntent();
                    i.setClass(this, ExchangeOrderListActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                    break;
                case RESPONSE_MODIFYADDRORDERID_INVALIDE:
                    Toast.makeText(this, "订单ID号无效!", Toast.LENGTH_SHORT).show();
                    break;
                case RESPONSE_MODIFYADDRSTATE_NOTALLOW:
                    Toast.makeText(this, "订单状态已不允许修改地址!", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }
            } else if (type == TYPE_GETSUBCITYSBYSUPERJSON_PRO) {
                String proStr = String.valueOf(soapObject.getProperty("GetSubCitysBySuperJsonResult"));
                // An empty result is reported as an invalid session; the text "null" after
                // decryption means no list was returned.
                if (TextUtils.isEmpty(proStr)) {
                    removeDialog(DIALOG_PROGRESS);//去除 loading
                    showError("错误", "非法，请重新登录");
                }else{
                    // The list arrives AES-encrypted with the application's key and IV and
                    // decrypts to a JSON array of OfficialCity.
                    String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, proStr);
                    if ("null".equalsIgnoreCase(decryptStr)) {
                        removeDialog(DIALOG_PROGRESS);
                        Toast.makeText(this, "获取地址信息出错!", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<OfficialCity>>() {
                        }.getType();
                        provinceList = gson.fromJson(decryptStr, listType);
                        provinceData = Util.transOfficeCity(provinceList);
                        //省份数据获取完成 检查订单是否已有地址
                        int officailCity = mExchangeOrder.getOfficialCity();
                        if (officailCity != 0) {
                            //调用 TYPE_GETSUPEROFFICIALCITYJSON
                            sendRequest(OrderModifyAddressActivity.this, TYPE_GETSUPEROFFICIALCITYJSON, 0);
                        } else {
                            //去除 loading
                            removeDialog(DIALOG_PROGRESS);
                        }
                    }
                }
            } else if (type == TYPE_GETSUBCITYSBYSUPERJSON_CITY) {
                String cityStr = String.valueOf(soapObject.getProperty("GetSubCitysBySuperJsonResult"));
                if (TextUtils.isEmpty(cityStr)) {
                    showError("错误", "非法，请重新登录");
                }else{
                    String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, cityStr);
                    if ("null".equalsIgnoreCase(decryptStr)) {
                        Toast.makeText(this, "获取地址信息出错!", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<OfficialCity>>() {
                        }.getType();
                        cityList = gson.fromJson(decryptStr, listType);
                        cityData = Util.transOfficeCity(cityList);
                        //城市数据获取完成 已有城市时继续获取地区
                        if (cityOfficialCity != null) {
                            sendRequest(OrderModifyAddressActivity.this, TYPE_GETSUBCITYSBYSUPERJSON_AREA, 0);
                        } else {
                            removeDialog(DIALOG_PROGRESS);
                        }
                    }
                }
             
            } else if (type == TYPE_GETSUBCITYSBYSUPERJSON_AREA) {
                // Every chain that reaches the area list ends here, so the loading dialog is
                // removed before parsing.
                removeDialog(DIALOG_PROGRESS);
                String areaStr = String.valueOf(soapObject.getProperty("GetSubCitysBySuperJsonResult"));
                if (TextUtils.isEmpty(areaStr)) {
                    showError("错误", "非法，请重新登录");
                }else{
                    String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, areaStr);
                    if ("null".equalsIgnoreCase(decryptStr)) {
                        Toast.makeText(this, "获取地址信息出错!", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<OfficialCity>>() {
                        }.getType();
                        areaList = gson.fromJson(decryptStr, listType);
                        areaData = Util.transOfficeCity(areaList);
                    }
                }
            } else if (type == TYPE_GETSUPEROFFICIALCITYJSON) {
                // The result selects which properties are read: 1 reads Prov, 2 reads Prov and
                // City, 3 or 4 read Prov, City and Area, each decrypted and parsed as one
                // OfficialCity; zero or less ends loading without restoring anything.
                int result = Integer.parseInt(soapObject.getProperty("GetSuperOfficialCityJsonResult").toString());
                if (result <= 0) {
                    removeDialog(DIALOG_PROGRESS);
                } else {
                    Gson gson = new Gson();
                    Type objType = new TypeToken<OfficialCity>() {
                    }.getType();
                    switch (result) {
                    case 1:
                        String provStr = soapObject.getProperty("Prov").toString();
                        String decryptprovStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, provStr);
                        provinceOfficialCity = gson.fromJson(decryptprovStr, objType);
                        provinceSpiner.setText(provinceOfficialCity.getName());
                        break;
                    case 2:
                        String provStr2 = soapObject.getProperty("Prov").toString();
                        String cityStr2 = soapObject.getProperty("City").toString();
                        String decryptprovStr2 = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, provStr2);
                        String decryptcityStr2 = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, cityStr2);
                        provinceOfficialCity = gson.fromJson(decryptprovStr2, objType);
                        cityOfficialCity = gson.fromJson(decryptcityStr2, objType);
                        provinceSpiner.setText(provinceOfficialCity.getName());
                        citySpiner.setText(cityOfficialCity.getName());
                        break;
                    case 3:
                    case 4:
                        String provStr3 = soapObject.getProperty("Prov").toString();
                        String cityStr3 = soapObject.getProperty("City").toString();
                        String areaStr3 = soapObject.getProperty("Area").toString();
                        String decryptprovStr3 = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, provStr3);
                        String decryptcityStr3 = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, cityStr3);
                        String decryptareaStr3 = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, areaStr3);
                        provinceOfficialCity = gson.fromJson(decryptprovStr3, objType);
                        cityOfficialCity = gson.fromJson(decryptcityStr3, objType);
                        areaOfficialCity= gson.fromJson(decryptareaStr3, objType);
                        provinceSpiner.setText(provinceOfficialCity.getName());
                        citySpiner.setText(cityOfficialCity.getName());
                        areaSpiner.setText(areaOfficialCity.getName());
                        break;
                    }
                    // With a province restored, the city list is fetched next, and it continues to
                    // the area list when a city was restored as well; a result above 4 reads no
                    // property, so provinceOfficialCity alone decides whether the chain goes on.
                    if (provinceOfficialCity != null) {
                        sendRequest(OrderModifyAddressActivity.this, TYPE_GETSUBCITYSBYSUPERJSON_CITY, 0);
                    } else {
                        removeDialog(DIALOG_PROGRESS);
                    }
                }
            }

        }
        // Every branch, including unmatched types, reports the reply as handled.
        return true;
    }
}
