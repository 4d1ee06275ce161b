/*
 * Base response with a status code and its description string.
 */
package com.valvinex.entity;

public class BaseRsp {
	public String code;
	public String codeDesc;
}
