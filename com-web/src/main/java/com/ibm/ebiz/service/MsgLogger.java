/*
 * Sends every log level to standard output unchanged; all methods are static, so the lazily
 * created singleton holds no state.
 */
package com.ibm.ebiz.service;

public class MsgLogger {

	private static MsgLogger logger = null;

	public static MsgLogger getInstance() {

		if (logger == null)
			logger = new MsgLogger();
		return logger;

	}

	public static void debug(Object obj) {
		System.out.println(obj);
	}

	public static void info(Object obj) {
		System.out.println(obj);
	}

	public static void warn(Object obj) {
		System.out.println(obj);
	}

	public static void error(Object obj) {
		System.out.println(obj);
	}
}
