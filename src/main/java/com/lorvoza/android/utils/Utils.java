package com.lorvoza.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

/**
 * Input checks and small helpers shared by the screens.
 */
public class Utils {

	/**
	 * Read timeout in ms for a reply whose connection took elapsed ms: five times that, kept
	 * between 15 s and 60 s, so never 0 (which would mean no timeout).
	 */
	public static int calculateTimeOutVal(int elapsed) {
		return Math.min(Math.max(elapsed * 5, 15000), 60000);
	}

	/** True for a real date written as 8 digits, yyyyMMdd. */
	public static boolean checkDate(String s) {
		if (!s.matches("\\d{8}"))
			return false;
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		f.setLenient(false);
		try {
			f.parse(s);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Digits with an optional decimal part, so a code with its market, "000001.2", counts. */
	public static boolean isNumeric(String s) {
		return s != null && s.matches("\\d+(\\.\\d+)?");
	}

	/** True when the query holds a letter, i.e. it is made of pinyin initials. */
	public static boolean isStkPY(String s) {
		return s.matches(".*[A-Za-z].*");
	}

	public static boolean isAlphabeticOrNumberic(String s) {
		return s.matches("[A-Za-z0-9]+");
	}

	/** Triple-DES (ECB, PKCS5 padding) with a 24-byte key. */
	@SneakyThrows
	public static byte[] encryptMode(byte[] key, byte[] src) {
		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
		return c.doFinal(src);
	}

	@SneakyThrows
	public static byte[] decryptMode(byte[] key, byte[] src) {
		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
		return c.doFinal(src);
	}
}
