/*
 * Lets the user pick which products the store deals in, kept in a local product table. onCreate
 * starts LoadManageProductAsyncTask to read the table: if it has rows they are shown grouped by
 * brand, and if not the full catalogue is fetched from the server. parseResponse decrypts the
 * catalogue and checks the products already stored, or every product when the table is empty. On
 * that first run it writes the default selection through AddManageProductAsyncTask. The edit
 * button fetches the catalogue again for re-selection; submit replaces the table with the checked
 * items and closes the screen. isFirst keeps the automatic first write silent.
 */
package com.telvolia.ylcrmapp.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.adapter.ManageProductAdapter;
import com.telvolia.ylcrmapp.db.ProductDBProvider;
import com.telvolia.ylcrmapp.http.DONERESULT;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Product;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 本店经营产品
 */
public class CM_ManageProductActivity extends BaseActivity {

	private Button bt_Submit;

	private ListView lv_productdetail;

	/**
	 * Request tag shared by sendRequest, getRequestContent and parseResponse.
	 */
	private final int TYPE_GETALLPRODUCTLISTJSON = 1;

	/**
	 * The server catalogue after parsing, regrouped by brand before it reaches the adapter.
	 */
	private ArrayList<Product> listproduct = new ArrayList<Product>();

	private ManageProductAdapter adapter;

	private LinearLayout rightFunLL;
	private Button funBtn;

	private ProductDBProvider dbProvider;

	/**
	 * The stored selection, grouped by brand with header entries once loaded. parseResponse uses
	 * its size to detect an empty table.
	 */
	private ArrayList<Product> myproductlist = new ArrayList<Product>();

