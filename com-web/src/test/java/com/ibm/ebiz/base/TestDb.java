package com.ibm.ebiz.base;

import com.ibm.ebiz.protocol.NormalProtocol;
import com.ibm.ebiz.security.WebPrincipal;
import com.ibm.ebiz.service.ServiceManager;
import com.ibm.ebiz.util.XMLUtil;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.servlet.http.HttpServletRequest;

import org.h2.jdbcx.JdbcDataSource;

/**
 * The data tests' setting: H2 in Oracle mode with the web app's schema.sql, the LOG and DB
 * services as WEB-INF/config.xml declares them (this class is the JNDI context DBService looks
 * up), and a RequestContext over a request that holds only parameters.
 */
public class TestDb implements InitialContextFactory {

	public static String url(String db) {
		// DB_CLOSE_DELAY=-1 keeps an in-memory database alive after its last connection closes, so
		// separate connections to one name share data. INIT runs schema.sql on every connection,
		// so the script must tolerate running against an existing database.
		return "jdbc:h2:mem:" + db + ";MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";
	}

	public static Connection open(String db) throws SQLException {
		return DriverManager.getConnection(url(db));
	}

	private static int databases;

	/** A connection to a database of its own. */
	public static synchronized Connection fresh() throws SQLException {
		// The counter grows on every call, so the names db1, db2, and so on never repeat within a
		// JVM.
		return open("db" + ++databases);
	}

	/** Connections of the DB service come from the database "ebiz". */
	public Context getInitialContext(Hashtable env) {
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL(url("ebiz"));
		// Every lookup returns this data source, whatever the name. All other Context methods
		// return null.
		return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Context.class },
				(proxy, method, args) -> method.getName().equals("lookup") ? ds : null);
	}

	/** The connection, keeping in made every statement it prepares or creates. */
	public static Connection tracking(Connection conn, List<Statement> made) {
		return (Connection) Proxy.newProxyInstance(TestDb.class.getClassLoader(), new Class[] { Connection.class },
				(proxy, method, args) -> {
					// Forwards each call to the real connection, then records any Statement
					// result, which includes prepared and callable ones.
					Object result = method.invoke(conn, args);
					if (result instanceof Statement)
						made.add((Statement) result);
					return result;
				});
	}

	private static boolean started;

	/** Starts the LOG and DB services once. */
	public static synchronized void services() {
		// ServiceManager services are global, so they are created once per JVM. Synchronized keeps
		// two first calls from both creating them.
		if (started)
			return;
		started = true;
		ServiceManager.createService(XMLUtil.string2Dom("<ServiceProvider name='LOG' class='com.ibm.ebiz.service.LogService'><init>"
				+ "<param name='log4j.rootCategory' value='WARN, stdout'/>"
				+ "<param name='log4j.appender.stdout' value='org.apache.log4j.ConsoleAppender'/>"
				+ "<param name='log4j.appender.stdout.layout' value='org.apache.log4j.SimpleLayout'/>"
				+ "</init></ServiceProvider>").getDocumentElement());
		ServiceManager.createService(XMLUtil.string2Dom("<ServiceProvider name='DB' class='com.ibm.ebiz.service.DBService'><init>"
				+ "<param name='java.naming.factory.initial' value='" + TestDb.class.getName() + "'/></init>"
				+ "<database name='ebiz' jndiname='java:comp/env/jdbc/ebiz' serverid='1' default='true'/>"
				+ "</ServiceProvider>").getDocumentElement());
	}

	/** A request context for an action with no commands; params are name, value, name, value... */
	public static RequestContext context(WebPrincipal user, String... params) throws Exception {
		Map<String, String[]> values = new HashMap<>();
		// params must come in pairs. A repeated name appends in order, so "a","1","a","2" gives
		// {"1","2"}.
		for (int i = 0; i < params.length; i += 2)
			values.merge(params[i], new String[] { params[i + 1] }, (a, b) -> {
				String[] all = Arrays.copyOf(a, a.length + 1);
				all[a.length] = b[0];
				return all;
			});
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(TestDb.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getParameterValues": return values.get(args[0]);
					// Gives only the first value of a repeated parameter.
					case "getParameter": return values.containsKey(args[0]) ? values.get(args[0])[0] : null;
					case "isUserInRole": return false;
					default: return null;
					}
				});
		services();
		RequestContext ctx = new RequestContext(req, null);
		ctx.action = new ActionDef();
		ctx.action.init(XMLUtil.string2Dom("<action name='test'/>").getDocumentElement());
		ctx.config = ConfigRepository.getHandle();
		// Registers the "Normal" protocol in the shared config repository.
		ctx.config.hashProtocol.put("Normal", new NormalProtocol());
		ctx.member = user;
		return ctx;
	}
}
