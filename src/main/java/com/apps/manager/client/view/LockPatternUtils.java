/*
 * Converts a drawn pattern into a digit string and hashes such a string with a salt for storage.
 */
package com.apps.manager.client.view;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 手势图案工具类。
 */
public class LockPatternUtils {

	/** 图案转字符串：每个格子一个字符，值为 row*3+column，null 返回 "" */
	public static String patternToString(List<LockPatternView.Cell> pattern) {
		if (pattern == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(pattern.size());
		for (LockPatternView.Cell cell : pattern) {
			// The cell index 0 to 8 becomes a digit char, so cells (0,0), (1,1), (2,2) give 048.
			sb.append((char) ('0' + cell.row * 3 + cell.column));
		}
		return sb.toString();
	}

	/**
	 * 手势密码只存加盐的 PBKDF2 摘要，格式 "盐:摘要"（Base64）。stored 为已存的值时沿用它的盐，
	 * 否则新生成一个盐。
	 */
	public static String patternToHash(String password, String stored) {
		byte[] salt = new byte[16];
		if (stored == null || stored.indexOf(':') < 0) {
			new SecureRandom().nextBytes(salt);
		} else {
			// Reusing the stored salt means the same password hashes to the same string, which is
			// how a candidate can be compared with the stored value.
			salt = Base64.decode(stored.substring(0, stored.indexOf(':')), Base64.NO_WRAP);
		}
		try {
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
			// 10000 iterations and a 256-bit key give a 32-byte hash; together with a 16-byte
			// salt, the result is 24 + 1 + 44 characters.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}
}
