/*
 * Holds the application-wide configuration as one shared instance and fills it from an XML
 * configuration element. ReadConfig walks that element in a fixed order. It creates the service
 * providers, the language manager, the named protocols with an optional authenticator, and the pre
 * and post plugins. It then merges every .xml action file from a directory into one ActionRunner
 * and finally sets up the presentation manager. Callers get the instance through getHandle, whose
 * path prefix is used to find the action directory, and then look up actions, protocols and
 * managers from it.
 */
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

public class ConfigRepository extends ObjectBase {
    /**
     * Merged target for the action definitions of all action files read by ReadConfig; getAction
     * reads from it.
     */
    protected ActionRunner actionRunner = new ActionRunner();
    protected LangManager langManager=null;
	protected PresentManager presentMgr=null;
	/**
	 * Protocol instances keyed by their name attribute; a later provider with the same name
	 * replaces an earlier one.
	 */
	protected Hashtable hashProtocol = new Hashtable();
    protected Vector prePlugins = new Vector();
    protected Vector postPlugins = new Vector();
    /**
     * Single shared instance, created lazily by getHandle.
     */
    private static ConfigRepository handler=null;
	protected String  absolutePathPrefix=null;

	public static String FILE_SEP = System.getProperty("file.separator");
	private ConfigRepository() {
	}
	/**
	 * Returns a new ActionDef built from the stored definition, so callers are not handed the
	 * object kept in actionRunner; returns null when the name is unknown.
	 */
	public ActionDef getAction(String actionName) {
	    ActionDef aDef = actionRunner.getAction(actionName);
	    if (aDef!=null) {
	        return new ActionDef(aDef);
	    } else {
	        return null;
	    }
	}
	
	/**
	 * Static, so it is shared by all callers; it stays null when the configuration has no
	 * Authenticator element.
	 */
	private static AuthenticateProvider authenticator=null;
	protected static AuthenticateProvider getAuthenticator() {
	    return authenticator;
	}
	protected static ConfigRepository getHandle() {

		return getHandle("");
	}
	/**
	 * Every call overwrites the prefix of the shared instance, so a later getHandle() resets it to
	 * the empty string.
	 */
	protected static ConfigRepository getHandle(String absolutePathPrefix) {
		if(handler==null) handler = new ConfigRepository();
		handler.absolutePathPrefix = absolutePathPrefix;
	    return handler;
	}

	public LangManager getLangManager() {
	    return langManager;
	}
	public PresentManager getPresentMgr() {
	    return this.presentMgr;
	}
	/**
	 * Falls back to the protocol registered as Normal when the name is unknown, and returns null
	 * if that is missing too.
	 */
	public Protocol getProtocol(String name) {
	    Protocol aProtocol = (Protocol) hashProtocol.get(name);
	    if (aProtocol==null)
	        aProtocol = (Protocol)hashProtocol.get("Normal");
	    return aProtocol;
	}

	public void ReadConfig(Node configElmt) throws InvalidConfigException {
		System.out.println("Enter ReadConfig(Element)");

	    // Each ServiceProvider element is handed to ServiceManager before the languages are read.
	    Vector vtService = XMLUtil.selectNodes2(configElmt, "ServiceManager/ServiceProvider");
	    int i=0;
	    for (i=0;i<vtService.size();i++) {
	        Node aNode = (Node) vtService.elementAt(i);
	        ServiceManager.createService((Element)aNode);
	    }

	    Node langNode = XMLUtil.selectSingleNode2(configElmt, "Languages");
	    langManager = new LangManager();
	    langManager.init(langNode);


	    Vector vtProtocol = XMLUtil.selectNodes2(configElmt,"ProtocolManager/ProtocolProvider");
		try {
		    for (i=0;i<vtProtocol.size();i++) {
		        Element aElmt = (Element) vtProtocol.elementAt(i);
		        String sName = aElmt.getAttribute("name");
		        Node aInit = XMLUtil.selectSingleNode2(aElmt,"init");
		        // Each provider class is loaded by name and needs a public no-argument
		        // constructor; any failure here or in the authenticator is rethrown as
		        // InvalidConfigException carrying only the message.
		        Protocol aProtocol = (Protocol) Class.forName(aElmt.getAttribute("class")).newInstance();
                if (aInit!=null) {
                    aProtocol.init(ObjectBase.XMLToProperties(aInit));
                }

                hashProtocol.put(sName,aProtocol);
		    }
		    Element authElmt = (Element) XMLUtil.selectSingleNode2(configElmt,"Authenticator");
		    if (authElmt!=null) {
		        authenticator = (AuthenticateProvider) Class.forName(authElmt.getAttribute("class")).newInstance();
		        authenticator.init(authElmt);
		    }
		} catch (Exception e) {
		    throw new InvalidConfigException(e.getLocalizedMessage());
		}

	    vtProtocol = XMLUtil.selectNodes2(configElmt,"PluginManager/Plugin");
		try {
		    for (i=0;i<vtProtocol.size();i++) {
		        Element aElmt = (Element) vtProtocol.elementAt(i);
		        String sName = aElmt.getAttribute("name");
		        String sType = aElmt.getAttribute("type");
		        MVCPlugin aPlugin = (MVCPlugin) Class.forName(aElmt.getAttribute("class")).newInstance();
		        // getAttribute returns an empty string when type is absent, so any plugin not
		        // marked pre, in any letter case, goes to the post list.
		        if (sType.equalsIgnoreCase("pre")) {
		            prePlugins.addElement(aPlugin);
		        } else {
			        postPlugins.addElement(aPlugin);
		        }
		    }
		} catch (Exception e) {
		    throw new InvalidConfigException(e.getLocalizedMessage());
		}

		Element actElement = (Element) XMLUtil.selectSingleNode2(configElmt, "webapp/actions");
		String sConfigDir = actElement.getAttribute("configDir");
        // The prefix and configDir are joined without a separator, so prefix /app and configDir
        // conf give /appconf; one of them must supply the separator.
        File aDir = new File(absolutePathPrefix + sConfigDir); 
		// listFiles returns null when the directory does not exist; the catch below then names
		// the directory.
		File[] xmlList = aDir.listFiles();

		try {
			for(i=0;i<xmlList.length;i++){
				if(xmlList[i].getName().endsWith(".xml")){
					// Each file is parsed into its own runner and then merged, so definitions from
					// several files build up in actionRunner.
					ActionRunner aRunner = new ActionRunner();        		
					Document doc = null;
					DOMParser parser = new DOMParser();
					// do not resolve external entities in action files
					parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
					parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					parser.parse(new InputSource(xmlList[i].getAbsolutePath()));
					aRunner.init(parser.getDocument().getDocumentElement());
					actionRunner.mergeActionDef(aRunner);
				}
			}
		}catch (Exception e) {
			e.printStackTrace(System.out);
			throw new InvalidConfigException("webapp parse error, in file "+(xmlList == null ? aDir : xmlList[i])+". Error message is->"+e.getLocalizedMessage());
		}

		// A PresentManager is always created, but it is initialised only when
		// webapp/PresentManager exists.
		presentMgr = new PresentManager();
		Node presentNode = XMLUtil.selectSingleNode2(configElmt,"webapp/PresentManager");
		if (presentNode!=null){
			presentMgr.init(presentNode);      
		}
		System.out.println("Leave ReadConfig(Element)");
	}

}
