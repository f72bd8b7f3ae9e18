/*
 * initKey makes a new key pair and returns the public part as text for the server and the private
 * key as Base64 PKCS#8 text. The caller later turns that text back into a key with getPrivateKey
 * and passes it to decryptByPrivateKey for each Base64 answer.
 */
package com.telvolia.ylcrmapp.util;

import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * The client's RSA key pair for the AES key exchange: the public key goes to the server as
 * Modulus and Exponent (Base64 of their unsigned big-endian bytes), and the server's answers are
 * decrypted with RSA/ECB/PKCS1Padding.
 */
public class RSAProvider
{
	public static class RSAKeys
	{
		public String Modulus;
		public String Exponent;
		/** PKCS#8 private key, Base64 */
		public String RSAPrivateKey;
	}

	public static RSAKeys initKey() throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// With a 1024-bit key, PKCS#1 decryption takes input of exactly 128 bytes, that is 172
		// Base64 characters, and yields at most 117 bytes of plain text.
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		RSAPublicKey publicKey = (RSAPublicKey) pair.getPublic();
		RSAKeys keys = new RSAKeys();
		keys.Modulus = unsignedBase64(publicKey.getModulus());
		keys.Exponent = unsignedBase64(publicKey.getPublicExponent());
		keys.RSAPrivateKey = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP);
		return keys;
	}

	private static String unsignedBase64(BigInteger value)
	{
		byte[] bytes = value.toByteArray();
		// toByteArray is two's complement, so a value with its top bit set gains a leading zero
		// byte; a 1024-bit modulus always has that bit set, so its 129 bytes are trimmed to 128.
		if (bytes[0] == 0)
			bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * Decodes the Base64 PKCS#8 text that initKey stored in RSAPrivateKey; input in another format
	 * makes generatePrivate throw.
	 */
	public static PrivateKey getPrivateKey(String key) throws Exception
	{
		return KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
	}

	public static String decryptByPrivateKey(PrivateKey key, String data) throws Exception
	{
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		// The decrypted bytes are read as UTF-8, so the server's plain text must be UTF-8 too.
		return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
	}
}
