package com.quavevel.exception;

/**
 * Failure to begin, commit or roll back a transaction.
 */
public class TransactionException extends SystemException {

        /**
         * Use this form when there is no cause at hand; the two-argument form keeps the cause.
         */
        public TransactionException(String msg) {
                super(msg);
        }

        public TransactionException(String msg, Throwable ex) {
                super(msg, ex);
        }
}
