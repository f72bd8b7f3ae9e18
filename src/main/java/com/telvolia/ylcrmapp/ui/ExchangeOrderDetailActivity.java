/*
 * Shows one exchange order passed in through the launching Intent's "order" extra and lets the
 * user act on it. The screen lists the consignee details, the ordered products and the processing
 * history. onCreate reads the order first, then initView wires the views and picks which order
 * actions to show from the order state, and fillData copies the consignee fields. The two inner
 * adapters read the shared mExchangeOrder on every call rather than holding their own copies.
 * Cancelling goes through a confirm dialog and then the base class request cycle, which calls
 * getRequestContent to build the SOAP call and parseResponse to handle the reply.
 */
package com.telvolia.ylcrmapp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.ExchangeOrder;
import com.telvolia.ylcrmapp.model.ExchangeOrderDetail;
import com.telvolia.ylcrmapp.model.ExchangeProcessHistory;
import com.telvolia.ylpmapp.R;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 订单详情
 */
public class ExchangeOrderDetailActivity extends BaseActivity {
    /* 定义常量 */
    private static final int TYPE_CANCELEXCHANGEORDER = 0; // 取消兑换订单

    /* 定义变量 */
    private ImageButton extraFunBtn; // 更多功能按钮
    private View bottombar; // 底栏
    private Animation funInAnimation; // 功能弹入动画
    private Animation funOutAnimation; // 功能移出动画

    private Button modifyAddrBtn; // 修改订单信息
    private Button cancleOrderBtn; // 取消订单
    private Button intefralRechargeBtn; // 积分充值
    private Button returnProductBtn; // 退货按钮
    private Button intefralExchangeBtn; // 积分兑换
    private Button intefralDetailBtn; // 积分明细
    private Button exchangeOrderBtn; // 兑换产品列表
    private Button reciprocalServiceBtn; // 互动中心
    private TextView consigneeTV; // 收货人
    private TextView mobileTV; // 收货人电话
    private TextView addressTV; // 收货人地址

    private ListView productList; // 产品列表
    private ListView historyList; // 历史列表
    private HistoryAdapter mHistoryAdapter; // 订单处理历史
    private ProductAdapter mProductAdapter; // 订单商品

    /**
     * Set once in onCreate from the Intent and then read by initView, fillData, both adapters and
     * the cancel request.
     */
    private ExchangeOrder mExchangeOrder; // 当前兑换订单

