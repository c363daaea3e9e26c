/*
 * Computes a keyed digest with the JCA Mac class and writes it as hex.
 */
package com.letv.tvos.paysdk.application.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keyed digest for request signing.
 */
public class CryptoUtil {

	private static final String ALGORITHM = "HmacSHA1";

	/**
	 * HMAC-SHA1 of the UTF-8 data under the UTF-8 key, as 40 lowercase hex characters.
	 */
	public static String encrypt(String data, String key) throws Exception {
		Mac mac = Mac.getInstance(ALGORITHM);
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
		byte[] digest = mac.doFinal(data.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (int i = 0; i < digest.length; i++) {
			// The mask maps the signed byte to 0 to 255, so byte -1 becomes 255, printed ff.
			int value = digest[i] & 0xff;
			// toHexString drops leading zeros, so 10 would print a; the extra 0 keeps every byte
			// at two characters.
			if (value < 16) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(value));
		}
		return sb.toString();
	}
}
