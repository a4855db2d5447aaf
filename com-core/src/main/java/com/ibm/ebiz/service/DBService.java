/*
 * Registers JNDI data sources described in a configuration node and hands out JDBC connections
 * from them. init reads each database element into a DsConfig, looks up its DataSource through a
 * shared InitialContext, and stores it in dsTable by server id and in dsNameTable by name. The
 * getConnection methods then draw from those tables by the default id, by name or by id, and
 * closeConnection closes the connection. init must run before any getConnection. The static
 * serverIds set collects ids from every instance.
 */
package com.ibm.ebiz.service;

import com.quavevel.exception.DBException;
import com.ibm.ebiz.base.ObjectBase;
import com.ibm.ebiz.exception.InvalidConfigException;
import com.ibm.ebiz.util.XMLUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <ul>
 * <li>public Connection getConnection()
 * <li>public Connection getConnection(String sDSName)
 * <li>public Connection getConnection(Integer sDSServerId)
 * <li>public void closeConnection(Connection conn)
 * </ul>
 */
public class DBService extends ObjectBase implements MVCService {

	/**
	 * Static, so ids from every DBService instance accumulate here; an id is added before its
	 * entry is checked or looked up, so it can be present even when init then throws for that
	 * entry.
	 */
	static Set serverIds = new HashSet();

	/**
	 * 缺省的DS JNDI名字前缀，此常量值等于 <code>"jdbc/"</code> 以字串表示
	 */
	public final static String DEFAULT_JNDI_PREFIX = "jdbc/";
	private String defaultDataSourceName;
	/**
	 * Set only by a database element with default="true"; when several are marked, the last one
	 * read wins.
	 */
	private Integer defaultDataSourceServerId;
	// key-serverId Value-DsConfig object
	private Hashtable dsTable = new Hashtable();
	// key-dsName Value-DsConfig object
	private Hashtable dsNameTable = new Hashtable();

	/**
	 * Created once by the first DsConfig that looks up a data source, using that entry's init
	 * properties, and reused by all later lookups.
	 */
	private InitialContext ctx = null;
	public InitialContext getInitialContext() {
		return ctx;
	}
	static class DsConfig extends ObjectBase {
		DsConfig(DBService service) {
			this.service = service;
			this.ds = null;
		}

		final DBService service;

		public DataSource ds;

		public String owner;

		public String user;

		public String password;

		public String dsName;

		public String jndiName;

		public Hashtable props;
		public Integer serverId;
		/**
		 * Resolves jndiName through the shared context and then opens and closes one connection as
		 * a check; a lookup failure raises NamingException, but a failed test connection is only
		 * printed, so ds stays set and init carries on.
		 */
		private void createDataSource() throws NamingException {
			enter("createDataSource()");

			if (service.ctx == null) {
				service.ctx = new InitialContext(props);
			}
			ds = (DataSource) service.ctx.lookup(jndiName);
			try
			{
			 // test connection, returned to the pool right away
			 Connection testConn = ds.getConnection();
			 testConn.close();
			 System.out.println("datasource created successfully");
			}
			catch(Exception e1)
			{
				System.out.println(e1);
				e1.printStackTrace(System.out);
			}
		}
	}

	/**
	 * 关闭conn连接
	 * 
	 * @param conn
	 *            Connection 连接
	 */
	public void closeConnection(Connection conn) {
		enter("closeConnection(Connection)");

		if (conn != null) {
			try {
				conn.close();
			} catch (Exception e) {
				log.warn("can't close the DB connection", e);
			}
		}
		leave("closeConnection(Connection)");
	}

	/**
	 * 返回缺省的数据库连接
	 * 
	 * @return Connection 缺省的数据库连接
	 * @exception SQLException
	 */
	public Connection getConnection() throws SQLException {
		enter("getConnection()");
		// If no database was marked default, the id is null, and Hashtable.get throws
		// NullPointerException on a null key.
		Connection conn = getConnection(defaultDataSourceServerId);
		leave("getConnection()");
		return conn;
	}

	public Connection getConnection(String sDSName) throws SQLException {
		enter("getConnection(String)");
		Connection conn = null;
		DsConfig dsConfig = (DsConfig) dsNameTable.get(sDSName);
		if (dsConfig != null) {
			conn = dsConfig.ds.getConnection();
		} else {
			// An unknown name is logged and null is returned, unlike the server id lookup below,
			// which throws DBException.
			log.error("Can't get the data source [" + sDSName + "]");
		}
		leave("getConnection(String)");
		return conn;
	}

