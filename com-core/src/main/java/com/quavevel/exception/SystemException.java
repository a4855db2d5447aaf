/*
 * Base for system errors: prefixes messages with "System Exception: " and sets the inherited T to
 * "0" and SS to "99".
 */
package com.quavevel.exception;

public class SystemException
    extends BaseException
{
    {
        T = "0";
        SS = "99";
    }

    public SystemException(String msg) {
        this(msg, null);
    }

    public SystemException(String msg, Throwable ex)
    {
        super("System Exception: " + msg, ex);
    }
}
