/*
 * Loads native-lib when the class initializes and swallows any failure, so loaded tells whether
 * the native wav2mp3 call is bound.
 */
package com.nortetra.utils;

public class Mp3Utils {

	static {
		boolean success = false;
		try {
			System.loadLibrary("native-lib");
			success = true;
		}
		catch(final Error | Exception ignored){}
		loaded = success;
	}
	public static native int wav2mp3(final String[] argv);

	public static final boolean loaded;

}
