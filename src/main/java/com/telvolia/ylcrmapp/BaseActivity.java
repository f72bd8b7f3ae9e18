/*
 * Base screen for the app's activities. On creation it loads the saved AuthKey, registers with
 * MCApplication and warns when no network is connected. Across stop and resume, a static flag
 * stops or restarts the application's message polling as the whole app leaves or returns to the
 * foreground. It also drives the update check: a version request goes out through HttpThread, and
 * the SOAP reply comes back through onParseResponse to responseHandler. There, parseResponse
 * screens it before ParseUpdateApkResponse offers, downloads and installs a newer package. Dialog
 * text reaches onCreateDialog through fields set just before showDialog.
 */
package com.telvolia.ylcrmapp;

import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.ylcrmapp.http.DONERESULT;
import com.telvolia.ylcrmapp.http.HttpThread;
import com.telvolia.ylcrmapp.http.IJson;
import com.telvolia.ylcrmapp.http.MCSWebDownLoad;
import com.telvolia.ylcrmapp.http.MODCallback;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Attachment;
import com.telvolia.ylcrmapp.ui.LoginActivity;
import com.telvolia.ylcrmapp.ui.MainTabActivity;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylcrmapp.util.SharePreferenceUtil;
import com.telvolia.ylpmapp.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class BaseActivity extends ActivityGroup implements
		View.OnClickListener, IJson {
	protected String AuthKey = "";
	private Dialog mDialog;
	private boolean mDialogCancel;
	private String progressMsg = "Unkown progress";
	private String errorMsg = "Unkown Error";
	private String titleMsg = "";
	private String textButtonPositive;
	private View.OnClickListener clickButtonPositive;
	protected SharePreferenceUtil util;
	protected MCApplication mcApplication;
	/**
	 * Static, so it is shared by every BaseActivity subclass: onStop clears it only when the whole
	 * app has left the foreground, so moving between the app's own screens does not restart
	 * polling in onResume.
	 */
	private static boolean isActive = false; // 可以全局标记当前应用所有Activity是否处于活动状态

	public static final int DIALOG_ERROR = 0;
	public static final int DIALOG_TEMPORARILYCLOSED = 1;
	public static final int DIALOG_PROGRESS = 2;
	protected static String AnonymousAuthKey = "";
	public static final int TYPE_GETRMAPKVERSION = -1;
	public static final int TYPE_GETRMAPKUPDATEURL = -2;
	private NotificationManager notificationManager;
	private Notification notification;
	private AlertDialog updatingDialog;

	/**
	 * Prints at most three decimals and drops trailing zeros, e.g. 3.14159 becomes "3.142" and 2.5
	 * stays "2.5".
	 */
	protected DecimalFormat formatter = new DecimalFormat("#.###");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		util = new SharePreferenceUtil(this, "MCSPreferences");
		AuthKey = util.getStringValue("AuthKey");
		mcApplication = (MCApplication) getApplication();
		mcApplication.addActivity(this);
		if (!isConnectInternet()) {
			showToast("对不起，您未连接到稳定的网络，请稍后再试！");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStop also runs when one of the app's screens is covered by another, so the process
		// importance is checked to tell a real move to the background from a screen change.
		if (!isAppOnForeground()) {
			// app 进入后台
			// 全局变量isActive = false 记录当前已经进入后台
			isActive = false;
			mcApplication.stopGetNewMsg();
			Log.d("casey", "go to background");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only the first resume after the app went to the background restarts polling; later
		// resumes find the flag already true.
		if (!isActive) {
			isActive = true;
			mcApplication.getNewMsg(true);
			Log.d("casey", "go to foreground");
		}
	}

	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The process is matched by name against the package name, so only the app's main process
		// counts as this app.
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as background.
		if (appProcesses == null)
			return false;
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	protected void showShortToast(String pMsg) {
		Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns true when the response was handled here. A null response means the call failed: the
	 * progress dialog is closed, a toast is shown and an update under way is offered again.
	 */
	public boolean parseResponse(int type, Object response) {
		int errcode = 0;
		if (response == null) {
			removeDialog(DIALOG_PROGRESS);
			showShortToast("与服务器通信失败");
			updateFailed();
			return true;
		}
		// From here the reply must be a SoapObject; property 0 holds the payload checked below.
		SoapObject soapObject = (SoapObject) response;
		// When session AES keys exist, the payload is decrypted first; an empty result ("[]",
		// "null", "anyType{}" or "") closes the progress dialog and ends handling.
		if (mcApplication.AESKeys != null) {
			if (!TextUtils.isEmpty(mcApplication.AESKeys.AESKey)) {
				String Aesvalue = AESProvider.decrypt(
						mcApplication.AESKeys.AESKey,
						mcApplication.AESKeys.AESIV, soapObject.getProperty(0)
								.toString());
				if (Aesvalue != null) {
					if (Aesvalue.equals("[]") || Aesvalue.equals("null")
							|| Aesvalue.equals("anyType{}")
							|| TextUtils.isEmpty(Aesvalue)) {
						removeDialog(DIALOG_PROGRESS);
						return true;
					}

				}
			}
		}
		// The raw payload is checked again without decryption; "-1002" or "-100" sends the user to
		// login. Any exception here, such as a reply with no property 0, is ignored and handling
		// falls through to the switch.
		try {
			String resvolue = soapObject.getProperty(0).toString();
			if (resvolue.equals("[]") || resvolue.equals("null")
					|| resvolue.equals("anyType{}")) {
				return true;
			} else if (resvolue.equals("-1002") || resvolue.equals("-100")) {
				showShortToast("与服务器通信失败,请重新登录");
				toLogin();
				return true;
			}

		} catch (Exception e) {
		}

		switch (errcode) {
		case RESPONSE_OK:
			// Version and update-URL replies are handled here; other types report false so a
			// subclass can treat them.
			return ParseUpdateApkResponse(type, soapObject);
		case RESPONSE_SESSION_INVALID:
			// 非法登录
			showError("错误", "非法，请重新登录");
			toLogin();
			return true;
		default:
			showError("错误", "未知错误");
			return true;
		}

	}

	private boolean ParseUpdateApkResponse(int type, SoapObject response) {
		switch (type) {
		case TYPE_GETRMAPKVERSION: // 新版本
			removeDialog(DIALOG_PROGRESS);

			// The server version is compared as an integer with the installed one, e.g. server 12
			// against local 11 offers the update, while 11 against 11 only shows a toast.
			int serverVersion = Integer.parseInt(response
					.getProperty("GetCRMAPKVersionResult").toString());
			if (serverVersion > mcApplication.localVersion)
				getUpdateLink();
			else
				showToast("无新版本发布!");
			return true;
		case TYPE_GETRMAPKUPDATEURL:// 下载链接
			removeDialog(DIALOG_PROGRESS);
			String apkFileUrl = response.getProperty(
					"GetCRMAPKUpdateURLResult").toString();
			// The URL reply starts the download straight away; the progress dialog is removed
			// first so it does not stay over the notification.
			updateApk(apkFileUrl);
			return true;
		default:
			return false;
		}
	}

	public void showToast(String info) {
		if (info == null || info.equals(""))
			return;
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

	public void showError(String title, String error) {
		// The text is stored in fields because onCreateDialog reads them when DIALOG_ERROR is
		// built; the dialog is posted to the UI thread so this can be called from other threads.
		errorMsg = error;
		titleMsg = title;
		if (!isFinishing())
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog(BaseActivity.DIALOG_ERROR);
				}
			});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!isFinishing()) {
			// Login and Init screens are exempt by class-name substring, since they run before a
			// session exists.
			if (getLocalClassName().indexOf("LoginActivity") < 0
					&& getLocalClassName().indexOf("InitActivity") < 0) {
				// Without the application or its AES keys there is no usable session, so the user
				// is sent to login.
				if (mcApplication == null || mcApplication.AESKeys == null) {
					openActivity(LoginActivity.class);
					finish();
				}
				AuthKey = util.getStringValue("AuthKey");
				// Not every layout has a home button; findViewById then returns null and the
				// resulting exception is caught and logged.
				try {
					findViewById(R.id.toHomeBtn).setOnClickListener(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toHomeBtn:
			toMainInfoActivity();
			break;
		}
	}

	public void showProgress(String title, String progress, String positiveBtntxt,
			android.view.View.OnClickListener positiveClickListener,
			boolean canCancel) {
		// These fields are consumed in onCreateDialog, so they must be set before showDialog runs.
		progressMsg = progress;
		titleMsg = title;
		mDialogCancel = canCancel;
		textButtonPositive = positiveBtntxt;
		clickButtonPositive = positiveClickListener;
		showDialog(DIALOG_PROGRESS);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity keeps each dialog built here under its id and reuses it until removeDialog is
		// called, which is why the error and progress dialogs are removed rather than just
		// dismissed.
		Dialog dialog = new Dialog(this);
		switch (id) {
		case DIALOG_ERROR:
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			mBuilder.setMessage(errorMsg);
			mBuilder.setTitle(titleMsg);
			mBuilder.setNeutralButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removing rather than dismissing makes the next showError build a
							// fresh dialog with the new text.
							removeDialog(DIALOG_ERROR);
						}
					});
			// The text has already been copied into the builder, so the fields are cleared for the
			// next call.
			errorMsg = null;
			titleMsg = null;
			dialog = mBuilder.create();
			break;

		case DIALOG_TEMPORARILYCLOSED:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("该功能暂未开放使用，请关注总部统一通知!");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		case DIALOG_PROGRESS:
			Dialog ad = new Dialog(this);
			ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ad.setCancelable(true);
			View sv = LayoutInflater.from(this).inflate(
					R.layout.dialog_progress, null, false);
			titleMsg = null;
			progressMsg = null;
			clickButtonPositive = null;
			// Progress dialogs get a transparent background so only the inflated layout is
			// visible.
			textButtonPositive = " ";

			if (ad != null && !ad.isShowing()) {
				ad.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				ad.getWindow().setContentView(sv);
				ad.show();
			}
			dialog = ad;
			break;
		}
		mDialog = dialog;
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case DIALOG_PROGRESS:
			Log.d("casey", "onPrepareDialog");

			break;
		}
	}

	/**
	 * Returns true as soon as any network reports CONNECTED; a null array counts as offline.
	 */
	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = conManager.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}

		return false;

	}

	/**
	 * Asks for confirmation before leaving; only the positive button clears the session and ends
	 * the app.
	 */
	public void exit() {
		final Dialog ad = new Dialog(this);
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setCancelable(true);
		View sv = LayoutInflater.from(BaseActivity.this).inflate(
				R.layout.edit_dialog, null, false);
		TextView title = (TextView) sv.findViewById(R.id.titleupdatemessage);
		title.setText("示例会员客户端");
		final Button btnPositive = (Button) sv.findViewById(R.id.btnPositive);
		final Button btnNeutral = (Button) sv.findViewById(R.id.btnNeutral);
		TextView neirong = (TextView) sv.findViewById(R.id.neirong);
		neirong.setText("确定退出吗？");
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 确定
				// Clearing AuthKey means the next start has no saved session and onCreate loads an
				// empty key.
				util.setStringValue("AuthKey", "");
				ad.dismiss();
				exitFinish();
				btnNeutral.setSelected(false);
			}
		});
		btnPositive.setText("确定");
		btnNeutral.setText("取消");
		// The cancel button starts selected, so it is the highlighted default choice.
		btnNeutral.setSelected(true);
		btnNeutral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {// 取消
				ad.dismiss();
				btnPositive.setSelected(false);
			}
		});
		btnNeutral.setVisibility(View.VISIBLE);
		if (ad != null && !ad.isShowing()) {
			ad.getWindow().setContentView(sv);
			ad.show();
		}
	}

	/**
	 * Polling is stopped before the application exits so no further message requests are made.
	 */
	public void exitFinish() {
		mcApplication.stopGetNewMsg();
		util.setStringValue("AuthKey", "");
		mcApplication.exit();
	}

	// 发送请求
	public void sendRequest(IJson json, int type, int time) {
		// A new HttpThread per request; the result comes back through the IJson callbacks of the
		// object passed in.
		HttpThread httpThread = new HttpThread();
		httpThread.sendHttpRequest(json, type, time);
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// Both update calls use the same service with no parameters and differ only in method
		// name; any other type gives null.
		RemoteProcessCall remoteProcessCall = null;
		switch (type) {
		case TYPE_GETRMAPKVERSION:
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "https://api.example/CRMAPPIF4/APKAutoUpdate.asmx";
			remoteProcessCall.Method = "GetCRMAPKVersion";
			remoteProcessCall.Params = new HashMap<String, Object>();
			break;
		case TYPE_GETRMAPKUPDATEURL:
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "https://api.example/CRMAPPIF4/APKAutoUpdate.asmx";
			remoteProcessCall.Method = "GetCRMAPKUpdateURL";
			remoteProcessCall.Params = new HashMap<String, Object>();
			break;
		}
		return remoteProcessCall;
	}

	public static final int RESPONSE_NEW_INTERFACE = 13;

	@Override
	public void onParseResponse(int type, SoapObject response) {
		// The reply is posted to responseHandler, which was created with the activity, so
		// parseResponse runs on that handler's thread rather than the one that delivered the
		// reply.
		Message msg = Message.obtain(responseHandler, RESPONSE_NEW_INTERFACE,
				type, 0, response);
		responseHandler.sendMessage(msg);
	}

	@Override
	public void onHttpError(String error) {
		// On a network error the progress dialog is closed, the error is shown and an update under
		// way is offered again.
		removeDialog(BaseActivity.DIALOG_PROGRESS);
		showError("错误", "网络不畅");
		updateFailed();
	}

	/** A failed update closes the updating notice and offers the update again. */
	private void updateFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// It acts only while the "updating" dialog is showing, so failures outside an
				// update do nothing here.
				if (updatingDialog != null && updatingDialog.isShowing()) {
					updatingDialog.dismiss();
					getUpdateLink();
				}
			}
		});
	}

	protected void toLogin() {
		// The class-name check keeps the login screen from starting itself again.
		if (this.getLocalClassName().indexOf("LoginActivity") < 0) {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	private void updateApk(String urlAddr) {

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		// The notification id is the progress bar's resource id, so notify, update and cancel all
		// refer to the same notification.
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.icon = R.drawable.logo;
		notification.tickerText = "APK下载中";
		final RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.downnotification);
		contentView.setTextViewText(R.id.notificationTitle, "正在下载");
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		// The bar runs from 0 to 100; onDownloadSize supplies the percentage.
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		notification.contentView = contentView;
		// Tapping the notification brings up the login screen, reusing it if it is already on top.
		Intent updateIntent = new Intent(this, LoginActivity.class);
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				updateIntent, 0);
		notification.contentIntent = pendingIntent;
		notificationManager.notify(R.id.notificationProgress, notification);
		// 下载附件
		Attachment att = new Attachment();
		att.setAttName(urlAddr);
		att.setExtName("apk");
		// The GUID is used as the saved file name, with extName as its extension, under the
		// Ylcrmapp folder of external storage.
		att.setGUID("ylpmapp");// 文件名
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Ylcrmapp";

		MCSWebDownLoad.getInstance().DownLoadFile(dir, att, new MODCallback() {
			@Override
			public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
				// The progress notification is removed whether the download succeeded or failed.
				notificationManager.cancel(R.id.notificationProgress);
				if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
					File f = new File(obj.toString());
					// A package that fails the signature check is deleted and the update is
					// offered again instead of being installed.
					if (!isSignedLikeThisApp(f.getAbsolutePath())) {
						f.delete();
						showError("错误", "安装包校验失败");
						updateFailed();
						return;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(f),
							"application/vnd.android.package-archive");
					startActivity(intent);
					// IsFirstLogin is cleared before the installer opens and the app exits so the
					// installer can replace it.
					util.setBooleanValue("IsFirstLogin", false);
					((MCApplication) getApplication()).exit();

				} else
					updateFailed();
			}

			@Override
			public void onDownloadSize(int size) {
				// size is taken as a percentage, e.g. 42 shows "42%" and fills the bar to 42 of
				// 100.
				contentView.setTextViewText(R.id.notificationPercent, size
						+ "%");
				contentView.setProgressBar(R.id.notificationProgress, 100,
						size, false);
				notificationManager.notify(R.id.notificationProgress,
						notification);

			}
		});

	}

	private boolean isSignedLikeThisApp(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			// The archive must be readable, signed and carry this app's package name; failing any
			// of these rejects it.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName))
				return false;
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signature arrays element by element and in order, so the
			// archive must hold the same signatures as the installed app, in the same order.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void getUpdateLink() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// Not cancelable, so the user must choose; choosing cancel exits the whole app.
		alert.setCancelable(false);
		alert.setTitle("软件升级")
				.setMessage("发现新版本,请更新后使用.")
				.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Asks for the download URL; the reply arrives through
								// parseResponse and starts updateApk.
								sendRequest(BaseActivity.this,
										TYPE_GETRMAPKUPDATEURL, 0);
								dialog.dismiss();
								AlertDialog.Builder updatingBuilder = new AlertDialog.Builder(
										BaseActivity.this);
								updatingBuilder.setCancelable(false);
								updatingBuilder.setTitle("软件升级中")
										.setMessage("新版本正在下载请稍等进行安装");
								// Kept in a field so updateFailed can tell an update is running
								// and dismiss this dialog.
								updatingDialog = updatingBuilder.create();
								updatingDialog.show();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								exitFinish();
							}
						}).create().show();
	}

	protected void toMainInfoActivity() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定回到首页?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								Intent i = new Intent(BaseActivity.this,
										MainTabActivity.class);
								// CLEAR_TOP removes the screens above the main tab screen, and the
								// extra "show" = 1 is passed on to it.
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.putExtra("show", 1);
								startActivity(i);
								finish();
							}
						}).show();
	}

	private void checkAppState() {
		if (!isFinishing()) {
			if (util == null)
				util = new SharePreferenceUtil(this, "MCSPreferences");
			// A stored value of 0 or less, such as one never set, skips the timeout check.
			long lastactivetime = util.getLongValue("LastActiveTime");
			if (lastactivetime > 0) {
				// Whole minutes idle must exceed 10, e.g. 11 minutes since the last activity sends
				// the user to login, while 10 minutes 59 seconds counts as 10 and does not.
				if ((System.currentTimeMillis() - lastactivetime) / 1000 / 60 > 10) {
					// The timestamp is reset so the next restart does not trigger the timeout
					// again at once.
					util.setLongValue("LastActiveTime",
							System.currentTimeMillis());
					openActivity(LoginActivity.class);
					finish();
				}
			}
		}
	}

	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		// A null bundle starts the activity with no extras.
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The idle timeout is checked only when a stopped screen comes back, not on the first
		// start.
		checkAppState();
	}

	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			// Replies that arrive after the screen began finishing are dropped so no dialog is
			// shown on a closing activity.
			if (isFinishing())
				return;
			switch (what) {
			case RESPONSE_NEW_INTERFACE:
				parseResponse(msg.arg1, msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
