package com.ibm.ebiz.exception;

/**
 * standard log exception
 */
public class LogException extends PortalException {
/**
 * logexception constructor
 */
public LogException() {
	super();
}
/**
 * logexception constructor2
 * @param desc Java.lang.String
 */
public LogException(String desc) {
	// Checked PortalException subtype; getMessage() returns desc as given, null included.
	super(desc);
}
}
