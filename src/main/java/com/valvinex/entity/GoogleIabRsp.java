/*
 * Google billing response carrying user, order, Google order and product ids.
 */
package com.valvinex.entity;

public class GoogleIabRsp extends BaseRsp {
	public long userId = 0;
	public String order = "";
	public String googleOrder = "";
	public String productId = "";			// google商品ID
}
