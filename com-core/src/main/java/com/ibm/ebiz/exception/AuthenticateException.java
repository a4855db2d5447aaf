package com.ibm.ebiz.exception;

/**
 * authentication failed exception
 */
public class AuthenticateException extends PortalException {
/**
 * constructor1
 */
public AuthenticateException() {
	super();
}
/**
 * constructor2
 * @param desc java.lang.String
 */
public AuthenticateException(String desc) {
	// Subclass of PortalException, so a PortalException catch block handles it too.
	super(desc);
}
}
