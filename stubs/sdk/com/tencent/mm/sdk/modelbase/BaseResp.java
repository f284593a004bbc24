// Stand-in for the old WeChat SDK's response base type (errCode 0 = done, -2 = user cancelled).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
	public String errStr;

	public abstract int getType();
}
