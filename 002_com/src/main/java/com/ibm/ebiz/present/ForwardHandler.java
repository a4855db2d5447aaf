package com.ibm.ebiz.present;

import com.ibm.ebiz.base.ConfigRepository;
import com.ibm.ebiz.base.LangConfig;
import com.ibm.ebiz.base.RequestContext;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ForwardHandler extends PresentHandler {
	public void present(RequestContext context,ConfigRepository confRepository,HttpServletRequest req, HttpServletResponse res){
		enter("present(RequestContext , ConfigRespository)");
		if (log.isDebugEnabled()) System.out.println("in forward handler");
		String lang = context.getLanguage();
		LangConfig conf = confRepository.getLangManager().getLangConfig(lang);
		String urlPath = presentTarget;
		// A language directory of "/" is skipped so the path does not gain a doubled leading
		// slash; a null getDirectory() would throw here.
		if(conf != null && !conf.getDirectory().equalsIgnoreCase("/")){
			urlPath = conf.getDirectory() + presentTarget;
		}			
		// The user agent value is prefixed last, so the final path is userAgent + langDir +
		// target, e.g. "ua" + "/en" + "/a.jsp" gives "ua/en/a.jsp".
		urlPath = context.getUserAgent() + urlPath;
		

		if (log.isDebugEnabled()) System.out.println("urlPath :" + urlPath);
		// A dispatch failure is logged and swallowed, so the caller never sees it.
		try {
			RequestDispatcher dispatcher = req.getRequestDispatcher(urlPath);
				dispatcher.forward(req,res);
		} catch (Exception e) {
			error("Can't not dispacth the url ["+urlPath+"]:",e);
			System.out.println(e.getLocalizedMessage());
			e.printStackTrace(System.out);
		}
		leave("present(RequestContext , ConfigRespository)");
		if (log.isDebugEnabled())System.out.println("out of forward handler");
	}
}
