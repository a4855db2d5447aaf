package com.ibm.ebiz.exception;

/**
 * trace exception
 */
public class TraceException extends RuntimeException {
/**
 * TracException constructor1
 */
public TraceException() {
	super();
}

/**
 * TraceException construtor2
 * @param desc java.lang.String
 */
public TraceException(String desc) {
	// Unchecked, unlike PortalException: callers need not declare it, and it can escape uncaught.
	super(desc);
}
}
