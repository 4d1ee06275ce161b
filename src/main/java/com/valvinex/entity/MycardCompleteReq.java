/*
 * Mycard completion request carrying the session and trade sequence number.
 */
package com.valvinex.entity;

public class MycardCompleteReq {
	public String session = "";
	public String facTradeSeq = "";		// Mycard交易序号
}
