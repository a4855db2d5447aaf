/*
 * Wraps a JNDI directory context held in a static handler: init reads connection settings from the
 * "init" child of an XML node and builds that context once, and getHandler returns it, or null
 * until init succeeds. The instance methods (add, modify, delete, search, authenticate, password
 * lookup) all work through the ctx field, so they need a handler whose context is set. The add,
 * modify, delete and search methods synchronize on the instance. Static helpers build
 * BasicAttributes for new or changed entries and step through attribute values and search results
 * one at a time.
 */
package com.ibm.ebiz.util;

import com.ibm.ebiz.base.ObjectBase;
import com.ibm.ebiz.member.User;
import com.ibm.ebiz.service.MVCService;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.AuthenticationException;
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

public class LDAPUtils extends ObjectBase implements MVCService {
	private static String LDAP_CONFIG = "ldap";

	/**
	 * Set by init on the static handler; every directory call here goes through it, so a null ctx
	 * fails with NullPointerException.
	 */
	public DirContext ctx;

	/**
	 * Null until init builds a context, and reset to null when building fails.
	 */
	private static LDAPUtils handler = null;

	/**
	 * 该方法用于添加一个节点到LDAP树
	 * 
	 * @param entryDN
	 * @param atts
	 * @throws NamingException
	 */
	public synchronized void addEntry(String entryDN, Attributes atts)
			throws NamingException {
		ctx.createSubcontext(entryDN, atts);
	}

	/**
	 * Returns true only when a subtree search under User.suffix finds an entry whose cn equals
	 * name and a bind as that entry succeeds with pass; if several entries match, only the first
	 * is tried.
	 */
	public boolean authenticate(String name, String pass) {

		// an empty password would make the bind below an unauthenticated one
		if (pass == null || pass.length() == 0)
			return false;

		String base = User.suffix;
		// The {0} placeholder is filled from the filter arguments, so JNDI escapes special
		// characters in name instead of splicing it into the filter text.
		String filter = "cn={0}";

		SearchControls constraints = new SearchControls();
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

		try {
			NamingEnumeration results = ctx.search(base, filter,
					new Object[] { name }, constraints);

			if (!results.hasMore())
				return false;

			SearchResult sr = (SearchResult) results.next();

			// the directory checks the password by a bind as the user's entry, so hashed
			// passwords match and the password itself need not be readable
			Hashtable env = (Hashtable) ctx.getEnvironment().clone();
			env.put(Context.SECURITY_PRINCIPAL, sr.getNameInNamespace());
			env.put(Context.SECURITY_CREDENTIALS, pass);
			// Creating the context performs the bind; it is closed at once because only success or
			// failure matters.
			new InitialDirContext(env).close();
			return true;

		} catch (AuthenticationException e) {
			// Wrong credentials return false without logging; other errors are logged first.
			return false;
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error("authenticate error!");
			return false;
		}
	}

	/**
	 * 该方法用于删除一个节点
	 * 
	 * @param entryDN
	 * @throws NamingException
	 */
	public synchronized void deleteEntry(String entryDN)
			throws NamingException {
		ctx.destroySubcontext(entryDN);
	}

	/**
	 * 这个方法返回节点属性的值（外界对象调用时若需要可用try/catch
	 * 
	 * @param ac
	 * @return
	 * @throws NamingException
	 */
	public static String getAttributeValue(BasicAttribute ac)
			throws NamingException {
		// Returns only the first value, or null when the attribute has none; values must be
		// strings or the cast fails.
		Enumeration vals = ac.getAll();
		if (!vals.hasMoreElements())
			return null;
		return (String) vals.nextElement();
	}

	/**
	 * 这个方法返回节点属性的值（外界对象调用时若需要可用try/catch
	 * 
	 * @param ac
	 * @return
	 * @throws NamingException
	 */
	public static String[] getAttributeValues(BasicAttribute ac)
			throws NamingException {
		Enumeration vals = ac.getAll();
		if (!vals.hasMoreElements())
			return null;
		// The array has one slot per value, filled in the order the enumeration returns them.
		String values[] = new String[ac.size()];
		for (int i = 0; i < ac.size(); i++) {
			values[i] = (String) vals.nextElement();
		}
		return values;
	}

	public static LDAPUtils getHandler() {

		return handler;
	}

	/**
	 * Runs the same search as authenticate and returns the first match's userPassword value,
	 * decoded with the platform default charset; null when nothing matches or any step throws.
	 */
	public String getPass(String name) {

		String base = User.suffix;
		String filter = "cn={0}";

		SearchControls constraints = new SearchControls();
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

		try {
			NamingEnumeration results = ctx.search(base, filter,
					new Object[] { name }, constraints);

			if (!results.hasMore())
				return null;

			SearchResult sr = (SearchResult) results.next();

			Attributes atrrs = sr.getAttributes();
			Attribute attr = atrrs.get("userPassword");
			return new String((byte[]) attr.get());

		} catch (Exception e) {
			log.error(e.getMessage());
			log.error("authenticate error!");
			return null;
		}
	}

