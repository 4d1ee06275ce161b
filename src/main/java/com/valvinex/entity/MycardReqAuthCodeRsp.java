/*
 * Mycard auth-code response carrying the auth code and a sandbox flag.
 */
package com.valvinex.entity;

public class MycardReqAuthCodeRsp extends BaseRsp {
	public String authCode = "";
	public boolean sandBoxMode = false;
}
