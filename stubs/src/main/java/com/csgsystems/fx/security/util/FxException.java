// Stand-in for the CSG billing API: com.csgsystems.fx.security.util.FxException, the security
// error of the billing connection. Not a subclass of ServiceException. The stand-in throws it
// when a call comes without a session context.
package com.csgsystems.fx.security.util;

public class FxException extends Exception {

	public FxException(String message) {
		super(message);
	}
}
