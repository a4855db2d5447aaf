/*
 * End-to-end tests that drive the running web application over HTTP. Each request returns its
 * page, or a redirect's Location, as a string, and the asserts look for titles and text in it. A
 * new CookieManager before every test starts a fresh session, while cookies set within a test,
 * such as the log-in, carry on to its later requests. Titles tell the pages apart: Chinese for the
 * default language, English for en-US. adminLogins reads OA_LOG straight from the application's H2
 * file.
 */
package com.ibm.ebiz.base;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Before;
import org.junit.Test;

/**
 * The web application's actions and their rules, over HTTP against the war that jetty-maven-plugin runs
 * from pre-integration-test on (port it.port, database file ebiz.db).
 */
public class WebAppIT {
	/**
	 * The port comes from the it.port property, defaulting to 18080.
	 */
	private static final String BASE = "http://127.0.0.1:" + System.getProperty("it.port", "18080");
	/**
	 * The boundary XYZ matches the "--XYZ" separators that field and file write.
	 */
	private static final String MULTIPART = "multipart/form-data; boundary=XYZ";
	/**
	 * Titles of the default-language result, error and log-in pages.
	 */
	private static final String RESULT = "<title>结果</title>";
	private static final String ERROR = "<title>错误</title>";
	private static final String LOGIN = "<title>请登录</title>";

	@Before
	public void newSession() {
		// HttpURLConnection uses the default CookieHandler, so the session cookie persists only
		// until the next test replaces it.
		CookieHandler.setDefault(new CookieManager());
	}

	@Test
	public void testCommandAction() throws Exception {
		assertHas(get("test.go?id=1"), RESULT, "first row");
		assertHas(get("test.go?id=3"), RESULT, "third row");
		// An empty id is expected to return the second row.
		assertHas(get("test.go?id="), RESULT, "second row");
		assertHas(get("nosuch.go"), ERROR, "NoSuchActionException: nosuch.go");
		// Without a log-in, the secure path shows the log-in page. Logged in as bob on P2, it
		// gives AccessDeniedException instead, so a log-in alone is not enough.
		assertHas(get("secure/test.go?id=1"), LOGIN, "NullPrincipalException");
		assertHas(get("login.go?login=bob&actviePositionId=P2"), RESULT, "user: BOB");
		assertHas(get("secure/test.go?id=1"), ERROR, "AccessDeniedException");
	}

	@Test
	public void custServlet() throws Exception {
		assertHas(get("test.do?id=1"), RESULT, "first row");
	}

	@Test
	public void loginCmd() throws Exception {
		// alice on P3 is refused, and no session is left behind: the secure page still asks for a
		// log-in.
		assertHas(get("login.go?login=alice&actviePositionId=P3"), ERROR, "AuthException");
		assertHas(get("secure/test.go?id=1"), LOGIN);
		assertHas(get("login.go?login=alice&actviePositionId=P1"), RESULT, "user: ALICE");
		assertHas(get("secure/test.go?id=3"), RESULT, "third row");
		newSession();
		// A new session, logged in through the iv-user header instead of the login parameter.
		assertHas(get("login.go?actviePositionId=P1", "iv-user", "alice"), RESULT, "user: ALICE");
		assertHas(get("secure/test.go?id=1"), RESULT, "first row");
	}

	@Test
	public void wasLogin() throws Exception {
		// Counting before and after keeps rows from earlier runs on the same file out of the
		// check.
		int audits = adminLogins();
		assertHas(post("waslogin.go", "_userid=admin&_password=admin"), RESULT, "user: Admin", "code: 00000001");
		assertEquals(audits + 1, adminLogins());
		assertHas(get("test.go?id=1"), RESULT, "user: Admin", "first row");
		newSession();
		// Both an unknown and a frozen user get code 11111111 and no user. The session stays
		// anonymous, so test.go shows an empty user too.
		assertHas(post("waslogin.go", "_userid=nobody&_password=x"), ERROR, "code: 11111111", "user: </p>");
		assertHas(post("waslogin.go", "_userid=frozen&_password=frozen"), ERROR, "code: 11111111", "user: </p>");
		assertHas(get("test.go?id=1"), RESULT, "user: </p>");
	}

