/*
 * Exposes one permission-name string constant through the nested permission class.
 */
package com.dormefen.jqlm.vivo;

public final class Manifest {
	public static final class permission
	{
		public final static String C2D_MESSAGE = "com.valvinex.gpplay.streetball.permission.C2D_MESSAGE";
	}
}
