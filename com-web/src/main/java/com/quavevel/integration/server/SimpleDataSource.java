/*
 * Pools JDBC connections per user name, mapping each user to a Vector of ConnProxy wrappers.
 * getConnection hands out the first proxy not marked used, or else opens a new DriverManager
 * connection and appends its proxy. closeConnection either marks a proxy free for reuse or, when
 * forced, removes it and closes the underlying connection. Both run synchronized on the data
 * source, so used flags and vectors change under one lock.
 */
package com.quavevel.integration.server;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Simple connection pool keyed by user name.
 */
public class SimpleDataSource implements DataSource {

	/**
	 * Maps each user name to its Vector of ConnProxy.
	 */
	private Hashtable tblList = new Hashtable();
	private int nMinCount = 3;
	private int nMaxCount = 10;
	
	private String sUrl = null;
	private String sUser = null;
	private String sPassword = null;
	
	public SimpleDataSource(String url, String user, String password){
	    this.sUrl = url;
	    this.sUser = user;
	    this.sPassword = password;
	    // Creates the configured user's vector up front, empty.
	    tblList.put(user, new Vector());
	}

	public synchronized void closeConnection(ConnProxy proxy, boolean bForce) throws SQLException {
	    Vector vtConnection = (Vector)tblList.get(proxy.relatedUser);
	    // The proxy is found through its relatedUser, and a proxy missing from that vector raises
	    // SQLException.
	    int nIndex = vtConnection.indexOf(proxy);
	    if(nIndex < 0)
	        throw new SQLException("需要关闭的连接不属于连接池，关闭失败");
	    if(bForce){
	        vtConnection.removeElementAt(nIndex);
	        proxy.internalConnection.close();
	    }
	    else{
	        // A non-forced close keeps the physical connection open for the next getConnection.
	        proxy.bUsed = false;
	    }
	}
	
	public void closeConnection(ConnProxy proxy) throws SQLException{
	    closeConnection(proxy, false);
	}
	
	public synchronized Connection getConnection() throws SQLException {
		return getConnection(sUser, sPassword);
	}

	public synchronized Connection getConnection(String user, String passwd) throws SQLException {
	    // Each user's connections are pooled in that user's own vector.
	    Vector vtConnection = (Vector)tblList.get(user);
	    if(vtConnection == null){
	        vtConnection = new Vector();
	        tblList.put(user, vtConnection);
	    }
	    int nIndex = -1;
	    // The first free proxy in vector order is handed out.
	    for(int i = 0; i < vtConnection.size(); i++){
	        ConnProxy proxy = (ConnProxy)vtConnection.elementAt(i);
	        if(!proxy.bUsed) {
	            nIndex = i;
	            break;
	        }
	    }
	    
	    ConnProxy connProxy = null;
	    if(nIndex >= 0){
	        connProxy = (ConnProxy)vtConnection.elementAt(nIndex);
	        connProxy.bUsed = true;
	        return connProxy;
	    }
	    // Reached only when every proxy for this user is in use, so the vector grows by one.
	    Connection conn = DriverManager.getConnection(sUrl,user, passwd);
	    connProxy = new ConnProxy(this, conn);
	    // The proxy is tagged with its user so closeConnection finds the same vector.
	    connProxy.relatedUser = user;
	    vtConnection.addElement(connProxy);
	    return connProxy;
	}

	public PrintWriter getLogWriter() throws SQLException {
		return null;
	}

	public int getLoginTimeout() throws SQLException {
		return 0;
	}

	public void setLogWriter(PrintWriter arg0) throws SQLException {
	}

	public void setLoginTimeout(int arg0) throws SQLException {
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException("Not a wrapper");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}
}