	@Test
	public void languageAndDevice() throws Exception {
		assertHas(get("test.go?id=1"), RESULT, "first row");
		// The language cookie or Accept-Language picks the English pages. A Windows CE agent gets
		// the PDA page, and a WML Accept gets a WML page.
		assertHas(get("test.go?id=1", "Cookie", "language=en-US"), "<title>Result</title>", "first row");
		assertHas(get("test.go?id=1", "Accept-Language", "en-US,zh-CN;q=0.5"), "<title>Result</title>");
		assertHas(get("test.go?id=1", "User-Agent", "Mozilla/4.0 (Windows CE)"), "<title>结果 (PDA)</title>");
		assertHas(get("test.go?id=1", "Accept", "text/vnd.wap.wml", "Cookie", "language=en-US"), "<wml>",
				"title=\"Result (WML)\"", "first row");
	}

	@Test
	public void upload() throws Exception {
		// Files and fields are interleaved, and the result must list them all.
		String page = upload(field("id", "3") + file("f1", "a.txt", "hello one") + field("count", "2")
				+ file("f2", "b.txt", "两个文件"));
		// The page shows the XML escaped, hence x(). "hello one" is 9 bytes, "两个文件" is 12. In each
		// record, value comes before field.
		assertHas(page, RESULT, x("<name>a.txt</name>"), x("<size>9</size>"), x("<content>hello one</content>"),
				x("<name>b.txt</name>"), x("<size>12</size>"), x("<content>两个文件</content>"),
				x("<value>2</value><field>count</field>"), x("<value>third row</value><field>FIELDB</field>"));
		// count=9 fails the parameter check and names the value.
		assertHas(upload(field("id", "3") + field("count", "9")), ERROR, "InvalidParameterException: count=9");
		// 400 three-byte characters plus two letters must come back whole.
		String note = "ab" + "两".repeat(400);
		assertHas(upload(field("id", "3") + field("note", note)), RESULT, x("<value>" + note + "</value><field>note</field>"));
		// one byte over the configured maxsize (1048576)
		page = upload(field("id", "3") + file("f1", "big.txt", "a".repeat(1048577)) + field("count", "2"));
		// The oversize file is dropped, while the fields around it still arrive.
		assertHas(page, RESULT, x("<value>2</value><field>count</field>"));
		assertFalse(page.contains("big.txt"));
	}

	@Test
	public void presentHandlerPerResultCode() throws Exception {
		assertHas(get("test.go?id=1"), RESULT, "code: 00000000");
		// Leaving out id gives an error page with code 00000001. Log-out gives a result page with
		// an empty code.
		assertHas(get("test.go"), ERROR, "code: 00000001");
		assertHas(get("logout.go"), RESULT, "code: </p>");
	}

	@Test
	public void languageAndDeviceRules() throws Exception {
		// The cookie wins over Accept-Language, and an unsupported fr-FR alone falls back to the
		// default. With en-US listed after it at q=0.8, en-US is picked.
		assertHas(get("test.go?id=1", "Cookie", "language=zh-CN", "Accept-Language", "en-US"), RESULT);
		assertHas(get("test.go?id=1", "Accept-Language", "fr-FR"), RESULT);
		assertHas(get("test.go?id=1", "Accept-Language", "fr-FR,en-US;q=0.8"), "<title>Result</title>");
		assertHas(get("include/test.go?id=1"), RESULT, "first row");
		// The redirect path answers with a 302 to the en-US result page.
		assertEquals("Location: " + BASE + "/en-US/result.jsp",
				get("redirect/test.go?id=1", "Cookie", "language=en-US"));
		// Under include/, the PalmOS agent and the en-US cookie still select the English PDA page.
		assertHas(get("include/test.go?id=2", "User-Agent", "PalmOS", "Cookie", "language=en-US"),
				"<title>Result (PDA)</title>", "second row");
	}

