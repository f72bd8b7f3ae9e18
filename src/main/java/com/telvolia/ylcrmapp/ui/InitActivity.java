/*
 * Startup screen that clears the saved session, then runs a chain of remote calls in which each
 * reply sends the next request. It makes an RSA key pair and sends its public half to ask for an
 * AES key and IV, decrypts them, logs in anonymously with an AES-encrypted password and reads the
 * server APK version. It then either opens the login screen or logs in with the stored
 * credentials, loads the current user and opens the main tab screen. getRequestContent builds the
 * call for each type id and parseResponse handles its reply. The two share the fields here and the
 * inherited AuthKey, AnonymousAuthKey and mcApplication.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.LoginUser;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylcrmapp.util.RSAProvider;
import com.telvolia.ylcrmapp.util.Tools;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Type;
import java.security.PrivateKey;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

public class InitActivity extends BaseActivity {
	private static final String TAG = InitActivity.class.getSimpleName();

	/**
	 * Request type ids shared by getRequestContent and parseResponse; each id selects both the
	 * call that is built and the handler for its reply.
	 */
	private static final int TYPE_ANONYMOUS_LOGIN = 0;
	private static final int TYPE_INIT_LOGIN = 1;
	private static final int TYPE_INIT_GETMYMEMBERINFO = 2;
	public static final int TYPE_GETRMAPKVERSION = 3; 
	private static final int TYPE_APPLYAESENCRYPTKEY = 4;
	private static final int TYPE_ANONYMOUS_LOGINEX = 5;
	private static final int TYPE_INIT_LOGINEX=6;
	private static final int TYPE_GET_ATTACHEMENT_DOWNLOADURL = 7;

	/**
	 * Read from stored values in onCreate; empty values make the version handler go straight to
	 * the login screen, and toMainPage checks password strength.
	 */
	private String username, password;
	/**
	 * Schedules EnterTask 200 ms after a failed credential login.
	 */
	private Timer timer;

	/**
	 * Set by initRSA; the public modulus and exponent go out in the key request and the private
	 * key decrypts the reply in decryptKey. Stays null if key generation throws.
	 */
	private RSAProvider.RSAKeys RSAKeys;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.init);
		timer = new Timer();
		
		username =util.getStringValue("UserName");
		password =util.getStringValue("Password");
		
		// Clears the stored auth key before the new login; only a successful credential login
		// writes a fresh one.
		util.setLongValue("LastActiveTime", 0L);
		util.setStringValue("AuthKey", "");
		// 初始化RSA并申请AESKey和AESIV
		initRSA();
		util.RemoveKey("WillLost");
		// Sent apart from the key and login chain; its reply only sets mcApplication.DownURL.
		sendRequest(this, TYPE_GET_ATTACHEMENT_DOWNLOADURL, 0);
	}

	/**
	 * Starts the chain; the key request is sent even when initKey threw, with RSAKeys still unset.
	 */
	private void initRSA() {
		try {
			RSAKeys = RSAProvider.initKey();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendRequest(this, TYPE_APPLYAESENCRYPTKEY, 0);
	}

	/**
	 * Runs toMainPage on the timer's thread once the delay has passed; this class only schedules
	 * it with true, which leads to the login screen.
	 */
	public class EnterTask extends TimerTask {
		private boolean toLogin = false;

		public EnterTask(boolean value) {
			toLogin = value;
		}

		@Override
		public void run() {
			toMainPage(toLogin);
		}
	}

	/** 发送请求 */
	public RemoteProcessCall getRequestContent(int type) {
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall != null)
			return remoteProcessCall;

		switch (type) {
		case TYPE_GET_ATTACHEMENT_DOWNLOADURL:
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "https://interface.service.example/CRMAPPIF4/UserLogin.asmx";
			remoteProcessCall.Method = "GetAttachmentDownloadURL";
			Map<String, Object> paramsGUI = new HashMap<String, Object>();
			paramsGUI.put("Guid","");
			remoteProcessCall.Params = paramsGUI;
			return remoteProcessCall;

		case TYPE_ANONYMOUS_LOGIN:
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "https://interface.service.example/CRMAPPIF4/UserLogin.asmx";
			remoteProcessCall.Method = "Login";
			Map<String, Object> paramsA = new HashMap<String, Object>();
			paramsA.put("UserName", "anonymity");
			paramsA.put("Password", "anonymity");
			paramsA.put("DeviceCode", Tools.getDeviceId(this));

			remoteProcessCall.Params = paramsA;
			return remoteProcessCall;
		case TYPE_INIT_LOGIN:
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "https://interface.service.example/CRMAPPIF4/UserLogin.asmx";
			remoteProcessCall.Method = "Login";
			Map<String, Object> mapParam = new HashMap<String, Object>();
			mapParam.put("UserName", username);
			mapParam.put("Password", password);
			mapParam.put("DeviceCode", "");
			remoteProcessCall.Params = mapParam;
			return remoteProcessCall;
		case TYPE_INIT_GETMYMEMBERINFO:
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "https://interface.service.example/CRMAPPIF4/UserLogin.asmx";
			remoteProcessCall.Method = "Login_GetCurrentUserJson";
			Map<String, Object> ParamsGM = new HashMap<String, Object>();
			ParamsGM.put("AuthKey", AuthKey);
			remoteProcessCall.Params = ParamsGM;
			return remoteProcessCall;
		case TYPE_GETRMAPKVERSION:
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "https://interface.service.example/CRMAPPIF4/APKAutoUpdate.asmx";
			remoteProcessCall.Method = "GetCRMAPKVersion";
			Map<String, Object> paramsGV = new HashMap<String, Object>();
			remoteProcessCall.Params = paramsGV;
			return remoteProcessCall;
		case TYPE_APPLYAESENCRYPTKEY:
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "https://interface.service.example/CRMAPPIF4/UserLogin.asmx";
			remoteProcessCall.Method = "ApplyAESEncryptKey";
			Map<String, Object> paramsAES = new HashMap<String, Object>();
			// Needs RSAKeys from initRSA, so this request must follow key generation.
			paramsAES.put("Modulus", RSAKeys.Modulus);
			paramsAES.put("Exponent", RSAKeys.Exponent);
			paramsAES.put("DeviceCode", Tools.getDeviceId(this));
			remoteProcessCall.Params = paramsAES;
			return remoteProcessCall;
		case TYPE_ANONYMOUS_LOGINEX: 
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "https://interface.service.example/CRMAPPIF4/UserLogin.asmx";
			remoteProcessCall.Method = "LoginEx";
			Map<String, Object> paramsAEX = new HashMap<String, Object>();
			paramsAEX.put("UserName", "anonymity");
			// Reads mcApplication.AESKeys, which decryptKey sets just before it sends this
			// request, so the anonymous LoginEx can only follow a successful key exchange.
			String encryptPassword = AESProvider.encrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV,
					"anonymity");
			paramsAEX.put("EncryptPassword", encryptPassword);
			paramsAEX.put("DeviceCode", Tools.getDeviceId(this));
			remoteProcessCall.Params = paramsAEX;
			return remoteProcessCall;
		case TYPE_INIT_LOGINEX:
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "https://interface.service.example/CRMAPPIF4/UserLogin.asmx";
			remoteProcessCall.Method = "LoginEx";
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("UserName", username);
			// The stored password is AES-encrypted with the same key and IV before it is sent.
			String encrypt = AESProvider.encrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV,
					password);
			param.put("EncryptPassword", encrypt);
			param.put("DeviceCode", Tools.getDeviceId(this));
			remoteProcessCall.Params = param;
			// Breaks instead of returning, but reaches the same final return with the built call.
			break;
		}
		return remoteProcessCall;
	}

	/** 解析请求 */
	public boolean parseResponse(int type, Object response) {
		// Handles the reply only when the base class did not; always reports it as handled. The
		// reply is cast to SoapObject for every type.
		if (!super.parseResponse(type, response)) {
			int result = -1;
			SoapObject sObject = (SoapObject) response;
			switch (type) {
			case TYPE_GET_ATTACHEMENT_DOWNLOADURL:
				// The URL is read positionally from the first property, not by name.
				mcApplication.DownURL= sObject.getProperty(0).toString();
				break;
			case TYPE_GETRMAPKVERSION:
				result = Integer.parseInt(sObject.getProperty(
						"GetCRMAPKVersionResult").toString());
				mcApplication.serverVersion = result;
				// With no stored user name or password, the login screen opens directly; otherwise
				// the encrypted credential login follows.
				if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
					toMainPage(true); 
				} else {
					sendRequest(this, TYPE_INIT_LOGINEX, 0);
				}
				break;
			case TYPE_APPLYAESENCRYPTKEY:
				result = Integer.parseInt(sObject
						.getProperty("ApplyAESEncryptKeyResult").toString());
				// Only RESPONSE_OK continues, by decrypting the key; any other result ends the
				// chain here and no screen is opened.
				switch (result) {
				case RESPONSE_LOGIN_FAIL:
					Log.d(TAG, "anonymity login fail");
					break;
				case RESPONSE_OK:
					decryptKey(sObject);
					break;
				default:
					break;
				}
				break;
			case TYPE_ANONYMOUS_LOGIN:
				result = Integer.parseInt(sObject.getProperty("LoginResult")
						.toString());
				switch (result) {
				case RESPONSE_LOGIN_FAIL:
					Log.d(TAG, "anonymity login fail");
					break;
				case RESPONSE_OK:
					AnonymousAuthKey = String.valueOf(sObject
							.getProperty("AuthKey"));
					break;
				default:
					break;
				}
				// The version request is sent whatever the login result, so a failed anonymous
				// login still reaches the version check.
				sendRequest(this, TYPE_GETRMAPKVERSION, 0);
				break;
			case TYPE_ANONYMOUS_LOGINEX:
				result = Integer.parseInt(sObject.getProperty("LoginExResult")
						.toString());
				switch (result) {
				case RESPONSE_LOGIN_FAIL:
					Log.d(TAG, "anonymity login fail");
					break;
				case RESPONSE_OK:
					AnonymousAuthKey = String.valueOf(sObject
							.getProperty("AuthKey"));
					break;
				default:
					break;
				}
				sendRequest(this, TYPE_GETRMAPKVERSION, 0);
				break;
			case TYPE_INIT_LOGIN:
				result = Integer.parseInt(sObject.getProperty("LoginResult")
						.toString());
				switch (result) {
				case RESPONSE_OK:
					// Kept in the field for the current-user request and saved to stored values.
					AuthKey = String.valueOf(sObject.getProperty("AuthKey"));
					util.setStringValue("AuthKey", AuthKey);
					mcApplication.getNewMsg(false);
					sendRequest(this, TYPE_INIT_GETMYMEMBERINFO, 0);
					break;
				case RESPONSE_LOGIN_FAIL:
					// Clearing the stored password makes the next start skip auto-login: at the
					// version step the empty password leads to toMainPage(true).
					util.setStringValue("Password", "");
					util.setStringValue("AuthKey", "");
					// Opens the login screen 200 ms later on the timer's thread.
					timer.schedule(new EnterTask(true), 200L);
					break;
				default:
					break;
				}
				break;
			case TYPE_INIT_LOGINEX:
				result = Integer.parseInt(sObject.getProperty("LoginExResult")
						.toString());
				switch (result) {
				case RESPONSE_OK:
					AuthKey = String.valueOf(sObject.getProperty("AuthKey"));
					util.setStringValue("AuthKey", AuthKey);
					mcApplication.getNewMsg(false);
					sendRequest(this, TYPE_INIT_GETMYMEMBERINFO, 0);
					break;
				// Unlike the plain Login handler, LoginEx also treats RESPONSE_LOGIN_ERROR as a
				// failed login.
				case RESPONSE_LOGIN_ERROR:
				case RESPONSE_LOGIN_FAIL:
					util.setStringValue("Password", "");
					util.setStringValue("AuthKey", "");
					timer.schedule(new EnterTask(true), 200L);
					break;
				default:
					break;
				}
				break;
			case TYPE_INIT_GETMYMEMBERINFO:
				String jsonResult = String.valueOf(sObject
						.getProperty("Login_GetCurrentUserJsonResult"));
				// An empty JSON result skips parsing, leaves loginUser unchanged and still opens
				// the main screen.
				if (!TextUtils.isEmpty(jsonResult)) {
					Gson gson = new Gson();
					Type type1 = new TypeToken<LoginUser>() {
					}.getType();
					LoginUser lu = gson.fromJson(jsonResult, type1);
					this.mcApplication.loginUser = lu;

					// Accounts whose type is not 3 call exitFinish.
					if (lu.getAccountType() != 3) {
						Log.d(TAG, "account type:1,您不能登录此APP！");
						exitFinish();
					}
				}
				toMainPage(false);
				break;
			default:
				break;
			}
		}
		return true;
	}

	// 用RSA私钥解密服务端返回的AESKey和AESIV
	private void decryptKey(SoapObject sObject) {
		String CryptAESKey = sObject.getProperty("CryptAESKey").toString();
		String CryptAESIV = sObject.getProperty("CryptAESIV").toString();
		try {
			PrivateKey privateKey = RSAProvider.getPrivateKey(RSAKeys.RSAPrivateKey);
			mcApplication.AESKeys = new AESProvider.AESKeys();
			mcApplication.AESKeys.AESKey = RSAProvider.decryptByPrivateKey(privateKey, CryptAESKey);
			mcApplication.AESKeys.AESIV = RSAProvider.decryptByPrivateKey(privateKey, CryptAESIV);
			sendRequest(this, TYPE_ANONYMOUS_LOGINEX, 0);
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}

	/**
	 * Picks the login screen or the main tab screen, passes show=1 and SimplePWD, and finishes
	 * this screen.
	 */
	private void toMainPage(boolean toLogin) {
		Intent intent = new Intent();
		if (toLogin) {
			intent.setClass(InitActivity.this, LoginORegisterActivity.class);
		} else {
			intent.setClass(InitActivity.this, MainTabActivity.class);
		}
		// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of the target
		// from the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("show", 1);
		// SimplePWD is true when the stored password fails Tools.CheckPassWordStrong, including
		// after a failed login has cleared it.
		intent.putExtra("SimplePWD", !Tools.CheckPassWordStrong(password));
		startActivity(intent);
		finish();
	}
}
