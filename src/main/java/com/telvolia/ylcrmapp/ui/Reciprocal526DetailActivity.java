/*
 * Drives one return-visit record through a detail screen. It fills the screen from a
 * ReciprocalRecord in the intent, loads reason and brand lists over remote calls, and lets the
 * user mark the visit as normal or not normal and pick the matching reasons. Clicks go through
 * commitReciprocal for checks, then send a first request: an invite call, or one of the bank
 * calls. Only a positive result from that request leads to SV_DisposeService, which closes the
 * visit. Every request code is built in getRequestContent and handled in parseResponse. The fields
 * are state shared between the click handlers, the dialogs and those two methods.
 */
package com.telvolia.ylcrmapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.component.ChoiceItemDialog;
import com.telvolia.ylcrmapp.component.DropDownDialog;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.model.DicDataItem;
import com.telvolia.ylcrmapp.model.ReciprocalRecord;
import com.telvolia.ylcrmapp.model.Service;
import com.telvolia.ylcrmapp.model.UnUseReason;
import com.telvolia.ylcrmapp.model.UseBrand;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

// 回访详情
public class Reciprocal526DetailActivity extends BaseActivity {
    /**
     * Request codes passed to sendRequest. getRequestContent switches on them to build the call,
     * and parseResponse switches on them to read the answer, so each code needs a matching case in
     * both.
     */
    private static final int TYPE_CANCELSERVICE = 0;
    private static final int TYPE_DISPOSESERVICE = 1;
    private static final int TYPE_GETUNUSEREASONLIST = 2;
    private static final int TYPE_GETOPPBRANDJSON = 3;
    private static final int TYPE_INVITECLIENTTOCOPACTIVITY = 4;
    private static final int TYPE_MYBANK_ADDCLIENTTOBANK = 5;
    private static final int TYPE_MYBANK_GETREASONLISTJSON = 6;
    private static final int TYPE_MYBANK_ADDCLIENTTOBANKEX = 7;
    private static final int TYPE_SV_GETLASTSERVICEBYCLIENT = 8;
    private static final int TYPE_SV_GETUSEREASONLISTJSON = 9;

    /**
     * Dialog ids for showDialog. onCreateDialog builds a dialog for each id, and the choice
     * handlers close it with dismissDialog.
     */
    private static final int CHOICE_UNUSEREASON_DIALOG_ID = 3;
    private static final int CHOICE_CURUSEBRAND_DIALOG_ID = 4;
    private static final int CHOICE_NOPRIVILEGE_DIALOG_ID = 5;
    private static final int CHOICE_USEREASON_DIALOG_ID = 6;
    private Button cancelBtn;
    private Button commitBtn;
    private Button ToCOPBtn;
    private Button ToBankBtn;
    /**
     * Holds "Y" or "N". It starts from the record, the radio group changes it, and the
     * SV_DisposeService branch of getRequestContent may overwrite it to "Y" before it is sent.
     */
    private String isUsed;
    private String disposeContent;
    ReciprocalRecord mReciprocalRecord;
    private TextView memberNameTV;
    private TextView memberMobilTV;
    private TextView preCompleteDateTV;
    private TextView classifyTV;
    private TextView topicET;
    private RadioGroup isNormalRG;
    private TextView unUseReasonET;
    private TextView UseReasonET;
    private TextView curUseBrandET;
    private TextView tv_VisitDate,tv_VisitTopic,tv_VisitPerson;
    private EditText et_BuyBeforDay;
    private EditText et_RemainQuantity;
    private LinearLayout ll_BuyBeforDay;
    private LinearLayout ll_RemainQuantity;

    private TextView noprivilegespinner;
    private LinearLayout ll_noprivilege;
    private LinearLayout UseReasonLL;
    private LinearLayout unUseReasonLL;
    private LinearLayout curUseBrandLL;
    private LinearLayout ll_lastvisit;
    private LinearLayout actCompleteDateLL;
    private TextView actCompleteDateTV;
    private EditText disposeContentET;
    private RadioButton yesNormalRB;
    private RadioButton noNormalRB;
    /**
     * A value of -1 means nothing has been chosen yet. The request builders send 0 in its place,
     * and commitReciprocal treats -1 as a missing choice.
     */
    private int unUseReason=-1;
    private int UseReason=-1;
    private int curUseBrand=-1;


    /**
     * Each list runs in parallel with its name array: unUseReasonData[i] is the name of
     * unUseReasonList.get(i). The click handlers depend on this to turn a row position into an ID.
     */
    private List<UnUseReason> unUseReasonList=new ArrayList<UnUseReason>();
    private List<UseBrand> curUseBrandList=new ArrayList<UseBrand>();
    private ArrayList<DicDataItem> UseReasonList=new ArrayList<DicDataItem>();

