/*
 * Wraps one servlet request and response for the action framework and gives commands their
 * parameters, uploaded files, session objects, language, client path prefix and database
 * connections. Parameters are parsed lazily, on first access, by the protocol the action names;
 * the parser either leaves data for this context to hold or tells it to read the servlet's own
 * parameters. Database connections are cached per context under a key built from the server id and
 * the current command's transaction id. Commands that share a transaction therefore reuse one
 * connection until a transaction-ending command frees it, and cleanup closes whatever is left. A
 * static counter, shared by all contexts, tracks open connections for log messages.
 */
package com.ibm.ebiz.base;

import com.quavevel.common.APITSConnection;
import com.ibm.ebiz.exception.InvalidParameterException;
import com.ibm.ebiz.exception.TraceException;
import com.ibm.ebiz.member.APUser;
import com.ibm.ebiz.protocol.Protocol;
import com.ibm.ebiz.security.AuthenticateProvider;
import com.ibm.ebiz.security.UserWebPrincipal;
import com.ibm.ebiz.security.WebPrincipal;
import com.ibm.ebiz.service.DBService;
import com.ibm.ebiz.service.LogService;
import com.ibm.ebiz.service.ServiceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

public class RequestContext extends ObjectBase {



	/**
	 * Shared by every RequestContext: incremented for each connection opened here and decremented
	 * for each one closed, and read only for log output.
	 */
	private static int  connectionInUse = 0;
	protected HttpServletRequest request		= null;
	protected HttpServletResponse response 		= null;
	protected ActionDef action;
	protected ConfigRepository config;

	/**
	 * -1 means not yet classified; getUserAgent sets it once to one of the CLIENTTYPE constants
	 * and reuses it afterwards.
	 */
	private int clientType = -1;

	public static final int CLIENTTYPE_BROWSER	= 0;
	public static final int CLIENTTYPE_PDA		= 1;
	public static final int CLIENTTYPE_PHONE	= 2;

    /**
     * Open connections of this request, keyed "<server id>.<transaction id>"; a null server id
     * gives an empty prefix and a command without a transaction id uses "1". For example server 3
     * with transaction "T2" gives "3.T2", and the default server with no transaction gives ".1".
     */
    private Hashtable hashConnection = new Hashtable();

    private CmdResult result = new CmdResult("*");
    /**
     * Index of the current command, incremented by goNextStep and reported by getCommandName.
     */
    protected int curCommand = 0;
    private HttpSession session = null;
    private String appName;
    private Hashtable files;

    /**
     * Parameter name to a Vector of its values; stays null until setParameters or mergeBizComp
     * supplies it.
     */
    private Hashtable parameters;
    private String lang = null;
    /**
     * bHasParsed makes the protocol parse run at most once per request; bUseOriginal holds its
     * answer and sends lookups straight to the servlet request.
     */
    private boolean bHasParsed = false;
    private boolean bUseOriginal = false;

    protected WebPrincipal member = null;
    protected APUser apuser = null;

    protected RequestContext(
            HttpServletRequest _req,
            HttpServletResponse _res) {
        this.request = _req;
        this.response = _res;
    }

    /**
     * Closes each connection still cached when the request ends, such as one whose transaction
     * never reached a transaction-ending command. The shared counter drops once per connection,
     * and then the cache is emptied.
     */
    protected void cleanup( ) {
        Connection conn = null;
    	enter("cleanup()");
        if(hashConnection.size() != 0) {
	        // this action connection leaked
	        // we should call close connection here 
	        int nCount = 0;
	        log.warn("DB Connection leak was found!!!");
	        for (Enumeration e = hashConnection.elements(); e.hasMoreElements() ;) {
	        	conn  = (Connection)e.nextElement();
	        	nCount = connectionInUse-1;
	            connectionInUse--;
	            log.info("The closed connection id is:->"+conn+"---connection count is:->"+nCount);
	        	ServiceManager.getDBService().closeConnection(conn);
	        }
	        hashConnection.clear();
        }
    	leave("cleanup()");
    }

    /**
     * Frees against the default server; the null return lets a caller clear its variable with conn
     * = freeDBConnection(conn).
     */
    public Connection freeDBConnection(Connection conn) {
    	enter("freeDBConnection(Connection)");
    	freeDBConnection(conn,null);
        leave("freeDBConnection(Connection)");
    	return null;
    }
    
