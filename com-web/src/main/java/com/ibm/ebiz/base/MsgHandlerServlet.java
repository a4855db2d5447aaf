/*
 * Serves HTTP requests whose body is a Java-serialized MsgRequest. At startup it parses an XML
 * configuration into a ConfigRepository, kept in confRepository. For each request it derives an
 * action name from the servlet path, looks that action up in the repository, and runs the action's
 * chain of MsgHttpCommand steps in order. After each step, the result code selects a
 * PresentHandler from the step's PresentManager; the first handler found ends the chain, must be a
 * MsgOutputHandler, and writes the response. A failure, or a chain that ends with no handler,
 * instead gets the XML error document built by handleException.
 */
package com.ibm.ebiz.base;

import com.quavevel.integration.data.MsgRequest;
import com.ibm.ebiz.exception.MsgException;
import com.ibm.ebiz.exception.NoSuchActionException;
import com.ibm.ebiz.present.MsgOutputHandler;
import com.ibm.ebiz.present.PresentHandler;
import com.ibm.ebiz.present.PresentManager;

import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;

/**
 * 接收序列化MsgRequest请求的Servlet
 */
public class MsgHandlerServlet extends WebPortalServlet{
	public MsgHandlerServlet(){
	}
	@Override
	public void initServlet(String configFile) throws ServletException{
		System.out.println("------------->>>> MsgOutputServlet initializing......         <<<<--------------");
		if (configFile == null){
           System.out.println("missing the init parameter [configFile]");
           throw new ServletException("missing the init parameter [configFile]");
        }
		//将配置文件放入内存中
        loadConfig();
        System.out.println("------------->>>> MsgOutputServlet initialization finished    <<<<--------------");
	}
	
