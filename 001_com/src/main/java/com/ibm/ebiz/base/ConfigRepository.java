package com.ibm.ebiz.base;

import com.ibm.ebiz.exception.InvalidConfigException;
import com.ibm.ebiz.plugin.MVCPlugin;
import com.ibm.ebiz.present.PresentManager;
import com.ibm.ebiz.protocol.Protocol;
import com.ibm.ebiz.security.AuthenticateProvider;
import com.ibm.ebiz.service.ServiceManager;
import com.ibm.ebiz.util.XMLUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Holds the parsed site configuration: actions, languages, protocols, plugins and the presentation
 * manager, filled by ReadConfig.
 */
public class ConfigRepository extends ObjectBase {
	static public String FILE_SEP = System.getProperty("file.separator");
	protected ActionRunner actionRunner = new ActionRunner(); //holds all the actions in the website
	protected LangManager langManager = null;
	protected PresentManager presentMgr = null;
	protected Hashtable hashProtocol = new Hashtable();
	protected Vector prePlugins = new Vector();
	protected Vector postPlugins = new Vector();
	
	private static ConfigRepository handler = null;
	protected String absolutePathPrefix = null;	//the absolute path
	
	private ConfigRepository(){}
	
	/**
	 * Returns a copy built from the stored definition, so callers can change it without touching
	 * the shared one; null when the name is unknown.
	 */
	public ActionDef getAction(String actionName){
		ActionDef aDef = actionRunner.getAction(actionName);
		if (aDef != null) {
			return new ActionDef(aDef);
		}

		return null;
	}

	protected static AuthenticateProvider getAuthenticator(){
		return(null);
	}
	
	protected static ConfigRepository getHandle(){
		return getHandle(""); 
	}
	
	/**
	 * Reuses one shared instance but overwrites its path prefix on every call, so the last
	 * caller's prefix is what ReadConfig uses.
	 */
	protected static ConfigRepository getHandle(String absolutePathPrefix) {
    	if(handler == null) {
    		handler = new ConfigRepository();
    	}
    	handler.absolutePathPrefix = absolutePathPrefix;
    	return handler;
    }
    
    public LangManager getLangManager(){
    	return langManager;
    }
    
    public PresentManager getPresentMgr(){
    	return presentMgr;
    }
    
    //falls back to the "Normal" protocol when the name is unknown
    public Protocol getProtocol(String name){
    	Protocol aProtocol = (Protocol)hashProtocol.get(name);
    	if(aProtocol == null) {
    		aProtocol = (Protocol)hashProtocol.get("Normal");
    	}
    	return aProtocol;
    }

	/**
	 * Order matters: services, languages, protocols, plugins, action files, then the presentation
	 * manager. Any protocol or plugin failure stops loading with InvalidConfigException.
	 */
	public void ReadConfig(Node configElmt)
		throws InvalidConfigException {
		System.out.println("Enter ReadConfig(Element)");

		//parse service manager
		Vector vtService = XMLUtil.selectNodes2(configElmt, "ServiceManager/ServiceProvider");
		int i = 0;
		for (i = 0; i < vtService.size(); i++) {
			Node aNode = (Node) vtService.elementAt(i);
			ServiceManager.createService((Element) aNode);
		}
     //Load Languages Config
	 Node roleNode = XMLUtil.selectSingleNode2(configElmt, "Languages");
	 langManager = new LangManager();
	langManager.init(roleNode);
	
	//protocols
	vtService = XMLUtil.selectNodes2(configElmt, "ProtocolManager/ProtocolProvider");

	try {
		for (i = 0; i < vtService.size(); i++) {
			Element aElmt = (Element) vtService.elementAt(i);
			String sName = aElmt.getAttribute("name");
			Node aInit = XMLUtil.selectSingleNode2(aElmt, "init"); //the init parameters are optional
			// The class attribute must name a Protocol with a no-argument constructor; a bad name
			// or type ends up as InvalidConfigException.
			Protocol aProtocol = (Protocol) Class.forName(aElmt.getAttribute("class")).newInstance();
			if(aInit != null) {
				aProtocol.init(ObjectBase.XMLToProperties(aInit));
			} 
			// A repeated name replaces the earlier protocol with the same name.
			hashProtocol.put(sName, aProtocol);
		}
	} catch (Exception e) {
    	throw new InvalidConfigException(e.getLocalizedMessage());
    } 
	
    //plugins
    vtService = XMLUtil.selectNodes2(configElmt,"PluginManager/Plugin");
    try {
	    for (i = 0; i < vtService.size(); i++) {
	      Element aElmt = (Element) vtService.elementAt(i);
	      String sName = aElmt.getAttribute("name");
	      String sType = aElmt.getAttribute("type");
	      MVCPlugin aPlugin = (MVCPlugin) Class.forName(aElmt.getAttribute("class")).newInstance();
	      // Any type other than "pre", including a missing one, puts the plugin in the post list.
	      if(sType.equalsIgnoreCase("pre"))
	      	prePlugins.addElement(aPlugin);
	      else
	      	postPlugins.addElement(aPlugin);	
	    }
    } catch (Exception e) {
    	throw new InvalidConfigException(e.getLocalizedMessage());
    } 
    //Read actions directories
    Element actElement = (Element)XMLUtil.selectSingleNode2(configElmt,"webapp/actions");
    File aDir=null;
    String sConfigDir=actElement.getAttribute("configDir");
	// The prefix is joined directly to configDir, so the separator must already appear in one of
	// them.
	aDir=new File(absolutePathPrefix + sConfigDir);
	
	// listFiles returns null when the path is not a readable directory, and the loop below would
	// then fail.
	File[] xmlList =aDir.listFiles();
	
	try{
		for (i=0; i<xmlList.length; i++){
			if (xmlList[i].getName().endsWith(".xml")){
				ActionRunner aRunner = new ActionRunner();
				Document doc = null;
				DOMParser parser = new DOMParser();
				parser.parse(new InputSource(xmlList[i].getAbsolutePath()));
				aRunner.init(parser.getDocument().getDocumentElement());
				// Each .xml file is parsed on its own and then merged into the shared runner, in
				// the order listFiles returns.
				actionRunner.mergeActionDef(aRunner);
			}
		}	
	}catch (Exception e){
		e.printStackTrace(System.out);
		// Names the file that was being read when parsing failed.
		throw new InvalidConfigException("webapp parse error, " + "in file " + 
			xmlList[i] + ". Error message is->" + e.getLocalizedMessage());		
	} 
    
   
    //Initiate a presentMgr 
    presentMgr = new PresentManager();
    Node presentNode = XMLUtil.selectSingleNode2(configElmt, "webapp/PresentManager");
    if (presentNode != null){
    	presentMgr.init(presentNode);
    }
    System.out.println("Leave ReadConfig(Element)");
   }

}
