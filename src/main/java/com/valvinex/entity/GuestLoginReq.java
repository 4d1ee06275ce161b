/*
 * Guest login request carrying app id, device id and signature.
 */
package com.valvinex.entity;

public class GuestLoginReq {
	public int appId = 0;
	public String deviceId = "";
	public String sign = "";
}
