/*
 * Wraps one API_TS connection and session context so callers can log in, open, run named API
 * calls, page through results and run transactions. The factory, settings and UUID generator are
 * shared by every instance and created once when the class loads; the connection and context
 * belong to each instance. Calls must follow the order login, open, then calls or
 * begin/commit/rollback, and close last. login creates the context that the server-id and
 * block-size methods change, and call sends that context with every request, so those settings
 * apply to later calls.
 */
package com.quavevel.common;

import com.csgsystems.aruba.connection.BSDMSessionContext;
import com.csgsystems.aruba.connection.BSDMSettings;
import com.csgsystems.aruba.connection.Connection;
import com.csgsystems.aruba.connection.ConnectionFactory;
import com.csgsystems.aruba.connection.ServiceException;
import com.csgsystems.bali.connection.ApiMappings;
import com.csgsystems.fx.security.util.FxException;
import com.quavevel.exception.APITSException;
import com.ibm.ebiz.base.ObjectBase;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

public class APITSConnection extends ObjectBase {

	/**
	 * Shared by all instances and set only in the static block below, so they are ready before any
	 * instance exists.
	 */
	private static ConnectionFactory factory = null; //
	private static BSDMSettings settings = null; //
	private static UUIDGenerator uuidgen = null; //
	/**
	 * Created by open and cleared by close; begin, commit, rollback and call all use it, so open
	 * must run first.
	 */
	private Connection connection = null; //
	/**
	 * Created by login; setServer, setBlockSize, getServeId and call all read it, so calling them
	 * before login throws NullPointerException.
	 */
	private BSDMSessionContext context = null; //

	/**
	 * Passed as the first argument of beginTransaction; stays 0 unless setTimeOut is called.
	 */
	private int timeOut = 0;

	static {
		try {
			factory = ConnectionFactory.instance();
			settings = BSDMSettings.getDefault();
			uuidgen = new UUIDGenerator();
		} catch (Throwable ex) {
			// If setup fails, class initialization fails, so the class cannot be used at all
			// rather than running with a null factory.
			throw new ExceptionInInitializerError(ex);
		}
	}

	/**
	 * APITSConnection 构造方法
	 */
	public APITSConnection() {

	}

	/**
	 * 设置APITS库的 ServerId
	 * 
	 * @param serverId
	 *            APITS库的 ServerId
	 */
	public void setServer(Integer serverId) {
		context.setServerId(serverId);
	}

	/**
	 * 获取APITS库的 ServerId
	 * 
	 * @return APITS库的 ServerId
	 */
	public Integer getServeId() {
		return context.getServerId();
	}

	/**
	 * 设置APITS库的 返回记录数
	 * 
	 * @param size
	 *            APITS库的 返回记录数
	 */
	public void setBlockSize(Integer size) {
		context.setBlockSize(size);
	}

	/**
	 * 获取APITS库的 返回记录数
	 * 
	 * @return APITS库的返回记录数
	 */
	public int getBlockSize() {
		return context.getBlockSize();
	}

	/**
	 * 功能：打开APITS session，使用默认登陆信息
	 */
	public void login() {
		login("CSGFx", "arborsv", "<password>");
	}

	/**
	 * 功能：打开APITS session
	 * 
	 * @param userRealm
	 *            USER_POOL
	 * @param userID
	 *            用户名
	 * @param password
	 *            密码
	 */
	public void login(String userRealm, String userID, String password) {
		// Only the first call creates the context. Its block size is set to Integer.MAX_VALUE so
		// plain calls return every row unless a paging method lowers it.
		if (null == context) {
			context = BSDMSessionContext.getDefaultContext();
			context.setBlockSize(new Integer(Integer.MAX_VALUE));
		}
	}

	/**
	 * 功能：获取connection 建立APITS连接
	 */
	public void open() {
		// A second open reuses the existing connection. On failure the ServiceException is printed
		// and then rethrown wrapped in an APITSException.
		if (null == connection) {
			try {
				connection = factory.createConnection(settings);
			} catch (ServiceException se) {
				se.printStackTrace();
				se.printItem();

				throw new APITSException(
						"create API_TS connection ServiceException", se);
			}
		}
	}

	/**
	 * 功能：关闭APIT session 默认什么也没做
	 */
	public void logout() {
		return;
	}

