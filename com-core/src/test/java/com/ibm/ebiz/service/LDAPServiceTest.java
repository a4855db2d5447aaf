/*
 * Runs an in-memory UnboundID directory on a free loopback port and configures LDAPService and
 * LDAPUtils from the XML the web config uses, passed through ServiceManager. The directory and
 * both services are shared by every test, so each test either only reads fixtures or removes what
 * it changes: carol is added and deleted in one test, and dave is changed and deleted in another.
 * Entries are added and the listener started before the port is written into the provider XML.
 */
package com.ibm.ebiz.service;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Vector;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Category;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import com.ibm.ebiz.member.User;
import com.ibm.ebiz.util.LDAPUtils;
import com.ibm.ebiz.util.XMLUtil;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.listener.Base64PasswordEncoderOutputFormatter;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.InMemoryPasswordEncoder;
import com.unboundid.ldap.listener.SaltedMessageDigestInMemoryPasswordEncoder;
import com.unboundid.ldap.sdk.ReadOnlyEntry;

/** LDAPService and LDAPUtils configured as in the web config, on an in-memory directory. */
public class LDAPServiceTest {

	/**
	 * Placeholders are the service name, its class and the directory port; the credentials match
	 * the bind credentials given to the directory.
	 */
	private static final String PROVIDER = "<ServiceProvider name=\"%s\" class=\"%s\"><init>"
			+ "<param name=\"java.naming.factory.initial\" value=\"com.sun.jndi.ldap.LdapCtxFactory\"/>"
			+ "<param name=\"java.naming.factory.url.pkgs\" value=\"com.sun.jndi.url\"/>"
			+ "<param name=\"java.naming.provider.url\" value=\"ldap://localhost:%d\"/>"
			+ "<param name=\"java.naming.security.principal\" value=\"cn=Directory Manager\"/>"
			+ "<param name=\"java.naming.security.credentials\" value=\"secret\"/>"
			+ "</init></ServiceProvider>";

	private static InMemoryDirectoryServer server;
	private static LDAPService ldap;
	private static LDAPUtils utils;

	@BeforeClass
	public static void startDirectoryAndServices() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=example", "o=shmc");
		config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
		// Port 0 lets the system pick a free port, which getListenPort reads once the server is
		// listening.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		// the directory also knows salted SHA-256 passwords (the others stay in clear)
		InMemoryPasswordEncoder ssha = new SaltedMessageDigestInMemoryPasswordEncoder("{SSHA256}",
				Base64PasswordEncoderOutputFormatter.getInstance(), MessageDigest.getInstance("SHA-256"), 8, true, true);
		// With no primary encoder, new passwords are stored as given; the SSHA-256 encoder lets
		// the directory check values already stored in its format, as erin's is.
		config.setPasswordEncoders(null, ssha);
		server = new InMemoryDirectoryServer(config);
		server.add("dn: o=example", "objectClass: organization", "o: example");
		server.add("dn: o=shmc", "objectClass: organization", "o: shmc");
		// Each name is the text before the comma, so cn=alice,o=example gets sn alice and password
		// alice-pw.
		for (String cn : new String[] { "alice,o=example", "dave,o=example", "bob,o=shmc" }) {
			String name = cn.substring(0, cn.indexOf(','));
			server.add("dn: cn=" + cn, "objectClass: person", "sn: " + name, "userPassword: " + name + "-pw");
		}
		server.add("dn: cn=nopass,o=example", "objectClass: person", "sn: nopass");
		// erin's password is stored already encoded, so authenticating erin goes through the
		// salted check rather than a clear comparison.
		server.add("dn: cn=erin,o=example", "objectClass: person", "sn: erin", "userPassword: " + ssha.encodePassword(
				new ASN1OctetString("erin-pw"), new ReadOnlyEntry("cn=erin,o=example", Collections.emptyList()), Collections.emptyList()).stringValue());
		server.startListening();

