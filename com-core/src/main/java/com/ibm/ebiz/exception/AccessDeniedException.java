package com.ibm.ebiz.exception;

/**
 * no access right exception
 */
public class AccessDeniedException extends PortalException {
/**
 * construtor1
 */
public AccessDeniedException() {
	super();
}
/**
 * constructor2
 * @param desc java.lang.String
 */
public AccessDeniedException(String desc) {
	// Checked; a catch of PortalException also catches this one.
	super(desc);
}
}
