/*
 * Maps each HTTP request to a configured action and runs that action's chain of commands, then
 * hands the outcome to a presentation handler. init reads the configFile init parameter and parses
 * that XML file into a static ConfigRepository, which every request then reads. performTask turns
 * the request URI into an action name and checks the user's principal against the action. It then
 * runs commands one by one until a command's result code or exception selects a handler.
 * Afterwards it updates session bookkeeping for multi-step flows and presents through the chosen
 * handler, falling back to the "*" handler.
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

/**
 * MainServlet of the MVC architecture
 */
public class WebPortalCustServlet extends HttpServlet
{
    /**
     * Session attribute names holding the URL and the session key of the last action this servlet
     * served in that session; they are used to discard a previous flow's stored object.
     */
    protected static String SESS_PREV_URL = "_PreviousUrl";
    protected static String SESS_PREV_KEY = "_PreviousKey";
    /**
     * For Exception handling when exception occurs in processing the request. 
     */
    protected static String REQ_ERROR_KEY = "_error";
    /**
     * For Authentication redirect use. 
     */
    protected static String REQ_REDIR_URL = "";
    protected static String REQ_OLD_URL = "";
    /**
     * Path of the XML configuration, taken from the configFile init parameter and handed to
     * DOMParser.parse.
     */
    protected String configFile = null;
    protected String tblConstant = null;
    protected static String encoding = "UTF-8";
    /**
     * Static, so it is shared by every instance of this servlet; each successful loadConfig
     * replaces it, and performTask reads it on every request.
     */
    public static ConfigRepository confRepository = null;
    /**
     * Logger named after the runtime class; it is only set in init, so performTask depends on init
     * having run.
     */
    protected Category logWriter = null;
    /**
     * Constants for Logging:
     */
    private static String LEAVE_PREFIX = "[O]:";
    private static String ENTER_PREFIX = "[I]:";