    /* 生命周期函数 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exchangeorderdetail);

        // This must run before initView and fillData, because both dereference the order at once.
        // getSerializableExtra returns null when the extra is absent, and those calls would then
        // throw NullPointerException.
        mExchangeOrder = (ExchangeOrder) getIntent().getSerializableExtra("order");

        initView();
        fillData();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch below covers only this screen's view
        // ids.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.navBack:
                onBackPressed();
                break;
            case R.id.extraFunBtn:
                // Toggles the bottom function bar and plays the slide-in or slide-out animation
                // that matches the new state.
                if (bottombar.getVisibility() == View.VISIBLE) {
                    bottombar.startAnimation(funOutAnimation);
                    bottombar.setVisibility(View.GONE);
                } else {
                    bottombar.startAnimation(funInAnimation);
                    bottombar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.modifyAddrBtn:
                // Reuses this activity's own Intent with a new target class, so the next screen
                // receives the same extras, including the "order" object; the later cases do the
                // same.
                Intent thisIntent = getIntent();
                thisIntent.setClass(this, OrderModifyAddressActivity.class);
                startActivity(thisIntent);
                break;
            case R.id.cancleOrderBtn:
                cancelOrder();
                break;
            case R.id.intefralRechargeBtn:
                // Hides the bottom bar before leaving, so it is closed when the user comes back.
                bottombar.startAnimation(funInAnimation);
                bottombar.setVisibility(View.GONE);
                thisIntent = getIntent();
                thisIntent.setClass(this, IntefralRechargeActivity.class);
                startActivity(thisIntent);
                break;

            case R.id.returnProductBtn: // 退货
                bottombar.setVisibility(View.GONE);
                // Same Intent reuse as above; here the bar is hidden with no animation.
                Intent Intent4 = getIntent();
                Intent4.setClass(this, RetunProductActivity.class);
                startActivity(Intent4);
                break;

            case R.id.intefralExchangeBtn:
                bottombar.startAnimation(funInAnimation);
                bottombar.setVisibility(View.GONE);
                thisIntent = getIntent();
                thisIntent.setClass(this, IntefralExchangeNActivity.class);
                startActivity(thisIntent);
                break;
            case R.id.intefralDetailBtn:
                bottombar.startAnimation(funInAnimation);
                bottombar.setVisibility(View.GONE);
                thisIntent = getIntent();
                thisIntent.setClass(this, AssociatorIntegralDetailActivity.class);
                startActivity(thisIntent);
                break;

            //互动中心跳转
            case R.id.reciprocalServiceBtn:
                bottombar.startAnimation(funInAnimation);
                bottombar.setVisibility(View.GONE);
                thisIntent = getIntent();
                thisIntent.setClass(this, CustomerReciprocalServiceActivity.class);
                startActivity(thisIntent);
                break;
        }
    }

    /* 自定义函数 */
    // 初始化View函数
    private void initView() {
        ((TextView) findViewById(R.id.txtTitle)).setText("订单详情");
        findViewById(R.id.navBack).setOnClickListener(this);

        consigneeTV = (TextView) findViewById(R.id.consigneeTV);
        mobileTV = (TextView) findViewById(R.id.mobileTV);
        addressTV = (TextView) findViewById(R.id.addressTV);

        productList = (ListView) findViewById(R.id.productList);
        mProductAdapter = new ProductAdapter(this);
        productList.setAdapter(mProductAdapter);

        historyList = (ListView) findViewById(R.id.historyList);
        mHistoryAdapter = new HistoryAdapter(this);
        historyList.setAdapter(mHistoryAdapter);

        modifyAddrBtn = (Button) findViewById(R.id.modifyAddrBtn);
        modifyAddrBtn.setOnClickListener(this);

        cancleOrderBtn = (Button) findViewById(R.id.cancleOrderBtn);
        cancleOrderBtn.setOnClickListener(this);

        // 按订单状态显示可用操作
        int orderState = mExchangeOrder.getState();
        switch (orderState) {
            case 1:
            case 10:
                modifyAddrBtn.setVisibility(View.VISIBLE);
                cancleOrderBtn.setVisibility(View.VISIBLE);
                break;
            case 12:
                cancleOrderBtn.setVisibility(View.VISIBLE);
                break;
        }

        intefralRechargeBtn = (Button) findViewById(R.id.intefralRechargeBtn);
        intefralRechargeBtn.setOnClickListener(this);

        intefralExchangeBtn = (Button) findViewById(R.id.intefralExchangeBtn);
        intefralExchangeBtn.setOnClickListener(this);

        intefralDetailBtn = (Button) findViewById(R.id.intefralDetailBtn);
        intefralDetailBtn.setOnClickListener(this);

        exchangeOrderBtn = (Button) findViewById(R.id.exchangeOrderBtn);
        // This button is hidden and gets no click listener, so it has no case in onClick.
        exchangeOrderBtn.setVisibility(View.GONE);

        extraFunBtn = (ImageButton) findViewById(R.id.extraFunBtn);
        extraFunBtn.setOnClickListener(this);

        reciprocalServiceBtn = (Button) findViewById(R.id.reciprocalServiceBtn);
        reciprocalServiceBtn.setOnClickListener(this);

        returnProductBtn = (Button) findViewById(R.id.returnProductBtn);
        returnProductBtn.setOnClickListener(this);

        bottombar = findViewById(R.id.bottombar);
        // Both animations are loaded here and used only by the bottom bar toggles in onClick.
        funInAnimation = AnimationUtils.loadAnimation(this, R.anim.funlist_item_in);
        funOutAnimation = AnimationUtils.loadAnimation(this, R.anim.funlist_item_out);
    }

    // 绑定数据函数
    private void fillData() {
        // Only the consignee fields are set here; the two lists fill themselves through their
        // adapters.
        consigneeTV.setText(mExchangeOrder.getConsignee());
        mobileTV.setText(mExchangeOrder.getMobile());
        addressTV.setText(mExchangeOrder.getAddress());
    }

    // 取消订单函数
    private void cancelOrder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认取消订单吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The progress dialog opened here stays up until parseResponse removes it when the
                // reply arrives.
                showProgress("", "加载中,请稍后...", null, null, true);

                // Starts the base class request cycle, which calls back into getRequestContent and
                // later parseResponse with TYPE_CANCELEXCHANGEORDER.
                sendRequest(ExchangeOrderDetailActivity.this, TYPE_CANCELEXCHANGEORDER, 0);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    // 请求输入函数
    @Override
    public RemoteProcessCall getRequestContent(int Type) {
        // The base class gets the first chance to build the call; this screen builds one only when
        // the base returns null. Any other Type still returns null.
        RemoteProcessCall remoteProcessCall = super.getRequestContent(Type);
        if (remoteProcessCall == null) {
            switch (Type) {
                case TYPE_CANCELEXCHANGEORDER:
                    remoteProcessCall = new RemoteProcessCall();
                    remoteProcessCall.REMOTE = "https://crm-interface.example/CRMAPPIF4/CustomerService.asmx";
                    remoteProcessCall.Method = "CancelExchangeOrder";
                    Map<String, Object> params = new HashMap<String, Object>();
                    // AuthKey comes from the base class; OrderID names the order to cancel on the
                    // server.
                    params.put("AuthKey", AuthKey);
                    params.put("OrderID", mExchangeOrder.getOrderID());
                    remoteProcessCall.Params = params;
                    break;
            }
        }
        return remoteProcessCall;
    }

