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

public class WebPortalCustServlet extends HttpServlet {

	protected static String SESS_PREV_URL = "_PreviousUrl";

	protected static String SESS_PREV_KEY = "_PreviousKey";

	protected static String REQ_ERROR_KEY = "_error";

	protected static String REQ_REDIR_URL = "";

	protected static String REQ_OLD_URL = "";

	protected String configFile = null;

	protected String tblConstant = null;// The list of constant for the curren
										// application

	protected static String encoding = "UTF-8";

	public static ConfigRepository confRepository = null;

	protected Category logWriter = null;

	private static String LEAVE_PREFIX = "[O]:";

	private static String ENTER_PREFIX = "[I]:";

	/*****************************************************
	 * default logger property configuration
	 */
	static {
		try {
			Category rootLogger = Category.getRoot();
			rootLogger.setPriority(Priority.DEBUG);
			FileAppender appender = new FileAppender();
			appender.setFile("System.out");
			rootLogger.addAppender(appender);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void destroy() {
		System.out.println("in servelet destroy");
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, UnsupportedEncodingException {
		// The request encoding must be set before any parameter is read, or it has no effect;
		// requests on either method are decoded as GBK.
		request.setCharacterEncoding("GBK");
		performTask(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, UnsupportedEncodingException {
		request.setCharacterEncoding("GBK");
		performTask(request, response);
	}

	public void init(ServletConfig _config) throws ServletException {
		super.init(_config);

		this.logWriter = Category.getInstance(this.getClass());

		// The configFile init parameter is required; initServlet rejects a missing one with a
		// ServletException, which stops the servlet from starting.
		this.configFile = _config.getInitParameter("configFile");
		initServlet(this.configFile);
	}

	/***************************************************
	 * Since it is a template class, we need to provide a method for initialized
	 * the whole system
	 */
	public void initServlet(String configFile) throws ServletException {
		System.out.println("------------->>>> WebPortalCustServlet initializing......"
				+ "         <<<<--------------");
		if (configFile == null) {
			System.out.println("missing the init parameter [configFile]");
			throw new ServletException("missing the init parameter [configFile]");
		}

		loadConfig();

		System.out.println("------------->>>> WebPortalCustServlet initialization finished  "
				+ "  <<<<--------------");
	}

	/**
	 * Parses the configuration file and loads it into the config repository.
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
			parser.parse(configFile);
			ConfigRepository rpsp = ConfigRepository
					.getHandle(getServletContext().getRealPath("/"));
			rpsp.ReadConfig(parser.getDocument().getDocumentElement());
			// The shared repository is replaced only after the whole file is read; a failed load
			// throws and leaves the earlier repository in place.
			confRepository = rpsp;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new ServletException(e.getLocalizedMessage());
		}
	}

	/*****************************************************
	 * Perform all the actions in the MVC framework
	 * 
	 * @param request
	 *            Http Request
	 * @param response
	 *            Http Response
	 * @throws ServletException
	 */
	protected void performTask(HttpServletRequest request, HttpServletResponse response)
			throws ServletException {
		if (logWriter.isDebugEnabled()) {
			System.out.println("in WebPortalCustServlet");
		}

		// Record the time for executing the busibess logic
		long timeStartServlet = System.currentTimeMillis();

		// Analysis the user request.
		logWriter
				.debug("<<<<<<<<<<<<<<<<<<< Start to serve user request , analyzing the request now >>>>>>>>>>>>>>>");
		String reqUrl = request.getRequestURI();

		// Everything from the first '?' on is cut off, so session URL matching below compares bare
		// paths.
		if (reqUrl.indexOf("?") > 0) {
			reqUrl = reqUrl.substring(0, reqUrl.indexOf("?"));
		}
		String servletpath = request.getServletPath();
		String contentPath = request.getContextPath();
		if (logWriter.isDebugEnabled()) {
			System.out.println("servlet path-->" + servletpath);
			System.out.println("reqUrl-->" + reqUrl);
			System.out.println("contentPath-->" + contentPath);
		}
		// The action is the URI after the context path and its slash, e.g. context "/app" and URI
		// "/app/mod/list.do" give "mod/list.do"; with the root context "" the leading "/" alone is
		// dropped.
		String action = reqUrl.substring(reqUrl.indexOf(contentPath) + contentPath.length() + 1);

		if (logWriter.isDebugEnabled()) {
			logWriter.debug("ReqURL      = " + reqUrl);
			logWriter.debug("ServletPath = " + servletpath);
			logWriter.debug("Action      = " + action);
		}

		if (logWriter.isDebugEnabled()) {
			logWriter.debug("Try to execute the action: " + action);
			System.out.println("Try to execute the action: " + action);
		}

		RequestContext context = new RequestContext(request, response);
		context.config = WebPortalCustServlet.confRepository;
		context.log = this.logWriter;
		PresentManager presentMgr = confRepository.getPresentMgr();
		PresentHandler handler = null;

		String modulename = "";
		// The module name is the action's first path segment ("mod" in the example above), or ""
		// when the action has no "/" past its first character.
		if (action.indexOf("/") > 0)
			modulename = action.substring(0, action.indexOf("/"));

		Module module = null;

		HttpSession session = request.getSession(false);

		if (session == null && logWriter.isInfoEnabled()) {
			logWriter.info("Can not retrieve the session now");
		}

		try {
			ActionDef actionDef = confRepository.getAction(action);
			if (actionDef == null) {
				System.out.println("Action [" + action + "] can not been found");
				this.logWriter.error("Action [" + action + "] can not been found");
				throw new NoSuchActionException(action);
			}

			APUser apUser = context.getAPUser();
			String principalNeed = actionDef.getPrincipal();
			// A principal of "*" marks an action open to callers without a logged-in user or
			// principals; every other action requires both.
			if ((apUser == null || apUser.getPrincipals() == null) && !principalNeed.equals("*")) {
				throw new NullPrincipalException("取不到当前操作员信息或当前操作员的权限信息!请重新登陆!");
			}
			if (principalNeed != null && principalNeed.length() > 0
					&& !principalNeed.equals("*")) {
				if (apUser == null && !principalNeed.equals("*")) {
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
						StringBuffer out = new StringBuffer(
								"Current user with principle [");
						out.append(apUser.getLogin());
						out.append("] don't have right to access the action [").append(
								action).append(']');
						logWriter.info(out);
					}
					throw new AccessDeniedException();
				}
			}

			Vector vt = confRepository.prePlugins;
			int i = 0;
			for (i = 0; i < vt.size(); i++) {
				MVCPlugin aPlug = (MVCPlugin) vt.elementAt(i);
			}

			context.action = actionDef;
			BizObject bizObject = new BizObject();
			CommandMap aMap;
			// Commands run in chain order, each next one chosen by context.goNextStep(). The loop
			// ends when that returns null, or as soon as a present handler matches a result code
			// or exception; later commands are then skipped.
			for (aMap = actionDef.getFirstCommandMap(); aMap != null;) {
				String cmdName = aMap.getClassName();

				if (logWriter.isDebugEnabled())
					System.out.println("Try to execute the command:->" + cmdName);

				Command aCommand = aMap.getCommand();

				PresentManager cmdPresent = aMap.getPresentManager();
				CmdResult result = null;

				try {
					/*
					 * Record the time for business logic
					 */
					long timebeforecmd = System.currentTimeMillis();
					result = aCommand.execute(context, aMap);
					// The session is fetched again after each command because a command may create
					// or invalidate it, and the session bookkeeping below must see the current
					// one.
					session = request.getSession(false);
					long timeused = System.currentTimeMillis() - timebeforecmd;
					if (logWriter.isInfoEnabled()) {
						logWriter.info(new StringBuffer(cmdName)
								.append(" used time(ms):[ ").append(timeused).append(']'));
					}
					bizObject.setBizComp(result.getBizComp());
					bizObject.setCode(result.getCode());
					bizObject.setDescription(result.getDesc());
					if (logWriter.isDebugEnabled()) {
						bizObject.dump(System.out);
					}
					// Only commands mapped with resultnext pass their business component on to the
					// context for the following commands; bizObject holds just the latest result.
					if (aMap.isResultnext()) {
						context.mergeBizComp(result.getBizComp());
					}

					if (logWriter.isDebugEnabled()) {
						logWriter.debug("command [" + cmdName + "] return :"
								+ result.getCode());
					}

					if (cmdPresent != null) {
						if (logWriter.isDebugEnabled()) {
							logWriter.debug("Dumping current present manager:"
									+ cmdPresent.getHashHandlers());
						}
						// The handler is looked up by the command's result code, so the same
						// command can lead to different pages per code.
						handler = cmdPresent.getHandler(result.getCode());
					} else {
						if (logWriter.isDebugEnabled()) {
							logWriter
									.debug("Can not find the present manager for command ["
											+ cmdName + ']');
						}
					}

					if (handler != null) {
						if (logWriter.isDebugEnabled()) {
							logWriter
									.debug("Find a present handler and break the loop >>>>>>>>>");
							logWriter.debug("Command Name = " + cmdName);
							logWriter.debug("Return  Code = " + result.getCode());
							logWriter.debug("Handler Name = "
									+ handler.getPresentTarget());
						}
						break;
					} else {
						logWriter
								.debug("Can't get corresponding handler for command: "
										+ cmdName);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// The exception is stored on the request before the handler lookup so the
					// chosen page can render it.
					context.getRequest().setAttribute(REQ_ERROR_KEY, e);
					if (cmdPresent != null)
						handler = cmdPresent.getHandler(e);
					if (handler != null) {
						logWriter.error("Catch an exception in the main servlet:");
						ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
						e.printStackTrace(new PrintStream(out));
						logWriter.error(out.toString());
						break;
					} else
						throw e;
				}
				aMap = context.goNextStep();
				if (logWriter.isDebugEnabled()) {
					logWriter.debug("Goto next command >>>>>>>>>>>>>");
					logWriter.debug("Current CMD = " + cmdName);
					logWriter.debug("Next Mapper = " + aMap);
				}
			}

			// Maintain the session key of the action: drop it on the final step,
			// or drop the previous action's key when a new URL is requested
			if (session != null) {
				String key = actionDef.getSessionkey();
				if (key != null) {
					if (actionDef.isFinalstep()) {
						session.removeAttribute(key);
					} else {
						if (actionDef.getMultistep() == 0) {
							String sOldUrl = (String) session.getAttribute(SESS_PREV_URL);
							String sOldKey = (String) session.getAttribute(SESS_PREV_KEY);
							// For a single-step action, the data kept under the previous action's
							// session key is dropped once a different URL is requested; a repeat
							// of the same URL keeps it.
							if (!reqUrl.equalsIgnoreCase(sOldUrl) && sOldKey != null) {
								session.removeAttribute(sOldKey);
							}
						}
					}
				}
				// The current URL and key are recorded on every request with a session, so the
				// next request can tell whether the user moved on.
				session.setAttribute(SESS_PREV_URL, reqUrl);
				if (key != null) {
					session.setAttribute(SESS_PREV_KEY, key);
				}
			}

			// post-plugin process
			vt = confRepository.postPlugins;

			for (i = 0; i < vt.size(); i++) {
				MVCPlugin aPlugin = (MVCPlugin) vt.elementAt(i);
			}

			request.setAttribute("businessobject", bizObject);

		} catch (Exception e) {
			// Exceptions are logged and handed to the present handler registered
			// for them, which renders a page with the error details
			e.printStackTrace();
			logWriter.warn("Catch an exception in the main servlet:");
			ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
			e.printStackTrace(new PrintStream(out));
			logWriter.error(out.toString());
			context.getRequest().setAttribute(REQ_ERROR_KEY, e);
			handler = presentMgr.getHandler(e);
			if (handler == null) {
				logWriter
						.error("But the main servlet can't find the handler to handle this exception");
			}
		} catch (Throwable t) {
			t.printStackTrace();
			logWriter.warn("Catch an Throwable in the main servlet:");
			ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
			t.printStackTrace(new PrintStream(out));
			logWriter.error(out.toString());
		} finally {
			// Context cleanup runs before the page is presented, so the presenter works with the
			// request and response rather than resources held by the context.
			context.cleanup();
		}

		// output
		long timeUsedInServlet = 0;

		if (logWriter.isInfoEnabled()) {
			timeUsedInServlet = System.currentTimeMillis() - timeStartServlet;
			logWriter.info(new StringBuffer("Total Servlet used:(ms):[ ").append(
					timeUsedInServlet).append("]"));
		}

		// When no command or exception matched a handler, the handler registered under "*" renders
		// the page; if there is none, nothing is written.
		if (handler == null) {
			logWriter.info("Using the default handler to handle the response page");
			handler = presentMgr.getHandler("*");
		}
		if (handler != null) {
			handler.present(context, confRepository, request, response);
		}

		if (logWriter.isInfoEnabled()) {
			// This measures only the presenting step, e.g. start 1000, servlet time 150 and now
			// 1400 give 250 ms. It relies on timeUsedInServlet being set under the same info
			// check.
			long timeUsedInJSP = System.currentTimeMillis() - timeUsedInServlet
					- timeStartServlet;
			logWriter.info(new StringBuffer("Time used in JSP used:(ms)[").append(
					timeUsedInJSP).append("]"));
		}

	}

}