    /**
     * Runs once when the class loads: the root log4j category is set to DEBUG and given a
     * FileAppender whose file name is "System.out". Any failure is only printed, so the class
     * still loads.
     */
    static
    {
        try
        {
            Category cat = Category.getRoot();
            cat.setPriority(Priority.DEBUG);
            FileAppender appender = new FileAppender();
            appender.setFile("System.out");
            cat.addAppender(appender);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void destroy()
    {
        System.out.println("in servelet destroy");
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, UnsupportedEncodingException
    {
        // The character encoding has to be set before any request parameter is read, so it comes
        // before performTask; GET and POST are handled identically.
        request.setCharacterEncoding("GBK");
        performTask(request, response);
    }

    public void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException,
            UnsupportedEncodingException
    {
        request.setCharacterEncoding("GBK");
        performTask(request, response);
    }

    @Override
    public void init(ServletConfig _config) throws ServletException
    {
        // super.init must run first, because loadConfig calls getServletContext, which depends on
        // the ServletConfig that GenericServlet stores.
        super.init(_config);
        logWriter = Category.getInstance(this.getClass());
        configFile = _config.getInitParameter("configFile");
        initServlet(configFile);
    }

    /**
     * Fails initialization with a ServletException when the configFile parameter was not supplied;
     * otherwise it loads the configuration.
     */
    public void initServlet(String configFile)
            throws ServletException
    {
        System.out
                .println("------------->>>> WebPortalCustServlet initializing......         <<<<--------------");
        if (configFile == null)
        {
            System.out.println("missing the init parameter [configFile]");
            throw new ServletException("missing the init parameter [configFile]");
        }
        loadConfig();

        System.out
                .println("------------->>>> WebPortalCustServlet initialization finished    <<<<--------------");
    }

    /**
     * Synchronized, so two loads cannot interleave. confRepository is only assigned after
     * ReadConfig returns, so a parse or read failure leaves the earlier repository in place. Every
     * exception, including the ServletException raised here for a null file name, is caught and
     * rethrown as a new ServletException carrying only the localized message.
     */
    private synchronized void loadConfig() throws ServletException
    {
        try
        {
            Document doc = null;
            DOMParser parser = new DOMParser();
            if (configFile == null)
            {
                String errMsg = "Error:The file name of the configuration file is missing";
                System.out.println(errMsg);
                throw new ServletException(errMsg);
            } else
            {
                parser.parse(configFile);
            }
            // The repository handle is obtained with the web application's real root path, and
            // then filled from the root element of the parsed document.
            ConfigRepository repository = ConfigRepository
                    .getHandle(getServletContext().getRealPath("/"));
            repository.ReadConfig(parser.getDocument().getDocumentElement());
            confRepository = repository;
            return;
        } catch (Exception ex)
        {
            ex.printStackTrace(System.out);
            throw new ServletException(ex.getLocalizedMessage());
        }
    }

    /**
     * Resolves the action, checks authority and executes the command chain inside a try. A
     * command's result code or exception, or a top-level exception, chooses a PresentHandler. The
     * finally block cleans up the context, and presentation happens after that with the "*"
     * handler as fallback. Exceptions do not escape to the container from the try block; they only
     * decide which page is shown.
     */
    protected void performTask(HttpServletRequest request,
            HttpServletResponse response) throws ServletException
    {
        if (logWriter.isDebugEnabled())
        {
            System.out.println("in WebPortalCustServlet");
        }
        // Start time for both the servlet time and the JSP time logged at the end.
        long timeStartServlet = System.currentTimeMillis();
        PresentHandler handler = null;

        logWriter
                .debug("<<<<<<<<<<<<<<<<<<< Start to serve user request , analyzing the request now >>>>>>>>>>>>>>>");

        //-----------------------------------------------------------------------
        //	Decide what action should be executed based on the request's URL
        //-----------------------------------------------------------------------

        String reqUrl = request.getRequestURI();
        // Cuts at the first '?'; a '?' at position 0 is left in place because of the "> 0" test.
        if (reqUrl.indexOf("?") > 0)
        { // drop the parameter
            reqUrl = reqUrl.substring(0, reqUrl.indexOf("?"));
        }
        String servletpath = request.getServletPath();
        String contentPath = request.getContextPath();
        if (logWriter.isDebugEnabled())
        {
            System.out
                    .println("servlet path-->" + servletpath);
            System.out.println("reqUrl-->"
                    + reqUrl);
            System.out.println("contentPath-->"
                    + contentPath);
        }
        // The action is the URI after the context path and its following slash. For example,
        // reqUrl "/app/mod/act.do" with context path "/app" gives 0 + 4 + 1 = 5 and the action
        // "mod/act.do". With the root context "" the leading "/" alone is dropped.
        String action = reqUrl.substring(reqUrl.indexOf(contentPath)
                + contentPath.length() + 1);

        if (logWriter.isDebugEnabled())
        {
            logWriter.debug("ReqURL      = " + reqUrl);
            logWriter.debug("ServletPath = " + servletpath);
            logWriter.debug("Action      = " + action);
        }
        if (logWriter.isDebugEnabled())
        {
            logWriter.debug("Try to execute the action: " + action);
            System.out.println("Try to execute the action: " + action);
        }

        //-----------------------------------------------------------------------
        //	Prepare the Request Context
        //-----------------------------------------------------------------------
        RequestContext context = new RequestContext(request, response);
        // The context carries the repository and logger, so commands and handlers can reach them
        // through it.
        context.config = this.confRepository;
        context.log = this.logWriter;

        // Global present manager, used for exceptions raised outside a command's own handling and
        // for the "*" default handler.
        PresentManager presentMgr = confRepository.getPresentMgr();
        String modulename = "";
        // For "mod/act.do" the module name becomes "mod"; an action without a slash after its
        // first character keeps "".
        if (action.indexOf("/") > 0)
        {
            modulename = action.substring(0, action.indexOf("/"));
        }
        Module module = null;

        // getSession(false) never creates a session, so a request without one skips the session
        // bookkeeping below.
        HttpSession session = request.getSession(false);
        if (session == null && logWriter.isInfoEnabled())
        {
            logWriter.info("Can not retrieve the session now");
        }

        try
        {
            //----------------------------------------------------------------------------
            //	Get the Action definition object from configuration
            //----------------------------------------------------------------------------
            ActionDef actionDef = confRepository.getAction(action);
            // The NoSuchActionException goes to the outer catch, where the global present manager
            // picks a page for it.
            if (actionDef == null)
            {
                System.out.println("Action [" + action
                        + "] can not been found");
                logWriter.error("Action [" + action + "] can not been found");
                throw new NoSuchActionException(action);
            }

            //-----------------------------------------------------------------------------
            //	Check User's Authority to execute	the current action
            //-----------------------------------------------------------------------------
            String principalNeed;
            // A missing user, or one without principals, is only allowed through when the action
            // requires "*".
            APUser apUser = context.getAPUser();
            principalNeed = actionDef.getPrincipal();

            //检验当前操作员是否具有该Action的的操作权限
            if (apUser == null || apUser.getPrincipals() == null)
            {
                //在这里处理异常
                if (!principalNeed.equals("*"))
                {
                    throw new NullPrincipalException(
                            "取不到当前操作员信息或当前操作员的权限信息!请重新登陆!");
                }
            }

            // An empty or "*" principal means any caller may run the action; otherwise the user
            // must hold that right.
            if (principalNeed == null || principalNeed.length() <= 0
                    || principalNeed.equals("*"))
            {
                // no principal required for this action
            } else
            {
                // The no-cache header is set on the response before throwing, so the page produced
                // for this exception is not cached.
                if (apUser == null && !principalNeed.equals("*"))
                {
                    context.getResponse().setHeader("Cache-Control",
                            "no-cache");
                    throw new NullPrincipalException();
                }
                if (logWriter.isDebugEnabled())
                {
                    StringBuffer debugText = new StringBuffer(1024);
                    debugText.append("need principal name: ");
                    debugText.append(principalNeed);
                    logWriter.debug(debugText);
                }

                // hasRight decides the access; a refusal is logged with the user's login and ends
                // in AccessDeniedException, handled by the outer catch.
                if (!apUser.hasRight(principalNeed))
                {
                    if (logWriter.isInfoEnabled())
                    {
                        StringBuffer out = new StringBuffer(
                                "Current user with principle [");
                        out.append(apUser.getLogin());
                        out.append("] don't have right to access the action [")
                                .append(action).append(']');
                        logWriter.info(out);
                    }
                    throw new AccessDeniedException();
                }
            }

            //-----------------------------------------------------------------------------
            //	Implement the Pre-Plugins List, if it exists
            //-----------------------------------------------------------------------------	
            Vector vt = confRepository.prePlugins;
            int i = 0;
            for (i = 0; i < vt.size(); i++)
            {
                MVCPlugin plugin = (MVCPlugin) vt.elementAt(i);
            }

            //===============================================================
            //	OK, now all things done , time to start executing the action
            //===============================================================

            // Store the Action Definition in current request's context, in order let other 
            // command can retrive the passed parameters
            context.action = actionDef;

            // The BizData object will be passed forward all the command Beans
            BizObject bizObject = new BizObject();

            // Retrieve the first command mapper in the action's map list
            // Each action has one or more command mapper, which mapping from the
            // result code to the coresponding next command to be executed
            //
            // For example, if the first command execute return code is "OK", it 
            // means the first is successully executed, then we can continue to execute
            // the second command, which is follow the first
            //
            // If a command returns a code of which there is THERE is no command dispatched
            // , then that command will be treated as the last call in this action
            CommandMap aMap = actionDef.getFirstCommandMap();

            // Each pass runs one command. The loop ends when a handler is found, or when
            // goNextStep returns null, in which case the "*" handler presents later.
            while (aMap != null)
            {
                String cmdName = aMap.getClassName();

                if (logWriter.isDebugEnabled())
                {
                    System.out.println("Try to execute the command:->"
                            + cmdName);
                }
                // Get the command's Object from current Action Mapper
                Command aCommand = aMap.getCommand();

                // get the present manager for this command
                PresentManager cmdPresent = aMap.getPresentManager();

                CmdResult result = null;
                try
                {
                    // Execute the Command's Business Logic
                    long timebeforecmd = System.currentTimeMillis();
                    // The command receives the shared context and its own mapper, so it can read
                    // the action definition stored above.
                    result = aCommand.execute(context, aMap);
                    //当command外部调用了其他action后，原来的session可能被销毁，所以要用session时需要从request中重取一边。
                    session = request.getSession(false);

                    // Per-command time in milliseconds, logged at INFO.
                    long timeused = System.currentTimeMillis()
                            - timebeforecmd;
                    if (logWriter.isInfoEnabled())
                    {
                        logWriter.info(new StringBuffer(cmdName).append(
                                " used time(ms):[ ").append(timeused).append(
                                ']'));
                    }

                    // Retrieve the business-logic data from the command bean
                    // pack the data with the code and description
                    bizObject.setBizComp(result.getBizComp());
                    // bizObject is overwritten on every pass, so the presentation sees the code,
                    // description and component of the last command that completed.
                    bizObject.setCode(result.getCode());
                    bizObject.setDescription(result.getDesc());
                    if (logWriter.isDebugEnabled())
                    {
                        bizObject.dump(System.out);
                    }

                    // merge it into the request context if this is mapped
                    // with result resultnext = 1 in the configuration
                    if (aMap.isResultnext())
                    {
                        // Only mappers flagged resultnext put their business component into the
                        // context, where later commands can read it.
                        context.mergeBizComp(result.getBizComp());
                    }
                    if (logWriter.isDebugEnabled())
                    {
                        logWriter.debug("command ["
                                + cmdName + "] return :" + result.getCode()
                                + "");
                    }

                    // search for the handler based on the command's return code
                    // if find the handler , then stop looping, return the handler
                    // to the main servlet for dispatching task
                    if (cmdPresent != null)
                    {

                        if (logWriter.isDebugEnabled())
                        {
                            logWriter
                                    .debug("Dumping current present manager:"
                                            + cmdPresent.getHashHandlers());
                        }

                        // The command's result code selects the handler; a command without a
                        // present manager never selects one this way.
                        handler = cmdPresent.getHandler(result.getCode());
                    } else
                    {
                        if (logWriter.isDebugEnabled())
                        {
                            logWriter
                                    .debug("Can not find the present manager for command ["
                                            + cmdName + ']');
                        }
                    }
                    // A handler ends the chain at once, even if further commands are mapped.
                    if (handler != null)
                    {
                        // if find the handler for presenting, then stop looping
                        if (logWriter.isDebugEnabled())
                        {
                            logWriter
                                    .debug("Find a present handler and break the loop >>>>>>>>>");
                            logWriter.debug("Command Name = " + cmdName);
                            logWriter.debug("Return  Code = "
                                    + result.getCode());
                            logWriter.debug("Handler Name = "
                                    + handler.getPresentTarget());
                        }
                        break;
                    } else
                    {
                        logWriter
                                .debug("Can't get corresponding handler for command: "
                                        + cmdName);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // The exception is stored before the handler lookup, so whichever page is
                    // finally shown can read it.
                    context.getRequest().setAttribute(this.REQ_ERROR_KEY, e);

                    //根据错误来调入相应的JSP页面。
                    if (cmdPresent != null)
                    {
                        // The command's own present manager may map the exception to a page.
                        handler = cmdPresent.getHandler(e);
                    }
                    // Without a handler, the exception goes to the outer catch, which tries the
                    // global present manager.
                    if (handler == null)
                    {
                        // re-throw it because the main servlet can't find the handler to handle this exception
                        throw e;
                    } else
                    {
                        // then stop the execution and go to the present
                        logWriter
                                .error("Catch an exception in the main servlet:");

                        // The stack trace is captured into a buffer so that it goes to the logger
                        // as one error entry.
                        ByteArrayOutputStream out = new ByteArrayOutputStream(
                                4096);
                        e.printStackTrace(new PrintStream(out));
                        logWriter.error(out.toString());
                        break;
                    }
                }
                // after present, fetch the next mapper
                aMap = context.goNextStep();
                if (logWriter.isDebugEnabled())
                {
                    logWriter.debug("Goto next command >>>>>>>>>>>>>");
                    logWriter.debug("Current CMD = " + cmdName);
                    logWriter.debug("Next Mapper = " + aMap);
                }
            } // while (aMap != null)

            // Session bookkeeping runs only when the request has a session after the commands,
            // using the session fetched again after the last command.
            if (session != null)
            {
                // Find the session key of this action
                String key = actionDef.getSessionkey();
                if (key != null)
                {
                    // About to finished an internal process flow, remove the object chain
                    if (actionDef.isFinalstep())
                    {
                        // The last step of a flow discards the object chain stored under the
                        // action's session key.
                        session.removeAttribute(key);
                    } else
                    {
                        // A single-step action (multistep 0) reached from a different URL discards
                        // whatever the previous action stored. The URL comparison ignores case, so
                        // "/App/X" and "/app/x" count as the same URL.
                        if (actionDef.getMultistep() == 0)
                        {
                            String sOldUrl = (String) session
                                    .getAttribute(this.SESS_PREV_URL);
                            String sOldKey = (String) session
                                    .getAttribute(this.SESS_PREV_KEY);
                            if (sOldUrl != null && !sOldUrl.equalsIgnoreCase(reqUrl))
                            {
                                if (sOldKey != null)
                                {
                                    session.removeAttribute(sOldKey);
                                }
                            }
                        }
                    }
                }
                // The current URL is always recorded. The key is only updated when this action has
                // one, so after a keyless action the previous key remains and can still be removed
                // later.
                session.setAttribute(this.SESS_PREV_URL, reqUrl);
                if (key != null)
                {
                    session.setAttribute(this.SESS_PREV_KEY, key);
                }
            }

            //-----------------------------------------------------------------------------
            //	Implement the Post-Plugins List, if it exists
            //-----------------------------------------------------------------------------	
            vt = confRepository.postPlugins;
            for (i = 0; i < vt.size(); i++)
            {
                MVCPlugin plugin = (MVCPlugin) vt.elementAt(i);
            }

            // set the BizObject to the request to be sent to the presentation
            request.setAttribute("businessobject", bizObject);
        } catch (Exception ex)
        {
            // Any failure from action lookup, the authority check or a command without an
            // exception handler is logged, stored under the error key, and mapped through the
            // global present manager.
            ex.printStackTrace();
            logWriter.warn("Catch an exception in the main servlet:");
            ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
            ex.printStackTrace(new PrintStream(out));
            logWriter.error(out.toString());
            context.getRequest().setAttribute(this.REQ_ERROR_KEY, ex);

            //根据错误来调入相应的JSP页面。
            handler = presentMgr.getHandler(ex);
            // A null handler here is replaced by the "*" handler further down.
            if (handler == null)
            {
                logWriter
                        .error("But the main servlet can't find the handler to handle this exception");
            }
        } catch (Throwable t)
        {
            // Errors that are not Exceptions are only logged; the handler keeps whatever value it
            // already had.
            t.printStackTrace();
            logWriter.warn("Catch an Throwable in the main servlet:");
            ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
            t.printStackTrace(new PrintStream(out));
            logWriter.error(out.toString());
        } finally
        {

            // Clear up all resource allocated in this request
            context.cleanup();
        }
        // The total servlet time is only measured when INFO logging is enabled; otherwise it stays
        // 0.
        long timeUsedInServlet = 0;
        if (logWriter.isInfoEnabled())
        {
            timeUsedInServlet = System.currentTimeMillis() - timeStartServlet;
            logWriter.info(new StringBuffer(
                    "Total Servlet used:(ms):[ ").append(timeUsedInServlet)
                    .append("]"));
        }

        // The "*" handler is the fallback whenever no result code or exception selected a handler.
        if (handler == null)
        {
            logWriter
                    .info("Using the default handler to handle the response page");
            handler = presentMgr.getHandler("*");
        }
        // If the "*" handler is also missing, nothing is presented here.
        if (handler != null)
        {
            handler.present(context, confRepository, request, response);
        }
        if (logWriter.isInfoEnabled())
        {
            // Subtracting the servlet time and the start time leaves the time spent in present.
            // For example, a start of 1000, a servlet time of 200 and a present call finishing at
            // 1500 gives 1500 - 200 - 1000 = 300 ms.
            long timeUsedInJSP = System.currentTimeMillis()
                    - timeUsedInServlet - timeStartServlet;
            logWriter.info(new StringBuffer(
                    "Time used in JSP used:(ms)[").append(timeUsedInJSP)
                    .append("]"));
        }

    }

}
