/*
 * Login response carrying user id, credentials, status, login type, session and pay type.
 */
package com.valvinex.entity;

public class LoginRsp extends BaseRsp {
	public long userId = 0;
	public String userName = "";
	public String password = "";
	public int status = 0;
	public int loginType = 0;
	public String session = "";
	public int payType = 0;
}
