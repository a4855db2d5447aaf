/*
 * Handles a present step by only logging the configured target between enter and leave; it neither
 * dispatches the request nor writes to the response.
 */
package com.ibm.ebiz.present;

import com.ibm.ebiz.base.ConfigRepository;
import com.ibm.ebiz.base.RequestContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadHandler extends PresentHandler {

  public DownloadHandler() {
  }

  @Override
  public void present(RequestContext context, ConfigRepository confRepository, HttpServletRequest req, HttpServletResponse res) {
    enter("present(RequestContext , ConfigRespository)");
    info("urlPath :"+presentTarget);
    leave("present(RequestContext , ConfigRespository)");
  }
}
