/*
 * Tests LangManager's string lookups, both through an instance configured from a Languages element
 * and through the static lookup by language name. It also checks that the JVM's default locale
 * never changes which bundle answers.
 */
package com.ibm.ebiz.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ibm.ebiz.exception.InvalidConfigException;
import com.ibm.ebiz.exception.LangFileException;
import com.ibm.ebiz.util.XMLUtil;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.Test;

/** LangManager's strings from the bundles the web app ships, for the languages of WEB-INF/config.xml. */
public class LangManagerTest {

	/**
	 * The config declares zh-CN and en-US, and the caller picks the default. A default not
	 * declared here, such as fr-FR, is expected to raise InvalidConfigException.
	 */
	private static LangManager languages(String defaultLang) throws Exception {
		LangManager langs = new LangManager();
		langs.init(XMLUtil.string2Dom("<Languages default='" + defaultLang + "'><lang name='zh-CN' directory='/zh-CN' constant='zh_CN'/>"
				+ "<lang name='en-US' directory='/en-US' constant='en_US'/></Languages>").getDocumentElement());
		return langs;
	}

	@Test
	public void readsStringsFromTheLanguageBundles() throws Exception {
		assertEquals("欢迎", languages("zh-CN").getLangString("welcome"));
		assertEquals("Log in", languages("en-US").getLangString("login"));
		assertEquals("登录", LangManager.getLangString("zh-CN", "login"));
		assertEquals("An error occurred", LangManager.getLangString("en-US", "error"));
	}

	/**
	 * ResourceBundle caches its lookups. Without clearCache, a bundle resolved under the previous
	 * default locale could be reused and hide a fallback that depends on the locale.
	 */
	private static void machineLocale(Locale locale) {
		Locale.setDefault(locale);
		ResourceBundle.clearCache();
	}

	@Test
	public void eachLanguageWhateverTheMachinesLocale() throws Exception {
		// The machine's locale is restored in finally so later tests in the same JVM are not
		// affected.
		Locale before = Locale.getDefault();
		try {
			machineLocale(Locale.SIMPLIFIED_CHINESE);
			assertEquals("Log in", languages("en-US").getLangString("login"));
			assertEquals("An error occurred", LangManager.getLangString("en-US", "error"));
			machineLocale(Locale.US);
			assertEquals("欢迎", languages("zh-CN").getLangString("welcome"));
			assertEquals("出错了", LangManager.getLangString("zh-CN", "error"));
		} finally {
			machineLocale(before);
		}
	}

	@Test
	public void unknownKeysAndLanguages() throws Exception {
		LangManager langs = languages("zh-CN");
		// An unknown key throws through the instance but gives "" through the static lookup. An
		// undeclared language such as fr-FR falls back to the default's config (/zh-CN).
		assertThrows(LangFileException.class, () -> langs.getLangString("none"));
		assertEquals("", LangManager.getLangString("en-US", "none"));
		assertEquals("/en-US", langs.getLangConfig("en-US").getDirectory());
		assertEquals("/zh-CN", langs.getLangConfig("fr-FR").getDirectory());
		assertThrows(InvalidConfigException.class, () -> languages("fr-FR"));
	}
}
