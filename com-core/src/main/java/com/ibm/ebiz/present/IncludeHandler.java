/*
 * Renders a view by including the resource at a computed path into the current response. The path
 * is presentTarget, prefixed by the language's configured directory when a LangConfig exists, and
 * then by the context's user-agent value. Include failures are logged, not rethrown.
 */
package com.ibm.ebiz.present;

import com.ibm.ebiz.base.ConfigRepository;
import com.ibm.ebiz.base.LangConfig;
import com.ibm.ebiz.base.RequestContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IncludeHandler extends PresentHandler {
  
  public IncludeHandler() {
  }

  @Override
  public void present(RequestContext context, ConfigRepository confRepository,  HttpServletRequest req, HttpServletResponse res) {
    enter("present(RequestContext , ConfigRespository)");
    String lang = context.getLanguage();
    LangConfig conf = confRepository.getLangManager().getLangConfig(lang);
    String urlPath = presentTarget;
    if (conf != null) {
      // For example, directory "/en" with target "/home.jsp" gives "/en/home.jsp"; with no config,
      // the bare target is kept.
      urlPath = conf.getDirectory() + presentTarget;
    }
    urlPath = context.getUserAgent() + urlPath;
    info("urlPath :"+urlPath);
    try {
      // An included page cannot set its own content type, so the response takes the views'
      // encoding here.
      res.setCharacterEncoding("UTF-8");
      req.getRequestDispatcher(urlPath).include(req, res);
    }
    catch (Exception e) {
      if (isErrorEnabled()) {
         error("Can't not dispacth the url [" + urlPath + "]:", e);
      }
    }
    leave("present(RequestContext , ConfigRespository)");
  }
}
