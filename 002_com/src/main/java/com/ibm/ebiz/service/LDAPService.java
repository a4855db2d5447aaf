package com.ibm.ebiz.service;

import com.ibm.ebiz.base.ObjectBase;
import com.ibm.ebiz.member.User;
import com.ibm.ebiz.util.LDAPUtils;
import com.ibm.ebiz.util.XMLUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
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

/**
 * Thin wrapper over one shared JNDI directory context that init builds from the service's
 * configuration element.
 */
public class LDAPService implements MVCService {
	private static String LDAP_CONFIG = "ldap";
	public DirContext ctx;
	private static LDAPService handler=null;
	private static String suffix = "o=shmc";
	LogService log = null;

	/**
	 * Writes go through the shared context and are synchronized on this service, so two writes
	 * never run on it at once.
	 */
	public synchronized void addEntry(String entryDN, Attributes atts)
			throws NamingException {
		ctx.createSubcontext(entryDN, atts);
	}

	public synchronized void deleteEntry(String entryDN) throws NamingException {
		ctx.destroySubcontext(entryDN);
	}

	/**
	 * Returns only the first value of the attribute, or null when it has none; values are cast to
	 * String, so binary values fail here.
	 */
	public static String getAttributeValue(BasicAttribute ac)
			throws NamingException {
		Enumeration vals = ac.getAll();
		if (!vals.hasMoreElements())
			return null;
		String value = (String) vals.nextElement();
		return value;
	}

	/**
	 * Result length is taken from the attribute size, so every value is returned; null rather than
	 * an empty array when there are no values.
	 */
	public static String[] getAttributeValues(BasicAttribute ac)
			throws NamingException {
		Enumeration vals = ac.getAll();
		if (!vals.hasMoreElements())
			return null;
		String[] values = new String[ac.size()];
		for (int i = 0; i < ac.size(); i++)
			values[i] = (String) vals.nextElement();
		return values;
	}

	public static LDAPService getHandler() {
		return handler;
	}

	/**
	 * Looks up the first entry with a matching cn anywhere under the suffix and returns its
	 * userPassword bytes as a String in the platform charset.
	 */
	public String getPass(String name) {
		String base = suffix;
		// the name is passed as a filter argument so that it gets escaped
		String filter = "cn={0}";
		SearchControls constraints = new SearchControls();

		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
		try  {
			NamingEnumeration results = ctx.search(base, filter, new Object[] { name }, constraints);
			// No match returns null, the same result as a lookup failure below.
			if (!results.hasMore())
				return null;
			SearchResult sr = (SearchResult) results.next();
			
			Attributes atrrs = sr.getAttributes();
     
			Attribute attr = atrrs.get("userPassword");
			// A found entry without userPassword makes attr null; that error is caught below and
			// also yields null.
			String password = new String((byte[])attr.get());
			return password;
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error("authenticate error!");
			return null;
		} 
	}

	/**
	 * Builds the directory context from the five JNDI keys under the init element; a missing key
	 * makes a null value and Properties.put then throws.
	 */
	public void init(Node aNode) {
		Properties env = new Properties();
		// Assumes the LOG service was created earlier, since getPass logs errors through it.
		log = ServiceManager.getLogService();
		Node initNode = XMLUtil.selectSingleNode2(aNode, "init");
		Hashtable props = ObjectBase.XMLToHashtable(initNode);
        env.put(Context.INITIAL_CONTEXT_FACTORY, (String) props.get(Context.INITIAL_CONTEXT_FACTORY));
        env.put("java.naming.factory.url.pkgs",(String)props.get("java.naming.factory.url.pkgs"));
		env.put(Context.PROVIDER_URL, (String) props.get(Context.PROVIDER_URL));
        env.put(Context.SECURITY_PRINCIPAL, (String) props.get(Context.SECURITY_PRINCIPAL));
        env.put(Context.SECURITY_CREDENTIALS, (String) props.get(Context.SECURITY_CREDENTIALS));

		try {
			// On connection failure ctx stays null and every later call on this service throws.
			ctx = new InitialDirContext(env);
		} catch (NamingException e) {
			System.out.println(e.getMessage());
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

	/**
	 * Results come back as a lazy enumeration that is read after the lock is released.
	 */
	synchronized public NamingEnumeration ldapSearch(String base, String filter)
			throws NamingException {
		SearchControls constraints = new SearchControls();
		NamingEnumeration entries;
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
		entries = ctx.search(base, filter, constraints);
		return entries;
	}

	public static void main(String[] args) {
		Properties env = new Properties();
	
		env.put(Context.INITIAL_CONTEXT_FACTORY,
				"com.ibm.jndi.LDAPCtxFactory");
		env.put("java.naming.factory.url.pkgs","com.ibm.jndi");
		env.put(Context.PROVIDER_URL, "ldap://ldap.example:389");
		env.put(Context.SECURITY_CREDENTIALS, "<LDAP_PASSWORD>");
		env.put(Context.SECURITY_PRINCIPAL, "cn=root");
	
		try   {
			LDAPUtils ldaper=new LDAPUtils();
			ldaper.ctx = new InitialDirContext(env);
			
			User usr=new User();
			usr.setLoginID("testuser");
		
			
			int a=1;
		}
		catch   (NamingException   e)   {   
			System.out.println(e.getMessage()); 
		}   
	}

	/**
	 * Replaces every value of each listed attribute; attributes not listed stay as they are.
	 */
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

	public static void putByteAttributes(BasicAttributes as, String attrName,	byte[][] attrValues) {
		BasicAttribute ac = new BasicAttribute(attrName);
		for (int i = 0; i < attrValues.length; i++) {
			ac.add(attrValues[i]);
		}
		as.put(ac);
	}

	/**
	 * Stores each flag as a Boolean object value, despite the byte-named method.
	 */
	public static void putByteAttributes(BasicAttributes as, String attrName,
			boolean[] attrValues) {
		BasicAttribute ac = new BasicAttribute(attrName);
		for (int i = 0; i < attrValues.length; i++)
			ac.add(new Boolean(attrValues[i]));
		as.put(ac);
	}
	
	
}
