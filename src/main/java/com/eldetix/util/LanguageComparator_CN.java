/*
 * Orders strings with a Chinese-locale Collator rather than by char code, for sorting lists.
 */
package com.eldetix.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**中文列表比较函数，按中文排序规则（拼音顺序）比较
 */
public class LanguageComparator_CN implements Comparator<String> {
	private Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(String ostr1, String ostr2) {
		return collator.compare(ostr1, ostr2);
	}
}
