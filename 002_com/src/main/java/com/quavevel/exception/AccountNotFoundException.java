package com.quavevel.exception;

public class AccountNotFoundException
    extends RecordNotFoundException
{
    private String accountNo;
    private Integer accountType;

    public AccountNotFoundException(String accountNo) {
        this(accountNo, null);
    }

    public AccountNotFoundException(String accountNo, Throwable ex) {
        super("\u5e10\u6237\u627e\u4e0d\u5230\uff0c" + "accountNo=" + accountNo, ex);
        this.accountNo = accountNo;
    }

    public AccountNotFoundException(Integer accountType, String accountNo) {
        this(accountType, accountNo, null);
    }

    /**
     * Also records the account type, which the message labels as externalIdType.
     */
    public AccountNotFoundException(Integer accountType, String accountNo, Throwable ex) {
        super("\u5e10\u6237\u627e\u4e0d\u5230\uff0c" + "accountNo=" + accountNo + "\uff0c" + "externalIdType=" + accountType, ex);
        this.accountNo = accountNo;
        this.accountType = accountType;
    }
    public String getAccountNo(){
        return accountNo;
    }
}
