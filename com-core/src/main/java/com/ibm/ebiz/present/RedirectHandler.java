/*
 * Sends the client an HTTP redirect to a path built from the user agent value, the directory for
 * the request language, and the configured target.
 */
package com.ibm.ebiz.present;

import com.ibm.ebiz.base.ConfigRepository;
import com.ibm.ebiz.base.LangConfig;
import com.ibm.ebiz.base.RequestContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RedirectHandler extends PresentHandler {

  public RedirectHandler() {
  }

  @Override
  public void present(RequestContext context, ConfigRepository confRepository, HttpServletRequest req, HttpServletResponse res) {
    enter("present(RequestContext , ConfigRespository)");
    String lang = context.getLanguage();
    LangConfig conf = confRepository.getLangManager().getLangConfig(lang);
    String urlPath = presentTarget;
    if (conf != null) {
      // Any directory is prefixed here, including "/", so with directory "/" and target T the path
      // before the agent prefix is "/" + T.
      urlPath = conf.getDirectory() + presentTarget;
    }

    urlPath = context.getUserAgent() + urlPath;
    info("urlPath :"+urlPath);
    try {
      res.sendRedirect(urlPath);
    }
    catch (Exception e) {
      if (isErrorEnabled()) {
        error("Can't not dispacth the url [" + urlPath + "]:", e);
      }
    }
    leave("present(RequestContext , ConfigRespository)");
  }
}
