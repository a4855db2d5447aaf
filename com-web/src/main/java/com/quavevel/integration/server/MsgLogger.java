/*
 * Prints every level to standard output with static methods; getInstance lazily creates one shared
 * instance, though none is needed to call them.
 */
package com.quavevel.integration.server;

/**
 * Simple logger writing to standard output.
 */
public class MsgLogger {
	private static MsgLogger logger = null;
	
	public static MsgLogger getInstance(){
		if(logger == null) logger = new MsgLogger();
		return logger;
	}
	
	public static void debug(Object obj)
	{
	    System.out.println(obj);
	}

	public static void info(Object obj)
	{
	    System.out.println(obj);
	}

	public static void warn(Object obj)
	{
	    System.out.println(obj);
	}

	public static void error(Object obj)
	{
	    System.out.println(obj);
	}
}
