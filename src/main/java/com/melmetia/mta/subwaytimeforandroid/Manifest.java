package com.melmetia.mta.subwaytimeforandroid;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
	public static final class permission {
		/**
		 * The permission name carries the app package as a prefix, which keeps it unique on the
		 * device.
		 */
		public static final String C2D_MESSAGE = "com.melmetia.mta.subwaytimeforandroid.permission.C2D_MESSAGE";
	}
}
