package com.ibm.ebiz.fwk.config.runtime;

/**
 * <code>RuntimeConfigurationProvider</code> classes provide runtime configuration
 * information (e.g. to the configurator)
 */
public interface RuntimeConfigurationProvider {
	
	/**
	 * Returns the value for the given key
	 * 
	 * @param key
	 * @return the value for the key
	 */
	public String getRuntimeValue(String key);
}