	@Test
	public void sessionKeyCleanup() throws Exception {
		get("login.go?login=alice&actviePositionId=P1");
		assertHas(get("secure/test.go?id=1"), RESULT, "user: ALICE");
		assertHas(get("logout.go"), RESULT, "user: </p>");
		// After log-out, the secure page asks for a log-in again.
		assertHas(get("secure/test.go?id=1"), LOGIN);
	}

	@Test
	public void paramCheckerRulesAndChain() throws Exception {
		// A missing id and an id of 7 fail before any Upload data is shown. Text and zero counts
		// fail the count check.
		assertHas(upload(field("count", "2")), ERROR, "id=null");
		String page = upload(field("id", "7"));
		assertHas(page, ERROR, "id=7");
		assertFalse(page.contains("Upload"));
		assertHas(upload(field("id", "1") + field("count", "x")), ERROR, "count=x");
		assertHas(upload(field("id", "1") + field("count", "0")), ERROR, "count=0");
	}

	@Test
	public void malformedMultipart() throws Exception {
		// A part with no headers leaves id missing. A body without the closing boundary still
		// yields the id field but drops the file.
		assertHas(upload("--XYZ\r\nbroken\r\n\r\nx\r\n"), ERROR, "id=null");
		String cut = field("id", "2") + file("f1", "a.txt", "no end");
		String page = send("upload.go", MULTIPART, cut.getBytes(UTF_8));
		assertHas(page, RESULT, "second row");
		assertFalse(page.contains("a.txt"));
	}

	private static void assertHas(String page, String... parts) {
		for (String part : parts) {
			// The failure message includes the whole page, to show what came back instead.
			assertTrue(part + " not in:\n" + page, page.contains(part));
		}
	}

	/** XML as the pages show it. */
	private static String x(String xml) {
		// Only angle brackets are escaped, matching the expected text of the pages.
		return xml.replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String field(String name, String value) {
		// CRLF line ends and a blank line before the value follow the multipart form layout.
		return "--XYZ\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n";
	}

	private static String file(String name, String fileName, String content) {
		return "--XYZ\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: text/plain\r\n\r\n" + content + "\r\n";
	}

	private static String upload(String parts) throws IOException {
		// The closing "--XYZ--" delimiter ends every body built here.
		return send("upload.go", MULTIPART, (parts + "--XYZ--\r\n").getBytes(UTF_8));
	}

	private static String get(String path, String... headers) throws IOException {
		return send(path, null, null, headers);
	}

	private static String post(String path, String form) throws IOException {
		return send(path, "application/x-www-form-urlencoded", form.getBytes(UTF_8));
	}

	/** The page, or "Location: ..." for a redirect; headers are name, value pairs. */
	private static String send(String path, String contentType, byte[] body, String... headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(BASE + "/" + path).openConnection();
		// Redirects are not followed, so the 302 and its Location can be checked.
		conn.setInstanceFollowRedirects(false);
		for (int i = 0; i < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			conn.getOutputStream().write(body);
		}
		// Only a 302 counts as a redirect. A 4xx or 5xx status makes getInputStream throw, failing
		// the test, so error pages are read only when served with a success status.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
			return "Location: " + conn.getHeaderField("Location");
		}
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}

	/** OA_LOG rows of admin's log-ins, read from the web application's database. */
	private static int adminLogins() throws Exception {
		// AUTO_SERVER lets this connection open the database file that the running application
		// also holds.
		try (Connection conn = DriverManager.getConnection(
				"jdbc:h2:file:" + System.getProperty("ebiz.db") + ";AUTO_SERVER=TRUE", "sa", "sa");
				ResultSet rs = conn.createStatement().executeQuery(
						"select count(*) from OA_LOG where LOG_USER = 'Admin' and LOG_OPERATION = 'User Login'")) {
			// count(*) always returns exactly one row.
			rs.next();
			return rs.getInt(1);
		}
	}
}