    /** 
     * Free the connection got from the database server specified by dsServerId.
     * 
     * @param conn
     * The database connection got.
     * 
     * @param dsServerId
     * The database server id used to get database connection.
     *
     * @return
     * null.
     */
    public Connection freeDBConnection(Connection conn,Integer dsServerId) {
    	enter("freeDBConnection(Connection)");
    	// find the access cache key, should be "command key + trans id"
    	ActionDef action = getActionDefinition();
        String accessKey = null;
    	CommandMap currCmd = action.getCurrentCommandMap();
    	// Count after a close, computed up front for the log message; it is not applied when the
    	// connection stays open.
    	int nCount = connectionInUse-1;
    	
        if(currCmd == null) {
     
        	// maybe this command is not defined in the action.xml
        	// just close and clear it
        	accessKey = dsServerId == null ? ".1" : dsServerId.toString()+".1"; 
        	info("Close connection with accessKey:->"+accessKey);
        	hashConnection.remove(accessKey);
        	info("The closed connection id is:->"+conn+"---connection count is:->"+nCount);
        	connectionInUse--;
        	ServiceManager.getDBService().closeConnection(conn);
        } else {
            // With a current command, the key follows its transaction id, so get and free inside
            // one command address the same cache entry.
            accessKey = (currCmd.getTransId() == null)?"1":currCmd.getTransId();
        	accessKey = dsServerId == null ?"."+accessKey : dsServerId.toString()+"."+accessKey;
        	
        	// Only a transaction-ending command closes the connection; otherwise it stays cached
        	// for the next command of the same transaction. If a caller closed it anyway,
        	// getDBConnection would see isClosed and open a replacement.
        	if(currCmd.isTransEnd()) {
            	info("Close connection with accessKey:->"+accessKey);
            	hashConnection.remove(accessKey);
            	info("The closed connection id is:->"+conn+"---connection count is:->"+nCount);
            	connectionInUse--;
            	ServiceManager.getDBService().closeConnection(conn);
        	}
        }
    	
        
        leave("freeDBConnection(Connection)");
    	return null;
    }

    protected ActionDef getActionDefinition() {
        return action;
    }

   /**
    * Cached after the first success; while the session is missing, or its "_webUser" attribute is
    * absent or not an APUser, it returns null and tries again on the next call.
    */
   public APUser getAPUser() {
        if(apuser == null) {
            HttpSession session = request.getSession(false);
            if(session != null && session.getAttribute("_webUser") instanceof APUser){
                apuser = (APUser)session.getAttribute("_webUser");
            }
        }
        return apuser;
    }


    public AuthenticateProvider getAuthProvider() {
        return ConfigRepository.getAuthenticator();
    }

    protected CmdResult getCmdResult() {
        return result;
    }

    public int getCommandName() {
        return curCommand;
    }

    public APITSConnection getAPITSConnection() {
        return ServiceManager.getAPITSService().getConnection("Default");
    }

    public APITSConnection getAPITSConnection(String scName) {
        return ServiceManager.getAPITSService().getConnection(scName);
    }

    public void freeAPITSConnection(APITSConnection  apitscon) {
    	ServiceManager.getAPITSService().closeConnection(apitscon);
    	apitscon = null;
    }

    public Connection getDBConnection() throws SQLException {
    	enterleave("getDBConnection()");
        return getDBConnection(null);
    }
    
    /** 
     * Get connection from the database server specified by dsServerId.
     * 
     * @param dsServerId
     * The server id of the database server. If this value is null, the return value will be got 
     * from the default server id.
     * 
     * @return
     * The database connection.
     */
    public Connection getDBConnection(Integer dsServerId) throws SQLException {
    	enter("getDBConnection(String)");
        Connection conn = null;

        // find the access cache key, should be "command key + trans id"
    	ActionDef action = getActionDefinition();
    	CommandMap currCmd = action.getCurrentCommandMap();
        
        // Same key scheme as freeDBConnection; e.g. no server id and a command without a
        // transaction id gives ".1".
        String accessKey = (currCmd!= null)&&(currCmd.getTransId()!=null) ? currCmd.getTransId():"1";
        accessKey = dsServerId == null ? "." +accessKey : dsServerId.toString()+"."+accessKey;

        conn  = (Connection)hashConnection.get(accessKey);

        DBService handler = ServiceManager.getDBService();

        // found it
        if((conn != null) && conn.isClosed() == false) {
            info("use a cache connection with accessKey:->"+accessKey);
        } else {
        	if((conn == null) ){
        		info("Get a new connection with accessKey:->"+accessKey);
        	}
        	else {
        		info("Get a new connection because the cache has been closed. accessKey:->"+accessKey);
        	}
        	
        	// A null server id asks the DB service for its default connection.
        	if (dsServerId == null)
        		conn = handler.getConnection();
        	else
        		conn = handler.getConnection(dsServerId);
        	
            // Cached before returning so later commands of the transaction, and cleanup, can find
            // it.
            hashConnection.put(accessKey, conn);
	        int nCount = connectionInUse+1;
            info("The connection id is:->"+conn+"--- Connection in use is:->"+nCount);
	        connectionInUse++;
        }

		leave("getDBConnection(dsServerId)");
        return conn;
    }

