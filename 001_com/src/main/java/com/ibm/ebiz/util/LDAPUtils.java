package com.ibm.ebiz.util;

import com.ibm.ebiz.base.ObjectBase;
import com.ibm.ebiz.member.User;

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

public class LDAPUtils extends ObjectBase {

	private static String LDAP_CONFIG = "ldap";

	public DirContext ctx;

	private static LDAPUtils handler = null;

	public synchronized void addEntry(String entryDN, Attributes atts)
			throws NamingException {
		ctx.createSubcontext(entryDN, atts);
	}

	public boolean authenticate(String name, String pass) {

		String base = User.suffix;
		// The name is passed as a filter argument so that it gets escaped.
		String filter = "cn={0}";
		SearchControls constraints = new SearchControls();
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
		try {
			NamingEnumeration results = ctx.search(base, filter,
					new Object[] { name }, constraints);
			if (results.hasMore()) {
				SearchResult sr = (SearchResult) results.next();
				Attributes atrrs = sr.getAttributes();
				Attribute attr = atrrs.get("userPassword");
				String password = new String((byte[]) attr.get());
				return password.equals(pass);
			} else
				return false;
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error("authenticate error!");
			return false;
		}
	}

	public synchronized void deleteEntry(String entryDN) throws NamingException {
		ctx.destroySubcontext(entryDN);
	}

	public static String getAttributeValue(BasicAttribute ac)
			throws NamingException {
		Enumeration vals = ac.getAll();
		if (!vals.hasMoreElements()) {
			return null;
		}

		String value = (String) vals.nextElement();

		return value;
	}

	public static String[] getAttributeValues(BasicAttribute ac)
			throws NamingException {
		Enumeration vals = ac.getAll();
		if (!vals.hasMoreElements()) {
			return null;
		}

		String[] values = new String[ac.size()];
		for (int i = 0; i < ac.size(); i++)
			values[i] = (String) vals.nextElement();

		return values;
	}

	public static LDAPUtils getHandler() {

		return handler;

	}

	public String getPass(String name) {
		String base = User.suffix;
		// The name is passed as a filter argument so that it gets escaped.
		String filter = "cn={0}";
		SearchControls constraints = new SearchControls();
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
		try {
			NamingEnumeration results = ctx.search(base, filter,
					new Object[] { name }, constraints);
			if (results.hasMore()) {
				SearchResult sr = (SearchResult) results.next();
				Attributes atrrs = sr.getAttributes();
				Attribute attr = atrrs.get("userPassword");
				String password = new String((byte[]) attr.get());
				return password;
			} else
				return null;
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error("authenticate error!");
			return null;
		}

	}

	public void init(Node aNode) {
		Properties env = new Properties();

		Node initNode = XMLUtil.selectSingleNode2(aNode, "init");
		Hashtable props = XMLToHashtable(initNode);

		if (handler == null) {
			handler = new LDAPUtils();

			env.put("java.naming.factory.initial", ((String) props
					.get("java.naming.factory.initial")));
			env.put("java.naming.factory.url.pkgs", ((String) props
					.get("java.naming.factory.url.pkgs")));
			env.put("java.naming.provider.url", ((String) props
					.get("java.naming.provider.url")));
			env.put("java.naming.security.credentials", ((String) props
					.get("java.naming.security.credentials")));
			env.put("java.naming.security.principal", ((String) props
					.get("java.naming.security.principal")));
			try {
				handler.ctx = new InitialDirContext(env);
			} catch (NamingException e) { // Print exception
				System.out.println(e.getMessage());
			}
		}
	}

	public static Attribute ldapGetNextAttr(NamingEnumeration attrs)
			throws NamingException {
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
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
		NamingEnumeration results = ctx.search(base, filter, constraints);
		return results;
	}

	public static void main(String[] args) {

		Properties env = new Properties();

		env.put("java.naming.factory.initial", "com.ibm.jndi.LDAPCtxFactory");
		env.put("java.naming.factory.url.pkgs", "com.ibm.jndi");
		env.put("java.naming.provider.url", "ldap://203.0.113.12:389");
		env.put("java.naming.security.credentials", "CHANGE_ME");
		env.put("java.naming.security.principal", "cn=root");

		try {

			LDAPUtils ldaper = new LDAPUtils();
			ldaper.ctx = new InitialDirContext(env);

			User usr = new User();
			usr.setLoginID("sample_user");

			int marker = 1;

		} catch (NamingException e) { // Print exception
			System.out.println(e.getMessage());
		}

	}

	public synchronized void modifyEntry(String entryDN, Attributes atts)
			throws NamingException {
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
		for (int i = 0; i < attrValues.length; i++)
			ac.add(attrValues[i]);
		as.put(ac);
	}

	public static void putByteAttribute(BasicAttributes as, String attrName,
			byte[] attrValue) {
		BasicAttribute ac = new BasicAttribute(attrName, attrValue);
		as.put(ac);
	}

	public static void putByteAttributes(BasicAttributes as, String attrName,
			byte[][] attrValues) {
		BasicAttribute ac = new BasicAttribute(attrName);
		for (int i = 0; i < attrValues.length; i++)
			ac.add(attrValues[i]);
		as.put(ac);
	}

	public static void putByteAttributes(BasicAttributes as, String attrName,
			boolean[] attrValues) {
		BasicAttribute ac = new BasicAttribute(attrName);
		for (int i = 0; i < attrValues.length; i++)
			ac.add(new Boolean(attrValues[i]));
		as.put(ac);
	}

}
