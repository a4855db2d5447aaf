/*
 * Supplies runtime values from a properties file whose path is read from a system property named
 * at construction. The file is loaded lazily on the first getRuntimeValue call and cached in
 * runtimeProps for later calls. A missing or empty system property, or a file that cannot be read,
 * raises a RuntimeException.
 */
package com.ibm.ebiz.fwk.config.runtime.standard;

import com.ibm.ebiz.fwk.config.runtime.RuntimeConfigurationProvider;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * <code>RuntimeConfigurationProvider</code> which gets its runtime configuration from a properties
 * file. The name of that file is provided via a system property.
 */
public class SingleConfigurationFileRuntimeConfigurationProvider implements RuntimeConfigurationProvider {
	
	/**
	 * Stays null until the first lookup; non-null means loading has begun.
	 */
	private Properties runtimeProps = null;
	
	private String configFileSystemProperty = null;
	
	
	public SingleConfigurationFileRuntimeConfigurationProvider(String configFileSystemProperty) {
	
		this.configFileSystemProperty = configFileSystemProperty;
	}
	
	
	private void initialize() {
	
		String fileName = System.getProperty(configFileSystemProperty);
		if ((fileName == null) || (fileName.length() == 0)) {
			throw new RuntimeException(new StringBuffer("System property ").append(configFileSystemProperty).append(" not set correctly.").toString());
		}
		
		// attempt to read the file
		runtimeProps = new Properties();
		
		FileInputStream in = null;
		try {
			in = new FileInputStream(fileName);
			runtimeProps.load(in);
		}
		catch (IOException ioe) {
			throw new RuntimeException(new StringBuffer("Configuration file ").append(fileName).append(" cannot be read: ").append(ioe).toString());
		}
		finally {
			// in stays null if the FileInputStream constructor fails, so only an opened stream is
			// closed.
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException ioe) {
					throw new RuntimeException(new StringBuffer("Configuration file ").append(fileName).append(" cannot be closed: ").append(ioe).toString());
				}
			}
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.ebiz.fwk.config.runtime.RuntimeConfigurationProvider#getRuntimeValue(java.lang.String)
	 */
	public String getRuntimeValue(String key) {
		
		if (runtimeProps == null) {
			initialize();
		}
		
		// Returns null for a key absent from the file.
		return runtimeProps.getProperty(key);
	}
}
