/*
 * ApplicationException for a missing record; it keeps T at "2" and passes the cause through, which
 * is null for the one-argument constructor.
 */
package com.quavevel.exception;

public class RecordNotFoundException
    extends ApplicationException
{
    public RecordNotFoundException(String msg) {
        super(msg,null);
    }

    public RecordNotFoundException(String msg, Throwable ex) {
        super(msg, ex);
    }
}
