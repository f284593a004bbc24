/*
 * One request parameter: a name with either a text value or, when type is TYPE_FILE, a local file
 * path, which makes HttpClientUtils send multipart.
 */
package com.valnenix.utils.net;

/**
 * 请求参数：普通字段或文件（值为本地路径）
 */
public class NameValuePairEx {
	public static final int TYPE_STRING = 0;
	public static final int TYPE_FILE = 1;
	private int type;
	private String name;
	private String value;

	public NameValuePairEx(int type, String name, String value) {
		this.type = type;
		this.name = name;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		// A null value comes back as an empty string, so encoding and writing never see null.
		return value == null ? "" : value;
	}
}
