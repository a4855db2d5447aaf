package com.ibm.ebiz.service;

import java.util.Hashtable;

import org.w3c.dom.Element;

public class ServiceManager {

	private Hashtable hashServices = new Hashtable();

	private static ServiceManager handle = new ServiceManager();

	/**
	 * The service is registered only after init succeeds; on any failure nothing is stored under
	 * the name.
	 */
	public static void createService(Element configElmt) {
		String serviceName = configElmt.getAttribute("name");
		String className = configElmt.getAttribute("class");

		ServiceManager mgr = ServiceManager.getHandle();
		try {
			MVCService aService = (MVCService) Class.forName(className)
					.newInstance();
			aService.init(configElmt);
			// A later service with the same name replaces the earlier one.
			mgr.hashServices.put(serviceName, aService);
		} catch (Exception e) {
			System.out.println("service initialization error:->"
					+ e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	public static MVCService getService(String name) {
		ServiceManager mgr = ServiceManager.getHandle();
		return (MVCService) mgr.hashServices.get(name);
	}

	/**
	 * Returns null if no service named "DB" was created.
	 */
	public static DBService getDBService() {
		ServiceManager mgr = ServiceManager.getHandle();
		return (DBService) mgr.hashServices.get("DB");
	}

	/**
	 * Looked up by name "LOG"; services initialised before it receive null.
	 */
	public static LogService getLogService() {
		ServiceManager mgr = ServiceManager.getHandle();
		return (LogService) mgr.hashServices.get("LOG");

	}

	private static ServiceManager getHandle() {
		return handle;
	}
}
