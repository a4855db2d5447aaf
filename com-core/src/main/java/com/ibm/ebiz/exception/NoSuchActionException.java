package com.ibm.ebiz.exception;

/**
 * no such action exception
 */
public class NoSuchActionException extends PortalException{

/**
 * constructor 1
 */
public NoSuchActionException() {
	super();
}
/**
 * contructor 2
 * @param desc java.lang.String
 */
public NoSuchActionException(String desc) {
	// Checked; any catch of PortalException or Exception will handle it.
	super(desc);
}
}
