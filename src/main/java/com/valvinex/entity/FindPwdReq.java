/*
 * Request fields for the find-password call: app id, username and signature.
 */
package com.valvinex.entity;

public class FindPwdReq {
	public int appId = 0;
	public String userName = "";
	public String sign = "";
}
