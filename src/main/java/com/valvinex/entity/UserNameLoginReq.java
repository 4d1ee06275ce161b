/*
 * Username login request with app and device ids, credentials, signature, a regist flag and an
 * email.
 */
package com.valvinex.entity;

public class UserNameLoginReq {
	public int appId = 0;
	public String deviceId = "";
	
	public String userName = "";
	public String password = "";
	
	public String sign = "";
	
	public int regist = 0;
	public String email = "";
}
