/*
 * Wraps one app-private SharedPreferences file, opened by name in the constructor and used by
 * every getter and setter. Each setter saves through commit(), which writes synchronously before
 * returning. setObjectValue turns an object into Java-serialised bytes and stores them as
 * single-line Base64 text through setStringValue. GetObjectValue decodes and deserialises that
 * text back.
 */
package com.telvolia.ylcrmapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Named SharedPreferences. Objects are stored as Base64 text of their Java serialisation.
 */
public class SharePreferenceUtil
{
	private SharedPreferences sp;

	public SharePreferenceUtil(Context context, String name)
	{
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getStringValue(String key)
	{
		return sp.getString(key, "");
	}

	public void setStringValue(String key, String value)
	{
		sp.edit().putString(key, value).commit();
	}

	public boolean getBooleanValue(String key, boolean defValue)
	{
		return sp.getBoolean(key, defValue);
	}

	public void setBooleanValue(String key, boolean value)
	{
		sp.edit().putBoolean(key, value).commit();
	}

	public long getLongValue(String key)
	{
		// An unset key reads as 0.
		return sp.getLong(key, 0);
	}

	public void setLongValue(String key, long value)
	{
		sp.edit().putLong(key, value).commit();
	}

	public void setObjectValue(String key, Object value)
	{
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			// If serialising fails, for example on an object that isn't Serializable, the trace is
			// printed and the key keeps its earlier value.
			setStringValue(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Returns null when nothing is stored under the key. */
	public Object GetObjectValue(String key)
	{
		String text = sp.getString(key, null);
		if (text == null)
			return null;
		try {
			// DEFAULT decoding also accepts the unwrapped text written with NO_WRAP.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
			return in.readObject();
		} catch (Exception e) {
			// Bad Base64 or unreadable serialised data gives null, the same as an absent key.
			return null;
		}
	}

	public void RemoveKey(String key)
	{
		sp.edit().remove(key).commit();
	}
}
