/*
 * An ArrayList of DataRow, giving a list of rows its own serializable type.
 */
package com.eldetix.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 替代ArrayList<Map<String,？>> ；
 */
public class DataSet extends ArrayList<DataRow> implements Serializable {

	private static final long serialVersionUID = 1L;

}
