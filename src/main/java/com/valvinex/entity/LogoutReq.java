/*
 * Logout request that carries only the session string.
 */
package com.valvinex.entity;

public class LogoutReq {
	public String session = "";
}
