/*
 * Signals that an account could not be found, keeping the account number and optional type and
 * building the message from them; the shorter constructors delegate with a null cause.
 */
package com.quavevel.exception;

/**
 * 找不到账户信息
 */
public class AccountNotFoundException extends RecordNotFoundException {

	/**
	 * 账户号
	 */
	private String accountNo;
	/**
	 * 外部ID类型
	 */
	private Integer accountType;

	public AccountNotFoundException(String accountNo) {
		this(accountNo,null);
	}

	public AccountNotFoundException(String accountNo, Throwable ex) {
		super("帐户找不到，accountNo="+accountNo, ex);
		this.accountNo = accountNo;
	}

	/**
	 * The type is printed under the label externalIdType; a null accountType prints as null.
	 */
	public AccountNotFoundException(Integer accountType,String accountNo, Throwable ex) {
		super("帐户找不到，accountNo="+accountNo+"，externalIdType="+accountType, ex);
		this.accountNo = accountNo;
		this.accountType = accountType;
	}

	public AccountNotFoundException(Integer accountType,String accountNo) {
		this(accountType,accountNo,null);
	}

	public String getAccountNo() {
		return accountNo;
	}
	
	
}
