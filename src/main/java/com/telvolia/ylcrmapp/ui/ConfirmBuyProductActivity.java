/*
 * Lets the user confirm a customer's product purchase by sending either a points code or a barcode
 * for the product, plus a VIP code, to a remote SOAP service. The screen is opened with a
 * customerID and an optional doctorCode, and a scanner activity can fill in the product code.
 * buyProduct checks the inputs, copies them into fields and starts a request. getRequestContent
 * then reads those fields to build the call, so buyProduct must run first. parseResponse maps the
 * service's integer result to a message, a move to LoveCardExchangeActivity, or a return to login.
 */
package com.telvolia.ylcrmapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.qcode.CaptureActivity;
import com.telvolia.ylpmapp.R;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 确认购买产品
 */
public class ConfirmBuyProductActivity extends BaseActivity {
    /**
     * Request code for the scan activity; it shares the value 0 with TYPE_POINTSCODE, but the two
     * are used in separate places and do not clash.
     */
    private static final int TYPE_REQUEST_CODE = 0;
    private static final int TYPE_POINTSCODE = 0;
    private static final int TYPE_BARCODE = 1;
    /**
     * Set from the on-screen fields in buyProduct and read when the request is built in
     * getRequestContent.
     */
    private String productCode;
    private TextView productCodeTV;
    /**
     * Starts as true, so the points-code flow is used until the barProduct radio button is chosen.
     */
    private boolean isPointType = true;
    private TextView choiceTipsLabel;
    private TextView productCodeLabel;
    private RadioGroup productType;
    private Button buyBtn;
    private Button scanProductCode;
    private String customerID;
    private TextView doctorCodeET;
    private EditText confirmCodeET;
    private String doctorCode;
    /**
     * VIP code passed in by the caller; when present, it replaces the typed code and its
     * confirmation field.
     */
    private String doctorCodeP;
    private String confirmCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmbuyproduct);
        doctorCodeP = getIntent().getStringExtra("doctorCode");
        customerID = getIntent().getStringExtra("customerID");
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.txtTitle)).setText("确认购买产品");
        findViewById(R.id.navBack).setOnClickListener(this);
        buyBtn = (Button) findViewById(R.id.buyBtn);
        scanProductCode = (Button) findViewById(R.id.scanProductCode);
        buyBtn.setOnClickListener(this);
        scanProductCode.setOnClickListener(this);
        productCodeTV = (TextView) findViewById(R.id.productCode);
        doctorCodeET = (TextView) findViewById(R.id.doctorCode);
        confirmCodeET = (EditText) findViewById(R.id.confirmCode);
        // With no VIP code from the caller, the confirmation row is shown so the user types the
        // code twice. Otherwise the code is shown and locked, and the confirmation row is left as
        // the layout sets it.
        if (TextUtils.isEmpty(doctorCodeP)){
            findViewById(R.id.confirmCodeLL).setVisibility(View.VISIBLE);
        }else {
            doctorCodeET.setText(doctorCodeP);
            doctorCodeET.setEnabled(false);
        }
        choiceTipsLabel = (TextView) findViewById(R.id.choiceTipsLabel);
        productCodeLabel = (TextView) findViewById(R.id.productCodeLabel);
        productType = (RadioGroup) findViewById(R.id.productType);
        // Only the mode flag and the two labels change here; a product code already entered stays
        // in the field and is sent under the newly chosen type.
        productType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.pointProduct:
                    isPointType = true;
                    choiceTipsLabel.setText("请扫描产品积分标签上的积分二维码标签");
                    productCodeLabel.setText("积分码：");
                    break;
                case R.id.barProduct:
                    isPointType = false;
                    choiceTipsLabel.setText("请扫描产品上的商品条形码");
                    productCodeLabel.setText("商品码：");
                    break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        // The scan result does not come back here; it arrives in onActivityResult under
        // TYPE_REQUEST_CODE.
        case R.id.scanProductCode:
            Intent iscan = new Intent(this, CaptureActivity.class);
            startActivityForResult(iscan, TYPE_REQUEST_CODE);
            break;
        case R.id.buyBtn:
            buyProduct();
            break;
        case R.id.navBack:
            onBackPressed();
            break;

        default:
            break;
        }
    }

    /**
     * Only a successful result for the scan request is handled. A cancelled scan leaves the
     * product code field unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TYPE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            // The scanner returns its text under the key "ponitcode" in both modes; the radio
            // choice only decides which service method gets it.
            String code = bundle.getString("ponitcode");
            Log.d("ConfirmBuy", "scan code:" + code);
            productCodeTV.setText(code);
        }
    }

    /**
     * Validates in order: product code, then, only when no VIP code was passed in, the typed VIP
     * code, its confirmation and their equality. The first failure shows a toast and no request is
     * sent.
     */
    private void buyProduct() {
        // Values are trimmed, so input made only of spaces counts as empty.
        productCode = productCodeTV.getText().toString().trim();
        doctorCode = doctorCodeET.getText().toString().trim();
        confirmCode = confirmCodeET.getText().toString().trim();
        if (TextUtils.isEmpty(productCode)) {
            Toast.makeText(this, "请输入产品编码!", Toast.LENGTH_SHORT).show();
        } else {
            // When the caller passed a VIP code, the locked field already holds it, so doctorCode
            // needs no further check.
            if (TextUtils.isEmpty(doctorCodeP)){
                if (TextUtils.isEmpty(doctorCode)) {
                    Toast.makeText(this, "请输入VIP编码!", Toast.LENGTH_SHORT).show();
                    return;
                }else if (TextUtils.isEmpty(confirmCode)) {
                    Toast.makeText(this, "请确认VIP编码!", Toast.LENGTH_SHORT).show();
                    return;
                }else if (!confirmCode.equals(doctorCode)) {
                    Toast.makeText(this, "您输入的VIP编码不一致!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // The constant passed here picks the service method in getRequestContent and the
            // result branch in parseResponse.
            if (isPointType) {
                showProgress(null, getString(R.string.loading_data), null, null, true);
                // 走积分编码购买流程
                sendRequest(this, TYPE_POINTSCODE, 0);
            } else {
                // 条形码购买流程
                showProgress(null, getString(R.string.loading_data), null, null, true);
                sendRequest(this, TYPE_BARCODE, 0);
            }
        }

    }

    /**
     * The base class gets the first chance to supply a call; only when it returns null is one
     * built here. A method number that is neither type leaves the result null.
     */
    @Override
    public RemoteProcessCall getRequestContent(int method) {
        RemoteProcessCall remoteProcessCall = super.getRequestContent(method);
        if (remoteProcessCall == null) {
            switch (method) {
            case TYPE_POINTSCODE:
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "https://interface.crmservice.example/CRMAPPIF4/CustomerService.asmx";
                // The service method name also sets the response property parseResponse reads: the
                // name with "Result" appended.
                remoteProcessCall.Method = "ConfirmPurchaseProductByProductPointsCode";
                Map<String, Object> Params1 = new HashMap<String, Object>();
                Params1.put("AuthKey", AuthKey);
                Params1.put("CustomerID", customerID);
                Params1.put("DoctorCode", doctorCode);
                Params1.put("ProductPointsCode", productCode);
                remoteProcessCall.Params = Params1;
                break;
            case TYPE_BARCODE:
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "https://interface.crmservice.example/CRMAPPIF4/CustomerService.asmx";
                remoteProcessCall.Method = "ConfirmPurchaseProductByProductBarCode";
                Map<String, Object> Params2 = new HashMap<String, Object>();
                Params2.put("AuthKey", AuthKey);
                Params2.put("CustomerID", customerID);
                Params2.put("DoctorCode", doctorCode);
                Params2.put("ProductBarCode", productCode);
                remoteProcessCall.Params = Params2;
                break;
            }
        }
        return remoteProcessCall;
    }

    /**
     * Handles the service's reply after the progress dialog started in buyProduct. Replies the
     * base class does not handle are read as an integer result code.
     */
    @Override
    public boolean parseResponse(int type, Object data) {
        // The dialog is dismissed before any branching, so it closes whatever the outcome.
        removeDialog(DIALOG_PROGRESS);
        // A true return from the base class means it has already dealt with the reply, and nothing
        // more is done here.
        if (!super.parseResponse(type, data)) {
            SoapObject response = (SoapObject) data;
            int code;
            switch (type) {
            case TYPE_POINTSCODE:
                // The result property is sent as text and parsed to an int before it is matched
                // against the shared RESPONSE_ constants.
                code = Integer.parseInt(response.getProperty("ConfirmPurchaseProductByProductPointsCodeResult").toString());
                switch (code) {
                case RESPONSE_OK:
                    Toast toast = Toast.makeText(this, "成功确认新客户并成功帮助客户积分", Toast.LENGTH_LONG);
                    toast.show();
                    Intent i = new Intent(this, LoveCardExchangeActivity.class);
                    i.putExtra("customerID", customerID);
                    // With CLEAR_TOP, an instance of LoveCardExchangeActivity already in the task
                    // is brought forward and the activities above it, this one included, are
                    // closed.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    break;
                case RESPONSE_DOCTORCODE_EMPTY:
                    showError("错误", "VIP编码不能为空");
                    break;
                case RESPONSE_DOCDORCODE_INVALIDE:
                    showError("错误", "VIP编码无效");
                    break;
                case RESPONSE_INTEGRAL_VERIFY_ERROE:
                    showError("错误", "该积分码无效或已经被积过分，请更换积分码再试！");
                    break;
                case RESPONSE_NO_INTEGRALRULE:
                    showError("错误", "无适用的积分规则 ");
                    break;
                // A bad session shows the error and then sends the user to log in. The other
                // failures only show a dialog, so the user can correct the input and tap buy
                // again.
                case RESPONSE_SESSION_INVALID:
                    showError("错误", "用户SESSION非法，需重新登录");
                    toLogin();
                    break;
                case RESPONSE_NO_INTEGRAL:
                    showError("错误", "该产品无积分");
                    break;
                case RESPONSE_ADD_ERROR:
                    showError("错误", "增加积分出错");
                    break;
                // Here the points were added even though confirming the new customer failed, so
                // the message is about partial success.
                case RESPONSE_COMFIRM_F_ADD_S1:
                    showError("错误", "该顾客已有同段位的已核实推荐记录，确认新客失败，但成功帮助客户积分");
                    break;
                case RESPONSE_COMFIRM_F_ADD_S2:
                    showError("错误", "确认新客失败，但成功帮助客户积分");
                    break;

                }
                break;
            case TYPE_BARCODE:
                // Follows the points branch, but the success path uses showToast and the failure
                // set differs: a barcode error, and confirmation failures with no points added.
                code = Integer.parseInt(response.getProperty("ConfirmPurchaseProductByProductBarCodeResult").toString());
                switch (code) {
                case RESPONSE_OK:
                    showToast("成功确认新客户");
                    Intent i = new Intent(this, LoveCardExchangeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("customerID", customerID);
                    startActivity(i);
                    break;
                case RESPONSE_DOCTORCODE_EMPTY:
                    showError("错误", "VIP编码不能为空 ");
                    break;
                case RESPONSE_DOCDORCODE_INVALIDE:
                    showError("错误", "VIP编码无效");
                    break;
                case RESPONSE_SESSION_INVALID:
                    showError("错误", "用户SESSION非法，需重新登录");
                    toLogin();
                    break;
                case RESPONSE_BARCCODE_INVALIDE:
                    showError("错误", "该条形码无效或已经被积过分，请更换条形码再试！");
                    break;
                case RESPONSE_COMFIRM_F_ADD_S3:
                    showError("错误", "该顾客已有同段位的已核实推荐记录，确认新客失败");
                    break;
                case RESPONSE_COMFIRM_F_ADD_S4:
                    showError("错误", "确认新客失败");
                    break;

                }
                break;
            }
        }
        // Always reports the reply as handled, whether or not a case matched.
        return true;
    }
}
