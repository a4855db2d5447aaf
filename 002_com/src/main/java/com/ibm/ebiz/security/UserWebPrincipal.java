package com.ibm.ebiz.security;

import com.ibm.ebiz.exception.AuthenticateException;
import com.ibm.ebiz.exception.NullPrincipalException;
import com.ibm.ebiz.member.User;

import java.io.Serializable;
import java.sql.Connection;

public class UserWebPrincipal extends User implements WebPrincipal,Serializable
{

    private String description = "This is just a dummy webprincipal";
    private String password=null;
    public UserWebPrincipal(final String sLoginId)
    {
        super(sLoginId);
    }
    
    
    public String getId()
    {
        return getLoginID();
    }

    public String getDescription()
    {
        return description;
    }
    
    public String getPassword() {
        return password;
    }
    
    public void setPassword(String newPass) {
    	this.password=newPass;
    }
    
    public void init(Connection conn) throws AuthenticateException 
    {
    	try {
    		super.loadFromDB(conn);
    		loadRights(conn);
    		
    		
    	} catch(NullPrincipalException npe) {
    		throw new AuthenticateException("该用户不存在,请检查用户名!");
    	} catch(Exception e) {
    		System.out.println(e);	
    	}
    }
    
    public void setDescription(String newDescription)
    {
        description = newDescription;
    }

    public static void main(String[] argv)
    {

    }

}