	/**
	 * 功能：关闭 APIT connection
	 */
	public void close() {
		if (null != connection) {
			try {
				// The resets come after connection.close(), so if close throws, the catch prints
				// the error and both fields keep their old values.
				connection.close();

				connection = null;
				// Clearing the context as well means a reused instance needs both login and open
				// again.
				context = null;
			} catch (Exception ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * 功能：开始事务
	 * 
	 * @throws APITSException
	 */
	public void begin() throws APITSException {

		try {
			// The Throwable branch also wraps runtime errors, such as the NullPointerException
			// thrown when open has not run.
			connection.beginTransaction(this.timeOut, 0);

		} catch (ServiceException se) {
			throw new APITSException(
					"begin API_TS transaction ServiceException", se);

		} catch (Throwable err) {
			throw new APITSException("begin API_TS transaction error", err);
		}
	}

	/**
	 * 功能：提交事务
	 * 
	 * @throws APITSException
	 */
	public void commit() throws APITSException {

		try {
			connection.endTransaction(0);
		} catch (ServiceException se) {
			throw new APITSException(
					"commit API_TS transaction ServiceException", se);

		} catch (Throwable err) {
			throw new APITSException("commit API_TS transaction error", err);
		}
	}

	/**
	 * 功能：回滚事务
	 * 
	 * @throws APITSException
	 */
	public void rollback() throws APITSException {

		try {
			connection.abortTransaction(0);
		} catch (ServiceException se) {
			throw new APITSException(
					"rollback API_TS transaction ServiceException", se);

		} catch (Throwable err) {
			throw new APITSException("rollback API_TS transaction error", err);
		}
	}

	/**
	 * 执行method 获取表中记录总数
	 * 
	 * @param callName
	 *            接口名（不带call）
	 * @param request
	 *            请求参数
	 * @return 表中记录总数
	 * @throws APITSException
	 */
	public int getTotalCount(String callName, HashMap request)
			throws APITSException {
		int totalCount = 0;
		// Block size 0 asks the server for the count only; the response must hold an Integer under
		// TotalCount, or the cast fails.
		this.setBlockSize(new Integer(0));
		HashMap response = this.call(callName, request);
		totalCount = ((Integer) response.get("TotalCount")).intValue();
		this.setBlockSize(new Integer(Integer.MAX_VALUE));
		return totalCount;
	}

	/**
	 * 执行method 并分页
	 * 
	 * @param callName
	 *            接口名（不带call）
	 * @param request
	 *            请求参数
	 * @param pageNo
	 *            第几页
	 * @param pageSize
	 *            每页显示记录数
	 * @return 处理结果
	 * @throws APITSException
	 */
	public HashMap call(String callName, HashMap request, int pageNo,
			int pageSize) throws APITSException {
		HashMap response = null;
		int recordCount = this.getTotalCount(callName, request);
		int maxPage = 0;
		// This rounds up: 25 records with pageSize 10 gives 25 % 10 = 5, so maxPage = 2 + 1 = 3. A
		// pageSize of 0 throws ArithmeticException here.
		if (recordCount % pageSize == 0) {
			maxPage = recordCount / pageSize;
		} else {
			maxPage = recordCount / pageSize + 1;
		}
		this.setBlockSize(new Integer(pageSize));
		// Index is a zero-based row offset: pageNo 3 with pageSize 10 gives 20. It is written into
		// the caller's request map.
		request.put("Index", new Integer((pageNo - 1) * pageSize));
		response = this.call(callName, request);
		// Restores the unlimited block size, as getTotalCount does, so later plain calls return
		// every row.
		this.setBlockSize(new Integer(Integer.MAX_VALUE));
		// Paging details are added to the response map the server returned.
		response.put("TotalCount", new Integer(recordCount));
		response.put("MaxPage", new Integer(maxPage));
		response.put("PageNo", new Integer(pageNo));
		response.put("PageSize", new Integer(pageSize));
		return response;
	}

	/**
	 * 执行apits method
	 * 
	 * @param callName
	 *            接口名（不带call）,如ServiceChangeGet
	 * @param request
	 *            请求参数
	 * @return 处理结果
	 * @throws APITSException
	 */
	public HashMap call(String callName, HashMap request) throws APITSException {
		HashMap response = null;
		try {
			// log is inherited from ObjectBase; in debug mode the request and response are dumped
			// to standard output.
			if (log.isDebugEnabled()) {
				System.out.println("===========call API_TS - " + callName
						+ " request :\n");
				printHashMap(request);
			}
			// 补充call
			String apicall = ApiMappings.getCallName(callName);
			// The instance context goes with every call, so the current server id and block size
			// decide where the call runs and how many rows come back.
			response = connection.call(context, apicall, request);
			if (log.isDebugEnabled()) {
				System.out.println("==========call API_TS - " + callName
						+ " response :\n");
				printHashMap(response);
			}
			return response;

		} catch (ServiceException se) {
			throw new APITSException("call API_TS - " + callName
					+ " ServiceException", se);

		} catch (FxException fe) {
			throw new APITSException("call API_TS - " + callName
					+ " FxException", fe);

		} catch (IOException ioe) {
			throw new APITSException("call API_TS - " + callName
					+ " IOException", ioe);

		} catch (Throwable err) {
			throw new APITSException("call API_TS - " + callName + " error", err);
		}
	}

	/**
	 * 获取超时时间
	 * 
	 * @return 超时时间
	 */
	public int getTimeOut() {
		return timeOut;
	}

	/**
	 * 设置超时时间
	 * 
	 * @param timeout
	 *            超时时间
	 */
	public void setTimeOut(int timeout) {
		this.timeOut = timeout;
	}

	/**
	 * 打印MAP对象
	 * 
	 * @param map
	 *            要打印的MAP对象
	 */
	public static void printHashMap(HashMap map) {
		try {
			// The writer is flushed but not closed, because closing it would also close
			// System.out.
			BufferedWriter bw = new BufferedWriter(new PrintWriter(System.out));
			ServiceException.printMap(bw, map, 2);
			bw.flush();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * 获取context
	 * 
	 * @return context对象
	 */
	public BSDMSessionContext getContext() {
		return context;
	}

}
