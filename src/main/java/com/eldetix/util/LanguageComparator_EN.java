/*
 * Orders strings alphabetically, ignoring case; a null argument throws NullPointerException.
 */
package com.eldetix.util;

import java.util.Comparator;

/**菜单列表比较函数
 */
public class LanguageComparator_EN implements Comparator<String> {
	@Override
	public int compare(String ostr1,String ostr2){
		return ostr1.compareToIgnoreCase(ostr2);
	}
}