	public Connection getConnection(Integer sDSServerId) throws SQLException {
		enter("getConnection(ServerId)");
		Connection conn = null;
		DsConfig dsConfig = (DsConfig) dsTable.get(sDSServerId);
		if (dsConfig != null) {
			conn = dsConfig.ds.getConnection();
		} else {
			log.error("Can't get the data source by serverId ["
					+ sDSServerId + "]");
			throw new DBException("没有配置此custom server,serverId="+sDSServerId);
		}
		leave("getConnection(ServerId)");
		return conn;
	}

	/**
	 * 配置文件格式：
	 * 
	 * <pre>
	 *      &lt;init javax.naming.Context.INITIAL_CONTEXT_FACTORY=&quot;com.ibm.websphere.naming.WsnInitialContextFactory&quot;
	 *              javax.naming.Context.PROVIDER_URL=&quot;iiop://localhost:900&quot;&gt;
	 *      &lt;/init&gt;
	 *      &lt;database name=&quot;db&quot; owner=&quot;owner&quot; jndiname=&quot;jndiname&quot; serverid=&quot;1&quot; default=&quot;true&quot;&gt;
	 *      &lt;/database&gt;  
	 * Required attributes:
	 * name="..." 
	 * The datasource name; for example, "order".
	 * owner="..." 
	 * The datasource owner or schema; for example, "myschema".
	 * serverid="..." 
	 * The numeric server id of the datasource.
	 * jndiname="..." 
	 * The jndi name for lookup.  
	 * If jndiname is empty, the name attribute is used instead.
	 * default="..." 
	 * The default data source definition.
	 * 
	 * Optional attributes:
	 * userid="..." 
	 * The datasource userid.
	 * password="..." 
	 * The datasource password.
	 *                  </pre>
	 */
	public void init(Node aNode) throws InvalidConfigException {
		enter("init(Node)");
		Node initNode = XMLUtil.selectSingleNode2(aNode, "init");
		Hashtable props = XMLToHashtable(initNode);

		Vector vtSource = XMLUtil.selectNodes2(aNode, "database");
		for (int i = 0; i < vtSource.size(); i++) {
			Element aSource = (Element) vtSource.elementAt(i);

			DsConfig dsConfig = new DsConfig(this);
			dsConfig.user = aSource.getAttribute("userid");
			dsConfig.password = aSource.getAttribute("password");
			dsConfig.owner = aSource.getAttribute("owner");
			dsConfig.dsName = aSource.getAttribute("name");
			dsConfig.jndiName = aSource.getAttribute("jndiname");
			String defaultText = aSource.getAttribute("default");
			// A serverid that is not an integer makes this throw NumberFormatException, which init
			// does not turn into InvalidConfigException.
			dsConfig.serverId = new Integer(aSource.getAttribute("serverid"));
			serverIds.add(dsConfig.serverId);
			// Falls back to the name: name="order" with an empty jndiname is looked up as "order".
			if(dsConfig.jndiName == null || dsConfig.jndiName.length() == 0) {
				dsConfig.jndiName = dsConfig.dsName;
			}
			if (defaultText != null) {
				if (defaultText.equals("true")) {
					defaultDataSourceName = dsConfig.dsName;
					defaultDataSourceServerId = dsConfig.serverId;
				} else if (!defaultText.equals("false")) {
					throw (new InvalidConfigException(
							"ServiceManager/ServiceProvider[@name=DB]/database[@name="
									+ defaultText + ']'));
				}
			}
			if (dsConfig.dsName == null) {
				throw (new InvalidConfigException(
						"ServiceManager/ServiceProvider[@name=DB]/database@name"));
			}
			// Every entry shares the props read from the single init element.
			dsConfig.props = props;

			try {
				// A failed lookup stops init, but entries registered in earlier iterations stay in
				// both tables.
				dsConfig.createDataSource();
			} catch (NamingException e) {
				System.out.println(e.getMessage());
				e.printStackTrace(System.out);
				log.error("Can't find the datasource " + dsConfig.dsName, e);
				throw (new InvalidConfigException(
						"ServiceManager/ServiceProvider[@name=DB]/database"));
			}
			// Hashtable.put replaces an existing entry, so a repeated name or server id keeps only
			// the last database read.
			dsNameTable.put(dsConfig.dsName, dsConfig);
			dsTable.put(dsConfig.serverId, dsConfig);
		}

		leave("init(Node)");
	}

	public static Set getServerIds() {
		return serverIds;
	}
}
