/*
 * Mycard auth-code request carrying session, role, server and item ids, plus a pass-through
 * parameter.
 */
package com.valvinex.entity;

public class MycardReqAuthCodeReq {
	public String session = "";
	public String customerId = "";		// 角色ID
	public String serverId = "";		// 游服ID
	public String itemCode = "";		// 内部商品ID
	public String cparam = "";			// 透传参数
}
