/*
 * Carries out user administration on top of User. It adds a user from request parameters after a
 * login check, edits a loaded user with request values, and deletes users listed in one delimited
 * string from both the directory and the table. fromRequest copies request values onto a user and
 * keeps the current value for any parameter that is absent. getHandle hands out one shared
 * instance, and getOperationType maps an operation word to an OPERATION_ code.
 */
package com.ibm.ebiz.member;

import com.ibm.ebiz.base.ObjectBase;
import com.ibm.ebiz.base.RequestContext;
import com.ibm.ebiz.exception.NullPrincipalException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

public class UserManagement extends ObjectBase 
{
	
	public static final int OPERATION_QUERY = 0;
	public static final int OPERATION_ADD = 1;
	public static final int OPERATION_DELETE = 2;
	public static final int OPERATION_EDIT = 3;
	public static final int OPERATION_DETAIL = 4;
	
	public static final int ADMINID = 4;
	private static Vector vectUsers = new Vector( );	//保存用户
	private static UserManagement handler = null;
	
	public UserManagement( ){
		
	}
	
	public String addUser( RequestContext context, Connection conn ) throws Exception
	{
		String addresult = "";
		User user = new User( context.getStringParameter( "loginID" ) );
		if( existName( user.getLoginID(), conn ) )
		{
			// A taken login is reported as a message string, while success returns the empty
			// string, so callers must check the text.
			return "login " + user.getLoginID() + " exists";
		}
		user.setWorkID( context.getStringParameter( "workID" ) );
		fromRequest( context, user );
		user.addToDB( conn );
		return addresult;
	}
	
	public void deleteUsers( String selectedid, Connection conn ) throws SQLException 
	{
		// StringTokenizer treats each '@' as a delimiter, so "12@@34" and "12@34" both yield IDs
		// 12 and 34. A non-numeric token throws NumberFormatException and stops the remaining
		// deletes.
		StringTokenizer st = new StringTokenizer( selectedid, "@@" );
		while( st.hasMoreTokens() )
		{
			String id = (String)st.nextElement( );
			long lid = (new Long( id )).longValue();
			User ur = new User( lid );
			try{
				// Loading first fills in the login needed for the directory entry and the nonzero
				// ID that deleteFromDB requires; an unknown ID throws NullPrincipalException and
				// is skipped.
				ur.loadFromDB( conn );
				if( ur != null )
				{
					ur.deleteFromLdap(  );		//删除该用户信息从LDAP
					ur.deleteFromDB( conn );		//删除该用户信息从数据库
				}
			}
			catch( NullPrincipalException e ){}
		}
	}
	public String editUser( RequestContext context, long userid, Connection conn ) throws Exception 
	{
		String addresult = "";
		User user = new User( userid );
		// Loading before fromRequest makes absent parameters keep their stored values.
		user.loadFromDB( conn );
		fromRequest( context, user );
		user.updateDB( conn );
		return addresult;
	}
	
	private static String param( RequestContext context, String name, String loaded ) throws Exception
	{
		String value = context.getStringParameter( name );
		return value == null ? loaded : value;
	}
	
	private static void fromRequest( RequestContext context, User user ) throws Exception
	{
		user.setName( param( context, "name", user.getName() ) );
		// With no sex parameter the current value is reused as text: 0 becomes "0" and parses back
		// to 0. A non-numeric value makes parseInt throw.
		user.setSex( Integer.parseInt( param( context, "sex", "" + user.getSex() ) ) );
		user.setMobilePhone( param( context, "mobilePhone", user.getMobilePhone() ) );
		user.setPhoneNumber( param( context, "phoneNumber", user.getPhoneNumber() ) );
		user.setDepartmentCode( Integer.parseInt( param( context, "departmentCode", "" + user.getDepartmentCode() ) ) );
		user.setStatus( Integer.parseInt( param( context, "status", "" + user.getStatus() ) ) );
	}
	
	public static boolean existName(String usrName, Connection conn)
	{
		PreparedStatement stmt = null;
		try
		{
			String eSql = "select loginid from s_user where loginid=?";
			stmt = conn.prepareStatement(eSql);
			stmt.setString(1, usrName);
			ResultSet rs = stmt.executeQuery();
			if (rs.next())
			{
				stmt.close();
				return true;
			}
			stmt.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace(System.out);
			// A query failure counts as an existing name, so addUser refuses the login instead of
			// inserting.
			return true;
		}
		return false;
	}
	
	private int findUserID(long usrID)
	{
		int usrsize = 0;
		if(this.vectUsers != null)
		{
			usrsize = this.vectUsers.size();
		}
		for(int i = 0; i < usrsize; i++)
		{
			User user = (User)this.vectUsers.elementAt(i);
			if(user.getUserID() == usrID)
			{
				return i;
			}
		}
		return -1;	
	}
	
	public static UserManagement getHandle( Connection conn ) 
	{
		// Created on the first call and shared afterwards; the connection argument is not used.
		if( handler == null ){
			handler = new UserManagement();
		}
		return handler;
	}
	
	public static int getOperationType( String operation )
	{
		int operationtype = 0;
		if( operation.equalsIgnoreCase( "query" ) )
		{
			operationtype = OPERATION_QUERY;
		}
		else if( operation.equalsIgnoreCase( "add" ) )
		{
			operationtype = OPERATION_ADD;
		}
		else if( operation.equalsIgnoreCase( "delete" ) )
		{
			operationtype = OPERATION_DELETE;
		}
		else if( operation.equalsIgnoreCase( "update" ) )
		{
			operationtype = OPERATION_EDIT;
		}
		else if( operation.equalsIgnoreCase( "detail" ) )
		{
			operationtype = OPERATION_DETAIL;
		}
		else 
		{
			// Comparison ignores case, so "Delete" gives OPERATION_DELETE (2); "update" maps to
			// OPERATION_EDIT, and any unknown word gives -1.
			operationtype = -1;
		}
		return operationtype;
	}
	
	public static Vector getVectUsers() {
		return vectUsers;
	}
}
