/*
 * Runs the member product-return screen. The member comes either from the launching intent or,
 * when the "isB" extra is true, from a lookup by mobile number. Scan buttons start
 * CaptureActivity, and onActivityResult writes the scanned code into the matching text field.
 * Return and query actions call sendRequest, which calls back into getRequestContent(type) to
 * build a SOAP call and into parseResponse(type, response) to handle the reply. Those two
 * callbacks share the fields customerId, phoneNum, salesProduct and exchangeProduct, so each of
 * these must be set before its request is sent. The member query chains into a points-balance
 * request, and the bottom bar forwards the current member to related screens.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.qcode.CaptureActivity;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class RetunProductActivity extends BaseActivity {
    /**
     * Request type codes for sendRequest. getRequestContent and parseResponse switch on them, so
     * each must stay distinct and must not collide with any type the base class handles first.
     */
    private final static int TYPE_SALESRETURN = 0;
    private final static int TYPE_EXCHANGERETURN = 1;
    private final static int TYPE_QUERY_MEMBER = 2;
    private final static int TYPE_GETPOINTSBALANCEBYCUSTOMERID = 3;
    private TextView memberNameTV;
    private EditText phoneNumET;
    private TextView balancePointsTV;
    /**
     * Captured from the phone field when Query is clicked, because getRequestContent builds the
     * Mobile parameter from this field rather than from the view.
     */
    private String phoneNum;
    private EditText salesProductCodeET;
    private EditText exchangeProductCodeET;
    private ImageButton extraFunBtn;
    private Button salesReturnBtn;
    private Button exchangeReturnBtn;
    private Button queryBtn;
    private Button scanSalesCode;
    private Button scanExchangeCode;
    private View bottombar;
    private Button intefralRechargeBtn;
    private Button intefralExchangeBtn;
    private Button intefralDetailBtn;
    private Button exchangeOrderBtn;
    private Button reciprocalServiceBtn;
    private Button returnProductBtn;
    private Animation funInAnimation;
    private Animation funOutAnimation;
    /**
     * Product codes trimmed from the two code fields just before a return request. They are read
     * later, in getRequestContent, when the PointsCodes and GiftCodes parameters are built.
     */
    private String salesProduct;
    private String exchangeProduct;
    /**
     * 销售退货
     */
    private final static int TYPE_REQUEST_CODE_SALES = 0;
    /**
     * 换货退货
     */
    private final static int TYPE_REQUEST_CODE_EXCHANGE = 1;

    /**
     * Taken from the "isB" intent extra. When true, the phone field is editable and the member is
     * found with Query. When false, the member must arrive as the "mycustomer" extra.
     */
    private boolean isB = false;
    private Customer customer;
    /**
     * Zero means no member is loaded. salesReturn and exchangeReturn refuse to send while it is
     * zero, and the Query click resets it to zero before each lookup.
     */
    private int customerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.returnproduct);
        ((TextView) findViewById(R.id.txtTitle)).setText("会员退货");
        findViewById(R.id.navBack).setOnClickListener(this);

        memberNameTV = (TextView) findViewById(R.id.memberName);
        phoneNumET = (EditText) findViewById(R.id.phoneNum);
        balancePointsTV = (TextView) findViewById(R.id.balancePoints);
        salesProductCodeET = (EditText) findViewById(R.id.salesProductCode);
        exchangeProductCodeET = (EditText) findViewById(R.id.exchangeProductCode);
        queryBtn = (Button) findViewById(R.id.queryBtn);
        queryBtn.setOnClickListener(this);

        scanSalesCode = (Button) findViewById(R.id.scanSalesCode);
        scanSalesCode.setOnClickListener(this);
        scanExchangeCode = (Button) findViewById(R.id.scanExchangeCode);
        scanExchangeCode.setOnClickListener(this);
        salesReturnBtn = (Button) findViewById(R.id.salesReturnBtn);
        salesReturnBtn.setOnClickListener(this);
        exchangeReturnBtn = (Button) findViewById(R.id.exchangeReturnBtn);
        exchangeReturnBtn.setOnClickListener(this);

        intefralRechargeBtn = (Button) findViewById(R.id.intefralRechargeBtn);
        intefralRechargeBtn.setOnClickListener(this);
        intefralExchangeBtn = (Button) findViewById(R.id.intefralExchangeBtn);
        intefralExchangeBtn.setOnClickListener(this);
        intefralDetailBtn = (Button) findViewById(R.id.intefralDetailBtn);
        intefralDetailBtn.setOnClickListener(this);
        exchangeOrderBtn = (Button) findViewById(R.id.exchangeOrderBtn);
        extraFunBtn = (ImageButton) findViewById(R.id.extraFunBtn);
        extraFunBtn.setOnClickListener(this);
        exchangeOrderBtn.setOnClickListener(this);
        reciprocalServiceBtn = (Button) findViewById(R.id.reciprocalServiceBtn);
        reciprocalServiceBtn.setOnClickListener(this);

        returnProductBtn = (Button)findViewById(R.id.returnProductBtn);
        // The return-product entry in the function bar is hidden on this screen.
        returnProductBtn.setVisibility(View.GONE);

        bottombar = findViewById(R.id.bottombar);
        // Both animations are loaded once and reused each time the bottom bar is shown or hidden.
        funInAnimation = AnimationUtils.loadAnimation(this, R.anim.funlist_item_in);
        funOutAnimation = AnimationUtils.loadAnimation(this, R.anim.funlist_item_out);
        Intent thisIntent = getIntent();
        isB = thisIntent.getBooleanExtra("isB", false);
        // In lookup mode the screen starts with no member; name and balance fill in only after a
        // successful query.
        if(isB){
            phoneNumET.setEnabled(true);
            queryBtn.setVisibility(View.VISIBLE);
        }else {
            phoneNumET.setEnabled(false);
            queryBtn.setVisibility(View.GONE);
            // The caller passes the member as a Serializable Customer extra; a missing extra
            // closes the screen.
            Serializable myCustomer = thisIntent.getSerializableExtra("mycustomer");
            if(myCustomer == null){
                finish();
            }else {
                customer = (Customer)myCustomer;
                customerId = customer.getID();
                // An ID of zero also calls finish, the same as a missing member.
                if(customerId == 0) {
                    finish();
                }
                String memberName = customer.getRealName();
                String mobile = customer.getMobile();
                // The balance arrives as a ready-made string extra and is shown as given, without
                // any request to the server.
                String balancePoints = thisIntent.getStringExtra("balancePoints");
                memberNameTV.setText(memberName);
                phoneNumET.setText(mobile);
                balancePointsTV.setText(balancePoints);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.scanSalesCode:
                // The two scan buttons start the same capture screen with different request codes.
                // Only the request code decides which field receives the result in
                // onActivityResult.
                Intent salesIntent = new Intent(RetunProductActivity.this, CaptureActivity.class);
                startActivityForResult(salesIntent, TYPE_REQUEST_CODE_SALES);
                break;
            case R.id.scanExchangeCode:
                Intent exchangeIntent = new Intent(RetunProductActivity.this, CaptureActivity.class);
                startActivityForResult(exchangeIntent, TYPE_REQUEST_CODE_EXCHANGE);
                break;
            case R.id.salesReturnBtn:
                salesReturn();
                break;
            case R.id.exchangeReturnBtn:
                exchangeReturn();
                break;
            case R.id.queryBtn:
                // Kept in a field because getRequestContent reads phoneNum when it builds the
                // GetCustomerByMobileJson call.
                phoneNum = phoneNumET.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    Toast.makeText(this, "请输入手机号!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The last member is dropped first, so a number with no member leaves none.
                customer = null;
                customerId = 0;
                memberNameTV.setText("");
                balancePointsTV.setText("");
                // This progress dialog stays open across both the member request and the balance
                // request that follows it. parseResponse removes it only at an end point of that
                // chain.
                showProgress(null, getString(R.string.loading_data), null, null, true);
                sendRequest(RetunProductActivity.this, TYPE_QUERY_MEMBER, 0);
                break;
            case R.id.extraFunBtn:
                // Toggles the bottom function bar, playing the out animation when hiding it and
                // the in animation when showing it.
                if (bottombar.getVisibility() == View.VISIBLE) {
                    bottombar.startAnimation(funOutAnimation);
                    bottombar.setVisibility(View.GONE);
                } else {
                    bottombar.startAnimation(funInAnimation);
                    bottombar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.intefralRechargeBtn:
                bottombar.startAnimation(funInAnimation);
                bottombar.setVisibility(View.GONE);
                // Outside lookup mode, the launching intent is reused and retargeted with
                // setClass, so its existing mycustomer and balancePoints extras pass straight on.
                // In lookup mode a fresh intent is built from the queried member instead.
                Intent integralRechargeIntent = getIntent();
                if(isB){
                    if(customer == null){
                        showToast("请先进行查询！");
                        return;
                    }else {
                        integralRechargeIntent = new Intent();
                        integralRechargeIntent.putExtra("mycustomer", customer);
                        // The balance is forwarded as the text currently shown, which can be the
                        // value from the intent, from the balance reply, or from the last
                        // successful return.
                        integralRechargeIntent.putExtra("balancePoints", balancePointsTV.getText());
                    }
                }

                integralRechargeIntent.setClass(RetunProductActivity.this, IntefralRechargeActivity.class);
                startActivity(integralRechargeIntent);
                break;
            case R.id.intefralExchangeBtn:
                bottombar.startAnimation(funInAnimation);
                bottombar.setVisibility(View.GONE);
                Intent exchangeOrderIntent = getIntent();
                if(isB){
                    if(customer == null){
                        showToast("请先进行查询！");
                        return;
                    }else {
                        exchangeOrderIntent = new Intent();
                        exchangeOrderIntent.putExtra("mycustomer", customer);
                        exchangeOrderIntent.putExtra("balancePoints", balancePointsTV.getText());
                    }
                }
                exchangeOrderIntent.setClass(RetunProductActivity.this, IntefralExchangeNActivity.class);
                startActivity(exchangeOrderIntent);
                break;
            case R.id.intefralDetailBtn:
                // This check runs before the bar is hidden, so on failure the bar stays open. The
                // recharge, exchange and order-list buttons hide the bar first.
                if(customer == null){
                    showToast("请先进行查询！");
                    return;
                }
                bottombar.startAnimation(funInAnimation);
                bottombar.setVisibility(View.GONE);
                Intent intefralDetailIntent = getIntent();
                if(isB){
                    if(customer == null){
                        showToast("请先进行查询！");
                        return;
                    }else {
                        intefralDetailIntent = new Intent();
                        intefralDetailIntent.putExtra("mycustomer", customer);
                        intefralDetailIntent.putExtra("balancePoints", balancePointsTV.getText());
                    }
                }
                intefralDetailIntent.setClass(RetunProductActivity.this, AssociatorIntegralDetailActivity.class);
                startActivity(intefralDetailIntent);
                break;
            case R.id.exchangeOrderBtn:
                bottombar.startAnimation(funInAnimation);
                bottombar.setVisibility(View.GONE);
                Intent exchangeListIntent = getIntent();
                if(isB){
                    if(customer == null){
                        showToast("请先进行查询！");
                        return;
                    }else {
                        exchangeListIntent = new Intent();
                        exchangeListIntent.putExtra("mycustomer", customer);
                        exchangeListIntent.putExtra("balancePoints", balancePointsTV.getText());
                    }
                }
                exchangeListIntent.setClass(RetunProductActivity.this, ExchangeOrderListActivity.class);
                startActivity(exchangeListIntent);
                break;
            case R.id.reciprocalServiceBtn:
                // Needs a loaded member in either mode before the bar is hidden or the next screen
                // starts.
                if(customer == null){
                    showToast("请先进行查询！");
                    return;
                }
                bottombar.startAnimation(funInAnimation);
                bottombar.setVisibility(View.GONE);
                Intent reciprocalServiceIntent = getIntent();
                if(isB){
                    if(customer == null){
                        showToast("请先进行查询！");
                        return;
                    }else {
                        reciprocalServiceIntent = new Intent();
                        reciprocalServiceIntent.putExtra("mycustomer", customer);
                        reciprocalServiceIntent.putExtra("balancePoints", balancePointsTV.getText());
                    }
                }
                reciprocalServiceIntent.setClass(RetunProductActivity.this, CustomerReciprocalServiceActivity.class);
                startActivity(reciprocalServiceIntent);
                break;
            case R.id.navBack:
                RetunProductActivity.this.onBackPressed();
                break;
        }
    }

    /**
     * Sends a sales return only when a member is loaded and the trimmed logistics code is not
     * empty. The code is stored in salesProduct first, because getRequestContent reads it there.
     * For example, "  ABC " is sent as "ABC".
     */
    private void salesReturn() {
        salesProduct = salesProductCodeET.getText().toString().trim();
        if(customerId == 0){
            Toast.makeText(this, "请先进行查询", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(salesProduct)) {
            Toast.makeText(this, "请先输入物流码", Toast.LENGTH_SHORT).show();
            return;
        } else {
            showProgress(null, getString(R.string.loading_data), null, null, true);
            sendRequest(RetunProductActivity.this, TYPE_SALESRETURN, 0);
        }
    }

    /**
     * Works like salesReturn, but the code goes into exchangeProduct and is sent as GiftCodes
     * under the ExchangeReturn method.
     */
    private void exchangeReturn() {
        exchangeProduct = exchangeProductCodeET.getText().toString().trim();
        if(customerId == 0){
            Toast.makeText(this, "请先进行查询", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(exchangeProduct)) {
            Toast.makeText(this, "请先输入物流码", Toast.LENGTH_SHORT).show();
            return;
        } else {
            showProgress(null, getString(R.string.loading_data), null, null, true);
            sendRequest(RetunProductActivity.this, TYPE_EXCHANGERETURN, 0);
        }
    }

    @Override
    public RemoteProcessCall getRequestContent(int type) {
        RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
        if (remoteProcessCall != null) return remoteProcessCall;
        switch (type) {
            case TYPE_SALESRETURN:
                remoteProcessCall = new RemoteProcessCall();
                // All four calls go to the same service endpoint and differ only in method name
                // and parameters. Each one carries AuthKey alongside its own arguments.
                remoteProcessCall.REMOTE = "https://crm-service.example/CRMAPPIF4/CustomerService.asmx";
                remoteProcessCall.Method = "SalesReturn";
                Map<String,Object> params = new HashMap<String,Object>();
                params.put("AuthKey", AuthKey);
                params.put("CustomerID", customerId);
                params.put("PointsCodes", salesProduct);
                remoteProcessCall.Params = params;
                break;
            case TYPE_EXCHANGERETURN:
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "https://crm-service.example/CRMAPPIF4/CustomerService.asmx";
                remoteProcessCall.Method = "ExchangeReturn";
                Map<String,Object> params2 = new HashMap<String,Object>();
                params2.put("AuthKey", AuthKey);
                params2.put("CustomerID", customerId);
                params2.put("GiftCodes", exchangeProduct);
                remoteProcessCall.Params = params2;
                break;
            case TYPE_QUERY_MEMBER:
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "https://crm-service.example/CRMAPPIF4/CustomerService.asmx";
                remoteProcessCall.Method = "GetCustomerByMobileJson";
                Map<String,Object> params3 = new HashMap<String,Object>();
                params3.put("AuthKey", AuthKey);
                params3.put("Mobile", phoneNum);
                remoteProcessCall.Params = params3;
                break;
            case TYPE_GETPOINTSBALANCEBYCUSTOMERID:
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "https://crm-service.example/CRMAPPIF4/CustomerService.asmx";
                remoteProcessCall.Method = "GetPointsBalanceByCustomerID";
                Map<String,Object> params4 = new HashMap<String,Object>();
                // Parameter insertion order differs here from the other cases, but a HashMap keeps
                // no order anyway.
                params4.put("CustomerID", customerId);
                params4.put("AuthKey", AuthKey);
                remoteProcessCall.Params = params4;
                break;
        }
        return remoteProcessCall;
    }

    @Override
    public boolean parseResponse(int type, Object response) {
        if (super.parseResponse(type, response)) {
            removeDialog(DIALOG_PROGRESS);
            return true;
        }
        // The local cases assume a SOAP object reply whose named properties are read below.
        SoapObject result = (SoapObject) response;
        switch (type) {
            case TYPE_SALESRETURN:
                removeDialog(DIALOG_PROGRESS);
                // Any result code above zero counts as success. On success the code field is
                // cleared and the LastBalance property replaces the shown balance. On zero or a
                // negative value, the ReturnResult text from the reply is shown instead. For
                // example, "3" succeeds and "0" shows the server message.
                int resultCode = Integer.parseInt(result.getProperty("SalesReturnResult").toString());
                if (resultCode > 0) {
                    salesProductCodeET.setText("");
                    String lastBalance = String.valueOf(result.getProperty("LastBalance"));
                    balancePointsTV.setText(lastBalance);
                    showToast("退货成功！");
                    return true;
                }else {
                    String returnResult = String.valueOf(result.getProperty("ReturnResult"));
                    showToast(returnResult);
                }
                break;
            case TYPE_EXCHANGERETURN:
                removeDialog(DIALOG_PROGRESS);
                // Same success rule as the sales return, keyed on ExchangeReturnResult, and
                // success clears the exchange code field.
                int resultCode2 = Integer.parseInt(result.getProperty("ExchangeReturnResult").toString());
                if (resultCode2 > 0) {
                    exchangeProductCodeET.setText("");
                    String lastBalance = String.valueOf(result.getProperty("LastBalance"));
                    balancePointsTV.setText(lastBalance);
                    showToast("退货成功！");
                    return true;
                }else {
                    String returnResult = String.valueOf(result.getProperty("ReturnResult"));
                    showToast(returnResult);
                }
                break;
            case TYPE_QUERY_MEMBER:
                // An empty result string shows an error dialog and stops the chain before any
                // decryption.
                String customerStr = String.valueOf(result.getProperty("GetCustomerByMobileJsonResult"));
                if(TextUtils.isEmpty(customerStr)){
                    removeDialog(DIALOG_PROGRESS);
                    showError("错误", "非法，请重新登录");
                    return true;
                }else {
                    // The reply is decrypted with AESProvider using the key and IV held by the
                    // application object, giving JSON text.
                    String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey,mcApplication.AESKeys.AESIV,customerStr);
                    // A decrypted literal "null", in any letter case, means no member has that
                    // number. Because the Query click already cleared customer and customerId,
                    // nothing from the previous member remains after this.
                    if ("null".equalsIgnoreCase(decryptStr)) {
                        removeDialog(DIALOG_PROGRESS);
                        Toast.makeText(this,"无会员信息!",
                                Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    Gson gson = new Gson();
                    Type type1 = new TypeToken<Customer>() {
                    }.getType();
                    // Fills customer and customerId from the JSON, which enables the return
                    // actions and the bottom-bar screens.
                    customer = gson.fromJson(decryptStr, type1);
                    customerId = customer.getID();
                    memberNameTV.setText(customer.getRealName());
                    // Chains the balance request with the new customerId. The progress dialog is
                    // left open here so that it covers this second call too.
                    sendRequest(RetunProductActivity.this, TYPE_GETPOINTSBALANCEBYCUSTOMERID, 0);
                }
                break;
            case TYPE_GETPOINTSBALANCEBYCUSTOMERID:
                removeDialog(DIALOG_PROGRESS);
                // The balance is parsed as a double and shown truncated to an int, so "125.7"
                // displays as 125. A negative value leaves the label as it was, which after a
                // fresh query is empty.
                Double result1 = Double.parseDouble( result.getProperty("GetPointsBalanceByCustomerIDResult")
                        .toString());
                if(result1 >= 0){
                    balancePointsTV.setText(result1.intValue() + "");
                }
                break;
        }
        // Every local path reports the reply as handled, whether it succeeded or not.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TYPE_REQUEST_CODE_SALES) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("ponitcode");
                Log.d("ScanDebug", "scan code:" + scanResult);
                salesProductCodeET.setText(scanResult);
            }
        } else if (requestCode == TYPE_REQUEST_CODE_EXCHANGE) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("ponitcode");
                Log.d("ScanDebug", "scan code:" + scanResult);
                exchangeProductCodeET.setText(scanResult);
            }
        }
    }
}
