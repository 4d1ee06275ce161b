/*
 * Third-party login request with app and device ids, third-party user id and token, login type and
 * signature.
 */
package com.valvinex.entity;

public class ThirdPartyLoginReq {
	public int appId = 0;
	public String deviceId = "";
	
	public String thirdUserId = "";
	public String thirdAccessToken = "";
	public int loginType = 0;
	
	public String sign = "";
}
