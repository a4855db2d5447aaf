/*
 * Base for application errors: messages pass through unchanged, and the inherited T is set to "2"
 * after BaseException's constructor runs.
 */
package com.quavevel.exception;

public class ApplicationException
    extends BaseException
{
    {
        T = "2";
    }

    public ApplicationException(String msg) {
        this(msg, null);
    }

    public ApplicationException(String msg, Throwable ex) {
        super(msg, ex);
    }
}
