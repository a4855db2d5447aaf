/*
 * Acts as a front controller: it turns each request URI, minus the context path, into an action
 * name, looks that action up in an XML configuration loaded at start-up, and runs the action's
 * chain of commands in order. Before the chain runs, it checks the current user against the
 * principal the action requires. Each command's result code, or its exception, is matched against
 * that command's present manager, and the first handler found ends the chain. Afterwards it tidies
 * multistep session keys, exposes the business object and renders through the chosen handler or
 * the global "*" default. The static confRepository must be loaded before any request is served.
 */
package com.ibm.ebiz.base;

import com.ibm.ebiz.exception.AccessDeniedException;
import com.ibm.ebiz.exception.NoSuchActionException;
import com.ibm.ebiz.exception.NullPrincipalException;
import com.ibm.ebiz.member.APUser;
import com.ibm.ebiz.plugin.MVCPlugin;
import com.ibm.ebiz.present.PresentHandler;
import com.ibm.ebiz.present.PresentManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Priority;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;

public class WebPortalServlet extends HttpServlet {
  /**
   * Session attribute names for the last request URL and the session key of the last action; the
   * block after the command loop uses them to drop stale multistep state.
   */
  protected static String SESS_PREV_URL = "_PreviousUrl";
  protected static String SESS_PREV_KEY = "_PreviousKey";
  /**
   * Request attribute holding the caught exception so the present page can display it.
   */
  protected static String REQ_ERROR_KEY = "_error";
  protected static String REQ_REDIR_URL = "";
  protected static String REQ_OLD_URL = "";

  protected String configFile = null;
  protected String tblConstant = null;

  protected static String encoding = "UTF-8";
  /**
   * Shared by every instance of the servlet; loadConfig assigns it only after a complete
   * successful read.
   */
  public static ConfigRepository confRepository = null;
  protected Category logWriter = null;

