/*
 * Authorization provider with no behavior beyond its no-argument constructor.
 */
package com.ibm.ebiz.security;

public class WASAuthorizor implements AuthorizationProvider
{

    public WASAuthorizor()
    {
        super();
    }



}
