package com.quavevel.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Root of this hierarchy. It keeps its own cause field instead of the one in Throwable.
 */
public abstract class BaseException
    extends RuntimeException {
    /**
     * The response code is T, SS, BB and nnn joined in that order. Subclasses set these parts in
     * instance initializers.
     */
    protected String T = "";
    protected String SS = "";
    protected String BB = "";
    protected String nnn = "";
    /**
     * Starts as the message given to the constructor, before any nested-cause text is added.
     */
    protected String custMsg;

    private Throwable cause;

    public BaseException(String msg) {
        super(msg);
        setCustMsg(msg);
    }

    public BaseException(String msg, Throwable ex) {
        super(msg);
        setCustMsg(msg);
        cause = ex;
    }

    /**
     * A cause equal to this exception is reported as no cause.
     */
    public Throwable getCause() {
        if (cause == this) {
            return null;
        } else {
            return cause;
        }
    }

    /**
     * Adds the cause's class name and message after the base message, unless there is no cause or
     * the cause is this exception.
     */
    public String getMessage() {
        if (cause != null && cause != this) {
            return super.getMessage() + "; nested exception is " +
                    cause.getClass().getName() + ": " +
                    cause.getMessage();
        } else {
            return super.getMessage();
        }
    }

    /**
     * When there is a real cause, prints this exception's toString and then the cause's trace, not
     * this exception's own frames.
     */
    public void printStackTrace(PrintStream ps) {
        if (cause != null && cause != this) {
            ps.println(this);
            cause.printStackTrace(ps);
        } else {
            super.printStackTrace(ps);
        }
    }

    public void printStackTrace(PrintWriter pw) {
        if (cause != null && cause != this) {
            pw.println(this);
            cause.printStackTrace(pw);
        } else {
            super.printStackTrace(pw);
        }
    }

    public void setBB(String value){
    	BB=value;
    }

    public void setNnn(String value){
    	nnn=value;
    }

    public void setSS(String value){
    	SS=value;
    }

    /**
     * Example: SystemException gives "0" + "99" + "", and DBException sets BB to "02" and nnn to
     * "002", giving "09902002".
     */
    public String getReponseCode(){
    	return T+SS+BB+nnn;
    }

	public String getCustMsg() {
		return custMsg;
	}

	protected void setCustMsg(String string) {
		custMsg = string;
	}

}
