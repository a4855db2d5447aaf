/*
 * Runs JTATransaction against Narayana's transaction manager, reached through a map-backed JNDI
 * provider defined here. The tests check begin, commit and rollback, the wasCommitted and
 * wasRolledBack flags, and the failure paths. A Synchronization registered on the live transaction
 * records what the flags read at completion.
 */
package com.quavevel.common;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.TransactionManager;

import org.junit.BeforeClass;
import org.junit.Test;

import com.quavevel.exception.TransactionException;

/** JTATransaction on Narayana's UserTransaction, bound in JNDI under java:comp/UserTransaction. */
public class JTATransactionTest {

	/** Test-only JNDI provider: every context it makes shares one map of bindings. */
	public static class MapContextFactory implements InitialContextFactory {
		private static final Map<String, Object> BOUND = new HashMap<>();

		/**
		 * Each call returns a new proxy Context, but all of them share BOUND, so a later
		 * InitialContext still finds what an earlier one bound.
		 */
		public Context getInitialContext(Hashtable<?, ?> env) {
			return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class },
					(proxy, method, args) -> {
						// The first argument's string form is the key, so a Name and a String with
						// the same text address the same binding; methods without arguments get a
						// null key.
						String name = args == null ? null : String.valueOf(args[0]);
						if (method.getName().equals("bind")) {
							BOUND.put(name, args[1]);
						} else if (method.getName().equals("lookup")) {
							if (!BOUND.containsKey(name)) {
								throw new NameNotFoundException(name);
							}
							return BOUND.get(name);
						}
						// Every other Context method, close included, does nothing and returns
						// null.
						return null;
					});
		}
	}

	private static InitialContext context;
	private static TransactionManager tm;

	@BeforeClass
	public static void bindUserTransaction() throws Exception {
		// The object store paths must be set before Narayana is first used below, so that its
		// store lands under target.
		System.setProperty("ObjectStoreEnvironmentBean.objectStoreDir", "target/ObjectStore");
		System.setProperty("ObjectStoreEnvironmentBean.communicationStore.objectStoreDir", "target/ObjectStore");
		Hashtable<String, String> env = new Hashtable<>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, MapContextFactory.class.getName());
		context = new InitialContext(env);
		context.bind("java:comp/UserTransaction", com.arjuna.ats.jta.UserTransaction.userTransaction());
		tm = com.arjuna.ats.jta.TransactionManager.transactionManager();
	}

	/** What the transaction manager and tx report when the transaction completes. */
	private static List<Object> watchCompletion(final JTATransaction tx) throws Exception {
		final List<Object> seen = new ArrayList<>();
		// getTransaction returns the current thread's transaction, so watchCompletion must run
		// after begin.
		tm.getTransaction().registerSynchronization(new Synchronization() {
			public void beforeCompletion() {
			}

			public void afterCompletion(int status) {
				// The flags are read inside afterCompletion, so the list shows what tx reports as
				// the manager finishes; it stays empty until then.
				seen.addAll(Arrays.asList(status, tx.wasCommitted(), tx.wasRolledBack()));
			}
		});
		return seen;
	}

	@Test
	public void beginCommitAndRollbackDriveTheTransactionManager() throws Exception {
		JTATransaction tx = new JTATransaction(context);
		tx.begin();
		assertEquals(Status.STATUS_ACTIVE, tm.getStatus());
		assertFalse(tx.wasCommitted());
		assertFalse(tx.wasRolledBack());
		List<Object> seen = watchCompletion(tx);
		tx.commit();
		assertEquals(Arrays.asList(Status.STATUS_COMMITTED, true, false), seen);
		assertEquals(Status.STATUS_NO_TRANSACTION, tm.getStatus());
		assertTrue(tx.wasCommitted());
		assertFalse(tx.wasRolledBack());

		tx = new JTATransaction(context, "java:comp/UserTransaction");
		tx.begin();
		seen = watchCompletion(tx);
		tx.rollback();
		assertEquals(Arrays.asList(Status.STATUS_ROLLEDBACK, false, true), seen);
		assertEquals(Status.STATUS_NO_TRANSACTION, tm.getStatus());
		assertTrue(tx.wasRolledBack());
		assertFalse(tx.wasCommitted());
	}

	@Test
	public void refusesWithoutBeginAndCountsAFailedCommitAsRolledBack() throws Exception {
		// The constructor accepts an unbound name, because nothing is looked up until begin;
		// commit and rollback before begin are refused.
		JTATransaction tx = new JTATransaction(context, "java:comp/Missing");
		assertFalse(tx.wasCommitted());
		assertFalse(tx.wasRolledBack());
		try {
			tx.commit();
			fail();
		} catch (TransactionException expected) {
		}
		try {
			tx.rollback();
			fail();
		} catch (TransactionException expected) {
		}
		try {
			tx.begin();
			fail();
		} catch (TransactionException e) {
			assertTrue(e.getCause() instanceof NameNotFoundException);
		}

		tx = new JTATransaction(context);
		tx.begin();
		tm.setRollbackOnly();
		// Marking the transaction rollback-only already makes wasRolledBack true, before any
		// commit or rollback.
		assertTrue(tx.wasRolledBack());
		try {
			tx.commit();
			fail();
		} catch (TransactionException e) {
			// The manager rolls back instead of committing and signals this with a
			// RollbackException, which commit wraps.
			assertTrue(e.getCause() instanceof RollbackException);
		}
		assertTrue(tx.wasRolledBack());
		assertFalse(tx.wasCommitted());
		// the transaction is gone with the failed commit: rollback() skips the manager's rollback
		tx.rollback();
		assertEquals(Status.STATUS_NO_TRANSACTION, tm.getStatus());
	}
}
