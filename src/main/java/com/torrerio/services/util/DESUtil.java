/*
 * Encrypts and decrypts strings with DESede under a key fixed in the class, writing ciphertext as
 * space-separated signed byte values. Each call builds its cipher anew from keyBytes.
 * bytesToString produces exactly the form stringToBytes reads back, so the two must change
 * together. Failures are logged, giving an empty string from encryption and null from decryption.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class DESUtil {
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	static LocLogger logger = loggerFactory.getLocLogger(DESUtil.class);
	private static final String algorithm = "DESede";
	/**
	 * DESedeKeySpec reads the first 24 of these bytes and throws if fewer are present, which would
	 * send both methods into their catch blocks.
	 */
	private static byte[] keyBytes = "REPLACE_WITH_24_BYTE_KEY".getBytes(StandardCharsets.US_ASCII);

	public static String encryptString(String sourceString) {
		byte[] encryptByte = null;
		try {
			Cipher cipher = Cipher.getInstance(algorithm);
			DESedeKeySpec spec = new DESedeKeySpec(keyBytes);
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance(algorithm);
			Key deskey = keyfactory.generateSecret(spec);
			cipher.init(Cipher.ENCRYPT_MODE, deskey);
			encryptByte = cipher.doFinal(sourceString.getBytes("utf-8"));
		} catch (Exception e) {
			logger.warn(e.getMessage());
		}
		return bytesToString(encryptByte);
	}

	public static String decryptString(String encryptString) {
		String decryptString = null;
		try {
			Cipher cipher = Cipher.getInstance(algorithm);
			DESedeKeySpec spec = new DESedeKeySpec(keyBytes);
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance(algorithm);
			Key deskey = keyfactory.generateSecret(spec);
			cipher.init(Cipher.DECRYPT_MODE, deskey);
			byte[] clearByte = cipher.doFinal(stringToBytes(encryptString));
			decryptString = new String(clearByte, "utf-8");
		} catch (Exception e) {
			logger.warn(e.getMessage());
		}
		return decryptString;
	}

	/**
	 * For example, {-12, 5, 100} becomes "-12 5 100"; a null or empty array gives "".
	 */
	private static String bytesToString(byte[] bs) {
		StringBuffer sb = new StringBuffer();
		if (bs == null) {
			return sb.toString();
		}
		for (int i = 0; i < bs.length; i++) {
			sb.append(bs[i]);
			if (i == bs.length - 1) {
				continue;
			}
			sb.append(" ");
		}
		return sb.toString();
	}

	/**
	 * The input is split on single spaces after trimming, so values must be separated by exactly
	 * one space; "-12 5 100" gives {-12, 5, 100}.
	 */
	private static byte[] stringToBytes(String string) {
		String[] sp = string.trim().split(" ");
		byte[] bytes = new byte[sp.length];
		for (int i = 0; i < bytes.length; i++) {
			try {
				bytes[i] = Byte.parseByte(sp[i]);
			} catch (NumberFormatException e) {
			}
		}
		return bytes;
	}
}