    /**
     * Returns null when no files were set or none has that parameter name.
     */
    public FileObject getFile(String name) {
        FileObject file = null;
        if(files != null){
            file = (FileObject)files.get(name);
        }
        return file;
    }

    public Enumeration getFileParaNames() {
        if(files == null)
            return null;
		return files.keys();
	}

    public Hashtable getFiles() {
        return files;
    }

    public InputStream getInputStream() throws IOException {
        return request.getInputStream();
    }

	/**
	 * Resolves the language once per request and caches it. A cookie named "language" in any
	 * letter case comes first, and if several match, the last one wins. Otherwise the first
	 * Accept-Language entry the language manager supports is used, and failing that, its default.
	 */
	public String getLanguage(){
        if (lang == null){
            String _lang = null;
            Cookie[] cookies = request.getCookies();
            LangManager langmgr = config.getLangManager();
            if (cookies != null){
                if (cookies.length != 0){
                    for(int i = 0; i < cookies.length; i++){
                        if (cookies[i].getName().equalsIgnoreCase("language")){
                            _lang = cookies[i].getValue();
                        }
                    }
                }
            }
            if( _lang == null ){
                String accept = request.getHeader("Accept-Language");
                if (accept != null){
                    // Entries are tried in header order, not by q weight; e.g. "fr,en-US;q=0.8"
                    // with only en-US supported skips fr and takes en-US.
                    StringTokenizer st = new StringTokenizer(accept, ",");
                    while(st.hasMoreElements()){
                        accept = (String)st.nextElement();
                        if(accept != null){
                            // "en-US;q=0.8" names en-US
                            accept = accept.split(";")[0].trim();
                            // getLangConfig gives the default for an unknown language: only a
                            // supported one is taken
                            if(langmgr.getLangConfig(accept) != null && accept.equals(langmgr.getLangConfig(accept).getName())){
                                _lang = accept;
                                break;
                            }
                        }
                    }
                }
                if ( _lang == null){
                    _lang = langmgr.getDefaultLang();
                }
            }
            lang = _lang;
        }
		return lang;
	}

    public Category getLogger() {
        return log;
    }

    public String getMessage(String id) {
    	// do i18n later
        return null;
    }

	public OutputStream getOutputStream( ) throws IOException {
        return response.getOutputStream();
    }

	/**
	 * Returns a parameter's first value. When the action defines a ParamChecker for the name, the
	 * checker's getValidValue result is returned in its place and it may throw
	 * InvalidParameterException.
	 */
	public Object getParameter(String paramName)
		throws InvalidParameterException {
		enter("getParameter(String)");
		// The first parameter access of any kind parses the request with the protocol the action
		// names; the parser receives this context and returns whether the servlet's own parameters
		// should be read instead.
		if(!bHasParsed) {
            Protocol aProtocol = config.getProtocol(action.getProtocol());
            bUseOriginal = aProtocol.parseRequest(request, this);
            bHasParsed = true;
		}

		if(bUseOriginal) {
			return request.getParameter(paramName);
        }

        Vector vect = null;
        if(parameters != null) {
    		vect = (Vector)parameters.get(paramName);
        if (vect != null) {
        	// Only the first of several values is returned; getParameterValues returns all of
        	// them.
        	String value = (String)vect.elementAt(0);
        	ParamChecker checker=action.getParamChecker(paramName);
        	if (checker == null)
		        return value ;
			else
            	return checker.getValidValue(value);
		    }
		}
        // an absent parameter still goes through its checker: required or default
        ParamChecker checker = action.getParamChecker(paramName);
        if (checker != null)
            return checker.getValidValue(null);

        leave("getParameter(String)");
	    return null;
    }

