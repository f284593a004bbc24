/*
 * User-facing messages shown when a request cannot connect or its JSON cannot be parsed.
 */
package com.valnenix.config;

public class Text {
	public static String NetConnectFault = "网络连接失败，请稍后重试";
	public static String ParseFault = "数据解析失败";
}
