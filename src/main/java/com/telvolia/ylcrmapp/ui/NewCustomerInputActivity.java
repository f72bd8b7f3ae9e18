/*
 * Collects a new customer's details on a form, checks them locally and submits them to a remote
 * SOAP customer service. It also loads the product choices that depend on the chosen offer mode.
 * Each request is started through the inherited sendRequest with a type id. getRequestContent
 * builds the call for that id and parseResponse handles the reply for the same id, so the two
 * switch statements must stay in step. Products are loaded at start and again whenever the
 * offer-mode radio choice changes. The customer object is filled only after validation passes,
 * then serialized with Gson, AES-encrypted and sent, and a positive reply resets the form.
 */
package com.telvolia.ylcrmapp.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.component.ChoiceItemDialog;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.model.Product;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class NewCustomerInputActivity extends BaseActivity {
    private TextView familyRoleTV, productListTV, babyBirthdayET;
    private EditText customerNameET, familyMobilET, vipCodeET, confirmVIPCodeET;
    /**
     * Snapshots of the trimmed form values. They are taken in confirmCommit just before
     * validation, so they hold whatever was on screen at the last submit attempt.
     */
    private String customerName, familyRole, babyBirthday, vipCode, teleNum;
    private Button confirmCommit;
    private RadioGroup xwType;
    /**
     * Reused for each submission and replaced with a fresh instance by clearData after a
     * successful add, so fields set for one customer do not carry over to the next.
     */
    private Customer customer = new Customer();
    /**
     * Order matters: the position picked in the family-role dialog indexes this array directly,
     * and the chosen text itself is what gets sent as the home role.
     */
    private String[] familyRoleData = new String[]{"父亲", "母亲", "爷爷", "奶奶", "外公",
            "外婆", "其他"};
    /**
     * Ids for the managed dialogs. They are passed to showDialog and switched on in onCreateDialog
     * and onPrepareDialog, so each must be distinct.
     */
    private static final int CHOICE_FAMILY_ROLE_DIALOG = 5;
    private static final int DATE_DIALOG_ID = 4;
    private static final int CHOICE_PRODUCT_LIST = 3;
    private Calendar mCalendar;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Request type ids. They are shared by sendRequest, getRequestContent and parseResponse to
     * tell the customer-add call from the product-list call.
     */
    private static final int TYPE_ADDORUPDATECUSTOMER = 1, TYPE_GET_PRODUCT = 2;
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // DatePicker months are zero-based like Calendar.MONTH, so the value is stored
                    // unchanged. Month index 0 is then formatted by sdf as "01".
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, monthOfYear);
                    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String dataString = sdf.format(mCalendar.getTime());
                    babyBirthdayET.setText(dataString);
                }
            };
    /**
     * Sent as OfferMode with both requests. The radio handler sets it to 1 for the distribution
     * button and 2 for the recommend button, and the default of 2 matches the recommend choice
     * before any click.
     */
    private int offerMode = 2;
    /**
     * productList and productData are kept index-aligned. productData[i] is the short name of
     * productList.get(i), so a position picked in the product dialog maps straight back to its
     * Product.
     */
    private List<Product> productList = new ArrayList<Product>();
    private String[] productData = new String[]{};
    private Product choiceProduct = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newcustomer_input);
        // The calendar must exist before any date dialog is built or prepared, because both read
        // its year, month and day as the picker's starting value.
        mCalendar = Calendar.getInstance();
        initView();
        // Loads the products for the default offer mode once the views exist, so the product
        // dialog has data before the user first opens it.
        fillProductList();
    }

    private void initView() {
        ((TextView) findViewById(R.id.txtTitle)).setText("新增名单");
        findViewById(R.id.navBack).setOnClickListener(this);
        confirmCommit = (Button) findViewById(R.id.confirmCommit);
        confirmCommit.setOnClickListener(this);
        customerNameET = (EditText) findViewById(R.id.customerName);
        familyRoleTV = (TextView) findViewById(R.id.familyRole);
        familyRoleTV.setOnClickListener(this);
        productListTV = (TextView) findViewById(R.id.productList);
        productListTV.setOnClickListener(this);
        babyBirthdayET = (TextView) findViewById(R.id.babyBirthday);
        babyBirthdayET.setOnClickListener(this);
        familyMobilET = (EditText) findViewById(R.id.familyMobil);
        vipCodeET = (EditText) findViewById(R.id.vipCode);
        confirmVIPCodeET = (EditText) findViewById(R.id.confirmVIPCode);
        xwType = (RadioGroup) findViewById(R.id.xwType);
        xwType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each change of mode refetches the product list, because the server returns a
                // different list per OfferMode.
                switch (checkedId) {
                    case R.id.distributionRB:
                        offerMode = 1;
                        fillProductList();
                        break;
                    case R.id.recommendRB:
                        offerMode = 2;
                        fillProductList();
                        break;
                }
            }
        });
    }

    /**
     * Shows the blocking progress dialog first. parseResponse removes it when the reply arrives,
     * whatever its outcome.
     */
    private void fillProductList() {
        showProgress(null, getString(R.string.loading_data), null, null, true);
        sendRequest(this, TYPE_GET_PRODUCT, 0);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case CHOICE_PRODUCT_LIST:
                dialog = new ChoiceItemDialog(this, "产品列表", productData,
                        new AdapterView.OnItemClickListener() {
                            @SuppressWarnings("deprecation")
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // Uses the same position in both arrays, which relies on
                                // parseResponse rebuilding productData from productList in the
                                // same order.
                                productListTV.setText(productData[position]);
                                choiceProduct = productList.get(position);
                                dismissDialog(CHOICE_PRODUCT_LIST);
                            }
                        });
                break;
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, mDateSetListener,
                        mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH));
                break;
            case CHOICE_FAMILY_ROLE_DIALOG:
                dialog = new ChoiceItemDialog(this, "请选择家庭角色", familyRoleData,
                        new AdapterView.OnItemClickListener() {
                            @SuppressWarnings("deprecation")
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                familyRoleTV.setText(familyRoleData[position]);
                                dismissDialog(CHOICE_FAMILY_ROLE_DIALOG);
                            }
                        });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        switch (id) {
            // Resets the reused picker to the calendar's current value, so reopening it shows the
            // last chosen date rather than the one it was first built with.
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
                break;
            // The product list may have been reloaded since the dialog was created, for example
            // after the offer mode changed, so the current names are pushed in on every show.
            case CHOICE_PRODUCT_LIST:
                ChoiceItemDialog choiceItemDiaolog = ((ChoiceItemDialog) dialog);
                choiceItemDiaolog.setData(productData);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.familyRole:
                showDialog(CHOICE_FAMILY_ROLE_DIALOG);
                break;
            case R.id.babyBirthday:
                showDialog(DATE_DIALOG_ID);
                break;
            case R.id.confirmCommit:
                confirmCommit();
                break;
            case R.id.productList:
                showDialog(CHOICE_PRODUCT_LIST);
                break;
            case R.id.navBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is reported with a toast. The
     * customer object is filled and the request sent only when every field is non-empty and both
     * VIP codes match.
     */
    private void confirmCommit() {
        customerName = customerNameET.getText().toString().trim();
        familyRole = familyRoleTV.getText().toString().trim();
        babyBirthday = babyBirthdayET.getText().toString().trim();
        vipCode = vipCodeET.getText().toString().trim();
        teleNum = familyMobilET.getText().toString().trim();
        String confirmVIPCode = confirmVIPCodeET.getText().toString().trim();
        if (TextUtils.isEmpty(customerName)) {
            Toast.makeText(this, "请输入顾客姓名!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(familyRole)) {
            Toast.makeText(this, "请选择顾客家庭角色!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(babyBirthday)) {
            Toast.makeText(this, "请输入顾客宝宝生日!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(teleNum)) {
            Toast.makeText(this, "请输入联系电话!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(vipCode)) {
            Toast.makeText(this, "请输入VIP编码!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(confirmVIPCode)) {
            Toast.makeText(this, "请输入确认VIP编码!", Toast.LENGTH_SHORT).show();
        } else if (!vipCode.equals(confirmVIPCode)) {
            Toast.makeText(this, "VIP编码不一致，请重新输入!", Toast.LENGTH_SHORT).show();
        } else {
            customer.setRealName(customerName);
            customer.setHomeRole(familyRole);
            customer.setBirthday(babyBirthday);
            customer.setTeleNum(teleNum);
            // The VIP code entered on the form is stored through setDoctorCode.
            customer.setDoctorCode(vipCode);
            customer.setInfoSource("40");
            showProgress(null, getString(R.string.loading_data), null, null, true);
            sendRequest(this, TYPE_ADDORUPDATECUSTOMER, 0);
        }
    }

    @Override
    public RemoteProcessCall getRequestContent(int type) {
        // The base class gets the first chance to build a request for this type. Only when it
        // returns null do the local request types apply.
        RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
        if (remoteProcessCall != null) {
            return remoteProcessCall;
        }
        switch (type) {
            case TYPE_ADDORUPDATECUSTOMER:
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "https://crm.example/CRMAPPIF4/CustomerService.asmx";
                remoteProcessCall.Method = "CustomerAddFromHPJson";
                Map<String, Object> Params1 = new HashMap<>();
                Params1.put("AuthKey", AuthKey);
                Params1.put("OfferMode", offerMode);
                // Product is included only once the user has picked one from the list. Otherwise
                // the request carries just AuthKey, OfferMode and CustomerInfo.
                if (choiceProduct != null) {
                    Params1.put("Product", choiceProduct.getID());
                }
                Gson gson1 = new Gson();
                // The whole Customer is serialized to JSON and then encrypted with the
                // application's AES key and IV. Only the encrypted string is sent as CustomerInfo.
                String customerStr1 = gson1.toJson(customer);
                String encryptStr = AESProvider.encrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, customerStr1);
                Params1.put("CustomerInfo", encryptStr);
                //加密
                remoteProcessCall.Params = Params1;
                break;
            case TYPE_GET_PRODUCT:
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "https://crm.example/CRMAPPIF4/CustomerService.asmx";
                remoteProcessCall.Method = "GetProductListInHPJson";
                Map<String, Object> Params2 = new HashMap<>();
                Params2.put("AuthKey", AuthKey);
                Params2.put("OfferMode", offerMode);
                remoteProcessCall.Params = Params2;
                break;

        }
        return remoteProcessCall;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean parseResponse(int type, Object response) {
        // Dismisses the progress dialog before any branch, so it closes on success, on error and
        // when the base class consumes the reply.
        removeDialog(DIALOG_PROGRESS);
        if (super.parseResponse(type, response)) {
            return true;
        }
        SoapObject soapObject = (SoapObject) response;
        switch (type) {
            case TYPE_ADDORUPDATECUSTOMER:
                // The result is read as an integer. A positive value is the id of the new customer
                // record; zero or negative values are error codes.
                int result2 = Integer
                        .parseInt(soapObject.getProperty("CustomerAddFromHPJsonResult").toString());
                if (result2 > 0) {
                    Toast.makeText(this, "增加名单成功!", Toast.LENGTH_SHORT)
                            .show();
                    customer.setID(result2);
                    clearData();
                } else {
                    // Each known error code shows its own message, and only an invalid session
                    // also sends the user back to login. A code that matches none of these cases
                    // shows nothing.
                    switch (result2) {
                        case RESPONSE_SESSION_INVALID:
                            showError("错误", "用户SESSION非法，需重新登录");
                            toLogin();
                            break;
                        case RESPONSE_INVALIDE_PRODUCTID:
                            showError("错误", "无效的产品ID");
                            break;
                        case RESPONSE_DOCDORCODE_INVALIDE:
                            showError("错误", "VIP编码无效");
                            break;
                        case RESPONSE_CUSTOMER_BABYFILA:
                            showError("错误", "新增顾客宝宝资料失败");
                            break;
                        case RESPONSE_CUSTOMER_FILA:
                            showError("错误", "新增顾客资料失败");
                            break;
                        case RESPONSE_CUSTOMER_EXIST_MOBILE:
                            showError("错误", "已存在指定手机号码的顾客资料");
                            break;
                        case RESPONSE_CUSTOMER_EXIST_FAMILYPHONE:
                            showError("错误", "已存在指定家庭电话的顾客资料");
                            break;
                        case RESPONSE_CUSTOMER_MOBILEFORMAT:
                            showError("错误", "手机号码格式不正确，必须以1开始且长度为11位");
                            break;
                        case RESPONSE_CUSTOMER_FAMILYFORMAT:
                            showError("错误",
                                    "家庭电话格式不正确，必须以0开始且长度在11位或13位之间");
                            break;
                        case RESPONSE_CUSTOMER_EMPTY_MOBILE:
                            showError("错误", "电话号码为空");
                            break;
                    }
                }
                break;
            case TYPE_GET_PRODUCT:
                // The product list comes back as an encrypted JSON string. An empty result is
                // reported as an error and leaves the current list unchanged.
                String customerStr = String.valueOf(soapObject.getProperty("GetProductListInHPJsonResult"));
                if (TextUtils.isEmpty(customerStr)) {
                    showError("错误", "非法，请重新登录");
                    break;
                }
                String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, customerStr);
                // A decrypted literal "null" means no list. In that case the previous productList
                // and productData are kept as they were.
                if (!"null".equalsIgnoreCase(decryptStr)) {
                    Gson gson = new Gson();
                    Type typeToken = new TypeToken<ArrayList<Product>>() {
                    }.getType();
                    // Both arrays are replaced from the same parsed list, which keeps productData
                    // index-aligned with productList for the product dialog.
                    productList = gson.fromJson(decryptStr, typeToken);
                    int len = productList.size();
                    productData = new String[len];
                    for (int i = 0; i < len; i++) {
                        Product product = productList.get(i);
                        productData[i] = product.getShortName();
                    }
                }
                break;
        }
        return true;
    }

    private void clearData() {
        // A fresh Customer drops the id and fields of the record that was just added. Only the
        // name, role, birthday and phone fields are blanked on screen.
        customer = new Customer();
        customerNameET.setText("");
        familyRoleTV.setText("");
        babyBirthdayET.setText("");
        familyMobilET.setText("");
    }
}
