/*
 * Both directions build a new cipher from the Base64 key and IV through one helper, so calls share
 * no cipher state. Text is encoded as UTF-8, and any failure becomes a null return rather than an
 * exception.
 */
package com.telvolia.ylcrmapp.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key and IV agreed with the server (Base64 text of their bytes).
 * Cipher text travels as Base64 text.
 */
public class AESProvider
{
	public static class AESKeys
	{
		public String AESKey;
		public String AESIV;

		public AESKeys()
		{
		}
	}

	/**
	 * The decoded key length picks the AES variant, e.g. 16 bytes gives AES-128 and 32 bytes
	 * AES-256; the IV must decode to 16 bytes or init throws.
	 */
	private static Cipher cipher(int mode, String key, String iv) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES"),
				new IvParameterSpec(Base64.decode(iv, Base64.DEFAULT)));
		return cipher;
	}

	/** Returns null when the text can't be encrypted with these keys. */
	public static String encrypt(String key, String iv, String plain)
	{
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes("UTF-8"));
			// NO_WRAP keeps the output on one line, so it can be sent as a single value without
			// embedded newlines.
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/** Returns null for any text that is not cipher text of these keys (plain codes, URLs, JSON). */
	public static String decrypt(String key, String iv, String cipherText)
	{
		try {
			// DEFAULT decoding also accepts line-wrapped Base64, so text containing newlines
			// decodes the same.
			byte[] data = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(cipherText, Base64.DEFAULT));
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