    /**
     * These start empty, so a choice dialog opened before its list has loaded shows no rows.
     */
    private String[] unUseReasonData=new String[]{};
    private String[] curUseBrandData=new String[]{};
    /**
     * Filled from MyBank_GetReasonListJson. The chosen item's ID goes into noprivilege, and IDs 1,
     * 2 and 3 decide which extra inputs appear and which checks commitReciprocal runs.
     */
    private ArrayList<DicDataItem> noprivilegelist =new ArrayList<DicDataItem>();
    private int noprivilege=-1;
    /**
     * A value of 0 counts as "not filled in" for reason 1. commitReciprocal only overwrites it
     * when the text parses as a float.
     */
    private float RemainQuantity=0;
    /**
     * A value of -1 counts as "not filled in" for reason 2. It is reset to -1 whenever a
     * no-privilege reason is picked.
     */
    private int BuyBeforDay=-1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView, because initView looks up every view with
        // findViewById.
        setContentView(R.layout.customerreciprocaldetail526);
        initView();
        // Starts the reason-list load that backs the no-privilege dialog; parseResponse closes the
        // progress dialog when the answer arrives.
        showProgress(null, getString(R.string.loading_data), null, null, true);
        sendRequest(Reciprocal526DetailActivity.this,TYPE_MYBANK_GETREASONLISTJSON,0);
    }

    /**
     * Reads the record and an optional customer from the intent, wires every view, and sets the
     * enabled state and visibility from the record's values. For records still waiting for a
     * visit, it also starts the list and last-visit requests.
     */
    private void initView(){
        TextView title = (TextView)findViewById(R.id.txtTitle);
        title.setText("回访详情");
        findViewById(R.id.navBack).setOnClickListener(Reciprocal526DetailActivity.this);

        UseReasonLL=(LinearLayout) findViewById(R.id.UseReasonLL);

        Intent intent = getIntent();
        Serializable s = intent.getSerializableExtra("reciprocalRecord");
        // Without a record, nothing below can be filled in, so the method returns straight after
        // finish instead of running on with a null record.
        if (s == null)
        {
            finish();
            return;
        }
        else
        {
            mReciprocalRecord = (ReciprocalRecord)s;
        }
        tv_VisitDate= (TextView) findViewById(R.id.tv_VisitDate);
        tv_VisitTopic= (TextView) findViewById(R.id.tv_VisitTopic);
        tv_VisitPerson= (TextView) findViewById(R.id.tv_VisitPerson);
        memberNameTV = (TextView)findViewById(R.id.memberName);
        memberMobilTV = (TextView)findViewById(R.id.memberMobil);
        preCompleteDateTV = (TextView)findViewById(R.id.preCompleteDate);
        classifyTV = (TextView)findViewById(R.id.classify);
        topicET = (TextView)findViewById(R.id.topic);
        memberNameTV.setText(mReciprocalRecord.getCustomerName());
        memberMobilTV.setText(mReciprocalRecord.getCustomerTele());

        intent = getIntent();
        // An optional Customer from the intent replaces the name and mobile number taken from the
        // record.
        s=intent.getSerializableExtra("mycustomer");
        if(s!=null)
        {
            Customer mycustomer=(Customer)s;
            String RealName=mycustomer.getRealName();
            int id = mycustomer.getID();
            // finish does not stop this method: the rest of the setup still runs for a customer
            // whose ID is 0.
            if(id==0)
                finish();
            memberNameTV.setText(RealName);
            memberMobilTV.setText(mycustomer.getMobile());
        }


        preCompleteDateTV.setText(mReciprocalRecord.getPreCompleteDate());
        classifyTV.setText(mReciprocalRecord.getClassifyName());
        topicET.setText(mReciprocalRecord.getTopic());

        UseReasonET= (TextView) findViewById(R.id.tv_UseReason);
        UseReasonET.setOnClickListener(Reciprocal526DetailActivity.this);


        isNormalRG = (RadioGroup)findViewById(R.id.isNormalRG);
        // The listener uses layouts that are looked up further down. It only fires once a check
        // state changes, which is after those lookups, including the setChecked calls made below.
        isNormalRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
               // Any change of choice clears the no-privilege reason, so a value picked under "not
               // normal" never carries over into a "normal" submit.
               noprivilege=-1;
                switch (checkedId) {
                    case R.id.yesNormal://回访使用正常
                        isUsed = "Y";
                       ll_noprivilege.setVisibility(View.GONE);
                        unUseReasonLL.setVisibility(View.GONE);
                        curUseBrandLL.setVisibility(View.GONE);
                        UseReasonLL.setVisibility(View.VISIBLE);
                        ll_RemainQuantity.setVisibility(View.GONE);
                        ll_BuyBeforDay.setVisibility(View.GONE);
                        break;
                    // Clears the reason and its label so the user has to pick again. There is no
                    // break, so control falls into default, which only breaks.
                    case R.id.noNormal://回访使用不正常
                        isUsed = "N";
                        noprivilege=-1;
                        noprivilegespinner.setText("");
                        UseReasonLL.setVisibility(View.GONE);
                        ll_noprivilege.setVisibility(View.VISIBLE);


                    default:
                        break;
                }


            }
        });
        // These lookups must come before the setChecked calls below, because setChecked fires the
        // radio listener, which uses these layouts.
        unUseReasonLL = (LinearLayout)findViewById(R.id.unUseReasonLL);
        curUseBrandLL = (LinearLayout)findViewById(R.id.curUseBrandLL);
        actCompleteDateLL = (LinearLayout)findViewById(R.id.actCompleteDateLL);
        ll_noprivilege = (LinearLayout)findViewById(R.id.ll_noprivilege);
        ll_RemainQuantity = (LinearLayout)findViewById(R.id.ll_RemainQuantity);
        ll_BuyBeforDay= (LinearLayout)findViewById(R.id.ll_BuyBeforDay);
        ll_lastvisit = (LinearLayout)findViewById(R.id.ll_lastvisit);
        yesNormalRB  = (RadioButton)findViewById(R.id.yesNormal);
        noNormalRB = (RadioButton)findViewById(R.id.noNormal);
        unUseReasonET =(TextView)findViewById(R.id.unUseReason);
        unUseReasonET.setOnClickListener(Reciprocal526DetailActivity.this);
        curUseBrandET = (TextView)findViewById(R.id.curUseBrand);
        curUseBrandET.setOnClickListener(Reciprocal526DetailActivity.this);


        noprivilegespinner= (TextView) findViewById(R.id.noprivilegespinner);
        noprivilegespinner.setOnClickListener(Reciprocal526DetailActivity.this);

        disposeContentET = (EditText)findViewById(R.id.disposeContent);

        et_BuyBeforDay = (EditText)findViewById(R.id.et_BuyBeforDay);

        et_RemainQuantity = (EditText)findViewById(R.id.et_RemainQuantity);

        isUsed = mReciprocalRecord.getIsUsed();

        actCompleteDateTV = (TextView)findViewById(R.id.actCompleteDate);
        // setChecked already runs the radio listener. The visibility calls that follow then apply
        // the layout for a saved answer, where an "N" record also shows the unused-reason and
        // brand rows.
        if (!TextUtils.isEmpty(isUsed))
        {
            if (isUsed.equals("Y"))
            {
                yesNormalRB.setChecked(true);
                UseReasonLL.setVisibility(View.VISIBLE);
                unUseReasonLL.setVisibility(View.GONE);
               curUseBrandLL.setVisibility(View.GONE);
            }
            else if (isUsed.equals("N"))
            {
                noNormalRB.setChecked(true);
                unUseReasonLL.setVisibility(View.VISIBLE);
                UseReasonLL.setVisibility(View.GONE);
                curUseBrandLL.setVisibility(View.VISIBLE);
            }
        }
        unUseReasonET.setText(mReciprocalRecord.getUnUseReasonName());
        // Both reason labels are filled from the record's unused-reason name.
        UseReasonET.setText(mReciprocalRecord.getUnUseReasonName());
        curUseBrandET.setText(mReciprocalRecord.getCurUseBrandName());
        disposeContentET.setText(mReciprocalRecord.getDisposeContent());

        cancelBtn = (Button)findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(Reciprocal526DetailActivity.this);

        commitBtn = (Button)findViewById(R.id.commitBtn); // 完成回访直接调用联系客户以及提交完成回访的接口
        commitBtn.setOnClickListener(Reciprocal526DetailActivity.this);

        ToCOPBtn = (Button)findViewById(R.id.ToCOPBtn);
        ToCOPBtn.setOnClickListener(Reciprocal526DetailActivity.this);

        ToBankBtn = (Button)findViewById(R.id.ToBankBtn);
        ToBankBtn.setOnClickListener(Reciprocal526DetailActivity.this);

        // State 1 enables every input and shows the last-visit block. State 3 only shows the
        // actual completion date. Any other state leaves the defaults from the layout.
        switch (mReciprocalRecord.getDisposeState())
        {
            case 1: // 待回访
                yesNormalRB.setEnabled(true);
                noNormalRB.setEnabled(true);
                UseReasonET.setEnabled(true);
                unUseReasonET.setEnabled(true);
                curUseBrandET.setEnabled(true);
                disposeContentET.setEnabled(true);
                noprivilegespinner.setEnabled(true);
                ll_lastvisit.setVisibility(View.VISIBLE);
                // The commit button is made visible only for records whose classify value is 526.
                if ((mReciprocalRecord.getClassify() ==526))
                {
                    commitBtn.setVisibility(View.VISIBLE);
                }
                showProgress(null, getString(R.string.loading_data), null, null, true);
                // The unused-reason response chains the brand-list request. The last-visit
                // response removes the progress dialog on its own.
                sendRequest(Reciprocal526DetailActivity.this, TYPE_GETUNUSEREASONLIST, 0);
                sendRequest(Reciprocal526DetailActivity.this, TYPE_SV_GETLASTSERVICEBYCLIENT, 0);
                break;
            case 3: // 回访完成
                actCompleteDateLL.setVisibility(View.VISIBLE);
                actCompleteDateTV.setText(mReciprocalRecord.getActCompleteDate());
                break;
            default:
                break;
        }

        // Shows the header function button, which opens member info by phone number.
        findViewById(R.id.rightFunLL).setVisibility(View.VISIBLE);
        Button funBtn = (Button) findViewById(R.id.funBtn);
        funBtn.setText("会员信息");
        funBtn.setOnClickListener(this);
    }

    /**
     * The Activity calls this once per id and then reuses the dialog. Each dialog therefore keeps
     * the array or list it was given on its first showDialog, which is why the use-reason path
     * loads its list before it first shows the dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id)
        {
            case CHOICE_UNUSEREASON_DIALOG_ID:
                dialog = new ChoiceItemDialog(this, "请选择未使用原因", unUseReasonData, new AdapterView.OnItemClickListener(){

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Position maps to both the label and the ID through the parallel array
                        // and list filled in parseResponse.
                        unUseReasonET.setText(unUseReasonData[position]);
                        unUseReason = unUseReasonList.get(position).getID();

                        dismissDialog(CHOICE_UNUSEREASON_DIALOG_ID);
                    }
                });
                break;
            case CHOICE_USEREASON_DIALOG_ID:
                // DropDownDialog is given the field name "Name" to show for each DicDataItem. The
                // handler reads the ID and name back from UseReasonList at the clicked position.
                dialog= new DropDownDialog<DicDataItem>(Reciprocal526DetailActivity.this,
                        "请选择使用原因", "Name", UseReasonList, new AdapterView.OnItemClickListener(){

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        UseReason=  UseReasonList.get(position).getID();
                        UseReasonET.setText(UseReasonList.get(position).getName());
                        dismissDialog(CHOICE_USEREASON_DIALOG_ID);
                    }
                });

                break;

            case CHOICE_CURUSEBRAND_DIALOG_ID:
                dialog = new ChoiceItemDialog(this, "请选择当前使用品牌", curUseBrandData, new AdapterView.OnItemClickListener(){

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        curUseBrandET.setText(curUseBrandData[position]);
                        curUseBrand = curUseBrandList.get(position).getID();
                        dismissDialog(CHOICE_CURUSEBRAND_DIALOG_ID);
                    }
                });
                break;
            // Picking a reason first hides every extra row and resets its values, then shows only
            // the rows that reason needs.
            case CHOICE_NOPRIVILEGE_DIALOG_ID:
                dialog= new DropDownDialog<DicDataItem>(Reciprocal526DetailActivity.this,
                        "请选择不给特权原因", "Name",noprivilegelist, new AdapterView.OnItemClickListener(){

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        noprivilege=  noprivilegelist.get(position).getID();
                        noprivilegespinner.setText(noprivilegelist.get(position).getName());
                        unUseReasonLL.setVisibility(View.GONE);
                        curUseBrandLL.setVisibility(View.GONE);
                        ll_RemainQuantity.setVisibility(View.GONE);
                        ll_BuyBeforDay.setVisibility(View.GONE);
                        unUseReason=-1;
                        curUseBrand=-1;
                        BuyBeforDay=-1;
                        et_BuyBeforDay.setText("");
                        et_RemainQuantity.setText("");
                        // For example, an item whose ID is 2 hides the other rows, sets
                        // BuyBeforDay to -1, clears the text, and shows only the buy-days row.
                        // commitReciprocal will then ask for that number. An ID other than 1 to 3
                        // shows no extra row.
                        switch (noprivilege){
                            case 1:
                              ll_RemainQuantity.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                ll_BuyBeforDay.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                unUseReasonLL.setVisibility(View.VISIBLE);
                                curUseBrandLL.setVisibility(View.VISIBLE);
                        }

                        dismissDialog(CHOICE_NOPRIVILEGE_DIALOG_ID);
                    }
                });

        }
        // Ids not handled here go to the default Activity handling.
        return dialog != null ? dialog : super.onCreateDialog(id);


    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackPressed();
            bRet = true;
        }
        return bRet;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        switch (v.getId())
        {
            case R.id.commitBtn:

                if (commitReciprocal())
                {
                    showProgress(null, getString(R.string.loading_data), null, null, true);
                    // Not normal goes to MyBank_AddClientToBankEx and normal goes to
                    // InviteClientToCOPActivity. A positive result from either one leads on to
                    // SV_DisposeService in parseResponse.
                    if (isUsed.equals("N"))
                        sendRequest(Reciprocal526DetailActivity.this, TYPE_MYBANK_ADDCLIENTTOBANKEX, 0);
                    else
                        sendRequest(Reciprocal526DetailActivity.this, TYPE_INVITECLIENTTOCOPACTIVITY, 0);
                }
                break;
            case R.id.tv_UseReason:
                // An empty list means it has not been fetched yet. The response handler shows the
                // dialog itself, so the dialog is only ever built with a loaded list.
                if(UseReasonList.size()==0){
                    showProgress(null, getString(R.string.loading_data), null, null, true);
                    sendRequest(Reciprocal526DetailActivity.this,TYPE_SV_GETUSEREASONLISTJSON,0);
                }else {
                showDialog(CHOICE_USEREASON_DIALOG_ID);}

                break;
            case R.id.unUseReason:
                showDialog(CHOICE_UNUSEREASON_DIALOG_ID);
                break;
            case R.id.curUseBrand:
                showDialog(CHOICE_CURUSEBRAND_DIALOG_ID);
                break;
            case R.id.cancelBtn:
                cancelReciprocal();
                break;
            // Both buttons validate the same way as commit, then send a fixed first request with
            // no branching on isUsed.
            case R.id.ToCOPBtn:
                if (commitReciprocal())
                {
                    showProgress(null, getString(R.string.loading_data), null, null, true);
                    sendRequest(Reciprocal526DetailActivity.this, TYPE_INVITECLIENTTOCOPACTIVITY, 0);
                }
                break;
            case R.id.ToBankBtn:
                if (commitReciprocal())
                {
                    showProgress(null, getString(R.string.loading_data), null, null, true);
                    sendRequest(Reciprocal526DetailActivity.this, TYPE_MYBANK_ADDCLIENTTOBANK, 0);
                }
                break;
            case R.id.noprivilegespinner:
                showDialog(CHOICE_NOPRIVILEGE_DIALOG_ID);
                break;
            case R.id.funBtn:
                // CLEAR_TOP clears any activities above an existing MemberInfoActivity instance,
                // if one is in the task.
                Intent thisIntent = new Intent(Reciprocal526DetailActivity.this, MemberInfoActivity.class);
                thisIntent.putExtra("customerphoneNum", mReciprocalRecord.getCustomerTele());
                thisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(thisIntent);
                break;
            case R.id.navBack:
                onBackPressed();
                break;
        }
    }


    /**
     * The cancel request is sent only from the confirm button. Declining just closes the prompt.
     */
    private void cancelReciprocal()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(Reciprocal526DetailActivity.this);
        builder.setMessage("确定取消回访吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                showProgress(null, getString(R.string.loading_data), null, null, true);
                sendRequest(Reciprocal526DetailActivity.this,TYPE_CANCELSERVICE,0);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog s = builder.create();
        s.show();
    }

    /**
     * Checks the form and shows a toast for the first problem it finds. It returns false for that
     * problem; the one exception is empty visit content, which is checked last and only clears the
     * result flag. As a side effect it copies the typed content and numbers into fields that
     * getRequestContent reads later.
     */
    private Boolean commitReciprocal()
    {
        Boolean result = Boolean.valueOf(true);
        disposeContent = disposeContentET.getText().toString().trim();
        if (TextUtils.isEmpty(isUsed))
        {
            showToast("请选择是否发送特权");
            result = Boolean.valueOf(false);
        }else
        {
            // Empty or non-numeric text throws, and the exception is ignored, so the field keeps
            // its earlier value. For example, an empty remaining-quantity box leaves
            // RemainQuantity at 0.
            try{
                RemainQuantity=Float.parseFloat(et_RemainQuantity.getText().toString().trim());
            }catch (Exception e){}
            try{
                BuyBeforDay= Integer.parseInt(et_BuyBeforDay.getText().toString().trim());
            }catch (Exception e){}
            if ("N".equals(isUsed)) {

                if (noprivilege==-1){
                    showToast("请选择未使用原因");
                    return false;
                }
                // For reason 1, a quantity that parses as 0 counts as missing. Reason 2 needs a
                // parsed day count. Reason 3 needs both the unused reason and the current brand.
                // Other IDs need nothing more.
                switch ((int)noprivilege){
                    case 1:
                        if (RemainQuantity==0){
                            showToast( "请填写剩余听数");
                            return false;
                        }
                        break;
                    case 2:
                        if (BuyBeforDay==-1){
                            showToast( "请填写几天前购买");
                            return false;
                        }
                        break;
                    case 3:
                        if (unUseReason==-1){
                            showToast("请选择转牌原因");
                            return false;
                        }
                        if (curUseBrand==-1){
                            showToast("请选择当前使用品牌");
                            return false;
                        }
                        break;
                }
            }
            else if (UseReason==-1){
                showToast( "请选择使用原因");
                return false;

            }

            if (TextUtils.isEmpty(disposeContent))
            {
                showToast("请填写回访内容");
                result = false;
            }
        }

        return result;
    }

    @Override
    public RemoteProcessCall getRequestContent(int processCode) {

        // A call built by the superclass takes priority. The cases here run only when the
        // superclass returns null for the code.
        RemoteProcessCall call = super.getRequestContent(processCode);
        if (call == null)
        {
            switch (processCode)
            {
                case TYPE_CANCELSERVICE:
                    call = new RemoteProcessCall();
                    call.REMOTE = "https://interface.crm.example/CRMAPPIF4/CustomerService.asmx";
                    call.Method = "SV_CancelService";
                    call.Params = new HashMap<String, Object>();
                    call.Params.put("AuthKey", AuthKey);
                    call.Params.put("ServiceID", mReciprocalRecord.getID());
                    break;
                case TYPE_DISPOSESERVICE:
                    call = new RemoteProcessCall();
                    call.REMOTE = "https://interface.crm.example/CRMAPPIF4/CustomerService.asmx";
                    call.Method = "SV_DisposeService";
                    call.Params = new HashMap<String, Object>();
                    call.Params.put("AuthKey", AuthKey);
                    call.Params.put("ServiceID", mReciprocalRecord.getID());
                    // Any no-privilege reason other than 3, including none (-1), sends IsUsed "Y"
                    // and also changes the isUsed field. So with noprivilege 1, the request
                    // carries "Y" and replaces UnUseReason with UseReason.
                    if (noprivilege != 3) {
                        isUsed = "Y";
                    }
                    call.Params.put("IsUsed", isUsed);
                    // The same UnUseReason key carries the unused reason, or the use reason when
                    // IsUsed is "Y". For example, noprivilege 3 with unUseReason 5 and curUseBrand
                    // 7 sends IsUsed "N", UnUseReason 5 and CurUseBrand 7.
                    call.Params.put("UnUseReason", unUseReason==-1?0:unUseReason);
                    if (isUsed.equals("Y")){
                          call.Params.put("UnUseReason", UseReason==-1?0:UseReason);
                    }
                    call.Params.put("CurUseBrand", curUseBrand==-1?0:curUseBrand);
                    call.Params.put("DisposeContent", disposeContent);
                    break;
                case TYPE_GETUNUSEREASONLIST:
                    call = new RemoteProcessCall();
                    call.REMOTE = "https://interface.crm.example/CRMAPPIF4/CustomerService.asmx";
                    call.Method = "SV_GetUnUseReasonListJson";
                    call.Params = new HashMap<String, Object>();
                    call.Params.put("AuthKey", AuthKey);
                    break;
                case TYPE_SV_GETUSEREASONLISTJSON:
                    call = new RemoteProcessCall();
                    call.REMOTE = "https://interface.crm.example/CRMAPPIF4/CustomerService.asmx";
                    call.Method = "SV_GetUseReasonListJson";
                    call.Params = new HashMap<String, Object>();
                    call.Params.put("AuthKey", AuthKey);
                    break;
                case TYPE_GETOPPBRANDJSON:
                    call = new RemoteProcessCall();
                    call.REMOTE = "https://interface.crm.example/CRMAPPIF4/CustomerService.asmx";
                    call.Method = "SV_GetOppBrandJson";
                    call.Params = new HashMap<String, Object>();
                    call.Params.put("AuthKey", AuthKey);
                    break;
                case TYPE_INVITECLIENTTOCOPACTIVITY:
                    call = new RemoteProcessCall();
                    call.REMOTE = "https://interface.crm.example/CRMAPPIF4/CustomerService.asmx";
                    call.Method = "InviteClientToCOPActivity";
                    call.Params = new HashMap<String, Object>();
                    call.Params.put("AuthKey", AuthKey);
                    call.Params.put("ClientID", mReciprocalRecord.getCustomerID());
                    break;
                case TYPE_MYBANK_ADDCLIENTTOBANK:
                    call = new RemoteProcessCall();
                    call.REMOTE = "https://interface.crm.example/CRMAPPIF4/CustomerService.asmx";
                    call.Method = "MyBank_AddClientToBank";
                    call.Params = new HashMap<String, Object>();
                    call.Params.put("AuthKey", AuthKey);
                    call.Params.put("ClientID", mReciprocalRecord.getCustomerID());
                    call.Params.put("Remark", "");
                    break;
                case TYPE_MYBANK_ADDCLIENTTOBANKEX:
                    call = new RemoteProcessCall();
                    call.REMOTE = "https://interface.crm.example/CRMAPPIF4/CustomerService.asmx";
                    call.Method = "MyBank_AddClientToBankEx";
                    call.Params = new HashMap<String, Object>();
                    call.Params.put("AuthKey", AuthKey);
                    call.Params.put("ClientID", mReciprocalRecord.getCustomerID());
                    call.Params.put("Remark", "");
                    // Unset values go as 0. RemainQuantity is sent as text through String.valueOf,
                    // so 2.5 becomes "2.5" and 0 becomes "0.0".
                    call.Params.put("Reason",noprivilege==-1?0:noprivilege);
                    call.Params.put("RemainQuantity", String.valueOf(RemainQuantity));
                    call.Params.put("BuyBeforDay", BuyBeforDay==-1?0:BuyBeforDay);
                    call.Params.put("OppBrand", curUseBrand==-1?0:curUseBrand);

                    break;
                case TYPE_SV_GETLASTSERVICEBYCLIENT:
                    call = new RemoteProcessCall();
                    call.REMOTE = "https://interface.crm.example/CRMAPPIF4/CustomerService.asmx";
                    call.Method = "SV_GetLastServiceByClientJson";
                    call.Params = new HashMap<String, Object>();
                    call.Params.put("AuthKey", AuthKey);
                    call.Params.put("ClientID", mReciprocalRecord.getCustomerID());
                    break;
                case TYPE_MYBANK_GETREASONLISTJSON:
                    call = new RemoteProcessCall();
                    call.REMOTE = "https://interface.crm.example/CRMAPPIF4/CustomerService.asmx";
                    call.Method = "MyBank_GetReasonListJson";
                    call.Params = new HashMap<String, Object>();
                    call.Params.put("AuthKey", AuthKey);
                    break;
                default:
                    break;
            }
        }
        return call;
    }

    @Override
    public boolean parseResponse(int processCode,Object response) {

        // When the superclass has handled the response, this method only closes the progress
        // dialog.
        if (super.parseResponse(processCode, response)){
            removeDialog(DIALOG_PROGRESS);
            return true;
        }
        SoapObject result = null;
        // The cast and every parse, decrypt and JSON step sit in one try. An exception ends
        // handling at that point, with no message shown.
        try {
            result = (SoapObject) response;
            switch ((Integer)processCode)
            {
                case TYPE_CANCELSERVICE:
                    removeDialog(DIALOG_PROGRESS);

                    // The result code is parsed from the named property and compared with response
                    // constants from the base class. Only RESPONSE_OK finishes the screen.
                    int SV_CancelServiceResult = Integer.parseInt(result.getProperty("SV_CancelServiceResult").toString());

                    switch (SV_CancelServiceResult)
                    {
                        case RESPONSE_OK:

                            showToast("回访取消成功!");
                            finish();
                            break;
                        case RESPONSE_SESSION_INVALID:
                            showError("错误", "用户SESSION非法，需重新登录");
                            toLogin();
                            break;
                        case RESPONSE_CANCEL_RECIPROCAL_FAIL:
                            showError("错误", "取消回访失败");
                            break;
                        case RESPONSE_CANCEL_RECIPROCAL_NO_EXIST:
                            showError("错误", "回访单不存在或已完成");
                            break;
                        default:
                            break;
                    }
                    break;
                case TYPE_DISPOSESERVICE:
                    removeDialog(DIALOG_PROGRESS);

                    // A successful dispose is the last step of every submit chain, so this is
                    // where the screen closes after a submit.
                    int SV_DisposeServiceResult = Integer.parseInt(result.getProperty("SV_DisposeServiceResult").toString());

                    switch (SV_DisposeServiceResult)
                    {
                        case RESPONSE_OK:
                            showToast("已完成回访!");
                            finish();
                            break;
                        case RESPONSE_SESSION_INVALID:
                            showError("错误", "用户SESSION非法，需重新登录");
                            toLogin();
                            break;
                        case RESPONSE_COMPLETE_RECIPROCAL_FIAL:
                            showError("错误", "完成回访失败");
                            break;
                        case RESPONSE_CANCEL_RECIPROCAL_NO_EXIST:
                            showError("错误", "回访单不存在或已完成");
                            break;
                        default:
                            break;
                    }
                    break;
                case TYPE_GETUNUSEREASONLIST:
                    // An empty string leads to the re-login message. A payload that decrypts to
                    // "null" skips the list update, and the progress dialog is then removed.
                    String unusereason = String.valueOf(result.getProperty("SV_GetUnUseReasonListJsonResult"));
                    if (!TextUtils.isEmpty(unusereason))
                    {
                        unusereason = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, unusereason);


                        if(!"null".equalsIgnoreCase(unusereason)){

                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<UnUseReason>>(){}.getType();
                            unUseReasonList = gson.fromJson(unusereason, type);
                            // Builds the name array at the same positions as the list, which the
                            // choice dialog handler relies on.
                            int len = unUseReasonList.size();
                            unUseReasonData = new String[len];
                            for (int i = 0; i < len; i++) {
                                UnUseReason reason = unUseReasonList.get(i);
                                unUseReasonData[i] = reason.getName();
                            }
                            // the progress dialog stays open until the brand list has loaded
                            sendRequest(Reciprocal526DetailActivity.this, TYPE_GETOPPBRANDJSON, 0);
                            return true;
                        }
                    }else {
                        showError("错误", "非法，请重新登录");
                    }
                    removeDialog(DIALOG_PROGRESS);
                    break;
                case TYPE_SV_GETUSEREASONLISTJSON:
                    // Reads the first property by index, not by name. The progress dialog is
                    // removed before parsing, and the choice dialog opens only when a list was
                    // decoded.
                    String SV_GetUseReasonListJsonResult = String.valueOf(result.getProperty(0));
                    removeDialog(DIALOG_PROGRESS);
                    if (!TextUtils.isEmpty(SV_GetUseReasonListJsonResult)) {
                        SV_GetUseReasonListJsonResult = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, SV_GetUseReasonListJsonResult);
                        if("null".equalsIgnoreCase(SV_GetUseReasonListJsonResult)){
                            removeDialog(DIALOG_PROGRESS);
                        }else{
                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<DicDataItem>>() {
                            }.getType();
                            UseReasonList = gson.fromJson(SV_GetUseReasonListJsonResult, type);
                            showDialog(CHOICE_USEREASON_DIALOG_ID) ;

                        }
                    }else {
                        showError("错误", "非法，请重新登录");
                    }
                    break;
                case TYPE_SV_GETLASTSERVICEBYCLIENT:
                    removeDialog(DIALOG_PROGRESS);
                    String SV_GetLastServiceByClientJsonResult = String.valueOf(result.getProperty(0));

                    // Unlike the list handlers, this one decrypts without checking for an empty
                    // string first. An empty JSON array or "null" leaves the last-visit labels as
                    // they were.
                    SV_GetLastServiceByClientJsonResult = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, SV_GetLastServiceByClientJsonResult);

                    if (SV_GetLastServiceByClientJsonResult != null && !SV_GetLastServiceByClientJsonResult.equals("[]") && !SV_GetLastServiceByClientJsonResult.equals("null"))
                    {
                        Gson gson = new Gson();
                        Type type = new TypeToken<Service>(){}.getType();

                        Service s = gson.fromJson(SV_GetLastServiceByClientJsonResult, type);

                        if (s != null)
                        {

                           tv_VisitDate .setText(s.getActCompleteDate()) ;
                            tv_VisitTopic .setText(s.getTopic()) ;
                           tv_VisitPerson .setText(s.getTrackStaffName()) ;
                        }


                    }
                    break;
                case TYPE_GETOPPBRANDJSON:
                    // Ends the progress dialog that was kept open by the unused-reason step.
                    removeDialog(DIALOG_PROGRESS);
                    String OppBrand = String.valueOf(result.getProperty("SV_GetOppBrandJsonResult"));
                    if (!TextUtils.isEmpty(OppBrand))
                    {
                        OppBrand = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, OppBrand);

                        if(!"null".equalsIgnoreCase(OppBrand)){
                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<UseBrand>>(){}.getType();
                            curUseBrandList = gson.fromJson(OppBrand, type);
                            int len = curUseBrandList.size();
                            curUseBrandData = new String[len];
                            for (int i = 0; i < len; i++) {
                                UseBrand opt = curUseBrandList.get(i);
                                curUseBrandData[i] = opt.getName();
                            }
                        }
                    }else {
                        showError("错误", "非法，请重新登录");
                    }
                    break;
                case TYPE_INVITECLIENTTOCOPACTIVITY:
                    // A positive value moves on to SV_DisposeService under a new progress dialog.
                    // Zero or below closes the dialog and shows a message: -1 and -2 share one
                    // message, -10 has its own, and any other value gets a general failure toast.
                    int InviteClientToCOPActivityResult = Integer.parseInt(result.getProperty(0).toString());

                    if (InviteClientToCOPActivityResult > 0)
                    {
                        showProgress(null, getString(R.string.loading_data), null, null, true);
                        sendRequest(Reciprocal526DetailActivity.this, TYPE_DISPOSESERVICE, 0);
                    }
                    else
                    {
                        removeDialog(DIALOG_PROGRESS);

                        switch (InviteClientToCOPActivityResult)
                        {
                            case -1:
                            case -2:
                                showToast( "当前无双倍积分活动 ");
                                break;
                            case -10:
                                showToast("邀请失败");
                                break;
                            default:
                                showToast("提交失败");
                                break;
                        }
                    }

                    break;
                case TYPE_MYBANK_ADDCLIENTTOBANKEX:
                // Both bank calls share this handling: a positive value goes on to
                // SV_DisposeService, -1 and -10 get their own messages, and any other value gets a
                // general failure toast.
                case TYPE_MYBANK_ADDCLIENTTOBANK:
                    int MyBank_AddClientToBankResult = Integer.parseInt(result.getProperty(0).toString());
                    if (MyBank_AddClientToBankResult>0){
                        showProgress(null, getString(R.string.loading_data), null, null, true);
                        sendRequest(Reciprocal526DetailActivity.this, TYPE_DISPOSESERVICE, 0);
                    }
                    else
                    {
                        removeDialog(DIALOG_PROGRESS);

                        switch (MyBank_AddClientToBankResult)
                        {
                            case -1:
                                showToast("非导购账户不可使用");
                                break;
                            case -10:
                                showToast("该客户已在我的银行中");
                                break;
                            default:
                                showToast("提交失败");
                                break;
                        }
                    }

                    break;
                case TYPE_MYBANK_GETREASONLISTJSON:
                    removeDialog(DIALOG_PROGRESS);
                    String MyBank_GetReasonListJsonResult = String.valueOf(result.getProperty(0));

                    MyBank_GetReasonListJsonResult = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, MyBank_GetReasonListJsonResult);
                    // Only a payload that decrypts to null or an empty JSON array counts as a
                    // failed load. Without this list, the no-privilege dialog has no rows.
                    if (MyBank_GetReasonListJsonResult != null && !MyBank_GetReasonListJsonResult.equals("[]"))
                    {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<DicDataItem>>() {
                        }.getType();
                        noprivilegelist = gson.fromJson(MyBank_GetReasonListJsonResult, type);
                    }else{
                        showToast("未能获取不给特权原因");
                    }

                    break;
            }
        }
        catch (Exception ex )
        {
        }
        return true;
    }




}