  static {
    // Runs once per class load, setting the root log category to DEBUG; any failure is printed and
    // ignored so that class loading still succeeds.
    try {
      Category root = Category.getRoot();
      root.setPriority(Priority.DEBUG);
      FileAppender myAppender = new FileAppender();
      myAppender.setFile("System.out");

      root.addAppender(myAppender);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private static String LEAVE_PREFIX = "[O]:";
  private static String ENTER_PREFIX = "[I]:";

  public void destroy() {
	  System.out.println("in servelet destroy");
  }

  public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
      UnsupportedEncodingException {
	  // Must run before any parameter is read, because the container applies the body encoding
	  // only at first parameter access.
	  req.setCharacterEncoding("GBK");
    performTask(req, resp);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
      UnsupportedEncodingException {
	  req.setCharacterEncoding("GBK");
    performTask(req, resp);
  }

  /**
   * Start-up fails with a ServletException when the configFile init parameter is absent, so
   * performTask never runs without confRepository.
   */
  public void init(ServletConfig _config) throws ServletException {
    super.init(_config);
    logWriter = Category.getInstance(this.getClass());
    configFile = _config.getInitParameter("configFile");
    this.initServlet(configFile);
  }

  public void initServlet(String configFile) throws ServletException {
    System.out.println("------------->>>> WebPortalServlet initializing......         <<<<--------------");

    if (configFile == null) {
      String content = "missing the init parameter [configFile]";
      System.out.println(content);
      throw new ServletException(content);
    }
    this.loadConfig();

    System.out.println("------------->>>> WebPortalServlet initialization finished    <<<<--------------");
  }

  /**
   * Synchronized so that overlapping loads cannot interleave; a parse or read error is printed and
   * rethrown as a ServletException carrying only its message.
   */
  private synchronized void loadConfig() throws ServletException {
    try {
	    Document doc = null;
	    DOMParser parser = new DOMParser();
	    if (configFile == null) {
	      String errMsg = "Error:The file name of the configuration file is missing";
	      System.out.println(errMsg);
	      throw new ServletException(errMsg);
	    }
	    // The file name is appended directly to the web root's real path, e.g. "/srv/app/" +
	    // "conf/portal.xml".
	    parser.parse(getServletContext().getRealPath("/") + configFile);
	    ConfigRepository repository = ConfigRepository.getHandle(getServletContext().getRealPath("/"));
	    repository.ReadConfig(parser.getDocument().getDocumentElement());
	    confRepository = repository;
    }
    catch (Exception e) {
    	e.printStackTrace(System.out);
    	throw new ServletException(e.getLocalizedMessage());
    }
  }

  protected void performTask(HttpServletRequest request, HttpServletResponse response) throws ServletException {

    if (logWriter.isDebugEnabled()) System.out.println("in webportalservlet");
	    long timeStartServlet = System.currentTimeMillis();
	    logWriter.debug("<<<<<<<<<<<<<<<<<<< Start to serve user request , analyzing the request now >>>>>>>>>>>>>>>");
	    // Strips any query string that a container might leave in the URI.
	    String reqUrl = request.getRequestURI();
	    if (reqUrl.indexOf("?")>0){
	    	reqUrl = reqUrl.substring(0,reqUrl.indexOf("?"));
	    }
	    String servletpath = request.getServletPath();
	    String contentPath = request.getContextPath();
	  
	    if (logWriter.isDebugEnabled()){
	    	System.out.println("servlet path-->" + servletpath);
	    	System.out.println("reqUrl-->" + reqUrl);
	    	System.out.println("contentPath-->" + contentPath);
	    }
	  
	    // The action is whatever follows the context path and its slash, e.g. context "/portal"
	    // with URI "/portal/order/list.do" gives pos 0 and substring(8), i.e. "order/list.do".
	    int pos = reqUrl.indexOf(contentPath);	   
	    String action ="";
	    action = reqUrl.substring(pos+contentPath.length()+1);
	    if (logWriter.isDebugEnabled()) {
	      logWriter.debug("ReqURL      = " + reqUrl );
	      logWriter.debug("ServletPath = " + servletpath);
	      logWriter.debug("Action      = " + action);
	    }
	    String msg = "Try to execute the action: " + action ;
	    if (logWriter.isDebugEnabled()) {
	    	logWriter.debug( msg );
	    	System.out.println(msg);
	    }
	    RequestContext context = new RequestContext(request, response);
	    context.config = confRepository;
	    context.log = logWriter;
	    PresentManager presentMgr = confRepository.getPresentMgr();
	    PresentHandler handler = null;
	    String modulename = "";
	    // The module name is the text before the first slash, e.g. "order". It stays empty when
	    // there is no slash or the slash comes first.
	    if (action.indexOf("/") > 0) {
	      modulename = action.substring(0, action.indexOf("/"));
	    }

	    Module module = null;
	    // Passing false avoids creating a session just for this request.
	    HttpSession session = request.getSession(false);
	    if (session == null) {
	      if (logWriter.isInfoEnabled()) logWriter.info("Can not retrieve the session now");
	    }	
	    try {
	      // An unknown action throws an exception that the outer catch turns into a handler lookup
	      // on the global present manager.
	      ActionDef actionDef = confRepository.getAction(action);
	      if (actionDef == null) {
	        msg = "Action [" + action + "] can not been found";
	        System.out.println(msg);
	        logWriter.error(msg);
	        throw new NoSuchActionException(action);
	      }  
	      
	      APUser apUser=context.getAPUser();	     
	      String principalNeed = actionDef.getPrincipal();
	      // A principal of "*" admits anonymous callers; any other value requires a user whose
	      // principal list is loaded.
	      if(  ( (apUser==null) || apUser.getPrincipals()==null) && !principalNeed.equals("*") ){
	       	throw new NullPrincipalException("取不到当前操作员信息或当前操作员的权限信息!请重新登陆!");        
	    	}
		  	 // For a concrete principal the user must pass hasRight; the no-cache header stops a
		  	 // browser from caching the rejection.
		  	 if ((principalNeed != null) && (principalNeed.length() > 0) && (!principalNeed.equals("*"))){
		        if ((apUser==null) && !principalNeed.equals("*")) {
		          context.getResponse().setHeader("Cache-Control", "no-cache");
		          throw new NullPrincipalException();
		        }
		        
		        if (logWriter.isDebugEnabled()) {
		          StringBuffer debugText = new StringBuffer(1024);
		          debugText.append("need principal name: ");
		          debugText.append(principalNeed);
		          logWriter.debug(debugText);
		        }
		        if (!apUser.hasRight(principalNeed)) {
		          if (logWriter.isInfoEnabled()) { 
		             StringBuffer out = new StringBuffer("Current user with principle [");
		             out.append(apUser.getLogin()).append("] don't have right to access the action [").append(action).append(']');
		             logWriter.info(out);
		          }  
		          throw new AccessDeniedException();
		        }
            }         
	      
	      Vector vt = confRepository.prePlugins;
	      int i = 0;
	      for (i = 0; i < vt.size(); i++) {
	        MVCPlugin plugin = (MVCPlugin) vt.elementAt(i);
	      }
	      // Set before the first command runs so that commands can read the action definition
	      // through the context.
	      context.action = actionDef;
	      // Holds the code, description and component of the most recent command only; each step
	      // overwrites it.
	      BizObject bizObject = new BizObject();
			  /*
			   * 构建一个命令集
			   */
	      CommandMap aMap = actionDef.getFirstCommandMap();
  // Each pass runs one command. If resultnext is set, its component is merged into the context for
  // later commands. A handler found for the result code ends the loop; otherwise goNextStep
  // supplies the next map, and null ends the chain.
  while (aMap != null) {
    String cmdName = aMap.getClassName();
    if (logWriter.isDebugEnabled()) {
      System.out.println("Try to execute the command:->"+cmdName);
    }
    Command aCommand = aMap.getCommand();
    PresentManager cmdPresent = aMap.getPresentManager();
    CmdResult result = null;
    try {
      long timebeforecmd = System.currentTimeMillis();
      result = aCommand.execute(context, aMap);
      // Re-read because the command may have created or invalidated the session.
      session = request.getSession(false);
      long timeused = System.currentTimeMillis() - timebeforecmd;
      if (logWriter.isInfoEnabled()) logWriter.info((new StringBuffer(cmdName)).append(" used time(ms):[ ").append(timeused).append(']'));
      bizObject.setBizComp(result.getBizComp());
      bizObject.setCode(result.getCode());
      bizObject.setDescription(result.getDesc());
      if (logWriter.isDebugEnabled()) bizObject.dump(System.out);
      if (aMap.isResultnext()) {
        context.mergeBizComp(result.getBizComp());
      }
  
      if (logWriter.isDebugEnabled()) {
        msg = "command [" + cmdName + "] return :" + result.getCode();
        logWriter.debug(msg);
      }
  
      if (cmdPresent != null) {
        if (logWriter.isDebugEnabled()) {
          msg = "Dumping current present manager:" + cmdPresent.getHashHandlers();
          logWriter.debug(msg);
        }
        handler = cmdPresent.getHandler(result.getCode());
      } else {
        if (logWriter.isDebugEnabled()) {
          msg = "Can not find the present manager for command [" + cmdName + ']';
          logWriter.debug(msg);
        }
      }
      // handler keeps its value across passes, so null here simply means the chain continues.
      if (handler == null) {
        logWriter.debug("Can't get corresponding handler for command: " + cmdName);
      } else { // success to get a valid handler
        if (logWriter.isDebugEnabled()) {
          logWriter.debug("Find a present handler and break the loop >>>>>>>>>");
          logWriter.debug("Command Name = " + cmdName);
          logWriter.debug("Return  Code = " + result.getCode());
          logWriter.debug("Handler Name = " + handler.getPresentTarget());
        }
        break;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      context.getRequest().setAttribute(REQ_ERROR_KEY, ex);
      if (cmdPresent != null)
        handler = cmdPresent.getHandler(ex);
  
      if (handler == null)
        throw ex;
      else {
        // present page can handle the exception
        logWriter.error("Catch an exception in the main servlet:");
        ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
        ex.printStackTrace(new PrintStream(out));
        logWriter.error(out.toString());
      }
      break;
    }
    aMap = context.goNextStep();
  
    if (logWriter.isDebugEnabled()) {
      logWriter.debug("Goto next command >>>>>>>>>>>>>");
      logWriter.debug("Current CMD = " + cmdName);
      logWriter.debug("Next Mapper = " + aMap);
    }
  
  } // end of while loop
  
      // A final step removes its own key. A single-step action reached from a different URL
      // removes the previous action's key, e.g. moving from "/portal/a.do" to "/portal/b.do" drops
      // the key saved for a.do.
      if (session != null) {
        String key = actionDef.getSessionkey();
            if (key != null) {
              if (actionDef.isFinalstep())
                session.removeAttribute(key);
              else
                if (actionDef.getMultistep() == 0) {
                String sOldUrl = (String) session.getAttribute(SESS_PREV_URL);
                String sOldKey = (String) session.getAttribute(SESS_PREV_KEY);
                // equalsIgnoreCase returns false for a null previous URL, so a first visit counts
                // as a different URL.
                if (!(reqUrl.equalsIgnoreCase(sOldUrl)) && (sOldKey != null)) {
                session.removeAttribute(sOldKey);
                }
              }
            }
        // When the action has no key, SESS_PREV_KEY keeps the older key while SESS_PREV_URL is
        // updated.
        session.setAttribute(SESS_PREV_URL, reqUrl);
        if (key != null) 
        	session.setAttribute(SESS_PREV_KEY, key);

      }
      vt = confRepository.postPlugins;
      for (i = 0; i < vt.size(); i++) {
        MVCPlugin plugin = (MVCPlugin) vt.elementAt(i);
      }
      // Set only on the normal path; after an exception the page has REQ_ERROR_KEY instead.
      request.setAttribute("businessobject", bizObject);
    } catch (Exception e) {
    	e.printStackTrace();
      logWriter.warn("Catch an exception in the main servlet:");
      ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
      e.printStackTrace(new PrintStream(out));
      logWriter.error(out.toString());
      context.getRequest().setAttribute(REQ_ERROR_KEY, e);
      // Chooses a handler by exception type from the global present manager, replacing any handler
      // a command had already selected.
      handler = presentMgr.getHandler(e);
      if (handler == null) {
        logWriter .error("But the main servlet can't find the handler to handle this exception");
      }
    } catch (Throwable e1) {
    	e1.printStackTrace();
      logWriter.warn("Catch an Throwable in the main servlet:");
      ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
      e1.printStackTrace(new PrintStream(out));
      logWriter.error(out.toString());
    } finally {
      // Runs on every path, before rendering starts.
      context.cleanup();
    }
    long timeUsedInServlet =0;
    // Example: start 1000, end of chain 1200 gives 200; if rendering ends at 1500, the JSP time
    // below is 1500 - 200 - 1000 = 300.
    if (logWriter.isInfoEnabled()){
    	timeUsedInServlet = System.currentTimeMillis() - timeStartServlet;
    	logWriter.info((new StringBuffer("Total Servlet used:(ms):[ ")).append(timeUsedInServlet).append("]"));
    }

    // Falls back to the "*" handler; if that is also missing, this servlet renders nothing.
    if (handler == null) {
      logWriter.info("Using the default handler to handle the response page");
      handler = presentMgr.getHandler("*");
    }
    if (handler != null)
      handler.present(context, confRepository, request, response);

    if (logWriter.isInfoEnabled()) {
      long timeUsedInJSP = System.currentTimeMillis()- timeUsedInServlet- timeStartServlet;
      logWriter.info((new StringBuffer("Time used in JSP used:(ms)[")).append(timeUsedInJSP).append("]"));
    }  
    
    
  }
}
