/*
 * Holds the app's custom push-message permission name as a compile-time constant.
 */
package com.valnenix.icar;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.valnenix.icar.permission.JPUSH_MESSAGE";
	}
};