	/**
	 * Properties rejects null values, so each of the five keys must be in the init node or put
	 * throws; after a context exists, later calls change nothing.
	 */
	public void init(Node aNode) {
		Properties env = new Properties();
		Node initNode = XMLUtil.selectSingleNode2(aNode, "init");
		Hashtable props = XMLToHashtable(initNode);

		if (handler == null) {
			handler = new LDAPUtils();

			env.put(Context.INITIAL_CONTEXT_FACTORY, (String) props
					.get(Context.INITIAL_CONTEXT_FACTORY));
			env.put(Context.URL_PKG_PREFIXES, (String) props
					.get(Context.URL_PKG_PREFIXES));
			env.put(Context.PROVIDER_URL, (String) props
					.get(Context.PROVIDER_URL));
			env.put(Context.SECURITY_CREDENTIALS, (String) props
					.get((Context.SECURITY_CREDENTIALS)));
			env.put(Context.SECURITY_PRINCIPAL, (String) props
					.get(Context.SECURITY_PRINCIPAL));

			try {
				handler.ctx = new InitialDirContext(env);
			} catch (NamingException e) {
				System.out.println(e.getMessage());
				// no handler without a context, so the next init tries again
				handler = null;
			}

		}
	}

	/**
	 * Returns null at the end instead of throwing, so callers can loop until null.
	 */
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
	 * 取出LDAP树中某节点下的所有节点
	 * 
	 * @param base
	 *            :LDAP树中所有节点的共同后缀
	 * @return
	 * @throws NamingException
	 */
	public synchronized NamingEnumeration ldapSearch(String base, String filter)
			throws NamingException {
		// Searches the whole subtree below base; default controls return every attribute of each
		// entry.
		SearchControls constraints = new SearchControls();
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
		return ctx.search(base, filter, constraints);

	}

	public static void main(String[] args) {
		Properties env = new Properties();

		env.put(Context.INITIAL_CONTEXT_FACTORY,
				"com.ibm.jndi.LDAPCtxFactory");
		env.put(Context.URL_PKG_PREFIXES, "com.ibm.jndi");
		env.put(Context.PROVIDER_URL, "ldap://203.0.113.10:389");
		env.put(Context.SECURITY_CREDENTIALS, "CHANGE_ME");
		env.put(Context.SECURITY_PRINCIPAL, "cn=root");

		try {
			LDAPUtils ldaper = new LDAPUtils();
			ldaper.ctx = new InitialDirContext(env);
			User usr = new User();
			usr.setLoginID("testuser");

			int dummy = 1;
		} catch (NamingException e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * 该方法用于更新节点 更新只是替换原有属性
	 * 
	 * @param entryDN
	 * @param atts
	 * @throws NamingException
	 */
	public synchronized void modifyEntry(String entryDN, Attributes atts)
			throws NamingException {
		// REPLACE_ATTRIBUTE swaps all values of each attribute named in atts; attributes of the
		// entry not in atts stay as they are.
		ctx.modifyAttributes(entryDN, DirContext.REPLACE_ATTRIBUTE, atts);
	}

	/**
	 * 这个方法用于向LDAP节点中添加属性
	 * 
	 * @param as
	 * @param attrName
	 * @param attrValue
	 */
	public static void putAttribute(BasicAttributes as, String attrName,
			String attrValue) {
		BasicAttribute ac = new BasicAttribute(attrName);
		ac.add(attrValue);
		// put replaces any attribute with the same name, so a second call for one name keeps only
		// the newer value.
		as.put(ac);

		return;
	}

	/**
	 * 这个方法用于向LDAP节点中添加属性
	 * 
	 * @param as
	 * @param attrName
	 * @param attrValues
	 */
	public static void putAttributes(BasicAttributes as, String attrName,
			String attrValues[]) {
		// An unordered BasicAttribute ignores a value it already holds, so {"a","a","b"} stores
		// two values.
		BasicAttribute ac = new BasicAttribute(attrName);
		for (int i = 0; i < attrValues.length; i++)
			ac.add(attrValues[i]);
		as.put(ac);

		return;
	}

	/**
	 * 这个方法用于向LDAP节点中添加属性
	 * 
	 * @param as
	 * @param attrName
	 * @param attrValue
	 */
	public static void putByteAttribute(BasicAttributes as, String attrName,
			byte attrValue[]) {
		// The whole byte array is stored as a single value.
		BasicAttribute ac = new BasicAttribute(attrName, attrValue);
		as.put(ac);
	}

	/**
	 * 这个方法用于向LDAP节点中添加属性
	 * 
	 * @param as
	 * @param attrName
	 * @param attrValues
	 */
	public static void putByteAttributes(BasicAttributes as, String attrName,
			byte attrValues[][]) {
		// Each inner array becomes its own value of the attribute.
		BasicAttribute ac = new BasicAttribute(attrName);
		for (int i = 0; i < attrValues.length; i++)
			ac.add(attrValues[i]);
		as.put(ac);
		return;
	}

	/**
	 * 这个方法用于向LDAP节点中添加属性
	 * 
	 * @param as
	 * @param attrName
	 * @param attrValues
	 */
	public static void putByteAttributes(BasicAttributes as, String attrName,
			boolean attrValues[]) {
		// Stores Boolean objects; equal values collapse, so {true, false, true} gives two values.
		BasicAttribute ac = new BasicAttribute(attrName);
		for (int i = 0; i < attrValues.length; i++)
			ac.add(new Boolean(attrValues[i]));
		as.put(ac);
		return;
	}
}
