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

public class UserManagement extends ObjectBase{
 //-- Operation types
  public static final int OPERATION_QUERY=0;
  public static final int OPERATION_ADD=1;
  public static final int OPERATION_DELETE=2;
  public static final int OPERATION_EDIT=3;
  public static final int OPERATION_DETAIL=4;
 //-- Privilege
  public static final int ADMINID=4;
  
  
   
  private static Vector vectUsers=new Vector(); 
  private static UserManagement handler=null;
	
  public UserManagement() {
  }

  public String addUser(RequestContext context,Connection conn)throws Exception{
  		String addresult = ""; 

  		User cnusr=new User();  

		return addresult;
	}

	public void deleteUsers(String selectedid, Connection conn) throws SQLException
  {
		StringTokenizer st = null;
		st = new StringTokenizer(selectedid, "@@");

		while (st.hasMoreTokens()) {
			String id = (String) st.nextElement();
			long lid = new Long(id).longValue();
			User ur=new User(lid);
			try{
				ur.loadFromDB(conn);
				if (ur!=null){
					ur.deleteFromLdap();
					ur.deleteFromDB(conn);					
				}
			}catch(NullPrincipalException eNull){				
			}
		}
	}
	
  public String editUser(RequestContext context,long userid,Connection conn)throws Exception{
  		String addresult = "";

		return addresult;
	}
		
	public static boolean existName(String usrName,Connection conn){
	  	PreparedStatement stmt=null;

		try {
			String eSql = "select loginid from s_user where loginid=?";
	  		stmt = conn.prepareStatement(eSql);
	  		stmt.setString(1, usrName);
	  		ResultSet rs=stmt.executeQuery();
	  		if(!rs.next()){
	  			stmt.close();
				return false;
			}else{
				stmt.close();
				return true;
			}
	  	  
		} catch (SQLException e) {
			e.printStackTrace(System.out);
		}
		return true;
	}

	private int findUserID(long usrID){
		int usrsize=0;
		if (vectUsers!=null){
			usrsize=vectUsers.size();
		}

		
		for (int i=0;i<usrsize;i++){
			User user=(User)vectUsers.elementAt(i);
			
			if (user.getUserID()==usrID){
				return i;
			}
		}
		return -1;
	}
	
  public static UserManagement getHandle(Connection conn){
	  if (handler==null){
		  handler=new UserManagement();
	  }
	  return handler;
  }

	public static int getOperationType(String operation){
		int operationtype=-1;
		if (operation.equalsIgnoreCase("query")){
			operationtype=OPERATION_QUERY;
		}else if(operation.equalsIgnoreCase("add")){			
			operationtype=OPERATION_ADD;
		}else if(operation.equalsIgnoreCase("delete")){
			operationtype=OPERATION_DELETE;
		}else if(operation.equalsIgnoreCase("update")){
			operationtype=OPERATION_EDIT;
		}else if(operation.equalsIgnoreCase("detail")){
			operationtype=OPERATION_DETAIL;
		}else{
			operationtype=-1;
		}
		return operationtype;
	}

  /**
   * get all the users
   * @return java.util.vector
   */
	public static Vector getVectUsers() {
	  	return vectUsers;
	}
}
