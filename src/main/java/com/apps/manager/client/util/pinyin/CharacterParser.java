/*
 * Turns text into pinyin letters through pinyin4j, one char at a time, using one shared output
 * format set to lowercase with no tone marks.
 */
package com.apps.manager.client.util.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转换成拼音：每个汉字转为不带声调的小写拼音，其他字符保持不变
 */
public class CharacterParser {
	private static CharacterParser mCharacterParser = null;
	private HanyuPinyinOutputFormat mFormat;

	/**
	 * Lazily created single instance; the format is built once in the private constructor.
	 */
	public static CharacterParser getInstance() {
		if (mCharacterParser == null) {
			mCharacterParser = new CharacterParser();
		}
		return mCharacterParser;
	}

	private CharacterParser() {
		mFormat = new HanyuPinyinOutputFormat();
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/**
	 * 例如 "微信" 得到 "weixin"，"QQ音乐" 得到 "QQyinyue"
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] pinyins = null;
			try {
				// pinyin4j returns null for chars that are not Chinese, and several readings for
				// chars with more than one, where only the first is kept. On a format exception
				// the trace is printed and the char is copied unchanged.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				buffer.append(pinyins[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
