/*
 * Protocol that does no parsing: parseRequest always returns true and leaves the context
 * unchanged, and init ignores its properties.
 */
package com.ibm.ebiz.protocol;

import com.ibm.ebiz.base.RequestContext;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class NormalProtocol implements Protocol
{
    public boolean parseRequest(HttpServletRequest req,
        RequestContext context)
    {
        return true;
    }

    public void init(Properties props)
    {
    }

}
