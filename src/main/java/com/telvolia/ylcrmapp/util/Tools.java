/*
 * Static helpers for the account screens and device identity: a password-strength rule, a
 * one-button alert, an e-mail shape check and a device id with a fallback.
 */
package com.telvolia.ylcrmapp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.regex.Pattern;

public class Tools
{
	/** A strong password has at least 6 characters with both letters and digits. */
	public static boolean CheckPassWordStrong(String password)
	{
		if (password == null || password.length() < 6)
			return false;
		// Only ASCII letters count. "abc12" fails on length, "123456" fails for having no letter,
		// and "lisi2026" passes.
		return password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
	}

	public static void ShowmessageDialog(Context context, String message)
	{
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	public static boolean emailFormat(String email)
	{
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/** The phone's device id, or the Android id where the phone has none. */
	public static String getDeviceId(Context context)
	{
		String id = null;
		try {
			// Any exception here, such as a missing telephony service or permission, is swallowed
			// and leaves id null, so the Android id is tried next.
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
		}
		if (id == null)
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
