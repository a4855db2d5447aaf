package com.ibm.ebiz.exception;

/**
 * key related exception
 */
public class KeyException extends PortalException {
/**
 * constructor 1
 */
public KeyException() {
	super();
}
/**
 * constructor 2
 * @param desc java.lang.String
 */
public KeyException(String desc) {
	// Shares its simple name with java.security.KeyException; imports decide which is caught.
	super(desc);
}
}
