package com.apps.manager.client.view;

import java.util.List;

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
			sb.append((char) ('0' + cell.row * 3 + cell.column));
		}
		return sb.toString();
	}
}