	/**
	 * Reads the inherited configFile field, not initServlet's parameter. Because the method is
	 * synchronized, concurrent reloads on this instance run one at a time. confRepository is
	 * replaced only after ReadConfig succeeds, so a failed load leaves the previous repository in
	 * place.
	 */
	private  synchronized void loadConfig() throws ServletException{
        try{
            Document doc = null;
            
            //解析配置文件
            DOMParser parser=new DOMParser();
            if (configFile==null){
                String errMsg="Error:The file name of the configuration file is missing";
                System.out.println(errMsg);
                throw new ServletException(errMsg);
            }
            
            //先按Web资源查找配置文件, 找不到则按文件路径解析
            URL url = getServletContext().getResource(configFile);
            ConfigRepository repository=null;
            if(url!=null){
                parser.parse(url.toString());
                // Only the web-resource branch passes the application's real root path to
                // getHandle.
                repository = ConfigRepository.getHandle(getServletContext().getRealPath("/"));
            }else{
                parser.parse(configFile);
                repository = ConfigRepository.getHandle();
            }
            
            //读入得到的DOM
            repository.ReadConfig(parser.getDocument().getDocumentElement());
            //保存到成员变量
            confRepository = repository;
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace(System.out);
            // Only the message is carried into the ServletException; the full stack trace is
            // printed to standard output just above.
            throw new ServletException(e.getLocalizedMessage());
        }
    }
	/**
	 * 读取序列化的MsgRequest, 依次执行action中的命令, 并由找到的Handler输出结果
	 */
	@Override
	protected void performTask(HttpServletRequest request, HttpServletResponse response) throws ServletException{
		long timeStartServlet = System.currentTimeMillis();
		logWriter.debug("<<<<<<<<<<<<<<<<<<< Start to serve user request , analyzing the request now >>>>>>>>>>>>>>>");
        //获得请求的URI. URI是Uniform Resource Identifier的缩写。URI被用于定义一个抽象或是一个物理资源。 
        String reqUrl=request.getRequestURI();
        if(reqUrl.indexOf("?")>0){
            reqUrl=reqUrl.substring(0,reqUrl.indexOf("?"));
        }
        String servletpath=request.getServletPath();
        String action=servletpath;
        // A servlet path without a dot is split into action plus trailing segment: "/msg/query"
        // gives action "/msg". A path with a dot, e.g. "/msg/query.do", is used whole as the
        // action name.
        if(servletpath.indexOf('.')==-1){
        	action=servletpath.substring(0,servletpath.lastIndexOf("/"));
        }
        if(logWriter.isDebugEnabled()){
            logWriter.debug("ReqURL      = " + reqUrl);
            logWriter.debug("ServletPath = " + servletpath);
            logWriter.debug("Try to execute action      = " + action);
        }
        MsgRequestContext context = null;
        PresentHandler handler=null;
        MsgRequest msgRequest = null;
        boolean bHasProcessed = false;
        try
        {
        	//从请求体反序列化MsgRequest
        	// Only what a MsgRequest holds (tables of texts, text arrays and tables; its byte[] id) is read;
        	// any other class is refused before it is built.
        	ObjectInputStream inputStream = new ObjectInputStream(request.getInputStream());
        	// Setting the filter after the stream is built but before readObject is what makes it
        	// govern this read.
        	inputStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
        			"com.quavevel.integration.data.MsgRequest;java.util.Hashtable;java.util.Map$Entry;java.lang.String;!*"));
        	// A refused class or a failed cast lands in the catch below while msgRequest is still
        	// null, so the error XML then carries no Reply elements.
        	msgRequest = (MsgRequest)inputStream.readObject();
            //创建context
            context=new MsgRequestContext(msgRequest);
            context.config=confRepository;//配置文件
            context.log=logWriter;//log记录文件
            // An unknown action throws NoSuchActionException, which the catch turns into the error
            // XML.
            ActionDef actionDef=confRepository.getAction(action);
            if(actionDef==null){
                System.out.println("Action ["+action+"] can not been found");
                logWriter.error("Action ["+action+"] can not been found");
                throw new NoSuchActionException(action);
            }
            context.action=actionDef;
            CommandMap aMap=actionDef.getFirstCommandMap();
            //--------------------------------------------
            BizObject bizObject = new BizObject();
            CmdResult result = null;
            while(aMap!=null){
                String cmdName=aMap.getClassName();
                System.out.println("Try to execute the command:->" + cmdName);
                Command aCommand = aMap.getCommand();
                // The cast throws ClassCastException for a command that is not a MsgHttpCommand,
                // ending the request through the error path.
                MsgHttpCommand msgCommand = (MsgHttpCommand)aCommand;
                PresentManager cmdPresent=aMap.getPresentManager();
                long timebeforecmd=System.currentTimeMillis();

                // MsgHttpCommand.execute turns a command's own exceptions into a CmdResult with
                // code 00000001, so a failing command still yields a code to look up a handler
                // with.
                result=msgCommand.execute(msgRequest, aMap, actionDef, confRepository);
                long timeused=System.currentTimeMillis()-timebeforecmd;
                if(logWriter.isInfoEnabled()){
                    logWriter.info(new StringBuffer(cmdName).append(" used time(ms):[ ").append(timeused).append(']'));
                }
                // bizObject is overwritten on each pass, so after the loop it holds only the last
                // executed command's component, code and description.
                bizObject.setBizComp(result.getBizComp());
                bizObject.setCode(result.getCode());
                bizObject.setDescription(result.getCodeDescription());
                
                // Only steps flagged resultnext add their component to the shared context; other
                // results are kept only in bizObject.
                if(aMap.isResultnext()){
                    //需要传给下一个命令时, 合并数据
                    context.mergeBizComp(result.getBizComp());
                }
                if(logWriter.isDebugEnabled()){
                    logWriter.debug("command [" + cmdName + "] return :" + result.getCode());
                }
                
                //查找到了对应的present,如果没有就执行下一个命令
                if (cmdPresent!=null) {
                	if(logWriter.isDebugEnabled()){
                        logWriter.debug("Dumping current present manager:" + cmdPresent.getHashHandlers());
                	}
                    // The handler is chosen by the command's result code; a code with no
                    // registered handler gives null, and the chain moves on.
                    handler=cmdPresent.getHandler(result.getCode());
                }else{
                	if(logWriter.isDebugEnabled())
                		logWriter.debug("Can not find the present manager for command ["+cmdName+']');
                }
                
                if(handler==null){
                    logWriter.debug( "Can't get corresponding handler for command: "+cmdName );
                    // goNextStep returns null after the last command, which ends the loop with
                    // handler still null.
                    aMap=context.goNextStep();
                    if(logWriter.isDebugEnabled()){
                    	logWriter.debug("Goto next command >>>>>>>>>>>>>");
                    	logWriter.debug("Current CMD = "+cmdName);
                    	logWriter.debug("Next Mapper = "+aMap);
                    }
                }else{
                    //找到了对应的present
                    if(logWriter.isDebugEnabled()){
                        logWriter.debug("Find a present handler and break the loop >>>>>>>>>");
                        logWriter.debug("Command Name = " + cmdName);
                        logWriter.debug("Return  Code = " + result.getCode());
                        logWriter.debug("Handler Name = " + handler.getPresentTarget());
                    }
                    // Only a MsgOutputHandler is accepted; any other handler type aborts the
                    // request with MsgException.
                    if(handler instanceof MsgOutputHandler)
                    	break;
                    else{
                    	throw new MsgException("Invalid output handler of msg request");
                    }
                }
            }
            // Reached only when the loop finishes without an exception.
            request.setAttribute("businessobject", bizObject);    //Request to the JSP
        } catch(Exception e) {
            logWriter.warn("Catch an exception in the main servlet:" + e.getLocalizedMessage());
            //出错时以XML格式返回错误信息
            e.printStackTrace();
            this.handleException(response, e.getLocalizedMessage(), msgRequest);
            bHasProcessed = true;
        } catch(Throwable t) {
            logWriter.warn("Catch an Throwable/Exception in the main servlet:");
            this.handleException(response, t.getLocalizedMessage(), msgRequest);
            bHasProcessed = true;
        } finally {
            // cleanup runs here, before handler.present is called below with the same context.
            if (context != null) {
              context.cleanup();
            }
        }
        //-----------------------------------------------------------
        long timeUsedInServlet=0;
        if(logWriter.isInfoEnabled()){
             timeUsedInServlet=System.currentTimeMillis()-timeStartServlet;
            logWriter.info(new StringBuffer( "Total Servlet used:(ms):[ " ).append(timeUsedInServlet).append( "]" ));
        }
        //默认转向
        if(handler==null && !bHasProcessed){
            logWriter.info("Using the default handler to handle the response page");
            handleException(response, "Can't find correct handler", msgRequest);
        }
        
        //由Handler输出响应
        if(handler!=null){
        	handler.present(context,this.confRepository,request,response);
        }
        if(logWriter.isInfoEnabled()){
            // Counts time since the servlet phase ended: with a start of 1000, a servlet phase of
            // 40 ms and a current time of 1100, the result is 60 ms. Both values are computed only
            // when info logging is on.
            long timeUsedInJSP=System.currentTimeMillis()-timeUsedInServlet-timeStartServlet;
            logWriter.info(new StringBuffer( "Time used in JSP used:(ms)[").append(timeUsedInJSP).append("]" ));
        }
	}
	
	/**
	 * Writes an XML error document with the fixed ErrCode 00000001. When msgRequest is known, its
	 * command, request ID and module are echoed as ReplyCommand, ReplyID and ReplyModule so the
	 * caller can match the error to its request. Failures while writing are only reported to
	 * standard error.
	 */
	protected void handleException(HttpServletResponse response, String sErrMsg, MsgRequest msgRequest){
		try {
			response.setContentType("text/xml;charset=utf-8");
			StringBuffer buf = new StringBuffer(512);
			buf.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
			buf.append("<MsgResponse>");
			buf.append("<Head><ErrCode>00000001</ErrCode><ErrDesc>");
			if (sErrMsg != null) {
				buf.append(escapeXml(sErrMsg));
			}
			buf.append("</ErrDesc>");
			if (msgRequest != null){
				buf.append("<ReplyCommand>");
				buf.append(escapeXml(msgRequest.getCommand()));
				buf.append("</ReplyCommand><ReplyID>");
				buf.append(escapeXml(msgRequest.getRequestID()));
				buf.append("</ReplyID><ReplyModule>");
				buf.append(escapeXml(msgRequest.getRequestModule()));
				buf.append("</ReplyModule>");
			}
			buf.append("</Head>");
			buf.append("</MsgResponse>");
			String sOutput = buf.toString();
			// The writer is flushed but not closed, leaving the response stream to the container.
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(response.getOutputStream(), "UTF-8"));
			writer.write(sOutput);
			writer.flush();
			System.out.println(sOutput);
		} catch(Exception e){
			System.err.println("Error in output xml err message:" + e.getLocalizedMessage());
		}
	}

	//转义XML特殊字符
	private static String escapeXml(Object value){
		// String.valueOf turns null into the text "null". Each of the five XML special characters
		// becomes its entity: "a<b & c" becomes "a&lt;b &amp; c".
		String text = String.valueOf(value);
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
			switch (c){
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
}
