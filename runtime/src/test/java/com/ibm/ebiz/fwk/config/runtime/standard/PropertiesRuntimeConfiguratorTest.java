/*
 * Checks how ${key} wildcards in Properties values are filled in, from system properties or from a
 * properties file named by a system property, and how missing keys and wrong inputs fail.
 * adaptConfiguration edits the given Properties in place. System properties set here stay set for
 * the rest of the JVM.
 */
package com.ibm.ebiz.fwk.config.runtime.standard;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Properties;

import org.junit.Test;

import com.ibm.ebiz.fwk.config.runtime.BaseRuntimeConfigurator;
import com.ibm.ebiz.fwk.config.runtime.RuntimeConfigurationProvider;

public class PropertiesRuntimeConfiguratorTest {

	private final PropertiesRuntimeConfigurator configurator = new PropertiesRuntimeConfigurator();

	@Test
	public void fillsEveryWildcardFromSystemProperties() {
		System.setProperty("rt.host", "localhost");
		System.setProperty("rt.port", "8080");
		Properties props = new Properties();
		props.setProperty("url", "http://${rt.host}:${rt.port}/app");
		// An empty name ("${}") and an unclosed marker ("a${rt.host") are not wildcards and must
		// be left as they are.
		props.setProperty("short", "${}");
		props.setProperty("plain", "no markers");
		props.setProperty("open", "a${rt.host");

		// adaptConfiguration returns the very object it was given, after replacing every wildcard
		// inside each value, two of them in url.
		assertSame(props, configurator.adaptConfiguration(props, new SystemPropertiesRuntimeConfigurationProvider()));
		assertEquals("http://localhost:8080/app", props.getProperty("url"));
		assertEquals("${}", props.getProperty("short"));
		assertEquals("no markers", props.getProperty("plain"));
		assertEquals("a${rt.host", props.getProperty("open"));
	}

	@Test
	public void fillsFromTheFileNamedBySystemPropertyAndMissingKeyGivesNull() throws Exception {
		File file = File.createTempFile("runtime", ".properties");
		file.deleteOnExit();
		try (FileWriter out = new FileWriter(file)) {
			out.write("db.user=scott\n");
		}
		// The provider is told the name of the system property, not the path, and reads the path
		// from that property.
		System.setProperty("rt.config.file", file.getPath());
		RuntimeConfigurationProvider provider = new SingleConfigurationFileRuntimeConfigurationProvider("rt.config.file");
		Properties props = new Properties();
		props.setProperty("user", "${db.user}@db");
		props.setProperty("missing", "x${nothing}");

		configurator.adaptConfiguration(props, provider);
		assertEquals("scott@db", props.getProperty("user"));
		// A key the file lacks is filled with the text "null", so "x${nothing}" becomes "xnull"
		// instead of failing.
		assertEquals("xnull", props.getProperty("missing"));
		assertNull(provider.getRuntimeValue("nothing"));
	}

	@Test
	public void fileProviderFailsWhenItsSystemPropertyIsUnset() {
		try {
			new SingleConfigurationFileRuntimeConfigurationProvider("rt.unset.property").getRuntimeValue("k");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("rt.unset.property"));
		}
	}

	@Test
	public void systemPropertiesProviderRefusesAMissingKey() {
		Properties props = new Properties();
		props.setProperty("k", "${rt.not.set}");
		try {
			// Unlike the file provider, the system-properties provider throws for a missing key
			// and names that key in the message.
			configurator.adaptConfiguration(props, new SystemPropertiesRuntimeConfigurationProvider());
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("rt.not.set"));
		}
	}

	@Test
	public void refusesAValueThatIsNotProperties() {
		// Null passes through as null, while a non-Properties value such as a String is refused
		// with a RuntimeException.
		assertNull(configurator.adaptConfiguration(null, new SystemPropertiesRuntimeConfigurationProvider()));
		try {
			configurator.adaptConfiguration("a=b", new SystemPropertiesRuntimeConfigurationProvider());
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void singleWildcardReplacesOnlyAWholeValue() {
		System.setProperty("rt.x", "1");
		SingleRule rule = new SingleRule();
		// Only a value that is one whole ${key} is replaced; text around it, or an empty name,
		// leaves the value unchanged.
		assertEquals("1", rule.replace("${rt.x}"));
		assertEquals("a${rt.x}", rule.replace("a${rt.x}"));
		assertEquals("${}", rule.replace("${}"));
	}

	/**
	 * Exposes replaceSingleWildcard to the test; its adaptConfiguration returns its input
	 * unchanged and is never called here.
	 */
	private static class SingleRule extends BaseRuntimeConfigurator {
		String replace(String value) {
			return replaceSingleWildcard(value, new SystemPropertiesRuntimeConfigurationProvider());
		}

		public Object adaptConfiguration(Object original, RuntimeConfigurationProvider provider) {
			return original;
		}
	}
}
