/*
 * Session login request that carries only the session string.
 */
package com.valvinex.entity;

public class SessionLoginReq {
	public String session = "";
}
