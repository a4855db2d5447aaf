package com.ibm.ebiz.commands;

import com.ibm.ebiz.base.BizComponent;
import com.ibm.ebiz.base.MsgCommand;
import com.ibm.ebiz.service.MsgLogger;
import com.quavevel.integration.client.MsgHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

/**
 * Scheduled by MsgService: reads testtable by the configured id and puts the rows as XML on the
 * queue of the configured MsgPool interface (params "id" and "module").
 */
public class TestMsgCommand implements MsgCommand {
	/**
	 * Expects param "id", the fieldA value to match, and param "module", the queue name. Any
	 * failure is only logged, never thrown back to the scheduler.
	 */
	public void execute(Connection connDB, Hashtable tblParams) {
		try {
			PreparedStatement pStat = connDB.prepareStatement("select fieldA, fieldB from testtable where fieldA=?");
			pStat.setString(1, (String) tblParams.get("id"));
			ResultSet rs = pStat.executeQuery();
			BizComponent comp = new BizComponent("DataSet");
			comp.fromResultSet(rs);
			rs.close();
			pStat.close();
			// The rows go onto the queue as the component's XML.
			MsgHandler.putMessage((String) tblParams.get("module"), comp.toXML());
		} catch (Exception e) {
			MsgLogger.error("TestMsgCommand failed: " + e.getLocalizedMessage());
		}
	}
}
