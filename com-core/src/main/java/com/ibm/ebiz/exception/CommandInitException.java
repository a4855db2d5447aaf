package com.ibm.ebiz.exception;

/**
 * command instance initialization faild exception
 */
public class CommandInitException extends PortalException{

/**
 * default constructor
 */
public CommandInitException() {
	super();
}
/**
 * constructor 2
 * @param desc java.lang.String
 */
public CommandInitException(String desc) {
	// desc becomes the getMessage() text; the no-arg form leaves it null.
	super(desc);
}
}
