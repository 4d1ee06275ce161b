/*
 * Mycard completion response returning the trade sequence and item code.
 */
package com.valvinex.entity;

public class MycardCompleteRsp extends BaseRsp {
	public String facTradeSeq = "";
	public String itemCode = "";
}
