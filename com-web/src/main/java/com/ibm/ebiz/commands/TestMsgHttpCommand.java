package com.ibm.ebiz.commands;

import com.ibm.ebiz.base.CmdResult;
import com.ibm.ebiz.base.CommandMap;
import com.ibm.ebiz.base.MsgHttpCommand;
import com.ibm.ebiz.base.RequestContext;

/**
 * Runs TestCommand's query with the parameters of the MsgRequest that MsgHandlerServlet received.
 */
public class TestMsgHttpCommand extends MsgHttpCommand {
	/**
	 * Delegates unchanged. Exceptions reach MsgHttpCommand.execute, which turns them into an error
	 * result.
	 */
	public CmdResult execute(RequestContext context, CommandMap commandMap) throws Exception {
		return new TestCommand().execute(context, commandMap);
	}
}
