// Stand-in for the WeChat SDK (com.tencent.mm.sdk): WeChat's answer; errCode 0 done, -2 cancelled by the user.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
}
