package com.ibm.ebiz.fwk.config.runtime;

/**
 * <code>RuntimeConfigurator</code>s adapt/adjust configuration-related information
 * on runtime based on information from a <code>RuntimeConfigurationProvider</code>
 */
public interface RuntimeConfigurator {
	
	/**
	 * Adapt the provided configuration information.
	 * 
	 * @param originalConfiguration
	 * @param runtimeConfigurationProvider
	 * 
	 * @return the adapted configuration
	 */
	public Object adaptConfiguration(Object originalConfiguration, RuntimeConfigurationProvider runtimeConfigurationProvider);
}
