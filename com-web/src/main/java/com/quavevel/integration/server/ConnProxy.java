/*
 * Wraps a JDBC Connection so that close() hands the proxy back to its SimpleDataSource through
 * closeConnection, while every other Connection method passes its arguments unchanged to the
 * wrapped connection and returns that connection's result or exception. The proxy keeps its own
 * state only in its fields: the wrapped connection, the owning data source, a flag set on
 * construction and a user string. Objects it returns, such as statements, savepoints, metadata and
 * LOBs, come from the wrapped connection itself.
 */
package com.quavevel.integration.server;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class ConnProxy implements Connection {

	/**
	 * Target of every delegated call; all methods except close() go straight to it, so a null here
	 * makes those calls throw NullPointerException.
	 */
	protected Connection internalConnection = null;
	protected boolean bUsed = false;
	protected String relatedUser = "";
	/**
	 * Data source that receives this proxy in close(); it must be non-null for close() to return
	 * normally.
	 */
	protected SimpleDataSource dsParent = null;

	/**
	 * Takes an already obtained connection and marks the proxy as in use; neither argument is
	 * checked, so a null shows up only on first use.
	 */
	public ConnProxy(SimpleDataSource ds, Connection conn) {
		internalConnection = conn;
		dsParent = ds;
		bUsed = true;
	}

	/**
	 * Statements are created by the wrapped connection, so their getConnection() returns that
	 * connection rather than this proxy.
	 */
	@Override
	public Statement createStatement() throws SQLException {
		return internalConnection.createStatement();
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return internalConnection.prepareStatement(sql);
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		return internalConnection.prepareCall(sql);
	}

	@Override
	public String nativeSQL(String sql) throws SQLException {
		return internalConnection.nativeSQL(sql);
	}

	/**
	 * Auto-commit, read-only, catalog, isolation, holdability and similar settings are changed on
	 * the wrapped connection, and close() here does not reset them.
	 */
	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		internalConnection.setAutoCommit(autoCommit);
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		return internalConnection.getAutoCommit();
	}

	/**
	 * Transaction control acts on the wrapped connection, so commit and rollback cover work done
	 * through every statement this proxy created.
	 */
	@Override
	public void commit() throws SQLException {
		internalConnection.commit();
	}

	@Override
	public void rollback() throws SQLException {
		internalConnection.rollback();
	}

	// returns the connection to the owning data source instead of closing it
	@Override
	public void close() throws SQLException {
		dsParent.closeConnection(this);
	}

	/**
	 * Reflects only the wrapped connection's state, not whether close() was called on this proxy.
	 */
	@Override
	public boolean isClosed() throws SQLException {
		return internalConnection.isClosed();
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		return this.internalConnection.getMetaData();
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		internalConnection.setReadOnly(readOnly);
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		return this.internalConnection.isReadOnly();
	}

	@Override
	public void setCatalog(String catalog) throws SQLException {
		internalConnection.setCatalog(catalog);
	}

	@Override
	public String getCatalog() throws SQLException {
		return internalConnection.getCatalog();
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		internalConnection.setTransactionIsolation(level);
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		return internalConnection.getTransactionIsolation();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return internalConnection.getWarnings();
	}

	@Override
	public void clearWarnings() throws SQLException {
		internalConnection.clearWarnings();
	}

	/**
	 * Result set type, concurrency and holdability constants are passed through unchanged; the
	 * driver decides whether they are supported.
	 */
	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return internalConnection.createStatement(resultSetType, resultSetConcurrency);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		return internalConnection.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return internalConnection.prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	/**
	 * Uses the raw Map type; the map read or replaced is the wrapped connection's.
	 */
	@Override
	public Map getTypeMap() throws SQLException {
		return internalConnection.getTypeMap();
	}

	@Override
	public void setTypeMap(Map map) throws SQLException {
		internalConnection.setTypeMap(map);
	}

	@Override
	public int getHoldability() throws SQLException {

		return internalConnection.getHoldability();
	}

	@Override
	public void setHoldability(int holdability) throws SQLException {
		internalConnection.setHoldability(holdability);
	}

	/**
	 * Savepoints are created by the wrapped connection; releaseSavepoint and rollback(Savepoint)
	 * pass them back to that same connection.
	 */
	@Override
	public Savepoint setSavepoint() throws SQLException {
		return internalConnection.setSavepoint();
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		internalConnection.releaseSavepoint(savepoint);
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		internalConnection.rollback(savepoint);
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {

		return internalConnection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		return internalConnection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	/**
	 * The generated-keys flag, column indexes or column names are passed through as given.
	 */
	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return internalConnection.prepareStatement(sql, autoGeneratedKeys);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {

		return internalConnection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {

		return internalConnection.prepareStatement(sql, columnIndexes);
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {

		return internalConnection.setSavepoint(name);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return internalConnection.prepareStatement(sql, columnNames);
	}

	/**
	 * Aborts the wrapped connection directly; unlike close(), dsParent is not involved.
	 */
	@Override
	public void abort(Executor executor) throws SQLException {
		internalConnection.abort(executor);
	}

	/**
	 * Arrays, LOBs, SQLXML and structs are created by the wrapped connection and belong to it, not
	 * to this proxy.
	 */
	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return internalConnection.createArrayOf(typeName, elements);
	}

	@Override
	public Blob createBlob() throws SQLException {
		return internalConnection.createBlob();
	}

	@Override
	public Clob createClob() throws SQLException {
		return internalConnection.createClob();
	}

	@Override
	public NClob createNClob() throws SQLException {
		return internalConnection.createNClob();
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		return internalConnection.createSQLXML();
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return internalConnection.createStruct(typeName, attributes);
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		return internalConnection.getClientInfo();
	}

	@Override
	public String getClientInfo(String name) throws SQLException {
		return internalConnection.getClientInfo(name);
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		return internalConnection.getNetworkTimeout();
	}

	@Override
	public String getSchema() throws SQLException {
		return internalConnection.getSchema();
	}

	/**
	 * The timeout, in seconds as JDBC defines it, is passed through; the answer describes the
	 * wrapped connection.
	 */
	@Override
	public boolean isValid(int timeout) throws SQLException {
		return internalConnection.isValid(timeout);
	}

	/**
	 * Only the wrapped connection is asked, so a query for ConnProxy itself is answered by the
	 * driver, not by this class.
	 */
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return internalConnection.isWrapperFor(iface);
	}

	/**
	 * Declares only SQLClientInfoException, as the Connection interface does for this method.
	 */
	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		internalConnection.setClientInfo(properties);
	}

	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		internalConnection.setClientInfo(name, value);
	}

	/**
	 * Executor and millisecond timeout go to the wrapped connection and remain on it after
	 * close().
	 */
	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		internalConnection.setNetworkTimeout(executor, milliseconds);
	}

	@Override
	public void setSchema(String schema) throws SQLException {
		internalConnection.setSchema(schema);
	}

	/**
	 * The driver's unwrap decides the result; this proxy does not check iface against its own
	 * type.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return internalConnection.unwrap(iface);
	}
}
