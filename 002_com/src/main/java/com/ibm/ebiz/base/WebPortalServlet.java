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
  protected static String SESS_PREV_URL = "_PreviousUrl";
  protected static String SESS_PREV_KEY = "_PreviousKey";
  protected static String REQ_ERROR_KEY = "_error";
  protected static String REQ_REDIR_URL = "";
  protected static String REQ_OLD_URL = "";

  protected String configFile = null;
  protected String tblConstant = null;
  protected static String encoding="UTF-8";

  public static ConfigRepository confRepository = null;

  protected Category logWriter = null;

  private static String LEAVE_PREFIX = "[O]:";
  private static String ENTER_PREFIX = "[I]:";
  static {
    // initialize root category with a FileAppender
    try {
      Category root = Category.getRoot();
      root.setPriority(Priority.DEBUG);
      FileAppender appdr = new FileAppender();
      appdr.setFile("System.out");
      root.addAppender(appdr);
    } catch (Exception e){
        e.printStackTrace();
    }
  }

  public WebPortalServlet() {
  }

  public void destroy(){
      System.out.println("in servelet destroy");
  }

  public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException,UnsupportedEncodingException {
  	// Request parameters are decoded as GBK, not the UTF-8 held in the encoding field. This must
  	// run before any parameter is read, or the container ignores it.
  	req.setCharacterEncoding("GBK");
    performTask(req, resp);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException,UnsupportedEncodingException {
  	req.setCharacterEncoding("GBK");
    performTask(req, resp);
  }

  public void init(javax.servlet.ServletConfig _config) throws javax.servlet.ServletException {
      super.init(_config);
      logWriter = Category.getInstance(getClass());
      configFile = _config.getInitParameter("configFile");
      initServlet(configFile);
  }

  public void initServlet(String configFile) throws ServletException {
    System.out.println("------------->>>> WebPortalServlet initializing......         <<<<--------------");
    if (configFile == null) {
      System.out.println("missing the init parameter [configFile]");
      throw new ServletException("missing the init parameter [configFile]");
    }
    loadConfig();
    System.out.println("------------->>>> WebPortalServlet initialization finished    <<<<--------------");
  }

  private synchronized void loadConfig() throws ServletException {
    try {
      Document doc = null;

      DOMParser parser = new DOMParser();

      if (configFile != null) {
        // The config path is relative to the web application root; getRealPath returns null in an
        // unexpanded archive, making the path start with "null".
        parser.parse(getServletContext().getRealPath("/") + configFile);
        ConfigRepository rpsp =  ConfigRepository.getHandle(getServletContext().getRealPath("/"));
        rpsp.ReadConfig(parser.getDocument().getDocumentElement());

        // The repository is published in a static field only after ReadConfig succeeds, so a
        // failed reload leaves the previous configuration in place.
        confRepository = rpsp;

      } else {
        String errMsg = "Error:The file name of the configuration file is missing";
        System.out.println(errMsg);
        throw new ServletException(errMsg);
      }
    } catch (Exception e) {
      e.printStackTrace(System.out);
      throw new ServletException(e.getLocalizedMessage());
    }
  }

  protected void performTask(HttpServletRequest req, HttpServletResponse resp) throws ServletException {

    if(logWriter.isDebugEnabled())
        System.out.println("in webportalservlet");

    long timeStartServlet = System.currentTimeMillis();
    logWriter.debug("<<<<<<<<<<<<<<<<<<< Start to serve user request , analyzing the request now >>>>>>>>>>>>>>>");

    String ReqURL = req.getRequestURI();

    if (ReqURL.indexOf("?")>0) {
      ReqURL = ReqURL.substring(0, ReqURL.indexOf("?"));
    }

    String ServletPath = req.getServletPath();
    String contentPath = req.getContextPath();
    if (logWriter.isDebugEnabled()){
        System.out.println("servlet path-->"+ServletPath);
        System.out.println("reqUrl-->"+ReqURL);
        System.out.println("contentPath-->"+contentPath);
    }

    // Action is the URI tail after the context path and one slash, e.g. "/app/mod/list.do" with
    // context "/app" gives "mod/list.do". This lookup assumes the context path occurs in the URI;
    // with a root context ("") it strips only the leading slash.
    String Action = ReqURL.substring(ReqURL.indexOf(contentPath)+contentPath.length()+1);


    if (logWriter.isDebugEnabled()) {
      logWriter.debug("ReqURL      = " + ReqURL);
      logWriter.debug("ServletPath = " + ServletPath);
      logWriter.debug("Action      = " + Action);
    }

    if (logWriter.isDebugEnabled()) {
      logWriter.debug("Try to execute the action: " + Action);
        System.out.println("Try to execute the action: " + Action);
    }

    RequestContext context = new RequestContext(req, resp);
    context.config = confRepository;
    context.log = logWriter;
    PresentManager presentMgr = confRepository.getPresentMgr();
    PresentHandler handler = null;

    String modulename="";
    if(Action.indexOf("/")>0){
        modulename=Action.substring(0,Action.indexOf("/"));
    }
    Module module=null;

    HttpSession sess = req.getSession(false);
    if (sess==null) {
        if (logWriter.isInfoEnabled()) {
          logWriter.info("Can not retrieve the session now");
        }
    }

    try {
      // First check out if a action is defined
      ActionDef actionDef = confRepository.getAction(Action);

      if (actionDef == null){
          System.out.println("Action ["+Action+"] can not been found");
          logWriter.error("Action ["+Action+"] can not been found");
          throw new NoSuchActionException(Action);
      }
      else {
        // AccessControl control here
        APUser principal = context.getAPUser();

        String prinName = actionDef.getPrincipal();

        // A principal of "*" means the action is open to anyone; every other action, including one
        // with an empty principal name, needs a logged-in user whose principal list is present. A
        // null principal name would throw NullPointerException here, which the outer catch turns
        // into an exception-handler lookup.
        if ((principal == null || principal.getPrincipals() == null) && !prinName.equals("*"))
            throw new NullPrincipalException("取不到当前操作员信息或当前操作员的权限信息!请重新登陆!");

        if ((prinName != null) && (prinName.length() > 0) && (!prinName.equals("*"))) {
          // need check the access control list
          if (principal == null && !prinName.equals("*")) {
             context.getResponse().setHeader("Cache-Control","no-cache");
            throw new NullPrincipalException();
          }

          if (logWriter.isDebugEnabled()) {
            StringBuffer out = new StringBuffer(1024);

            out.append("need principal name: ");
            out.append(prinName);

            logWriter.debug(out);
          }

          // principal is non-null here because the check above already threw when it was null for
          // any name other than "*".
          if (!principal.hasRight(prinName)) {

            if (logWriter.isInfoEnabled()) {
              StringBuffer out = new StringBuffer("Current user with principle [");
              out.append(principal.getLogin());
              out.append("] don't have right to access the action [")
              .append(Action)
              .append(']');

              logWriter.info(out);
            }

            throw new AccessDeniedException();
          }
        }
      }

      int i = 0;

      Vector vt = confRepository.prePlugins;
      MVCPlugin aPlug = null;
      for (i=0; i<vt.size(); i++){
        aPlug = (MVCPlugin) vt.elementAt(i);
      }

      context.action = actionDef;

      BizObject bizObj = new BizObject();
      CmdResult cmdRet = null;
      CommandMap aMap = actionDef.getFirstCommandMap();
      // Commands run in a chain: each one's return code is looked up in its own present manager,
      // and the first command that yields a handler ends the chain. Otherwise context.goNextStep()
      // supplies the next map, and the chain ends when it returns null.
      while (aMap != null) {
        String cmdName = aMap.getClassName();
        if (logWriter.isDebugEnabled())
          System.out.println("Try to execute the command:->" + cmdName);

        Command cmd = aMap.getCommand();
        PresentManager pm = aMap.getPresentManager();
          cmdRet = null;

        try {
          long startBiz = System.currentTimeMillis();
          cmdRet = cmd.execute(context, aMap);
          // The session is fetched again after every command because a command may create or
          // invalidate it; the bookkeeping after the loop uses this latest value.
          sess = req.getSession(false);
          long endBiz = System.currentTimeMillis();
          long timeBiz = endBiz - startBiz;
          if (logWriter.isInfoEnabled()) { 
          	logWriter.info(new StringBuffer(cmdName).append(" used time(ms):[ ").append(timeBiz).append(']')); 
          }

          // bizObj always reflects the last command that ran, not an accumulation; only maps
          // flagged isResultnext merge their business component into the context for the following
          // commands.
          bizObj.setBizComp(cmdRet.getBizComp());
          bizObj.setCode(cmdRet.getCode());
          bizObj.setDescription(cmdRet.getDesc());

          if (logWriter.isDebugEnabled()) {
              bizObj.dump(System.out);
          }

          if (aMap.isResultnext()) {
            context.mergeBizComp(cmdRet.getBizComp());
          }

          if (logWriter.isDebugEnabled())
            logWriter.debug("command [" + cmdName + "] return :" + cmdRet.getCode());

          if (pm != null) {
            if (logWriter.isDebugEnabled())
              logWriter.debug("Dumping current present manager:" +
                              pm.getHashHandlers());
            // handler is not reset between commands, so the loop can end early only on a handler
            // found for the current command.
            handler = pm.getHandler(cmdRet.getCode());
          }
          else {
            if (logWriter.isDebugEnabled())
              logWriter.debug("Can not find the present manager for command [" + cmdName +
                              ']');
          }
          if (handler != null) {
            if (logWriter.isDebugEnabled()) {
              logWriter.debug("Find a present handler and break the loop >>>>>>>>>");
              logWriter.debug("Command Name = " + cmdName);
              logWriter.debug("Return  Code = " + cmdRet.getCode());
              logWriter.debug("Handler Name = " + handler.getPresentTarget());
            }
            break;
          }
          else
            logWriter.debug("Can't get corresponding handler for command: " + cmdName);
        }
        catch (Exception e) {
          e.printStackTrace();
          context.getRequest().setAttribute(REQ_ERROR_KEY, e);

          if (pm != null) {
            // An exception inside a command is recovered only if that command's present manager
            // maps it to a handler; otherwise it is rethrown to the outer catch, which tries the
            // global present manager.
            handler = pm.getHandler(e);
          }

          if (handler == null) {
            throw e;
          }
          else {
            logWriter.error("Catch an exception in the main servlet:");
            ByteArrayOutputStream bo = new ByteArrayOutputStream(4096);
            e.printStackTrace(new PrintStream(bo));
            logWriter.error(bo.toString());
            break;
          }
        }

        aMap = context.goNextStep();
        if (logWriter.isDebugEnabled()) {
          logWriter.debug("Goto next command >>>>>>>>>>>>>");
          logWriter.debug("Current CMD = " + cmdName);
          logWriter.debug("Next Mapper = " + aMap);
        }
      }
      
       // Session-key cleanup: a final-step action drops its key. A single-step action (multistep
       // 0) arriving from a different URL drops the key stored by the previous action. The URL and
       // key are then recorded for the next request.
       if (sess != null) {
         String key = actionDef.getSessionkey();
         if (key != null) {
           if (actionDef.isFinalstep()) {
             sess.removeAttribute(key);
           }
           else if (actionDef.getMultistep() == 0) {
             String sOldUrl = (String) sess.getAttribute(SESS_PREV_URL);
             String sOldKey = (String) sess.getAttribute(SESS_PREV_KEY);
             // The comparison ignores case, and a missing previous URL counts as different, so the
             // first request in a session may still remove a stale key.
             if (!ReqURL.equalsIgnoreCase(sOldUrl)) {
               if (sOldKey != null) {
                 sess.removeAttribute(sOldKey);
               }
             }
           }
         }

         sess.setAttribute(SESS_PREV_URL, ReqURL);
         if (key != null) {
           sess.setAttribute(SESS_PREV_KEY, key);
         }
       }
      

      vt = confRepository.postPlugins;
      for (i=0; i<vt.size(); i++){
        MVCPlugin aPlg = (MVCPlugin) vt.elementAt(i);
      }

      req.setAttribute("businessobject",bizObj);


    }
    catch (Exception e) {
      e.printStackTrace();
      logWriter.warn("Catch an exception in the main servlet:");
      ByteArrayOutputStream bo = new ByteArrayOutputStream(4096);
      e.printStackTrace(new PrintStream(bo));
      logWriter.error(bo.toString());
      context.getRequest().setAttribute(REQ_ERROR_KEY, e);

      // The global present manager can map an exception to an error page. When it cannot, handler
      // stays null and the "*" default handler below is used.
      handler = presentMgr.getHandler(e);
      if (handler == null){
        logWriter.error("But the main servlet can't find the handler to handle this exception");
      }
    }catch(Throwable t){
        t.printStackTrace();
      logWriter.warn("Catch an Throwable in the main servlet:");
      ByteArrayOutputStream bo = new ByteArrayOutputStream(4096);
      t.printStackTrace(new PrintStream(bo));
      logWriter.error(bo.toString());
    } finally {
      // cleanup runs before presentation, so handlers must not rely on whatever cleanup releases.
      context.cleanup();
    }

    long timeUsedInServlet = 0;
    if (logWriter.isInfoEnabled()) {
      timeUsedInServlet = System.currentTimeMillis() - timeStartServlet;
      logWriter.info(new StringBuffer("Total Servlet used:(ms):[ ").
                     append(timeUsedInServlet).append(']') );
    }

    if (handler == null) {
      logWriter.info("Using the default handler to handle the response page");
      // "*" names the default handler. If none is configured, nothing is written to the response.
      handler = presentMgr.getHandler("*");
    }

    if (handler != null) {
      handler.present(context, confRepository, req, resp);
    }

    if (logWriter.isInfoEnabled()) {
      // timeUsedInServlet is filled only when info logging is on, which is also the only case
      // where this subtraction runs, so the result is presentation time alone.
      long timeUsedInJSP = System.currentTimeMillis() - timeUsedInServlet -
          timeStartServlet;
      logWriter.info(new StringBuffer("Time used in JSP used:(ms)[").append(
          timeUsedInJSP).append("]"));
    }

  }
}
