/*
 * Contract for back-end commands, each run with a database connection and parameters.
 */
package com.ibm.ebiz.base;

import java.sql.Connection;
import java.util.Hashtable;

public interface MsgCommand {
	void execute(Connection connDB, Hashtable tblParams);
}
