/*
 * Runtime exception that keeps its own cause, folds that cause into the message and stack trace,
 * and builds a response code from four string parts.
 */
package com.quavevel.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * 基础Exception类
 * 支持嵌套用法
 */
public abstract class BaseException extends RuntimeException {

	/**
	 * No setter exists for T; only subclasses can change it.
	 */
	protected String T = "";
	
	protected String SS = "";

	protected String BB = "";

	protected String nnn = "";

	/**
	 * 自定义错误消息
	 */
	protected String custMsg;
	
	private Throwable cause;

	/**
	 * 构造函数
	 * 
	 * @param msg
	 */
	public BaseException(String msg) {
		super(msg);
		setCustMsg(msg);
	}

	/**
	 * 构造函数
	 * 
	 * @param msg
	 * @param ex
	 */
	public BaseException(String msg, Throwable ex) {
		// The cause stays in this class's field, not in RuntimeException, so getCause and the
		// print methods read it here.
		super(msg);
		setCustMsg(msg);
		this.cause = ex;
	}

	/**
	 * 获取引起错误的Exception
	 */
	public Throwable getCause() {
		return (this.cause == this ? null : this.cause);
	}

	/**
	 * 获取错误消息
	 */
	public String getMessage() {
		// A cause equal to this counts as none. Example: msg "a" with cause IOException("b") gives
		// "a; nested exception is java.io.IOException: b".
		if (this.cause != null && this.cause != this) {
			return (super.getMessage() + "; nested exception is "
					+ this.cause.getClass().getName() + ": " + this.cause
					.getMessage());
		}
		else {
			return super.getMessage();
		}
	}

	/**
	 * 打印堆栈信息
	 */
	public void printStackTrace(PrintStream ps) {
		if (this.cause != null && this.cause != this) {
			// toString carries the nested message; this exception's own frames are skipped in this
			// branch.
			ps.println(this);
			cause.printStackTrace(ps);
		}
		else {
			super.printStackTrace(ps);
		}
	}

	/**
	 * 打印堆栈信息
	 */
	public void printStackTrace(PrintWriter pw) {
		if (this.cause != null && this.cause != this) {
			pw.println(this);
			cause.printStackTrace(pw);
		}
		else {
			super.printStackTrace(pw);
		}
	}

	/**
	 * set BB
	 * 
	 * @param BB
	 */
	public void setBB(String BB) {
		this.BB = BB;
	}

	public void setNnn(String nnn) {
		this.nnn = nnn;
	}

	public void setSS(String SS) {
		this.SS = SS;
	}

	public String getReponseCode() {
		// Parts are joined in the fixed order T, SS, BB, nnn.
		return this.T + this.SS + this.BB + this.nnn;

	}

	public String getCustMsg() {
		return custMsg;
	}

	protected void setCustMsg(String custMsg) {
		this.custMsg = custMsg;
	}
}
