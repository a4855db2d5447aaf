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

public class DBService
   extends ObjectBase
  implements MVCService {

   static Set serverIds=new HashSet();
  public InitialContext getInitialContext(){
      return ctx;
  }

  class DsConfig
  extends ObjectBase{
    public DataSource ds = null;
    public String owner;
    public String user; // The DB user-id.
    public String password; // The user-id's password.

    public String dsName;
    // common properties
    public String jndiName;
    public Hashtable props;

	/**
	 *当前数据源的服务器Id
	 */
	public Integer serverId;

    /*
     * Looks up the datasource by its JNDI name, creating the shared
     * InitialContext from props on first use, then opens a test connection.
     *@exception NamingException If the JNDI name can't be found.
     */
    private void createDataSource() throws NamingException{
      enter("createDataSource()");
		if(ctx==null){
		    ctx = new InitialContext(props);
		}
		ds = (DataSource)ctx.lookup(jndiName);
		//对数据源发送一个测试连接
		try{
           ds.getConnection();
           
           System.out.println("datasource created successfully");
		}catch(Exception e1){
			System.out.println(e1);
			e1.printStackTrace(System.out);
		}
    }
  }

  private Hashtable dsTable=new Hashtable();
  private Hashtable dsNameTable=new Hashtable();
  // the default datasource config;
  private String defaultDataSourceName;
  private Integer defaultDataSourceServerId;
  public static final String DEFAULT_JNDI_PREFIX = "jdbc/";

  private InitialContext ctx=null;
  public void closeConnection(Connection conn){
	  enter("closeConnection(Connection)");
	  if (conn != null)
		try {
		  conn.close();
		}
		catch (Exception ex) {
		  log.warn("can't close the DB connection",ex);
		}
	  leave("closeConnection(Connection)");
  }

  public Connection getConnection() throws SQLException{
	  enter("getConnection()");
	  Connection conn=getConnection(defaultDataSourceServerId);
	  leave("getConnection()");
	  return conn;
  }

  public Connection getConnection(String sDSName) throws SQLException {
    enter("getConnection(String)");
    Connection conn = null;
    DsConfig dsConfig = (DsConfig) dsNameTable.get(sDSName);
    if (dsConfig != null) {
      conn = dsConfig.ds.getConnection();
    }
    else {
		log.error(new StringBuilder("Can't get the data source ["). append(sDSName).append(']').toString());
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
    }
    else {
        log.error(new StringBuilder("Can't get the data source by serverId ["). append(sDSServerId).append(']').toString());
      throw new DBException("没有配置此custom server,serverId="+sDSServerId);
    }
    leave("getConnection(ServerId)");
    return conn;
  }

	public void init(Node aNode) throws InvalidConfigException {
		enter("init(Node)");
		// get the properties here.
		Node initNode =XMLUtil.selectSingleNode2(aNode, "init");
		Hashtable props=XMLToHashtable(initNode);
		//List all database need to be initialized
		Element aSource;
		Vector vtSource = XMLUtil.selectNodes2(aNode, "database");
		for(int i=0; i < vtSource.size(); i++) {
			aSource = (Element)vtSource.elementAt(i);
			DsConfig dsConfig = new DsConfig();
			dsConfig.user = aSource.getAttribute("userid");
			dsConfig.password = aSource.getAttribute("password");
			dsConfig.owner = aSource.getAttribute("owner");
			dsConfig.dsName = aSource.getAttribute("name");
			dsConfig.jndiName = aSource.getAttribute("jndiname");
			String defaultText = aSource.getAttribute("default");
			dsConfig.serverId= new Integer(aSource.getAttribute("serverid"));
			serverIds.add(dsConfig.serverId);
			if(dsConfig.jndiName == null || dsConfig.jndiName.length()==0)
			  dsConfig.jndiName = dsConfig.dsName; //need to setup the jndi name first
			if(defaultText != null) {
				if (defaultText.equals("true")) {
						defaultDataSourceName = dsConfig.dsName;
						defaultDataSourceServerId=dsConfig.serverId;
				} else if (defaultText.equals("false")) {
					// noop
				} else {
					throw new InvalidConfigException(
							new StringBuilder("ServiceManager/ServiceProvider[@name=DB]/database[@name=").append(
									defaultText).append(']').toString());
				}
			}
			//check not null dsname
			if(dsConfig.dsName == null)
				throw new InvalidConfigException("ServiceManager/ServiceProvider[@name=DB]/database@name");
			//setup the properties
			dsConfig.props = props;
			// Create datasource
			try {
			  dsConfig.createDataSource();
			} catch(NamingException e) {
			  System.out.println(e.getMessage());
			  e.printStackTrace(System.out);
			  log.error(new StringBuilder("Can't find the datasource ").append(dsConfig.dsName).toString() , e);
			  throw new InvalidConfigException("ServiceManager/ServiceProvider[@name=DB]/database");
			}

			dsNameTable.put(dsConfig.dsName, dsConfig);
			dsTable.put(dsConfig.serverId,dsConfig);
		} // end of for loop


		// finish the initiation.
		leave("init(Node)");
	}

    public static Set getServerIds() {
        return serverIds;
    }
}
