/*
 * Shows one sales-volume report, or a purchase report when Type is 2, and lets the user enter,
 * update or delete it. The report comes from the intent or, if absent, from the server's last
 * submitted volume. Rows are then laid out under brand header rows. Local products are loaded by
 * LoadManageProductAsyncTask, which first refreshes integral points from the server when the last
 * refresh is stale, then hands over to BindProduct. Every server call is built in
 * getRequestContent and answered in parseResponse, both keyed by the TYPE_ constants. salesvolume,
 * listproduct and the two adapters are the state shared between these steps.
 */
package com.telvolia.ylcrmapp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.adapter.ProductViewAdapter;
import com.telvolia.ylcrmapp.adapter.SalesVolumeDetailAdapter;
import com.telvolia.ylcrmapp.db.ProductDBProvider;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Product;
import com.telvolia.ylcrmapp.model.SalesVolume;
import com.telvolia.ylcrmapp.model.SalesVolumeDetail;
import com.telvolia.ylcrmapp.model.SalesVolumeSubmitRule;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class CM_SaleVolumeDetailActivity extends BaseActivity {
	/**
	 * Request codes passed to sendRequest and switched on in both getRequestContent and
	 * parseResponse, so each must stay distinct.
	 */
	private final int TYPE_GETALLPRODUCTLISTJSON = 1, TYPE_DELETESALESVOLUME = 2, TYPE_ADDSALESVOLUMEJSON = 3, TYPE_UPDATESALESVOLUMEJSON = 4, TYPE_GETLASTSUBMITSALESVOLUME3JSON = 5;
	private SalesVolume salesvolume;
	/**
	 * Filled only from the server product list, and read only to copy changed integral points onto
	 * listproduct.
	 */
	private ArrayList<Product> alllistproduct = new ArrayList<Product>();// 所有产品列表
    /**
     * Products from the local database, set in onPostExecute; BindProduct and the reset button
     * build their rows from it.
     */
    private ArrayList<Product> listproduct = new ArrayList<Product>();
    protected Hashtable<String, String> ht_ProductQuantity = new Hashtable<String, String>();
    
	private ListView lv_SaleVolume;
	private Button bt_Submit,bt_del,bt_rest,bt_update;
	private Button funBtn;
	private LinearLayout rightFunLL;
	private ProductDBProvider dbProvider;
    /**
     * A single task instance is created in onCreate; an AsyncTask can be executed only once, and
     * the paths that call execute (BindList with a rule, or an empty last-volume response) exclude
     * each other.
     */
    private LoadManageProductAsyncTask loadtask;
    /**
     * Backs the list when an existing volume is shown; the update button reads its rows back.
     */
    private SalesVolumeDetailAdapter adapter;
    /**
     * Backs the blank entry form; the submit button reads quantities from its quantity table.
     */
    private ProductViewAdapter pdtadapter;
    // 2: purchase report, 3 (default): sales volume report
    private int Type;
    /**
     * Taken from the "Rule" extra; when present it enables edit and delete, and with Type 3 it
     * shows the date range.
     */
    SalesVolumeSubmitRule rule;
    private TextView tv_rule;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cm_salevolumedetail);
        // Must be read before initView, which picks the title from it.
        Type = getIntent().getIntExtra("Type", 3);
        rule = (SalesVolumeSubmitRule)getIntent().getSerializableExtra("Rule");
		initView();
		
		dbProvider = new ProductDBProvider(this);
        loadtask = new LoadManageProductAsyncTask(dbProvider);
        
        
		salesvolume = (SalesVolume)getIntent().getSerializableExtra("SalesVolume");
		// Without a passed volume, an empty one is kept so later code always has an object, and
		// binding waits for the GetLastSubmitSalesVolume3Json response.
		if(salesvolume == null){
			salesvolume =  new SalesVolume();
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETLASTSUBMITSALESVOLUME3JSON, 0);
		}else{
			BindList();
		}
		
		// A sales report opened without a rule cannot be deleted, so the button is hidden.
		if(rule ==null && Type == 3){
			bt_del.setVisibility(View.GONE);
		}
		
		if(rule !=null && Type == 3){
			tv_rule.setVisibility(View.VISIBLE);
			tv_rule.setText("销量日期范围："+rule.getBeginDate()+ "至" + rule.getEndDate());
		}
       
    }
    /**
     * Shows salesvolume's own products in mode 0. GetSalesDetaillist reads element 0, so the
     * product list must be non-empty; parseResponse checks this before calling. With a rule, it
     * also replaces this view with the editable one, loading products first when listproduct is
     * still empty, and reveals delete and update.
     */
    private void BindList(){
		adapter = new SalesVolumeDetailAdapter(this,GetSalesDetaillist(salesvolume.getProducts()),0);
		lv_SaleVolume.setAdapter(adapter);
		if(rule != null){
			if(listproduct.size() == 0){
				loadtask.execute();
			}else{
				BindProduct();
			}
			
			bt_del.setVisibility(View.VISIBLE);
			bt_update.setVisibility(View.VISIBLE);
		}
        
		
	}
    
    /**
     * For a saved volume (VolumeID above 0), builds one row per local product, reusing the
     * volume's detail when it has that product and otherwise a blank row carrying only the
     * product's names, factor and packaging. It then re-inserts the volume's details that matched
     * no row, and binds the result in mode 1. For an unsaved volume it shows the blank entry form
     * instead.
     */
    private void BindProduct(){
	
		if(salesvolume.getVolumeID() > 0){
			ArrayList<SalesVolumeDetail> detaillist = new ArrayList<SalesVolumeDetail>();
			for(Product p : listproduct){
				SalesVolumeDetail detail;
				if(salesvolume.ContainProduct(p.getID())){
					detail = salesvolume.GetProduct(p.getID());
					detaillist.add(detail);
				}else{
					detail = new SalesVolumeDetail();
					detail.setProductName(p.getShortName());
					detail.setProduct(p.getID());
					detail.setConvertFactor(p.getConvertFactor());
					detail.setPackingName_P(p.getPackagingName());
					detail.setPackingName_T(p.getTrafficPackagingName());
					detail.setBrandName(p.getBrandName());
				    detaillist.add(detail);
				}
			}
			
		try	{
			int index = 0;
			// diff removes the matched entries from salesvolume's own product list in place, so
			// afterwards that list holds only the leftovers.
			ArrayList<SalesVolumeDetail> difflist  = diff(salesvolume.getProducts(),detaillist);
			for(SalesVolumeDetail m : difflist){
				// Finds the first row with the same brand, e.g. brands [A, A, B] with a leftover
				// of brand B gives index 2. With no match, index keeps its previous value,
				// starting at 0.
				for(int i=0;i<detaillist.size();i++){

					if(m.getBrandName().equals(detaillist.get(i).getBrandName())){
						index = i;
						break;
					}
				}
			  
			  // A fresh copy is inserted, and add(index, …) places it before the first row of its
			  // brand, shifting later rows down.
			  SalesVolumeDetail ldetail = new SalesVolumeDetail();
		         ldetail.setBrandName(m.getBrandName());
			     ldetail.setProductName(m.getProductName());
			     ldetail.setProduct(m.getProduct());
			     ldetail.setConvertFactor(m.getConvertFactor());
			     ldetail.setPackingName_P(m.getPackingName_P());
			     ldetail.setPackingName_T(m.getPackingName_T());
			     ldetail.setQuantity(m.getQuantity());
			     ldetail.setQuantity_P(m.getQuantity_P());
			     ldetail.setQuantity_T(m.getQuantity_T());
		         detaillist.add(index, ldetail);				
			}
		}catch(Exception e)
		{
			Log.e("",String.valueOf(e));
		}
			adapter = new SalesVolumeDetailAdapter(this,GetSalesDetaillist(detaillist),1);
			lv_SaleVolume.setAdapter(adapter);
		}else{
			
			pdtadapter = new ProductViewAdapter(this,Getpdtlist(listproduct));
	        lv_SaleVolume.setAdapter(pdtadapter);
		}
        
    }
    
    /**
     * removeAll drops from ls every element equal, by SalesVolumeDetail's equals, to one in ls2;
     * ls is changed in place and returned, ls2 is left alone.
     */
    public ArrayList<SalesVolumeDetail> diff(ArrayList<SalesVolumeDetail> ls, ArrayList<SalesVolumeDetail> ls2) {  
    	ls.removeAll(ls2); 
        return ls;
    }  

    
    /**
     * All buttons route to this activity's onClick; funBtn and the right-hand panel are made
     * visible here for every report type.
     */
    private void initView() {
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        if(Type == 2) txtTitle.setText("进货提报");
        else txtTitle.setText("销量提报");
        tv_rule = (TextView) findViewById(R.id.tv_rule);
       
        lv_SaleVolume = (ListView) findViewById(R.id.lv_SaleVolume);
        bt_Submit = (Button) findViewById(R.id.bt_Submit);
        bt_del = (Button)findViewById(R.id.bt_del);
        bt_rest = (Button)findViewById(R.id.bt_rest);
        bt_Submit.setOnClickListener(this);
        bt_del.setOnClickListener(this);
        bt_rest.setOnClickListener(this);
        bt_update = (Button)findViewById(R.id.bt_update);
        bt_update.setOnClickListener(this);
        rightFunLL = (LinearLayout) findViewById(R.id.rightFunLL);
        rightFunLL.setVisibility(View.VISIBLE);
        funBtn = (Button) findViewById(R.id.funBtn);
        funBtn.setText("销量列表");
        funBtn.setOnClickListener(this);
        findViewById(R.id.navBack).setOnClickListener(this);
    }


    @Override
    public RemoteProcessCall getRequestContent(int type) {
        // The base class gets the first chance; a non-null call from it is returned unchanged.
        RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
        if (remoteProcessCall != null) return remoteProcessCall;
        remoteProcessCall = new RemoteProcessCall();
        Map<String, Object> params = new HashMap<String, Object>();
        switch (type) {
            case TYPE_GETALLPRODUCTLISTJSON:
            	remoteProcessCall.REMOTE = "https://interface.example/CRMAPPIF4/CustomerService.asmx";
            	remoteProcessCall.Method = "GetAllProductListJson";
            	params.put("AuthKey",AuthKey);
            	break;
            case TYPE_DELETESALESVOLUME:
            	remoteProcessCall.REMOTE = "https://interface.example/CRMAPPIF4/CustomerService.asmx";
            	remoteProcessCall.Method = "DeleteSalesVolume";
            	params.put("AuthKey",AuthKey);
            	params.put("VolumeID", salesvolume.getVolumeID());
            	break;
            case TYPE_ADDSALESVOLUMEJSON:
            	remoteProcessCall.REMOTE = "https://interface.example/CRMAPPIF4/CustomerService.asmx";
            	remoteProcessCall.Method = "AddSalesVolumeJson";
            	params.put("AuthKey",AuthKey);
            	// Serialises the whole salesvolume, including the products just set by onClick, to
            	// JSON with Gson and encrypts it with the application's AES key and IV.
            	params.put("JsonVolume", AESProvider.encrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, new Gson().toJson(salesvolume)));
            	break;
            case TYPE_UPDATESALESVOLUMEJSON:
            	remoteProcessCall.REMOTE = "https://interface.example/CRMAPPIF4/CustomerService.asmx";
            	remoteProcessCall.Method = "UpdateSalesVolumeJson";
            	params.put("AuthKey",AuthKey);
            	params.put("JsonVolume", AESProvider.encrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, new Gson().toJson(salesvolume)));
            	break;
            case TYPE_GETLASTSUBMITSALESVOLUME3JSON:
            	remoteProcessCall.REMOTE = "https://interface.example/CRMAPPIF4/CustomerService.asmx";
            	remoteProcessCall.Method = "GetLastSubmitSalesVolume3Json";
            	params.put("AuthKey",AuthKey);
            	break;
        }
        // An unmatched type still returns a call whose parameter map is empty.
        remoteProcessCall.Params = params;
        return remoteProcessCall;

    }
    @SuppressWarnings("unchecked")
	@Override
    public boolean parseResponse(final int type, Object response) {
    	// The progress dialog is removed before any branch, so every response, even a failed one,
    	// ends the wait.
    	removeDialog(DIALOG_PROGRESS);
        boolean baseParseResponse = super.parseResponse(type, response);
       
        // Delete, add, update and last-volume responses are handled here even when the base parser
        // accepted them; the product list is handled only when it did not.
        if (!baseParseResponse || type == TYPE_DELETESALESVOLUME || type == TYPE_ADDSALESVOLUMEJSON 
        		|| type ==TYPE_UPDATESALESVOLUMEJSON ||type == TYPE_GETLASTSUBMITSALESVOLUME3JSON) {
            // A null response is treated as a network failure and the retry button resends the
            // same type. A null last-volume response shows nothing and leaves the list empty.
            if (response == null && type != TYPE_GETLASTSUBMITSALESVOLUME3JSON) {
                new AlertDialog.Builder(this).setIcon(R.drawable.question).setTitle("因网络原因，操作失败。是否重试？").setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress(null, getString(R.string.loading_data), null, null, true);
                        sendRequest(CM_SaleVolumeDetailActivity.this, type, 0);
                    }
                }).setNegativeButton("取消", null).show();
            } else if (response != null) {
                SoapObject soapObject = ((SoapObject)response);
                switch (type) {
	            	case TYPE_GETALLPRODUCTLISTJSON:
	            		try{
	            		  Gson pgson = new Gson();
                          Type ptypeToken = new TypeToken<ArrayList<Product>>() {}.getType();
                          // The first SOAP property carries the AES-encrypted JSON array of
                          // products.
                          String pAesvalue = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV,soapObject.getProperty(0).toString());
                          	alllistproduct = pgson.fromJson(pAesvalue, ptypeToken);

                 
                          // For each server product, the first local product with the same ID but
                          // different points gets the new points both in memory and in the
                          // database.
                          for(Product p : alllistproduct)
                          {
                        	  for (Product pdt : listproduct)
                        	  {
                        		  if(p.getID() == pdt.getID() && p.getIntegralPoints() != pdt.getIntegralPoints())
                        		  {
                        			  pdt.setIntegralPoints(p.getIntegralPoints());
                        			  dbProvider.updateProductIntegralPoints(p.getID(), p.getIntegralPoints());
                        			  break;
                        		  }     		  
                        	  }
                          }
                          // The refresh time is stored only after a successful parse, so a failed
                          // fetch is retried on the next load.
                          util.setLongValue("LastRefreshPDTTime",System.currentTimeMillis());
                          BindProduct();
	            		}catch(Exception ex)
                        {}
	            		break;
	            	case TYPE_DELETESALESVOLUME:
	            		// A result of 0 or more means success; -1, -2 and -3 each show a message,
	            		// and any other negative shows nothing.
	            		int result = Integer.parseInt(soapObject.getProperty(0).toString());
            		    if(result >= 0) {
            		    	// The incoming intent is reused with State 1, returned to the caller
            		    	// and then used to reopen the volume list.
            		    	Intent intent = getIntent();
            				intent.putExtra("State", 1);
            				setResult(RESULT_OK, intent);
            	            showShortToast("删除成功！");
            	            intent.setClass(this, CM_SaleVolumeActivity.class);
							startActivity(intent);
							finish(); 
            		    }else{
            		    	switch(result) {
            			    case -1:
            			        showShortToast("未能找到相应销量单信息！");
            					break;
            			    case -2:
            				    showShortToast("该销量单已审核不能删除！");
            			    	break;
            			    case -3:
            				    showShortToast("必须是录入人才能删除该销量单！");
            				    break;
            		    	}
            		    }
	            		break;
	            	case TYPE_ADDSALESVOLUMEJSON:
	            		// Adding needs a result above 0, unlike delete and update, which accept 0.
	            		if(Integer.parseInt(soapObject.getProperty(0).toString()) > 0){
	            			Intent intent = getIntent();
	            			intent.putExtra("State", 1);
	            			setResult(RESULT_OK, intent);
	            			finish();
	            			showShortToast("提报成功");
	            		}else{
	            			showShortToast("提报失败");
	            		}
	            		break;
	            	case TYPE_UPDATESALESVOLUMEJSON:
	            		// Reuses result, declared in the delete case and in scope across the whole
	            		// switch.
	            		result = Integer.parseInt(soapObject.getProperty(0).toString());
            		    if(result >= 0) {
            		    	Intent intent = getIntent();
            				intent.putExtra("State", 1);
							setResult(RESULT_OK, intent);
							showShortToast("更新成功！");
							intent.setClass(this, CM_SaleVolumeActivity.class);
							startActivity(intent);
							finish();
            		    }else{
            		    	switch(result) {
            			    case -1:
            			        showShortToast("对不起，已不能修改本销量数据！");
            					break;
            			    }
            		    }
	            		break;
	           
	            	case TYPE_GETLASTSUBMITSALESVOLUME3JSON:
	            		 Gson salesgson = new Gson();
                         Type salestypeToken = new TypeToken<SalesVolume>() {}.getType();
                         String sAesvalue = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV,soapObject.getProperty(0).toString());
                         salesvolume = salesgson.fromJson(sAesvalue, salestypeToken);

	            		
	            		// A last volume with products is shown as is. Otherwise a fresh volume is
	            		// started, submit and reset are shown, and products are loaded for the
	            		// entry form.
	            		if(salesvolume != null && salesvolume.getProducts().size() > 0){
	            			BindList();
	            		}else{
	            			bt_Submit.setVisibility(View.VISIBLE);
	            			bt_rest.setVisibility(View.VISIBLE);
	            			salesvolume =  new SalesVolume();
	            			loadtask.execute();
	            		}
	            		break;
                }
            }
        }
        return true;
    }
    

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
		case R.id.bt_Submit:
			ArrayList<SalesVolumeDetail> listsalesdetail = new ArrayList<SalesVolumeDetail>();
			// A purchase report records the user's client ID as client, a sales report as
			// supplier.
			if(Type==2){
		
			salesvolume.setClient(mcApplication.loginUser.getClientID());
			}else{
		
			salesvolume.setSupplier(mcApplication.loginUser.getClientID());
			}
			SalesVolumeDetail salesdetail = new SalesVolumeDetail();
			// Keys in pdtadapter's quantity table are product IDs as strings and values are
			// quantities; only quantities above 0 become details. pdtadapter must have been set by
			// BindProduct's entry path or by reset.
			for (Iterator<String> itr = pdtadapter.getht_quantity().keySet().iterator(); itr.hasNext();) {
				String key = itr.next();
				int quantity = Integer.parseInt(pdtadapter.getht_quantity().get(key));
				if(quantity>0){
					salesdetail = new SalesVolumeDetail();
					salesdetail.setProduct(Integer.valueOf(key));
					salesdetail.setQuantity(quantity);
				    listsalesdetail.add(salesdetail);
				    System.out.println(key + "--" + quantity);				
				}
			}
		    
			// With nothing entered, no request is sent and the user is asked to enter quantities.
			if(listsalesdetail.size() > 0){
				salesvolume.setProducts(listsalesdetail);
				showProgress(null, getString(R.string.loading_data), null, null, true);
				sendRequest(this, TYPE_ADDSALESVOLUMEJSON, 0);
			}else{
				showShortToast("请录入填报数量");
			}
			break;
		
		case R.id.bt_update:
			// Only rows with a positive quantity go into the update, and they replace
			// salesvolume's product list.
			if(adapter !=null){
				ArrayList<SalesVolumeDetail> _listsalesdetail = new ArrayList<SalesVolumeDetail>();
				for(SalesVolumeDetail m : adapter.getList()){
				  if(m.getQuantity() >0 ){
					  _listsalesdetail.add(m);
				  }	
				}
				if(_listsalesdetail.size() > 0){
					salesvolume.setProducts(_listsalesdetail);
					showProgress(null, getString(R.string.loading_data), null, null, true);
					sendRequest(this, TYPE_UPDATESALESVOLUMEJSON, 0);
				}else{
					showShortToast("请录入填报数量");
				}
     		}
		
			break;
			
		case R.id.bt_del:
			deleteSales();
			break;
			
		// Replaces the shown volume with a blank entry form built from listproduct and hides
		// delete, so submit will add a new volume.
		case R.id.bt_rest:
			pdtadapter = new ProductViewAdapter(this,Getpdtlist(listproduct));
	        lv_SaleVolume.setAdapter(pdtadapter);	  
	        bt_rest.setVisibility(View.VISIBLE);
	        bt_del.setVisibility(View.GONE);
			bt_Submit.setVisibility(View.VISIBLE);
			break;
		case R.id.funBtn:
			Intent listintent = getIntent();
			listintent.setClass(this, CM_SaleVolumeActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP returns to an existing list activity instance in the task
			// and clears the activities above it.
			listintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(listintent);
			break;
        case R.id.navBack:
            // Any exception from back navigation is swallowed.
            try {
                onBackPressed();
            } catch (Exception e) {
            }
            break;
		}
    

    }
    
    /**
     * The delete request is sent only after the user confirms; cancelling just closes the dialog.
     */
    private void deleteSales() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setMessage("确认删除吗？"); 
		builder.setTitle("提示"); 
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() { 
    	public void onClick(DialogInterface dialog, int which) { 
    		dialog.dismiss(); 
    		showProgress(null,"提交中...", null, null, true); 
    		sendRequest(CM_SaleVolumeDetailActivity.this, TYPE_DELETESALESVOLUME, 0);

    	} 
		}); 
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int which) {
    		dialog.dismiss();
    	}
			});

			builder.create().show();

	}

    
    /**
     * Inserts a header Product, whose ShortName is the brand, before each run of consecutive
     * same-brand products. Only runs are grouped, e.g. [A1, A2, B1, A3] gives [A, A1, A2, B, B1,
     * A, A3]. An empty input gives an empty list.
     */
    private ArrayList<Product> Getpdtlist(ArrayList<Product> _list){
		 ArrayList<Product> list=new ArrayList<Product>();
		 Product pdt = new Product();
		 if(_list.size() != 0){
		 String BrandName = _list.get(0).getBrandName();
		 
		 pdt.setShortName(BrandName);
		 list.add(pdt);
		 for(Product product : _list){
			 if(BrandName.equals(product.getBrandName())){
				 list.add(product);
			 }else{
				 BrandName = product.getBrandName();
				 pdt = new Product();
				 pdt.setShortName(BrandName);
				 list.add(pdt);
				 list.add(product);
			 }
		 }
		 
		 }
		 
		 
		 return list;
	}
    
    /**
     * Same grouping as Getpdtlist, but the header's ProductName holds the brand; it reads element
     * 0 without a size check, so the input must not be empty.
     */
    private ArrayList<SalesVolumeDetail> GetSalesDetaillist(ArrayList<SalesVolumeDetail> _list){
		 ArrayList<SalesVolumeDetail> list=new ArrayList<SalesVolumeDetail>();
		 SalesVolumeDetail pdt = new SalesVolumeDetail();
		 String BrandName = _list.get(0).getBrandName();
		 pdt.setProductName(BrandName);
		 list.add(pdt);
		 for(SalesVolumeDetail detail : _list){
			 if(BrandName.equals(detail.getBrandName())){
				 list.add(detail);
			 }else{
				 BrandName = detail.getBrandName();
				 pdt = new SalesVolumeDetail();
				 pdt.setProductName(BrandName);
				 list.add(pdt);
				 list.add(detail);
			 }
		 }
		 return list;
	}
    
    /**
     * Reads the managed products from the local database off the UI thread and decides whether a
     * server refresh is needed before binding.
     */
    class LoadManageProductAsyncTask extends AsyncTask<Void, Void, ArrayList<Product>> {
        ProductDBProvider DBProvider;

        public LoadManageProductAsyncTask(ProductDBProvider DBProvider) {
            this.DBProvider = DBProvider;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(null, getString(R.string.loading_data), null, null, true);
        }

        @Override
        protected ArrayList<Product> doInBackground(Void... arg0) {
        	ArrayList<Product> list;
            try {
                // A database failure yields an empty list, which onPostExecute treats as having no
                // products.
                list = DBProvider.GetProducts();
            } catch (Exception e) {
                list = new ArrayList<Product>();
            }
            return list;
        }

        @Override
        protected void onPostExecute(final ArrayList<Product> result) {
            super.onPostExecute(result);
            removeDialog(DIALOG_PROGRESS);
            if (result.size() > 0) {
                		listproduct = result;
                		// The hour count uses integer division, so 24 h 59 min gives 24, which
                		// does not trigger a refresh, while 25 h gives 25, which does; a stored 0
                		// means never refreshed.
                		long lastactivetime = util.getLongValue("LastRefreshPDTTime");
                		// refresh product data from the server when it is older than 24 hours
                		if(lastactivetime == 0 || ((System.currentTimeMillis()-lastactivetime)/1000/60/60)> 24)
                		{
                            showProgress(null, "产品初始化中...", null, null, false);
                			sendRequest(CM_SaleVolumeDetailActivity.this, TYPE_GETALLPRODUCTLISTJSON, 0);  			
                		}
                		else
                		{  
                			BindProduct();
                		}
                	
            } else {
               // Without managed products the user is sent to set them up, and this screen closes.
               showShortToast("请先设置本店经营产品");
               openActivity(CM_ManageProductActivity.class);
               finish();
            }
        }
	}

}
