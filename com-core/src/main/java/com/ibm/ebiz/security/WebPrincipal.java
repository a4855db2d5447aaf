/*
 * Authenticated user view: description, name, ID, and a rights check by privilege code.
 */
package com.ibm.ebiz.security;

public interface WebPrincipal
{

    public String getDescription();

    public String getName();

    public String getId();

    public boolean hasRight(String privilegeCode);

}
