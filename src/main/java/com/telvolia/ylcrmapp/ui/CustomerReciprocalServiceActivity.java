/*
 * Shows one customer's service follow-up records in a list and offers shortcuts to the other
 * screens for that customer. onCreate reads the Customer passed as the "mycustomer" extra and
 * fills the header. Each onStart calls getExchangeOrder, which opens a progress dialog and sends
 * request type TYPE_GETSERVICELIST. getRequestContent describes the SOAP call for that type, and
 * parseResponse closes the dialog, decrypts the reply, parses it as JSON and hands the list to
 * fillData. OrderAdapter and the item-click handler both read the shared exchangeOrders field by
 * position, so the list must be replaced through fillData for the view to follow.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.model.ReciprocalRecord;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class CustomerReciprocalServiceActivity extends BaseActivity
{
    /**
     * Request type id: passed to sendRequest and matched in getRequestContent and parseResponse to
     * pick this screen's call.
     */
    private final static int TYPE_GETSERVICELIST = 0;
    private TextView memberNameTV;
    private String customerPhone;
    private TextView memberPhoneTV;
    private Button returnProductBtn;

    private Button AddReciprocalBtn;
    private View bottombar;
    private ImageButton extraFunBtn;
    private Animation funInAnimation;
    private Animation funOutAnimation;
    private Button exchangeOrderBtn;
    private Button intefralRechargeBtn;
    private Button intefralExchangeBtn;
    private Button intefralDetailBtn;
    /**
     * Customer id from the incoming Customer; sent as the CustomerID parameter of the list
     * request.
     */
    private int customerId;
    private ListView order_list;
    private OrderAdapter mOrderAdapter;
    /**
     * Records shown in the list; null until the first reply is parsed, which OrderAdapter.getCount
     * treats as an empty list.
     */
    private List<ReciprocalRecord> exchangeOrders;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customerreciprocalservice);

        TextView textTitle = (TextView) findViewById(R.id.txtTitle);
        textTitle.setText("服务回访");
        findViewById(R.id.navBack).setOnClickListener(this);

        AddReciprocalBtn = (Button) findViewById(R.id.AddReciprocalBtn);
        AddReciprocalBtn.setOnClickListener(this);
        order_list = (ListView) findViewById(R.id.order_list);
        mOrderAdapter = new OrderAdapter(this);
        order_list.setAdapter(mOrderAdapter);
        order_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position maps straight into exchangeOrders because the adapter's rows follow
                // that list one-to-one.
                ReciprocalRecord exchangeOrder = exchangeOrders.get(position);
                // The Intent that started this screen is retargeted rather than a new one built,
                // so its extras, including "mycustomer", reach the detail screen along with the
                // chosen record.
                Intent thisIntent = getIntent();
                thisIntent.setClass(CustomerReciprocalServiceActivity.this , ReciprocalDetailActivity.class);
                thisIntent.putExtra("reciprocalRecord", exchangeOrder);
                startActivity(thisIntent);
            }
        });

        Serializable myCustomer = getIntent().getSerializableExtra("mycustomer");
        if (myCustomer == null)
            finish();
        else
        {
            Customer customer = (Customer) myCustomer;
            String memberName = customer.getRealName();
            customerId = customer.getID();
            // A Customer with id 0 is rejected, since that id is the only key the list request
            // sends.
            if (customerId == 0)
                finish();
            customerPhone = customer.getMobile();
            memberNameTV = (TextView) findViewById(R.id.memberName);
            memberPhoneTV = (TextView) findViewById(R.id.memberPhone);
            memberNameTV.setText(""+memberName);
            memberPhoneTV.setText("手机号码"+customerPhone);
        }
        intefralRechargeBtn = (Button) findViewById(R.id.intefralRechargeBtn);
        intefralRechargeBtn.setOnClickListener(this);
        intefralExchangeBtn = (Button) findViewById(R.id.intefralExchangeBtn);
        intefralExchangeBtn.setOnClickListener(this);
        intefralDetailBtn = (Button) findViewById(R.id.intefralDetailBtn);
        intefralDetailBtn.setOnClickListener(this);
        exchangeOrderBtn = (Button) findViewById(R.id.exchangeOrderBtn);
        exchangeOrderBtn.setOnClickListener(this);
        returnProductBtn = (Button) findViewById(R.id.returnProductBtn);
        returnProductBtn.setOnClickListener(this);
        extraFunBtn = (ImageButton) findViewById(R.id.extraFunBtn);
        extraFunBtn.setOnClickListener(this);
        bottombar = findViewById(R.id.bottombar);
        funInAnimation = AnimationUtils.loadAnimation(this, R.anim.funlist_item_in);
        funOutAnimation = AnimationUtils.loadAnimation(this, R.anim.funlist_item_out);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Loading here rather than in onCreate refetches the list each time the screen comes back
        // into view, for example after returning from the add screen.
        getExchangeOrder();
    }
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.extraFunBtn:
                // The extra-function button toggles the bottom bar, playing the out animation when
                // hiding it and the in animation when showing it.
                if (bottombar.getVisibility() == View.VISIBLE)
                {
                    bottombar.startAnimation(funOutAnimation);
                    bottombar.setVisibility(View.GONE);
                } else
                {
                    bottombar.startAnimation(funInAnimation);
                    bottombar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.AddReciprocalBtn:
                // Like the other shortcuts below, this reuses this screen's own Intent so the
                // customer extras carry over to the next screen.
                Intent thisIntent = getIntent();
                thisIntent.setClass(CustomerReciprocalServiceActivity.this , AddReciprocalActivity.class);
                startActivity(thisIntent);
                break;
            case R.id.intefralRechargeBtn:
                // The shortcuts below hide the bottom bar before leaving, so it is closed when the
                // user comes back.
                bottombar.startAnimation(funInAnimation);
                bottombar.setVisibility(View.GONE);
                 thisIntent = getIntent();
                thisIntent.setClass(CustomerReciprocalServiceActivity.this, IntefralRechargeActivity.class);
                startActivity(thisIntent);
                break;
            case R.id.returnProductBtn:
                bottombar.setVisibility(View.GONE);
                thisIntent = getIntent();
                thisIntent.setClass(CustomerReciprocalServiceActivity.this, RetunProductActivity.class);
                startActivity(thisIntent);
                break;
            case R.id.intefralExchangeBtn:
                bottombar.startAnimation(funInAnimation);
                bottombar.setVisibility(View.GONE);
                 thisIntent = getIntent();
                thisIntent.setClass(CustomerReciprocalServiceActivity.this, IntefralExchangeNActivity.class);
                startActivity(thisIntent);
                break;
            case R.id.intefralDetailBtn:
                bottombar.startAnimation(funInAnimation);
                bottombar.setVisibility(View.GONE);
                 thisIntent = getIntent();
                thisIntent.setClass(CustomerReciprocalServiceActivity.this, AssociatorIntegralDetailActivity.class);
                startActivity(thisIntent);
                break;
            case R.id.exchangeOrderBtn:
                bottombar.startAnimation(funInAnimation);
                bottombar.setVisibility(View.GONE);
                thisIntent = getIntent();
                thisIntent.setClass(CustomerReciprocalServiceActivity.this, ExchangeOrderListActivity.class);
                startActivity(thisIntent);
                break;
            case R.id.navBack:
                onBackPressed();
            	break;
            default:
                break;
        }
    }

    private void getExchangeOrder()
    {
        showProgress(null, getString(R.string.loading_data), null, null, true);
        sendRequest(this, TYPE_GETSERVICELIST, 0);
    }
    
    @Override
    public RemoteProcessCall getRequestContent(int type)
    {
        // The base class gets the first chance to build a call for this type; only when it returns
        // null is TYPE_GETSERVICELIST handled here, and any other type yields null.
        RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
        if (remoteProcessCall != null)
        {
            return remoteProcessCall;
        }
        if (type == TYPE_GETSERVICELIST)
        {
            remoteProcessCall = new RemoteProcessCall();
            remoteProcessCall.REMOTE = "https://interface.example/CRMAPPIF4/CustomerService.asmx";
            remoteProcessCall.Method = "SV_GetServiceListByCustomerJson";
            Map<String, Object> Params = new HashMap<String, Object>();
            Params.put("AuthKey", AuthKey);
            // The customer id goes in as an int inside the parameter map, next to the AuthKey
            // field.
            Params.put("CustomerID", customerId);
            remoteProcessCall.Params = Params;
        }
        return remoteProcessCall;
    }
    @Override
    public boolean parseResponse(int type, Object response)
    {
        // The dialog opened in getExchangeOrder is closed first, so it goes away even when the
        // base class handles the reply.
        removeDialog(DIALOG_PROGRESS);
        // A true result from the base class means the reply is already handled, and this method
        // stops there.
        if(super.parseResponse(type, response)) return true;
        SoapObject soapObject = (SoapObject) response;
        if (type == TYPE_GETSERVICELIST)
        {
            // String.valueOf turns a missing property into the text "null", not an empty string,
            // so only a truly empty result reaches the error branch.
            String pointsStr = String.valueOf(soapObject.getProperty("SV_GetServiceListByCustomerJsonResult"));
            if (TextUtils.isEmpty(pointsStr))
                showError("错误", "非法，请重新登录");
            else
            {
                // The result arrives encrypted and is decrypted with the application's AES key and
                // IV before any check of its content.
                pointsStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, pointsStr);
                // A decrypted body of "null" (any case) means there are no records: a short toast
                // appears and the list keeps whatever it showed before.
                if ("null".equalsIgnoreCase(pointsStr))
                    Toast.makeText(this, "无回访信息!", Toast.LENGTH_SHORT).show();
                else
                {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds ReciprocalRecord objects instead of plain maps.
                    Type typeToken = new TypeToken<ArrayList<ReciprocalRecord>>()
                    {
                    }.getType();
                    // For example, a decrypted body "[{...},{...}]" gives two records, and
                    // getCount then reports 2.
                    List<ReciprocalRecord> exchangeOrders = gson.fromJson(pointsStr, typeToken);
                    fillData(exchangeOrders);
                }
            }

        }
        // True is returned for every type, so no reply reaching this point is passed on as
        // unhandled.
        return true;
    }

    private void fillData(List<ReciprocalRecord> exchangeOrders)
    {
        // The list reference is replaced as a whole, not merged; notifyDataSetChanged then makes
        // the ListView ask the adapter again for count and rows.
        this.exchangeOrders = exchangeOrders;
        mOrderAdapter.notifyDataSetChanged();
    }


    /**
     * Adapter for order_list that reads the outer exchangeOrders field directly instead of keeping
     * its own copy.
     */
    private class OrderAdapter extends BaseAdapter
    {
        Context context;

        public OrderAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return exchangeOrders == null ? 0 : exchangeOrders.size();
        }

        @Override
        public Object getItem(int position)
        {
            return exchangeOrders.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are just positions, so they change when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row is reused when the ListView passes one in; a new row is inflated only
            // when none is available.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.customerreciprocal_item, null);
            }
            // Every field is set again on each call, so a reused row never shows values left over
            // from another record.
            ReciprocalRecord exchangeOrder = exchangeOrders.get(position);
            TextView preCompleteDateTV = (TextView) convertView.findViewById(R.id.preCompleteDateTV);
            TextView topicTV = (TextView) convertView.findViewById(R.id.topicTV);
            TextView disposeStateNameTV = (TextView) convertView.findViewById(R.id.disposeStateNameTV);
            TextView ActCompleteDateTV = (TextView) convertView.findViewById(R.id.ActCompleteDateTV);
            preCompleteDateTV.setText(exchangeOrder.getPreCompleteDate());
            topicTV.setText(exchangeOrder.getClassifyName());
            disposeStateNameTV.setText(exchangeOrder.getDisposeStateName());
            ActCompleteDateTV.setText(exchangeOrder.getActCompleteDate());
            return convertView;
        }

    }
}
