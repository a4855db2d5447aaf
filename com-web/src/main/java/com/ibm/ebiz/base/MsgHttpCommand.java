/*
 * Base for commands run by the message servlet. execute wraps the MsgRequest in a fresh
 * MsgRequestContext that carries the action and configuration, then delegates to the two-argument
 * execute; an exception becomes an error CmdResult instead of propagating. The dump methods print
 * a context's parameters, and any nested Hashtables, to standard output as XML-like text.
 */
package com.ibm.ebiz.base;

import com.quavevel.integration.data.MsgRequest;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * MsgRequest を MsgRequestContext に包んでコマンドを実行する。
 * 例外時はエラー内容を持つ CmdResult を返す。
 */
public abstract class MsgHttpCommand implements Command {

	public CmdResult execute(MsgRequest msgReq, CommandMap aMap, ActionDef aDefine, ConfigRepository conf){
		// The context is new for each call; only action and config are set on it here.
		MsgRequestContext context = new MsgRequestContext(msgReq);
		context.action = aDefine;
		context.config = conf;
		CmdResult result = null;
		try {
			result = execute(context, aMap);
		} catch(Exception e){
			// The servlet looks up its present handler by this code. The Data component gets one
			// record, opened before the fields are set, whose ErrCode and ErrDesc repeat the code
			// and the exception message.
			result = new CmdResult("00000001");
			result.setCodeDescription(e.getLocalizedMessage());
			BizComponent bizComp = new BizComponent("Data");
			result.setBizComp(bizComp);
			bizComp.newRecord();
			bizComp.setFieldValue("ErrCode", "00000001");
			bizComp.setFieldValue("ErrDesc", e.getLocalizedMessage());
		}
		return result;
	}
	
	/**
	 * context のパラメータを出力する
	 * @param context
	 */
	protected void dumpContext(MsgRequestContext context){
		try {
			System.out.println("==================Dumping Context=================");
			System.out.print("<Body>");
			Enumeration enumer = context.getParameterNames();
			while(enumer.hasMoreElements()){
				String key = (String)enumer.nextElement();
				Object obj = context.getParameter(key);
				// Hashtable values are printed as nested elements; any other value is printed
				// through its toString.
				if (obj instanceof Hashtable){
					dumpHashtable(key, (Hashtable)obj, 1);
				} else {
					System.out.print("<" + key + ">");
					System.out.print(obj);
					System.out.println("</" + key + ">");
				}
			}
			System.out.print("</Body>");
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	protected void dumpHashtable(String name, Hashtable aHash, int nDepth){
		// Indentation is two spaces per depth level: depth 1 gives two spaces before the element's
		// tags and four before its children.
		StringBuffer buf = new StringBuffer(nDepth * 2);
		for(int i=0; i<nDepth*2; i++){
			buf.append(" ");
		}
		String space = buf.toString();
		System.out.println(space + "<" + name + ">");
		Enumeration enumer = aHash.keys();
		while(enumer.hasMoreElements()){
			String key = (String)enumer.nextElement();
			Object obj = aHash.get(key);
			if (obj instanceof Hashtable){
				dumpHashtable(key, (Hashtable)obj, 0);
			} else {
				System.out.print(space + "  <" + key + ">");
				System.out.print(obj);
				System.out.println("</" + key + ">");
			}
		}
		System.out.println(space + "</" + name + ">");
	}
}