    /**
     * Turns whatever getParameter returned into its string form; null stays null.
     */
    public String getStringParameter(String paramName)
        throws InvalidParameterException
    {
        Object param = getParameter(paramName);
        if( param == null) return null;
        return String.valueOf(param);
    }
    /**
     * A value that is not a whole number makes the Long constructor throw NumberFormatException;
     * e.g. "42" gives 42.
     */
    public Long getLongParameter(String paramName)
        throws InvalidParameterException
    {
        String param = getStringParameter(paramName);
        if( param == null) return null;
        return new Long(param);
    }
    /**
     * Names come from the servlet when the protocol chose the original request, otherwise from the
     * parsed table.
     */
    public Enumeration getParameterNames() {
		if(!bHasParsed) {
            Protocol aProtocol = config.getProtocol(action.getProtocol());
            bUseOriginal = aProtocol.parseRequest(request, this);
    		bHasParsed = true;
		} 
        
		if(bUseOriginal) {
            return request.getParameterNames();
        }
		
		return parameters.keys();
	}

    public Hashtable getParameters() {
        return parameters;
    }

    /**
     * Returns every value of a parameter as a String array. With no checker, a non-String value
     * leaves its slot null. With a checker, each value is validated and turned into text by
     * String.valueOf, so a null checker result becomes the text "null".
     */
    public Object[] getParameterValues(String paramName)
            throws InvalidParameterException, Exception
    {
    	enter("getParameterValues(String)");
	    String[] result = null;
		if(!bHasParsed) {
            Protocol aProtocol = config.getProtocol(action.getProtocol());
            bUseOriginal = aProtocol.parseRequest(request, this);
    		bHasParsed = true;
		}

		if(bUseOriginal){
	        // In original mode the servlet's String array is returned without any checker.
	        return request.getParameterValues(paramName);
		}
		
        Vector vect = null;
        if(parameters != null){
    			vect = (Vector) parameters.get(paramName);

            if(vect != null){
                Object[] values = vect.toArray();
                ParamChecker checker = action.getParamChecker(paramName);

	            if(values == null) {
					return null;
                }
                int len = values.length;
                if(checker == null) {
					result = new String[len] ;
					for(int i = 0; i < len ; i++) {
						String value = null;
                        if (values[i] instanceof String)
                        {
                            result[i] = (String)values[i];
                        }
                        else
                        {
                        	System.out.println("Input data isn't String ............");
                        }
					}
               }
               else {
                    result = new String[len];
						for(int i = 0; i < len ; i++) {
							String value = (String)values[i];
                            result[i] = String.valueOf(checker.getValidValue(value));
						}
                }
                return result  ;
            }
        }

        leave("getParameterValues(String)");
        return null;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
		return response;
	}

    /**
     * Reads the business object stored under the action's session key without creating a session,
     * so it returns null when there is none. An action with no session key throws TraceException.
     */
    public BizObject getSessionValue()
    {
        if(action.getSessionkey() == null)
            throw new TraceException("No session key defined");

        if(session == null)
            session = request.getSession(false);

        return session == null ? null : (BizObject)session.getAttribute(action.getSessionkey());
    }

    /**
     * Classifies the client once per request, with case-insensitive header tests, and returns a
     * path prefix. It gives "/pda" if User-Agent contains palm or windows ce, otherwise "/wml" if
     * Accept mentions wml or wap, otherwise "" for a browser. The PDA test runs first, so a PDA
     * that also accepts WAP still gets "/pda".
     */
    public String getUserAgent(){
		LogService log = ServiceManager.getLogService();
        if(clientType == -1) {
            clientType = CLIENTTYPE_BROWSER;
			String agentStr = request.getHeader("User-Agent");

			if(log.isDebugEnabled())
			  log.debug("Client Agent is:->"+agentStr);
			if(agentStr != null) {
			    agentStr = agentStr.toLowerCase();
			    if(agentStr.indexOf("palm")!=-1 ||
                        agentStr.indexOf("windows ce")!=-1)
                    clientType = CLIENTTYPE_PDA;
			}
			if(clientType != CLIENTTYPE_PDA){
			    agentStr = request.getHeader("Accept");
			    if(agentStr != null) {
				    if (log.isDebugEnabled())
				      log.debug("Client Accept is:->"+agentStr);
			      	agentStr = agentStr.toLowerCase();
			        if (agentStr.indexOf("wml")!=-1 ||
                            agentStr.indexOf("wap")!=-1)
			            clientType = CLIENTTYPE_PHONE;
			    }
			}
		}

        switch(clientType) {
        case CLIENTTYPE_PDA:
            return "/pda";
        case CLIENTTYPE_PHONE:
            return "/wml";
        default:
            return "";
        }
	}

