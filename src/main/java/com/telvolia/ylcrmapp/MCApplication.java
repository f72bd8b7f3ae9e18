/*
 * Holds app-wide state: the tracked activities, the first-launch flag, the installed version and a
 * preference store. It also runs a background poll that checks the login session and fetches
 * customers about to be lost. A HeartbeatThread posts a message to handler every two minutes.
 * handler reads the saved AuthKey and, when it is non-empty, starts HttpThread requests with this
 * object as the IJson callback. getRequestContent builds the SOAP call for each request type, and
 * onParseResponse handles the reply: an invalid session stops polling, clears the key and opens
 * the login screen, while the will-lost list is decrypted, cached in preferences and announced
 * through a dialog posted back to handler.
 */
package com.telvolia.ylcrmapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.http.HttpThread;
import com.telvolia.ylcrmapp.http.IJson;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.model.LoginUser;
import com.telvolia.ylcrmapp.ui.LoginActivity;
import com.telvolia.ylcrmapp.ui.WillLostActivity;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylcrmapp.util.MCLog;
import com.telvolia.ylcrmapp.util.SharePreferenceUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MCApplication extends Application implements IJson {

	private final static String TAG = "MCApplication";
	/**
	 * 加密
	 */
	public AESProvider.AESKeys AESKeys;

	/**
	 * Activities in the order they were added; onParseResponse takes the last one that is not
	 * finishing as the screen to show UI from, and exit finishes all of them.
	 */
	public List<Activity> mList = new LinkedList<Activity>();

	/**
	 * 设备ID
	 */
	public String DeviceId;

	/**
	 * 是否首次登陆
	 */
	public boolean isFirstLogin = true;

	/**
	 * 服务器版本号
	 */
	public int serverVersion = 0;

	/**
	 * 本地版本号
	 */
	public int localVersion = 0;

	/**
	 * 本地版本名称
	 */
	public String localVersionName = "";

	/**
	 * 本地存储的登录用户信息
	 */
	public LoginUser loginUser;

	/**
	 * 是否轮询
	 */
	private boolean runGetMsg = false;

	/**
	 * 下载地址
	 */
	public String DownURL = "http://files.example/MClub/DownloadAttachment.aspx?GUID=";

	private SharePreferenceUtil util;

	/**
	 * Request types passed to HttpThread and switched on in getRequestContent and onParseResponse;
	 * they are separate from the handler message codes below, so sharing the value 0 with
	 * TYPE_HANDLE_WHAT_GETNEWMSG does not clash.
	 */
	private final static int TYPE_GET_NEW_AUTHKEY = 0;
	private static final int TYPE_GETWILLLOST = 1;

	/**
	 * Message codes for handler: one poll tick, and one request to show the will-lost dialog.
	 */
	private static final int TYPE_HANDLE_WHAT_GETNEWMSG = 0;
	private static final int RESPONSE_NEW_INTERFACE = 2;

	/**
	 * Copied from preferences on every poll tick and read back by getRequestContent, so each
	 * request carries the key saved at the time of that tick.
	 */
	private String AuthKey;

	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	/**
	 * 退出应用程序
	 */
	public void exit() {
		// Finishing happens inside try so that an exception from one activity still reaches the
		// finally block, which always ends the process.
		try {
			for (Activity activity : mList) {
				if (activity != null)
					activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 结束进程
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();// 系统快要内存不足时，回收内存
	}

	@Override
	public void onCreate() {
		super.onCreate();

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		// The first-launch flag is read with a default of true and overwritten with false straight
		// away, so isFirstLogin is true only on a run where this preference was still absent.
		util = new SharePreferenceUtil(getApplicationContext(), "MCSPreferences");
		// 判断是否是首次登陆
		isFirstLogin = util.getBooleanValue("IsFirstLogin", true);
		util.setBooleanValue("IsFirstLogin", false);

		/* 获取当前版本信息 */
		PackageInfo packageInfo;
		// If the package lookup fails, localVersion stays 0 and localVersionName stays empty.
		try {
			packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
			localVersion = packageInfo.versionCode;
			localVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 推送IM消息
	 */
	public void getNewMsg(boolean fromBackground) {
		// runGetMsg keeps a second call from starting another thread while one is already polling.
		if (runGetMsg == false) {
			runGetMsg = true;
			new Thread(new HeartbeatThread(fromBackground)).start();
		}
	}

	/**
	 * 停止推送IM消息
	 */
	public void stopGetNewMsg() {
		// The polling loop checks this flag only after its current sleep, so a thread waiting to
		// tick may still post one more tick up to two minutes later.
		this.runGetMsg = false;
	}

	/**
	 * 不断查询IM消息
	 */
	private class HeartbeatThread implements Runnable {

		boolean fromBackground = false;

		public HeartbeatThread(boolean fromBackground) {
			this.fromBackground = fromBackground;
		}

		public void run() {
			// With fromBackground true the first tick is posted at once and later ones every two
			// minutes; otherwise the thread waits two minutes before each tick, including the
			// first. A caught exception is printed and the loop goes on.
			while (runGetMsg) {
				try {
					if (fromBackground) {
						Message message = new Message();
						message.what = TYPE_HANDLE_WHAT_GETNEWMSG;
						handler.sendMessage(message);
						Thread.sleep(1000 * 60 * 2);
					} else {
						Thread.sleep(1000 * 60 * 2);
						Message message = new Message();
						message.what = TYPE_HANDLE_WHAT_GETNEWMSG;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Starts the session-check request; its parameters are built by getRequestContent from the
	 * AuthKey field.
	 */
	private void GetNewMSG(String Key) {
		HttpThread thread = new HttpThread();
		thread.sendHttpRequest(this, TYPE_GET_NEW_AUTHKEY, 0);
	}

	private void getWillLost() {
		HttpThread thread = new HttpThread();
		thread.sendHttpRequest(this, TYPE_GETWILLLOST, 0);
	}

	/**
	 * Created when the application object is constructed, so it is bound to the main thread's
	 * looper, and both the poll requests and the dialog start from there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case TYPE_HANDLE_WHAT_GETNEWMSG:
				AuthKey = util.getStringValue("AuthKey");
				MCLog.v("old authkey:", AuthKey);
				// An empty key, the state after a session is rejected, skips the whole tick; the
				// will-lost list is requested only while nothing is cached under WillLost.
				if (AuthKey.equals("") == false) {
					GetNewMSG(AuthKey);
					if (util.GetObjectValue("WillLost") == null) {
						getWillLost();
					}
				}
				break;
			case RESPONSE_NEW_INTERFACE:
				goWillLost((Activity) message.obj, message.arg1);
				break;
			}
			super.handleMessage(message);
		}
	};

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		RemoteProcessCall rc = null;

		switch (type) {
		case TYPE_GET_NEW_AUTHKEY: {
			rc = new RemoteProcessCall();
			rc.REMOTE = "https://api.example/CRMAPPIF4/UserLogin.asmx";
			rc.Method = "Login_GetNewMsg";
			Map<String, Object> mp = new HashMap<String, Object>();
			mp.put("AuthKey", AuthKey);
			rc.Params = mp;
			break;
		}
		case TYPE_GETWILLLOST: {
			// The will-lost query runs from seven days before to seven days after the current
			// date, both as yyyy-MM-dd. For a current day D it sends BeginDate D-7 and EndDate
			// D+7, and asks for the first page of 10 customers.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Calendar mStartCalendar = Calendar.getInstance();
			mStartCalendar.add(Calendar.DATE, -7);
			Calendar mEndCalendar = Calendar.getInstance();
			String startDataStr = simpleDateFormat.format(mStartCalendar.getTime());
			mEndCalendar.add(Calendar.DATE, +7);
			String endDataStr = simpleDateFormat.format(mEndCalendar.getTime());

			rc = new RemoteProcessCall();
			rc.REMOTE = "https://api.example/CRMAPPIF4/CustomerService.asmx";
			rc.Method = "GetMyCustomerListWithWillLostJson";
			Map<String, Object> mp1 = new HashMap<String, Object>();
			mp1.put("AuthKey", AuthKey);
			mp1.put("PageSize", 10);
			mp1.put("PageIndex", 0);
			mp1.put("BeginDate", startDataStr);
			mp1.put("EndDate", endDataStr);
			rc.Params = mp1;
			break;
		}
		}
		// An unknown type returns null.
		return rc;
	}

	@Override
	public void onParseResponse(int type, SoapObject soapObject) {
		int index;
		Activity activity = null;
		// 获取当前Activity,直到获取到不为空的Activity
		for (index = mList.size() - 1; index >= 0; index--) {
			if (mList.get(index) != null && mList.get(index).isFinishing() == false) {
				activity = mList.get(index);
				break;
			}
		}

		switch (type) {
		case TYPE_GET_NEW_AUTHKEY: {
			// RESPONSE_SESSION_INVALID comes from IJson; any other result counts as an active
			// session and updates LastActiveTime.
			if (Integer.parseInt(soapObject.getProperty("Login_GetNewMsgResult").toString()) == RESPONSE_SESSION_INVALID) {
				this.stopGetNewMsg();
				// 将授权码清空，防止一直轮询
				util.setStringValue("AuthKey", "");
				if (activity != null) {
					Intent thisIntent = new Intent(this, LoginActivity.class);
					thisIntent.putExtra("LOGIN_REASON", 1);
					activity.startActivity(thisIntent);
				}
			} else {
				util.setLongValue("LastActiveTime", System.currentTimeMillis());
			}
			break;
		}
		case TYPE_GETWILLLOST: {
			String property = String.valueOf(soapObject.getProperty("GetMyCustomerListWithWillLostJsonResult"));
			// Without result text, a live activity or AES keys, nothing is cached, so the next
			// tick requests the list again.
			if (TextUtils.isEmpty(property) == false && activity != null && AESKeys != null) {
				String jsonResult = AESProvider.decrypt(AESKeys.AESKey, AESKeys.AESIV, property);
				Gson gson = new Gson();
				Type type1 = new TypeToken<ArrayList<Customer>>() {
				}.getType();
				List<Customer> customers = gson.fromJson(jsonResult, type1);
				util.setObjectValue("WillLost", customers);
				// Counts is read separately from the decoded list. The dialog is posted only when
				// it is positive, and the activity travels in message.obj so goWillLost can build
				// the dialog on it.
				int counts = Integer.parseInt(soapObject.getProperty("Counts").toString());
				if (counts > 0) {
					Message message = new Message();
					message.what = RESPONSE_NEW_INTERFACE;
					message.arg1 = counts;
					message.obj = activity;
					handler.sendMessage(message);
				}
			}
			break;
		}
		}
	}

	private void goWillLost(final Activity activity, int counts) {
		// Confirm opens WillLostActivity with getLocal set to true; cancel only closes the dialog.
		new AlertDialog.Builder(activity).setMessage("您有" + counts + "个会员即将流失！")
				.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent thisIntent = new Intent(activity, WillLostActivity.class);
						thisIntent.putExtra("getLocal", true);
						activity.startActivity(thisIntent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	@Override
	public void onHttpError(String error) {
		// A failed poll is dropped: the next one follows in two minutes.
	}

	/**
	 * 当前系统版本是否不低于指定版本
	 */
	public static boolean isMethodsCompat(int VersionCode) {
		// For example, a call with 21 on a device reporting SDK 23 returns true.
		int currentVersion = Build.VERSION.SDK_INT;
		return currentVersion >= VersionCode;
	}
}
