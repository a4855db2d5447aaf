/*
 * Classifies free-text error messages into CTSHIntegrationCode system codes by regular expression.
 * The static block registers each code with a pattern in a LinkedHashMap, then copies keys and
 * values into two parallel arrays in insertion order. match scans those arrays and returns the
 * first code whose pattern occurs anywhere in the message, or null.
 */
package com.quavevel.integration.base;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ErrorRegExMatchUtil {

	public static Map regExErrorList = new LinkedHashMap();
	public static int errorSize = 0;
	public static String[] errorReturns = null;
	public static Pattern[] errorPatterns = null;

	static {
		
		// tuxedo服务通讯区的UBF错误此处不做校检，因为这不能归结为一种类型，他对应的内容和其它的都会有不同，可以很容易和其它的错误对应上
		
		regExErrorList.put(CTSHIntegrationCode.INTEGRATION_APITS_TIMEOUT, Pattern
				.compile("(TPETIME)+"));

		// DB TIME OUT
		regExErrorList.put(CTSHIntegrationCode.INTEGRATION_ORACLE_TIMEOUT, Pattern
				.compile("(timeout: distributed transaction waiting for lock)+"));

		// Tuxedo call failure. A service has returned after sending an error
		// message to the client, and the SYSTEM_CODE is set to TPESVCERR.
		regExErrorList.put(CTSHIntegrationCode.INTEGRATION_TUXEDO_ERROR, Pattern
				.compile("(TPESVCERR)+"));

		// ORA-02290: check constraint (OMUSER.CKC_INST_ASSET_IND_ASSET) violated
		regExErrorList.put(CTSHIntegrationCode.INTEGRATION_KENAN_CONSTRAINT_VIOLATE,
				Pattern.compile("(check constraint)+"));

		// Execution failed: oracle.jdbc.driver.OracleSQLException: ORA-00001: 违反唯一约束条件
		// (INTESSDB.PK_CTSHSI_SERVICE_SUSPEND_RESUME)
		regExErrorList.put(CTSHIntegrationCode.INTEGRATION_EXTEND_CONSTRAINT_VIOLATE,
				Pattern.compile("(unique constraint \\(INT)+"));

		// 当运行内存不足时出错
		regExErrorList.put(CTSHIntegrationCode.INTEGRATION_MEMERORY_ERROR,
				Pattern.compile("(Memory allocation error)+"));
		// The arrays are built once here, so entries put into regExErrorList afterwards are never
		// seen by match; index i of both arrays refers to the same entry.
		errorSize = regExErrorList.size();
		errorReturns = (String[]) regExErrorList.keySet().toArray(new String[errorSize]);
		errorPatterns = (Pattern[]) regExErrorList.values().toArray(new Pattern[errorSize]);
	}

	private ErrorRegExMatchUtil() {
	}

	public static String match(String errorMessage) {
		String result = null;
		if (errorMessage == null) {
			return null;
		}
		// Insertion order settles overlaps: a message containing both TPETIME and TPESVCERR yields
		// 60000001. For example, "ORA-00001: unique constraint (INTESSDB.PK...)" contains "unique
		// constraint (INT" and returns 60000007.
		for (int i = 0; i < errorPatterns.length; i++) {
			boolean found = errorPatterns[i].matcher(errorMessage).find();
			if (found) {
				result = errorReturns[i];
				break;
			}
		}
		return result;
	}
}
