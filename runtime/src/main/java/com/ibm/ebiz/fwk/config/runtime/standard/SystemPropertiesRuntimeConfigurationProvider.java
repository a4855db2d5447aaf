package com.ibm.ebiz.fwk.config.runtime.standard;

import com.ibm.ebiz.fwk.config.runtime.RuntimeConfigurationProvider;

/**
 * RuntimeConfigurationProvider which gets the runtime values from the Java system properties 
 */
public class SystemPropertiesRuntimeConfigurationProvider implements RuntimeConfigurationProvider {

	/**
	 * Constructor
	 */
	public SystemPropertiesRuntimeConfigurationProvider() {
		
		return;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ebiz.fwk.config.runtime.RuntimeConfigurationProvider#getRuntimeValue(java.lang.String)
	 */
	public String getRuntimeValue(String key) {
		
		// A missing system property is an error here, unlike the file provider, which returns
		// null.
		String value = System.getProperty(key);
		if (value == null) {
			// So an unresolved ${key} stops the whole substitution instead of inserting "null".
			throw new RuntimeException(new StringBuffer("Unable to resolve \"").append(key).append("\"").toString());
		}
		else {
			return value;
		}
	}
}
