/*
 * Wraps a JTA UserTransaction looked up through JNDI, offering begin, commit and rollback plus
 * status queries. begin must run first: it looks up the transaction under utName, starts it and
 * sets begun, and until then commit and rollback throw while the was* checks return false. commit
 * records its outcome in committed and commitFailed, which rollback and the status checks use once
 * the manager no longer reports it. Both commit and rollback end by reading the final status and
 * warning if it is neither committed nor rolled back.
 */
package com.quavevel.common;

import com.quavevel.exception.TransactionException;
import com.ibm.ebiz.base.ObjectBase;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

public class JTATransaction extends ObjectBase  {
    
	/**
	 * Default JNDI name of the UserTransaction, used when no name is supplied.
	 */
	private static final String DEFAULT_USER_TRANSACTION_NAME =  "java:comp/UserTransaction"; 

	/**
	 * Sentinel meaning no status was read; Integer.MIN_VALUE matches no javax.transaction.Status
	 * constant.
	 */
	private static final int NULL = Integer.MIN_VALUE;

	private UserTransaction userTransaction;
	private boolean begun;
	private boolean commitFailed;
	private boolean committed;
	private InitialContext context;
	private String utName = DEFAULT_USER_TRANSACTION_NAME;

	/**
	 * The given name replaces the default even when it is null.
	 */
	public JTATransaction(InitialContext _context, String _utName) {
		context = _context;
		utName = _utName;
		
	}

	public JTATransaction(InitialContext _context) {
		context = _context;
	}

	/**
	 * Builds its own InitialContext from a fixed naming provider and factory; creating it can
	 * throw NamingException.
	 */
	public JTATransaction() throws NamingException {
		final Hashtable props = new Hashtable();
		props.put(Context.PROVIDER_URL, "corbaloc:iiop:localhost:2809");
		props.put(Context.INITIAL_CONTEXT_FACTORY,"com.ibm.websphere.naming.WsnInitialContextFactory");
		context = new InitialContext(props);
	}

	/**
	 * Commit the database transaction
	 */
	public void commit() {
		if (!begun) {
			throw new TransactionException(
					"Transaction not successfully started");
		}
		try {
			userTransaction.commit();
			committed = true;
			log.debug("Committed UserTransaction ");
			System.err.println("=============Committed UserTransaction!");
		} catch (Exception e) {
			e.printStackTrace();
			// commitFailed makes a later rollback skip the rollback call and makes wasRolledBack
			// report true.
			commitFailed = true;
			throw new TransactionException(
					"Commit failed with exception:\n",
					e);
		} finally {
			// Runs after both success and failure; if the status read there throws, that exception
			// replaces the commit's own.
			afterCommitRollback();
		}
	}

	/**
	 * Roll back the database transaction
	 */
	public void rollback() {
		if (!begun) {
			throw new TransactionException(
					"Transaction not successfully started");
		}
		try {
			// After a failed commit the rollback call is skipped, and only the logging and status
			// check run.
			if (!commitFailed) {
				userTransaction.rollback();
			}
			log.info("=============rollbacked UserTransaction!");
			System.err.println("=============rollbacked UserTransaction!");
		} catch (Exception e) {
			log.error("Rollback failed", e);
			throw new TransactionException(
					"Rollback failed with exception:\n",
					e);
		} finally {
			afterCommitRollback();
		}
	}

	private void afterCommitRollback() {
		// status stays NULL if getStatus throws, so the finally block still warns in that case.
		int status = NULL;
		try {
			status = userTransaction.getStatus();
		} catch (Exception e) {
			log.error("Could not determine transaction status after commit", e);
			throw new TransactionException(
					"Could not determine transaction status after commit:",
					e);
		} finally {
			if ( status != Status.STATUS_COMMITTED && status != Status.STATUS_ROLLEDBACK ) {
				log.warn("Transaction not complete - you should set ...");
			}
		}
	}


	/**
	 * Begin the database transaction
	 */
	public void begin() {
		log.debug("Looking for UserTransaction under: " + utName);
		try {
			// Each begin repeats the lookup and replaces userTransaction.
			userTransaction = (UserTransaction) context.lookup(utName);
			userTransaction.begin();
			System.out.println("==========ut="+userTransaction.getStatus());
			int i=0;
		} catch (Exception e) {
			// Lookup and begin failures alike surface as this exception, and begun stays false.
			log.error("Could not find UserTransaction in JNDI", e);
			throw new TransactionException(
					"Could not find UserTransaction in JNDI:\n",
					e);

		}

		if (userTransaction == null) {
			throw new TransactionException(
					"A naming service lookup returned null");
		}
		log.debug("Obtained UserTransaction");
		begun = true;
	}

	/**
	 * Was this transaction rolled back or set to rollback only?
	 */
	public boolean wasRolledBack() {

		if (!begun) {
			return false;
		}

		if (commitFailed) {
			return true;
		}

		int status;
		try {
			status = userTransaction.getStatus();
		} catch (Exception e) {
			log.error("Could not determine transaction status", e);
			throw new TransactionException(
					"Could not determine transaction status:\n",
					e);
		}

		switch (status) {
		case Status.STATUS_UNKNOWN:
			throw new TransactionException(
					"Could not determine transaction status");
		case Status.STATUS_ACTIVE:
			return false;
		case Status.STATUS_MARKED_ROLLBACK:
			return true;
		case Status.STATUS_ROLLING_BACK:
			return true;
		case Status.STATUS_ROLLEDBACK:
			return true;
		// Once completed the thread has no transaction; one that did not commit was rolled back.
		case Status.STATUS_NO_TRANSACTION:
			return !committed;
		// Other states, such as preparing, committing or committed, count as not rolled back.
		default:
			return false;
		}
	}

	/**
	 * Was this transaction committed?
	 */
	public boolean wasCommitted() {

		// A failed commit counts as not committed without asking the transaction manager.
		if (!begun || commitFailed) {
			return false;
		}

		int status;
		try {
			status = userTransaction.getStatus();

		} catch (Exception e) {
			log.error("Could not determine transaction status", e);
			throw new TransactionException(
					"Could not determine transaction status:\n",
					e);
		}

		switch (status) {
		case Status.STATUS_UNKNOWN:
			throw new TransactionException(
					"Could not determine transaction status");
		case Status.STATUS_COMMITTED:
			return true;
		// Once completed the thread has no transaction; commit() records that it succeeded.
		case Status.STATUS_NO_TRANSACTION:
			return committed;
		default:
			// Active, marked-rollback and all other remaining states report false.
			return false;
		}
	}
}
