package com.ibm.ebiz.exception;

/**
 * null user exception
 */
public class NullPrincipalException extends PortalException {
/**
 * constructor1
 */
public NullPrincipalException() {
	super();
}
/**
 * constructor2
 * @param desc java.lang.String
 */
public NullPrincipalException(String desc) {
	// desc is only stored as the message, with no null check.
	super(desc);
}
}
