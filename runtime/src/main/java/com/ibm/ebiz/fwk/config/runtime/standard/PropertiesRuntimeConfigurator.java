/*
 * Resolves ${key} placeholders in every value of a Properties object in place, using the inherited
 * replaceAllWildcards and the given provider, then returns that same object; null input returns
 * null, and any other type raises a RuntimeException.
 */
package com.ibm.ebiz.fwk.config.runtime.standard;

import com.ibm.ebiz.fwk.config.runtime.BaseRuntimeConfigurator;
import com.ibm.ebiz.fwk.config.runtime.RuntimeConfigurationProvider;

import java.util.Iterator;
import java.util.Properties;

public class PropertiesRuntimeConfigurator extends BaseRuntimeConfigurator {
	
	/* (non-Javadoc)
	 * @see com.ibm.ebiz.fwk.config.runtime.RuntimeConfigurator#adaptConfiguration(java.lang.Object, com.ibm.ebiz.fwk.config.runtime.RuntimeConfigurationProvider)
	 * 
	 * @throws RuntimeException
	 */
	public Object adaptConfiguration(Object originalConfiguration, RuntimeConfigurationProvider runtimeConfigurationProvider) {
		
		if (originalConfiguration != null) {
		
			if (originalConfiguration instanceof Properties) {
			
				Properties result = (Properties)originalConfiguration;
			
				Iterator iterator = result.keySet().iterator();
				while (iterator.hasNext()) {
					// Keys are cast to String, so a Properties holding other key types fails here.
					String key = (String) iterator.next();
					
					result.setProperty(key, replaceAllWildcards(result.getProperty(key), runtimeConfigurationProvider));
				}
				
				return result;
			}
			else {
				throw new RuntimeException("Given configuration is not of type java.util.Properties");
			}
		}
		else {
			return null;		
		}
	}
}
