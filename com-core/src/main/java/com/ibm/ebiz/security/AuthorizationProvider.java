/*
 * Empty marker interface for authorization providers; it declares no methods.
 */
package com.ibm.ebiz.security;

public interface AuthorizationProvider
{


}
