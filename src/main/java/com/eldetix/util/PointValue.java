package com.eldetix.util;

/**
 * @class => 图形绘制的点值--可以包括时间点
 */
public class PointValue {
	/* 时间点 */
	public String date;
	/* 数值 */
	public String value;
}
