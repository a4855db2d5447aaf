/*
 * Wraps a log4j Category configured from the service's "init" element and hands leveled logging to
 * the rest of the program through ServiceManager's "LOG" entry. init must run before any logging
 * or level-check method, because log is null until init assigns it.
 */
package com.ibm.ebiz.service;

import com.ibm.ebiz.base.ObjectBase;
import com.ibm.ebiz.exception.InvalidConfigException;
import com.ibm.ebiz.util.XMLUtil;

import java.util.Properties;

import org.apache.log4j.Category;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;
import org.w3c.dom.Node;

public class LogService implements MVCService{
	protected Category log=null;
	public LogService() {
		
	}
	
	public void init(Node aNode) throws InvalidConfigException {
		try {
			// The root category gets a FileAppender aimed at a path named "System.out" before the
			// configuration properties are applied.
			Category category=Category.getRoot();
			FileAppender appender=new FileAppender();
			appender.setFile("System.out");
			category.addAppender(appender);
			Node initNode=XMLUtil.selectSingleNode2(aNode,"init");
			Properties props=ObjectBase.XMLToProperties(initNode);
			PropertyConfigurator.configure(props);
			// The category is named after this class, so its level comes from the properties
			// applied just above.
			log=Category.getInstance(this.getClass());
			ObjectBase.logInit(initNode);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace(System.out);
		}
	}

	public void error(Object sMsg) {
		log.error(sMsg);
	}
	public void warn(Object sMsg){
		log.warn(sMsg);
	}
	public void info(Object sMsg){
		log.info(sMsg);
	}
	public void debug(Object sMsg){
		log.debug(sMsg);
	}
	public final boolean isDebugEnabled() {
		return log.isDebugEnabled();
	}

	public final boolean isErrorEnabled() {
		return log.isEnabledFor(Priority.ERROR);
	}

	public final boolean isFatalEnabled() {
		return log.isEnabledFor(Priority.FATAL);
	}

	public final boolean isInfoEnabled() {
		return log.isInfoEnabled();
	}

	public final boolean isWarnEnabled() {
		return log.isEnabledFor(Priority.WARN);
	}

}
