/*
 * Portal exception type that offers only the default no-argument constructor.
 */
package com.ibm.ebiz.exception;

public class LangFileException extends PortalException {
}
