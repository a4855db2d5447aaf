package com.ibm.ebiz.fwk.config.runtime;

public abstract class BaseRuntimeConfigurator implements RuntimeConfigurator {
	
	/**
	 * Replaces every ${key} in the value with the provider's value for key; text outside the
	 * markers is kept. Values of 3 chars or fewer, or null, come back unchanged.
	 */
	protected String replaceAllWildcards(String originalValue, RuntimeConfigurationProvider runtimeConfigurationProvider) {
		
		String result = originalValue;

		if ((result == null) || (result.length() <= 3)) {
		
			return result;
		}
	
		StringBuffer source = new StringBuffer(originalValue);
		StringBuffer dest = new StringBuffer(originalValue.length());
		
		int p = 0; // current position
		int start = 0;
		int stop = 0;
		int lastStart = 0;
		
		int length = source.length();

		boolean done = false;
		while (!done) {
                   
			// locate start of value to be replaced
			while ((start < (length-1)) && ((source.charAt(start) != '$') || (source.charAt(start+1) != '{'))) {
			
				start++;
			}
			
			// locate end of value to be replaced (if ANY)
			stop = start;
			while ((stop < length) && ((source.charAt(stop) != '}'))) {
			
				stop++;
			}
			
			// A match needs "${" found before the last two chars and a closing '}' at or after it;
			// otherwise the rest from lastStart is copied as is and the scan ends.
			if ((start < (length-2)) && (stop < length)) {
			
				// append the non-variable part
				dest.append(source.substring(lastStart, start));
				
				// substitute the variable part
				String key = source.substring(start+2, stop);
				
				// A null from the provider is appended as the text "null".
				dest.append(runtimeConfigurationProvider.getRuntimeValue(key));
				
				// new starting point for locating next variable
				p = stop + 1;
				// Scanning resumes after the '}', so "a${x}b${y}" with x=1, y=2 gives "a1b2".
				start = p;
				lastStart = p;
				
				continue;
			}
			else {	
				// no actual proper init string detected
				dest.append(source.subSequence(lastStart, length));
				
				done = true;
			}
		}
	
		result = dest.toString();
		
		return result;
	}
	
	
	/**
	 * Only a value that is entirely one ${key} is replaced; "${x}" with x=1 gives "1", while
	 * "a${x}" stays unchanged.
	 */
	protected String replaceSingleWildcard(String originalValue, RuntimeConfigurationProvider runtimeConfigurationProvider) {
	
		String result = originalValue;
		
		if (originalValue != null) {
			// variable must start with ${ and end with }
			// (special case: original value is just "${}" => 3 chars)
			int length = originalValue.length();
			if((length > 3) && (originalValue.charAt(0) == '$') && (originalValue.charAt(1) == '{') && (originalValue.charAt(length-1) == '}')) {
				result = runtimeConfigurationProvider.getRuntimeValue(originalValue.substring(2, length-1));
			}
		}
		
		return result;
	}
}