	/**
	 * Reads the principal from the session's "_webUser" attribute on the first call and caches it;
	 * later calls, or calls after setWebPrincipal, skip the session. No session is created.
	 */
	public WebPrincipal getWebPrincipal() {
        if(member == null) {
            HttpSession session = request.getSession(false);
            if(session != null){
                member = (WebPrincipal)session.getAttribute("_webUser");
            }
        }

        if(request.isUserInRole("All authenticated"))
            System.out.println("user is in 'All authenticated'");
        else
            System.out.println("user is not in 'All authenticated'");

        if(member == null)
            System.out.println("member is null");
        else
            System.out.println("member name is:->" + member.getName());

        return member;
	}


    /**
     * Asks the action for its next command map and increments curCommand.
     */
    public CommandMap goNextStep() {
        CommandMap aMap = action.getNextCommandMap();
        curCommand++;
        return aMap;
    }

    /**
     * Copies each String value from every row of the component into parameters as a one-element
     * Vector, the shape getParameter reads. Values that are not Strings are skipped, and a key
     * seen again overwrites the earlier value, so the last row wins.
     */
    protected void mergeBizComp(BizComponent comp) {
        if(comp != null) {
            if(parameters == null)
                parameters = new Hashtable();
			Vector vt = comp.getValues();
			for (int i = 0; i < vt.size(); i++) {
				Hashtable aHash = (Hashtable)vt.elementAt(i);

				for (Enumeration keys = aHash.keys(); keys.hasMoreElements(); ) {
					String key = (String)keys.nextElement();
					Object value = aHash.get(key);

					if(value instanceof String) {
						Vector vtValue = new Vector();
						vtValue.addElement(value);
						parameters.put(key, vtValue);
					}
				}
			}
        }
    }

    /**
     * Unlike getSessionValue, this creates the session when none exists, keeps it, then stores the
     * object under the action's session key.
     */
    public void putSessionValue(BizObject obj)
    {
        if(action.getSessionkey() == null)
            throw new TraceException("No session key defined");

        if(session == null)
            session = request.getSession();

        session.setAttribute(action.getSessionkey(), obj);
    }

    public void setContentType(String type ) {
    	getResponse().setContentType(type);
    }

    public void setFiles(Hashtable newFiles) {
        this.files = newFiles;
    }

    public void setParameters(Hashtable newParameters) {
        this.parameters = newParameters;
    }

    protected void setWebPrincipal(WebPrincipal webPrincipal) {
        this.member = webPrincipal;
    }

    /**
     * Writes one OA_LOG row for the current user, with the time and id taken from the database's
     * sysdate and sequence. Name, work id and department come from the web principal cast to
     * UserWebPrincipal. Failures inside the insert, including a null principal, are logged and not
     * rethrown.
     */
    public void systemAudit(int nLogLevel, int nLogModule, String sLogDesc, String sOperation, String sResult) {
        UserWebPrincipal aUser = (UserWebPrincipal)getWebPrincipal();
    	Connection conn = null;
        PreparedStatement ps = null;
        
    	try
    	{
    		conn = getDBConnection();
    		
    		ps = conn.prepareStatement("insert into OA_LOG(LOG_LEVEL, LOG_MODULE, LOG_TIME, LOG_ID, LOG_DESCRIPTION, LOG_USER, LOG_OPERATION, LOG_RESULT, LOG_WORKID, LOG_DEPARTMENT) VALUES(?, ?, sysdate, sq_log.nextval, ?, ?, ?, ?, ?, ?)");
    		ps.setInt(1, nLogLevel);
    		ps.setInt(2, nLogModule);
    		ps.setString(3, sLogDesc);
    		ps.setString(4, aUser.getName());
    		ps.setString(5, sOperation);
    		ps.setString(6, sResult);
    		ps.setString(7, aUser.getWorkID());
    		ps.setInt(8, aUser.getDepartmentCode());
    		ps.executeUpdate();
    	}
    	catch(Exception e)
    	{
    		log.error(e.getMessage());
    	}
    	finally
    	{
    		try
    		{
    			if(ps != null)
    				ps.close();
    		}
    		catch(SQLException e)
    		{
    			log.error(e.getMessage());
    		}
    		// Released through freeDBConnection rather than closed, so inside a running
    		// transaction the connection stays cached for the caller's later work.
    		if(conn != null)
    			freeDBConnection(conn);
    	}
    }
}
