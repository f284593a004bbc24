// Stand-in for the old WeChat SDK's pay request (type 5).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	/**
	 * Carries only appId here, unlike WeChat's PayReq, which also holds partnerId, prepayId,
	 * nonceStr, timeStamp, packageValue and sign.
	 */
	public String appId;

	@Override
	public int getType() { return 5; }
}
