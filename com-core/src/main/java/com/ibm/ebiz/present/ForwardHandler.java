/*
 * Forwards the current request on the server side through the servlet request dispatcher. The path
 * is built from the user agent value, the directory configured for the request language, and the
 * configured target.
 */
package com.ibm.ebiz.present;

import com.ibm.ebiz.base.ConfigRepository;
import com.ibm.ebiz.base.LangConfig;
import com.ibm.ebiz.base.RequestContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ForwardHandler extends PresentHandler {

  public ForwardHandler() {
  }

  @Override
  public void present(RequestContext context, ConfigRepository confRepository, HttpServletRequest req, HttpServletResponse res) {
    enter("present(RequestContext , ConfigRespository)");
    if(log.isDebugEnabled()){
      System.out.println("in forward handler");
    }
    String lang = context.getLanguage();
    LangConfig conf = confRepository.getLangManager().getLangConfig(lang);
    String urlPath = presentTarget;
    if (conf != null) {
      // A language directory equal to "/" (in any case) is not prefixed, so the target is used as
      // it stands.
      if(!conf.getDirectory().equalsIgnoreCase("/")){
        urlPath = conf.getDirectory() + presentTarget;
      }
    }

    // The user agent value is prepended last, so with agent A, directory D and target T the
    // dispatched path is A + D + T.
    urlPath = context.getUserAgent() + urlPath;
    if(log.isDebugEnabled()){
      System.out.println("urlPath :" + urlPath);
    }
    try {
       req.getRequestDispatcher(urlPath).forward(req, res);
    }
    catch (Exception e) {
		error("Can't not dispacth the url [" + urlPath + "]:", e);
	    System.out.println(e.getLocalizedMessage());
	    e.printStackTrace(System.out);
    }
    
    leave("present(RequestContext , ConfigRespository)");
    if(log.isDebugEnabled()){
      System.out.println("out of forward handler");
    }
  }
}
