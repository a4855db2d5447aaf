/*
 * Wraps one JNDI directory context for adding, deleting, modifying and searching LDAP entries,
 * plus static helpers that build BasicAttributes and read string values back. init must run before
 * any instance method, because it creates ctx from the configuration element and takes the log
 * from ServiceManager's "LOG" entry, so that service should be created before this one. addEntry,
 * deleteEntry, modifyEntry and ldapSearch are synchronized on the instance and share the one
 * context; getPass uses it without that lock.
 */
package com.ibm.ebiz.service;

import com.ibm.ebiz.base.ObjectBase;
import com.ibm.ebiz.member.User;
import com.ibm.ebiz.util.LDAPUtils;
import com.ibm.ebiz.util.XMLUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.w3c.dom.Node;

public class LDAPService implements MVCService {

	private static String LDAP_CONFIG = "ldap";

	public DirContext ctx = null;
	private static LDAPService handler = null;
	/**
	 * Base DN for getPass; its search covers the whole subtree below it.
	 */
	private static String suffix = "o=shmc";
	LogService log = null;

	public synchronized void addEntry(String entryDN, Attributes atts)
			throws NamingException {

		ctx.createSubcontext(entryDN, atts);

	}

	public synchronized void deleteEntry(String entryDN) throws NamingException {

		ctx.destroySubcontext(entryDN);

	}

	/**
	 * Returns only the first value, cast to String, or null when the attribute has no values; a
	 * non-string value throws ClassCastException.
	 */
	public static String getAttributeValue(BasicAttribute ac)
			throws NamingException {
		Enumeration vals = ac.getAll();
		if (!vals.hasMoreElements()) {
			return null;
		}
		return (String) vals.nextElement();
	}

	/**
	 * Sizes the array from size() and fills it in enumeration order, so values "a","b" give
	 * {"a","b"}; an attribute with no values gives null, not an empty array.
	 */
	public static String[] getAttributeValues(BasicAttribute ac)
			throws NamingException {
		Enumeration vals = ac.getAll();
		if (!vals.hasMoreElements()) {
			return null;
		}
		String[] values = new String[ac.size()];
		for (int i = 0; i < ac.size(); i++) {
			values[i] = (String) vals.nextElement();
		}
		return values;
	}

	public static LDAPService getHandler() {
		return handler;
	}

	public String getPass(String name) {
		String base = suffix;
		// the name is passed as a filter argument so that it gets escaped
		String filter = "cn={0}";
		SearchControls constraints = new SearchControls();
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
		try {
			// Only the first matching entry is used, even if several share the cn.
			NamingEnumeration results = ctx.search(base, filter,
					new Object[] { name }, constraints);

			if (!results.hasMore()) {

				return null;
			}
			SearchResult sr = (SearchResult) results.next();
			Attributes atrrs = sr.getAttributes();
			Attribute attr = atrrs.get("userPassword");
			// userPassword is read as raw bytes and decoded with the platform default charset; if
			// the entry lacks it, attr is null and the resulting exception is caught below, so the
			// method returns null.
			return new String((byte[]) attr.get());

		} catch (Exception e) {
			this.log.error(e.getMessage());
			this.log.error("authenticate error!");
		}
		return null;
	}

	public void init(Node aNode) {
		Properties env = new Properties();
		this.log = ServiceManager.getLogService();

		Node initNode = XMLUtil.selectSingleNode2(aNode, "init");

		Hashtable props = ObjectBase.XMLToHashtable(initNode);

		// Each of these keys must be present in the init element: Properties rejects a null value
		// with NullPointerException, and these puts run outside the try.
		env.put("java.naming.factory.initial", (String) props
				.get("java.naming.factory.initial"));
		env.put("java.naming.factory.url.pkgs", (String) props
				.get("java.naming.factory.url.pkgs"));
		env.put("java.naming.provider.url", (String) props
				.get("java.naming.provider.url"));
		env.put("java.naming.security.credentials", (String) props
				.get("java.naming.security.credentials"));
		env.put("java.naming.security.principal", (String) props
				.get("java.naming.security.principal"));

		// If the connection fails, the message is only printed and ctx stays null.
		try {
			this.ctx = new InitialDirContext(env);

		} catch (NamingException e) {
			System.out.println(e.getMessage());
		}

	}

	public static Attribute ldapGetNextAttr(NamingEnumeration attrs)
			throws NamingException {
		// Returns null at the end instead of throwing, so callers loop until null.
		if (!attrs.hasMore())
			return null;
		return (Attribute) attrs.nextElement();
	}

	public static SearchResult ldapGetNextEntry(NamingEnumeration entries)
			throws NamingException {
		if (!entries.hasMore())
			return null;
		return (SearchResult) entries.next();
	}

	public synchronized NamingEnumeration ldapSearch(String base, String filter)
			throws NamingException {

		SearchControls constraints = new SearchControls();
		// Subtree scope searches base and every entry below it, with the filter passed unescaped.
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

		return ctx.search(base, filter, constraints);

	}

	public static void main(String[] args) {
		Properties env = new Properties();
		env.put("java.naming.factory.initial", "com.ibm.jndi.LDAPCtxFactory");
		env.put("java.naming.factory.url.pkgs", "com.ibm.jndi");
		env.put("java.naming.provider.url", "ldap://ldap.example:389");
		env.put("java.naming.security.credentials", "<password>");
		env.put("java.naming.security.principal", "cn=root");

		try {
			LDAPUtils ldaper = new LDAPUtils();
			ldaper.ctx = new InitialDirContext(env);

			User usr = new User();
			usr.setLoginID("demo");

			int step = 1;

		} catch (NamingException e) {
			System.out.println(e.getMessage());
		}
	}

	public synchronized void modifyEntry(String entryDN, Attributes atts)
			throws NamingException {

		// REPLACE_ATTRIBUTE drops all existing values of each attribute named in atts; attributes
		// not listed keep theirs.
		ctx.modifyAttributes(entryDN, DirContext.REPLACE_ATTRIBUTE, atts);

	}

	public static void putAttribute(BasicAttributes as, String attrName,
			String attrValue) {
		BasicAttribute ac = new BasicAttribute(attrName);
		ac.add(attrValue);
		as.put(ac);
	}

	public static void putAttributes(BasicAttributes as, String attrName,
			String[] attrValues) {
		BasicAttribute ac = new BasicAttribute(attrName);
		for (int i = 0; i < attrValues.length; i++) {
			ac.add(attrValues[i]);
		}
		as.put(ac);
	}

	public static void putByteAttribute(BasicAttributes as, String attrName,
			byte[] attrValue) {
		// Stores the whole array as one binary value.
		BasicAttribute ac = new BasicAttribute(attrName, attrValue);
		as.put(ac);
	}

	public static void putByteAttributes(BasicAttributes as, String attrName,
			byte[][] attrValues) {
		BasicAttribute ac = new BasicAttribute(attrName);
		for (int i = 0; i < attrValues.length; i++) {
			ac.add(attrValues[i]);
		}
		as.put(ac);
	}

	public static void putByteAttributes(BasicAttributes as, String attrName,
			boolean[] attrValues) {
		BasicAttribute ac = new BasicAttribute(attrName);
		for (int i = 0; i < attrValues.length; i++) {
			// Each boolean is boxed so the attribute holds Boolean objects rather than strings.
			ac.add(new Boolean(attrValues[i]));
		}
		as.put(ac);
	}
}