		// the directory refuses the first LDAPUtils' bind; the second one must still connect
		String xml = "<ServiceManager>"
				+ String.format(PROVIDER, "LDAPUtils", LDAPUtils.class.getName(), server.getListenPort()).replace("secret", "wrong")
				+ String.format(PROVIDER, "LDAP", LDAPService.class.getName(), server.getListenPort())
				+ String.format(PROVIDER, "LDAPUtils", LDAPUtils.class.getName(), server.getListenPort())
				+ "</ServiceManager>";
		// Providers are created in document order, so the LDAPUtils with the wrong credentials is
		// created before the good one.
		Vector providers = XMLUtil.selectNodes2(XMLUtil.string2Dom(xml).getDocumentElement(), "ServiceProvider");
		for (int i = 0; i < providers.size(); i++) {
			ServiceManager.createService((Element) providers.get(i));
		}
		// LDAP is found by its configured name; LDAPUtils is reached through its static handler,
		// which has to be the connected one for the assertions below to pass.
		ldap = (LDAPService) ServiceManager.getService("LDAP");
		utils = LDAPUtils.getHandler();
	}

	@AfterClass
	public static void stopDirectory() {
		server.shutDown(true);
	}

	/**
	 * Both services work on the same entries: authentication with clear and salted passwords, then
	 * an add, modify, search and delete cycle on carol.
	 */
	@Test
	public void configuredServicesAuthenticateAndAddModifySearchDeleteEntries() throws Exception {
		assertTrue(utils.authenticate("alice", "alice-pw"));
		assertFalse(utils.authenticate("alice", "wrong"));
		assertTrue(utils.authenticate("erin", "erin-pw"));
		assertFalse(utils.authenticate("erin", "wrong"));
		assertEquals("alice-pw", utils.getPass("alice"));
		assertEquals("bob-pw", ldap.getPass("bob"));

		BasicAttributes atts = new BasicAttributes();
		LDAPService.putAttributes(atts, "objectClass", new String[] { "top", "person" });
		LDAPService.putAttribute(atts, "sn", "carol");
		// The password goes in as bytes, and getPass returns it as the text carol-pw.
		LDAPService.putByteAttribute(atts, "userPassword", "carol-pw".getBytes());
		ldap.addEntry("cn=carol,o=shmc", atts);
		assertEquals("carol-pw", ldap.getPass("carol"));

		atts = new BasicAttributes();
		LDAPService.putAttribute(atts, "telephoneNumber", "555");
		ldap.modifyEntry("cn=carol,o=shmc", atts);
		// ldapGetNextEntry takes the first hit of the search; the cn compared here comes from the
		// entry's DN, since the added attributes hold no cn.
		SearchResult found = LDAPService.ldapGetNextEntry(ldap.ldapSearch("o=shmc", "(telephoneNumber=555)"));
		assertEquals("carol", LDAPService.getAttributeValue((BasicAttribute) found.getAttributes().get("cn")));
		assertNotNull(LDAPUtils.ldapGetNextEntry(utils.ldapSearch("o=shmc", "(cn=carol)")));

		ldap.deleteEntry("cn=carol,o=shmc");
		assertNull(ldap.getPass("carol"));
		// After the delete, getPass answers null and the search's next entry is null rather than
		// an exception.
		assertNull(LDAPService.ldapGetNextEntry(ldap.ldapSearch("o=shmc", "(cn=carol)")));
	}

	/**
	 * changePassword stores the new value in clear, since the directory has no primary encoder,
	 * and resetPassword(null) falls back to User.DEFAULT_PASS in both the directory and the
	 * object.
	 */
	@Test
	public void userChangesPasswordAndDeletesItsEntryThroughLDAPUtils() throws Exception {
		User user = new User("dave");
		user.changePassword("dave-new");
		assertEquals("dave-new", server.getEntry("cn=dave,o=example").getAttributeValue("userPassword"));
		assertTrue(utils.authenticate("dave", "dave-new"));
		user.resetPassword(null);
		assertEquals(User.DEFAULT_PASS, server.getEntry("cn=dave,o=example").getAttributeValue("userPassword"));
		assertEquals(User.DEFAULT_PASS, user.getPassword());

		user.deleteFromLdap();
		assertNull(server.getEntry("cn=dave,o=example"));
	}

	/**
	 * Unknown names and an entry without a password give false or null, while add and modify pass
	 * the directory's naming errors through as JNDI exceptions.
	 */
	@Test
	public void unknownNamesMissingPasswordsAndMissingEntries() throws Exception {
		assertFalse(utils.authenticate("nobody", "x"));
		assertNull(utils.getPass("nobody"));
		assertNull(ldap.getPass("nobody"));
		// an entry without userPassword: the failure is logged, the answer is the same as for no entry
		assertFalse(utils.authenticate("nopass", ""));
		assertNull(utils.getPass("nopass"));

		BasicAttributes atts = new BasicAttributes();
		LDAPUtils.putAttribute(atts, "sn", "again");
		try {
			utils.addEntry("cn=alice,o=example", atts);
			fail();
		} catch (NameAlreadyBoundException expected) {
		}
		try {
			utils.modifyEntry("cn=nobody,o=example", atts);
			fail();
		} catch (NameNotFoundException expected) {
		}

		// changePassword logs and throws the directory's error and keeps no new password in the object;
		// deleteFromLdap of a missing entry succeeds silently (JNDI's destroySubcontext is idempotent)
		StringWriter out = new StringWriter();
		// The appender captures what the User logger writes, so the log text can be compared
		// before and after deleteFromLdap.
		Category.getInstance(User.class).addAppender(new WriterAppender(new SimpleLayout(), out));
		User nobody = new User("nobody");
		assertThrows(NameNotFoundException.class, () -> nobody.changePassword("pw"));
		assertNull(nobody.getPassword());
		String logged = out.toString();
		// Code 32 is the LDAP noSuchObject result that the logged message starts with.
		assertTrue(logged, logged.startsWith("ERROR - [LDAP: error code 32 - "));
		nobody.deleteFromLdap();
		assertEquals(logged, out.toString());
	}
}
