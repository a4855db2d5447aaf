package com.ibm.ebiz.exception;

/**
 * the root class of all portal exceptions
 */
public class PortalException extends Exception {
/**
 * root class constructor
 */
public PortalException() {
	super();
}
/**
 * root class constructor 2
 * @param desc java.lang.String
 */
public PortalException(String desc) {
	// Checked base: every subclass must be caught or declared, unlike TraceException.
	super(desc);
}
}
