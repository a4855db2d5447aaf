package com.ibm.ebiz.service;

import java.util.Hashtable;

import org.w3c.dom.Element;

/*
 * service Manager
 * manager all of service on web node
 */
public class ServiceManager {
	private Hashtable hashServices=new Hashtable();

	static private ServiceManager handle=new ServiceManager();

	/*
	 * create a service and register it by name
	 */
	public static void createService(Element configElmt) {
		String serviceName=configElmt.getAttribute("name");
		String className=configElmt.getAttribute("class");
		ServiceManager mgr=getHandle();
		try
		{
			MVCService aService=(MVCService)Class.forName(className).newInstance();
			aService.init(configElmt);
			// Registering the same name again replaces the earlier service.
			mgr.hashServices.put(serviceName,aService);
		}catch(Exception e){
			System.out.println("service initialization error:->"+e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/*
	 * get service by name
	 */
	public static MVCService getService(String name)
	{
		ServiceManager mgr=getHandle();
		return (MVCService)mgr.hashServices.get(name);
	}
	/*
	 * get DBService
	 */
	public static DBService getDBService()
	{
		ServiceManager mgr=getHandle();
		return (DBService)mgr.hashServices.get("DB");
	}
	/*
	 * get APITSService
	 */
	public static APITSService getAPITSService()
	{
		ServiceManager mgr=getHandle();
		return (APITSService)mgr.hashServices.get("APITS");
	}
	/*
	 * get LogService
	 */
	public static LogService getLogService()
	{
		ServiceManager mgr=getHandle();
		return (LogService)mgr.hashServices.get("LOG");
	}

	/*
	 * give out instance of ServiceManager class
	 */
	private static ServiceManager getHandle()
	{
		return handle;
	}
}