    // 远程数据返回处理函数
    @Override
    public boolean parseResponse(int Type, Object response) {
        // Removes the progress dialog first, so it closes whatever the reply turns out to be.
        removeDialog(DIALOG_PROGRESS);
        if (!super.parseResponse(Type, response)) {
            // This runs only when the base class did not handle the reply, and it assumes the
            // response is a SoapObject.
            SoapObject soapObject = (SoapObject) response;
            int result = -1;
            switch (Type) {
                case TYPE_CANCELEXCHANGEORDER:
                    // The result property is read as text and parsed. Text that is not an integer
                    // makes Integer.parseInt throw NumberFormatException, and a code with no case
                    // below shows nothing.
                    result = Integer.parseInt(soapObject.getProperty("CancelExchangeOrderResult").toString());
                    switch (result) {
                        case RESPONSE_OK:
                            Toast.makeText(this, "取消订单成功!", Toast.LENGTH_SHORT).show();
                            //刷新界面
                            Intent i = getIntent();
                            i.setClass(this, MemberInfoActivity.class);
                            // With FLAG_ACTIVITY_CLEAR_TOP, an existing MemberInfoActivity in the
                            // task is brought forward and the activities above it, this one
                            // included, are finished. The "isFirst" extra goes along with the
                            // order extras.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("isFirst",true);
                            startActivity(i);
                            break;
                        case RESPONSE_CANCELORDER_ERROE:
                            showError("错误", "取消订单出错 ");
                            break;
                        case RESPONSE_CANCELORDER_IDINVALIDE:
                            showError("错误", "订单ID号无效");
                            break;
                        case RESPONSE_CANCELORDER_STATEERROR:
                            showError("错误", "订单不是已受理状态，不可以取消");
                            break;
                        case RESPONSE_SESSION_INVALID:
                            showError("错误", "用户SESSION非法，需重新登录");
                            // After the error is shown, the user is sent back to log in.
                            toLogin();
                            break;
                    }
                    break;
            }
        }
        // Always reports the reply as handled, whatever the result code was.
        return true;
    }
    // 适配器
    private class HistoryAdapter extends BaseAdapter {
        Context context;

        public HistoryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The length is read from the order on each call, so the history array must not be
            // null.
            return mExchangeOrder.getProcessHistory().length;
        }

        @Override
        public Object getItem(int position) {
            return mExchangeOrder.getProcessHistory()[position];
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, because history entries carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated only when no recycled view is given; recycled rows are
                // overwritten below.
                convertView = LayoutInflater.from(context).inflate(R.layout.orderhistorylistitem, null);
            }
            ExchangeProcessHistory exchangeProcessHistory = mExchangeOrder.getProcessHistory()[position];

            TextView processTimeTV = (TextView) convertView.findViewById(R.id.processTimeTV);
            TextView descriptionTV = (TextView) convertView.findViewById(R.id.descriptionTV);

            processTimeTV.setText(exchangeProcessHistory.getProcessTime());
            descriptionTV.setText(exchangeProcessHistory.getDescription());

            return convertView;
        }
    }

    private class ProductAdapter extends BaseAdapter {
        Context context;

        public ProductAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The product rows come from the order's items array, read the same way as the history
            // array.
            return mExchangeOrder.getItems().length;
        }

        @Override
        public Object getItem(int position) {
            return mExchangeOrder.getItems()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.orderproductlistitem, null);
            }
            ExchangeOrderDetail exchangeOrderDetail = mExchangeOrder.getItems()[position];

            TextView productNameTV = (TextView) convertView.findViewById(R.id.productNameTV);
            TextView pointsTV = (TextView) convertView.findViewById(R.id.pointsTV);
            TextView quantityTV = (TextView) convertView.findViewById(R.id.quantityTV);

            productNameTV.setText(exchangeOrderDetail.getProductName());
            // Concatenating with "" turns the numbers into text, so setText receives a
            // CharSequence instead of an int, which TextView would read as a string resource id.
            pointsTV.setText(exchangeOrderDetail.getPoints() + "");
            quantityTV.setText(exchangeOrderDetail.getQuantity() + "");

            return convertView;
        }
    }


}