	/**
	 * True only while the automatic first write runs, so that write shows no progress dialog or
	 * toast and does not close the screen.
	 */
	private boolean isFirst = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cm_manageproduct);
		initView();
		dbProvider = new ProductDBProvider(this);
		LoadManageProductAsyncTask loadtask = new LoadManageProductAsyncTask(
				dbProvider);
		loadtask.execute();
	}

	private void initView() {
		((TextView) findViewById(R.id.txtTitle)).setText("本店经营产品");
		lv_productdetail = (ListView) findViewById(R.id.lv_productdetail);
		bt_Submit = (Button) findViewById(R.id.bt_Submit);
		bt_Submit.setOnClickListener(this);
		rightFunLL = (LinearLayout) findViewById(R.id.rightFunLL);
		funBtn = (Button) findViewById(R.id.funBtn);
		funBtn.setText("修改");
		funBtn.setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		adapter = new ManageProductAdapter(this, myproductlist);
		lv_productdetail.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Swaps the edit button for submit and loads the full catalogue so the selection can be
		// changed.
		case R.id.funBtn:
			rightFunLL.setVisibility(View.GONE);
			bt_Submit.setVisibility(View.VISIBLE);
			showProgress(null, getString(R.string.loading_data), null, null,
					true);
			sendRequest(this, TYPE_GETALLPRODUCTLISTJSON, 0);
			break;

		case R.id.bt_Submit:
			ArrayList<Product> items = adapter.getCheckList();
			// An empty checked list writes nothing and leaves the screen open.
			if (items.size() != 0) {
				AddManageProductAsyncTask addtask = new AddManageProductAsyncTask(
						dbProvider);
				addtask.execute(items);
			}
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall != null) {
			return remoteProcessCall;
		}

		// Every type gets a call object; a type not handled below gets empty params and no method.
		remoteProcessCall = new RemoteProcessCall();
		Map<String, Object> params = new HashMap<String, Object>();
		switch (type) {
		case TYPE_GETALLPRODUCTLISTJSON:
			remoteProcessCall.REMOTE = "https://interface.crmservice.example/CRMAPPIF4/CustomerService.asmx";
			remoteProcessCall.Method = "GetAllProductListJson";
			params.put("AuthKey", AuthKey);
			break;

		default:
			break;
		}
		remoteProcessCall.Params = params;
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		removeDialog(DIALOG_PROGRESS);
		if (super.parseResponse(type, response))
			return true;
		boolean returnValue = true;
		SoapObject soapObject = (SoapObject) response;
		switch (type) {
		case TYPE_GETALLPRODUCTLISTJSON:
			Gson gson = new Gson();
			Type typeToken = new TypeToken<ArrayList<Product>>() {
			}.getType();
			// The encrypted result is read as the first property of the SOAP reply.
			String Aesvalue = soapObject.getProperty(0).toString();
			Aesvalue = AESProvider.decrypt(mcApplication.AESKeys.AESKey,
					mcApplication.AESKeys.AESIV, Aesvalue);
			listproduct = gson.fromJson(Aesvalue, typeToken);
			for (Product pdt : listproduct) {
				for (Product p : myproductlist) {
					// Marks a catalogue product as checked when the stored list holds one with the
					// same ID.
					if (p.getID() == pdt.getID()) {
						pdt.IsCheck = true;
						break;
					}
				}
				//如果本地没数据就都选中
				if (myproductlist.size() == 0)
					pdt.IsCheck = true;
			}
			// Grouped only after checking, so the header entries added here are never compared by
			// ID.
			listproduct = Getpdtlist(listproduct);
			adapter.setList(listproduct);

			ArrayList<Product> items = adapter.getCheckList();
			
			//如果本地没数据就把默认的数据插入本地数据库
			if (items.size() > 0 && myproductlist.size() == 0) {
				isFirst = true;
				AddManageProductAsyncTask addtask = new AddManageProductAsyncTask(dbProvider);
				addtask.execute(items);
			}
			break;
		default:
			break;
		}
		return returnValue;
	}

	/**
	 * 按品牌分组：品牌变化时先插入一个只含品牌名的标题项
	 */
	private ArrayList<Product> Getpdtlist(ArrayList<Product> _list) {
		ArrayList<Product> list = new ArrayList<Product>();
		if (_list == null || _list.size() == 0)
			return list;
		Product pdt = new Product();
		String BrandName = _list.get(0).getBrandName();
		pdt.setShortName(BrandName);
		list.add(pdt);

		for (Product product : _list) {
			if (BrandName.equals(product.getBrandName())) {
				list.add(product);
			} else {
				BrandName = product.getBrandName();
				Product pdt1 = new Product();
				pdt1.setShortName(BrandName);
				list.add(pdt1);
				list.add(product);
			}
		}
		return list;
	}

	/**
	 * 加载本地数据库的数据
	 */
	class LoadManageProductAsyncTask extends
			AsyncTask<Void, Void, ArrayList<Product>> {
		ProductDBProvider DBProvider;

		public LoadManageProductAsyncTask(ProductDBProvider DBProvider) {
			this.DBProvider = DBProvider;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(null, getString(R.string.loading_data), null, null,
					true);
		}

		@Override
		protected ArrayList<Product> doInBackground(Void... arg0) {
			// Any failure reading the table gives an empty list, which onPostExecute treats as no
			// stored selection and fetches from the server.
			ArrayList<Product> list = null;
			try {
				list = DBProvider.GetProducts();
			} catch (Exception e) {
				list = new ArrayList<Product>();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Product> result) {
			super.onPostExecute(result);
			removeDialog(DIALOG_PROGRESS);
			// Stored rows are shown with the edit button; an empty table starts the catalogue
			// request instead.
			if (result.size() > 0) {
				myproductlist = Getpdtlist(result);
				rightFunLL.setVisibility(View.VISIBLE);
				adapter.setList(myproductlist);
			} else {
				showProgress(null, getString(R.string.loading_data), null, null,
						true);
				sendRequest(CM_ManageProductActivity.this,
						TYPE_GETALLPRODUCTLISTJSON, 0);
			}

		}
	}

	/**
	 * 把产品插入本地数据库
	 */
	class AddManageProductAsyncTask extends
			AsyncTask<ArrayList<Product>, Void, DONERESULT.ERRORCODE> {
		ProductDBProvider DBProvider;

		public AddManageProductAsyncTask(ProductDBProvider DBProvider) {
			this.DBProvider = DBProvider;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// No progress dialog for the automatic first write.
			if(!isFirst)
			showProgress(null, getString(R.string.loading_data), null, null,true);
		}

		@Override
		protected DONERESULT.ERRORCODE doInBackground(
				ArrayList<Product>... params) {
			// Deletes every stored product and then adds the list passed to execute, so the table
			// is fully replaced by the checked items.
			DBProvider.DelProduct();
			DONERESULT.ERRORCODE result = DBProvider.AddProduct(params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(DONERESULT.ERRORCODE result) {
			super.onPostExecute(result);
			removeDialog(DIALOG_PROGRESS);
			// After a submit made by the user, a success shows a toast and leaves the screen;
			// after the automatic write it only clears isFirst.
			if (result == DONERESULT.ERRORCODE.SUCCESS) {
				if(!isFirst){
					showShortToast("操作成功");
					onBackPressed();
				}
				isFirst=false;
			}
		}

	}

}
