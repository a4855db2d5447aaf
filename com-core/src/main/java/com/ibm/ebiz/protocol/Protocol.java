/*
 * Request parser contract: configure with init, then parseRequest fills a RequestContext from a
 * servlet request.
 */
package com.ibm.ebiz.protocol;

import com.ibm.ebiz.base.RequestContext;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public interface Protocol
{

    public void init(Properties props);

    public boolean parseRequest(HttpServletRequest req,
        RequestContext context);

}
