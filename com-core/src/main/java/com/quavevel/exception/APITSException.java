/*
 * SystemException subtype whose messages gain an "APITS Exception: " prefix and which sets the
 * inherited BB to "04" and nnn to "002".
 */
package com.quavevel.exception;

public class APITSException
extends SystemException
{

    {
        BB = "04";
        nnn = "002";
    }

        public APITSException(String msg) {
                this(msg, null);
        }

        public APITSException(String msg, Throwable ex)
        {
                // With SystemException's own prefix, "x" becomes "System Exception: APITS
                // Exception: x".
                super("APITS Exception: " + msg, ex);
        }
}
