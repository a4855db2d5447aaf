/*
 * Reads positions from auth_postn and user assignments from auth_user_relate_postn, and walks the
 * position tree downward. Most methods query through BaseDAO's shared statement fields and call
 * closeDB in finally. Subordinate users are found in a chain: getChildPositionById collects the
 * quoted ids of a position and all its descendants, getChildLoginById turns them into an IN list
 * of quoted logins, and getChildUserById splits that list and resolves each login through
 * OraDBUserDAO.
 */
package com.ibm.ebiz.auth.dao;

import com.ibm.ebiz.auth.entity.Position;
import com.ibm.ebiz.auth.entity.User;
import com.ibm.ebiz.auth.exception.AuthException;
import com.ibm.ebiz.service.ServiceManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class OraDBPositionDAO extends BaseDAO implements PositionDAO {

	/**
	 * 按照PositionId取职位
	 */
	public Position getPositionById(Connection conn,String PositionId) throws AuthException {
		Position p = null;
		String sql = "select * from auth_postn where postn_id=?";
		try {
			state = getPreparedStatement(conn,sql);
			state.setString(1,PositionId);
			rs = state.executeQuery();
			// Unlike the division lookup, a missing position yields null rather than an exception.
			if(rs==null || !rs.next()){
				return null;
			}
			p = new Position();
			p.setPositionId(rs.getString("postn_id"));
	        p.setPositionName(rs.getString("postn_name"));
	        p.setParentPosition(rs.getString("parent_postn_id"));
		} catch(SQLException e){
			throw new AuthException(e);
		}finally{
			closeDB();
		}
		return p;
	}

	/**
	 * 按照职位 ID取父职位
	 */
	public Position getParentPosition(Connection conn,String positionId) throws AuthException {
		Position p = null;
		StringBuffer sb = new StringBuffer("select a2.postn_id,a2.postn_name,a2.parent_postn_id from auth_postn a1,auth_postn a2 ");
		// Self-join: a1 is the given position and a2 is the row its parent_postn_id points to. A
		// position without a parent matches nothing, so the method returns null.
		sb.append("where a1.postn_id =? and a1.parent_postn_id = a2.postn_id");
		this.sql = sb.toString();
		try {
			state = getPreparedStatement(conn, sql);
			state.setString(1, positionId);
			rs = state.executeQuery();
			if(rs==null || !rs.next()){
				return null;
			}
			p = new Position();
			p.setPositionId(rs.getString("postn_id"));
	        p.setPositionName(rs.getString("postn_name"));
	        p.setParentPosition(rs.getString("parent_postn_id"));
		}catch(SQLException e){
			throw new AuthException(e);
		}finally{
			closeDB();
		}
		return p;
	}

	/**
	 * 按照当前用户Code查询所拥有的所有职位
	 */
	public Set getAllPositionsByLogin(Connection conn,String login) throws AuthException {
		Set set = null;
		StringBuffer sb = new StringBuffer("select postn_id from auth_user_relate_postn where login=?");		
		this.sql = sb.toString();
		try {
			state = getPreparedStatement(conn,sql);
			state.setString(1, login);
			rs = state.executeQuery();
			// A login with no assignments gives an empty set, not this exception, because
			// executeQuery returns an empty result.
			if(rs==null){
				throw new AuthException("当前用户没有分配任何职位!");
			}
			set = new HashSet();		
	        while(rs.next()){	        	
				set.add(rs.getString("postn_id"));	        	
	        }
	        return set;
		}catch(SQLException e){
			throw new AuthException("取不到分配给当前用户的职位!"+e);
		}finally{			
			closeDB();
		}
	}
	
	/**
	 * 按照用户的CODE，查找用户所分配到的职位
	 * */
	public Position[] getAllPositionsByLogin(String login)throws AuthException{
		Connection con = null;
		Set set = null;
		Position p = null;
		StringBuffer sb = new StringBuffer("select a.postn_id,b.postn_name,a.is_main from auth_user_relate_postn a ,auth_postn b ");
		sb.append("where a.postn_id = b.postn_id and a.login = ? order by is_main desc ");			
		this.sql = sb.toString();
		try {
			// This overload opens its own pooled connection and closes it in finally, unlike the
			// other methods, which leave the caller's connection open.
			con = ServiceManager.getDBService().getConnection();	
			state = getPreparedStatement(con,sql);
			state.setString(1, login);
			rs = state.executeQuery();
			if(rs==null){
				throw new AuthException("当前用户没有分配任何职位!");
			}
			// keeps the main position first, as ordered by the query
			set = new LinkedHashSet();		
	        while(rs.next()){	        	
				p = new Position();
				p.setPositionId(rs.getString("postn_id"));
				p.setPositionName(rs.getString("postn_name"));	
				// IS_MAIN is read as an int and turned into text, so 1 becomes "1" and an SQL NULL
				// reads as 0, giving "0".
				p.setIsmain(String.valueOf(rs.getInt("IS_MAIN")));
				set.add(p);	        	
	        }
		}catch(SQLException e){
			throw new AuthException("取不到分配给当前用户的职位!"+e);
		}finally{
			closeDB();
			if(con!=null){
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// Keeps query order with the main position first; no assignments yields an empty array.
		return (Position[])set.toArray(new Position[set.size()]);
	}
	
	/**
	 * 按照职位ID，查询所有子职位用户CODE
	 * */
	public String getChildLoginById(Connection conn,String positionId) throws AuthException{
		String childLogin = null;
		String childPosition = null;
		try{
			childPosition = this.getChildPositionById(conn,positionId);
			if(childPosition!=null){
				// childPosition is already a list such as 'P1','P2' and is spliced straight into
				// IN. It starts with the given position itself, so that position's own users are
				// included too.
				sql = "select login from auth_user_relate_postn where postn_id in("+childPosition+")";				
				 state = getPreparedStatement(conn,this.sql);
				  rs = state.executeQuery();
				  if(rs==null){
					  throw new AuthException("not found user in the database!");
				  }
				  while (rs.next()){
					   
					   String tempLogin = rs.getString(1);
					   // Null or blank logins are skipped. The result looks like 'u1','u2', or
					   // stays null when no login qualifies.
					   if(tempLogin!=null && !tempLogin.trim().equals("")){
						   if(childLogin==null){
							   childLogin = "'"+tempLogin+"'";
						   }else{
							   childLogin = childLogin+",'"+tempLogin+"'";
						   }
					   }
				  }
			}
		}catch(SQLException e){
			throw new AuthException(e);
		}finally{
			closeDB();
		}
		return childLogin;
	}
	
	/**
	 * <p>Splits the provided text into an array, using the given character as the
	 * separator.</p>
	 *
	 * <p>The separator is not included in the returned String array.
	 * Adjacent separators are treated as one separator.</p>
	 *
	 * <p>A <code>null</code> input String returns <code>null</code>.</p>
	 */	
	  private static String[] split(String str, char separatorChar) {
       // Example: "'a',,'b'," split on ',' gives ["'a'", "'b'"]; leading, repeated and trailing
       // separators create no empty tokens.
       if (str == null) {
           return null;
       }
       int len = str.length();
       if (len == 0) {
           return new String[] {};
       }
       List list = new ArrayList();
       int i = 0, start = 0;
       boolean match = false;

           while (i < len) {
               if (str.charAt(i) == separatorChar) {
                   if (match) {
                       list.add(str.substring(start, i));
                       match = false;
                   }
                   // Moves the token start past the separator; match records whether the current
                   // token has any characters yet.
                   start = ++i;
                   continue;
               }
               match = true;
               i++;
              
           }
           // The last token has no trailing separator, so it is flushed here.
           if (match) {
               list.add(str.substring(start, i));
           }
       

           return (String[]) list.toArray(new String[list.size()]);
   }

	  /**
	   * @param positionId 登录用户的Position
	   * @return 下级用户
	   */
	  public Set getChildUserById(Connection conn,String positionId) throws AuthException { 
		  Set all = null;
		  try{
		  String childids = getChildLoginById(conn,positionId);
		  if(childids!=null){
				all = new HashSet();
				 // Splitting on ',' leaves the single quotes on each login, e.g. 'u1' rather than
				 // u1; they are stripped before getUserByLogin.
				 String[] logins = split(childids, ',');
				 UserDAO userdao = new OraDBUserDAO();
				 for(int i = 0; i<logins.length ; i++)
				 {
					// Users the DAO cannot find come back null and are left out, so the set may be
					// empty; it is null only when there are no child logins at all.
					User user = userdao.getUserByLogin(conn,logins[i].substring(1, logins[i].length() - 1));
					 if(user!=null){
					  all.add(user);
					 }
				 }
		  }
		  }finally{
			  // Closes the statement left over from getChildLoginById. There is no catch, so
			  // AuthException from the lookups propagates unchanged.
			  closeDB();
		  }
		return all;
	  }

	/**
	 * Wraps a value as a quoted SQL string literal, doubling embedded quotes.
	 */
	private static String quote(String value){
		// Example: O'Neil becomes 'O''Neil'. A null value goes through String.valueOf and becomes
		// 'null'.
		return "'"+String.valueOf(value).replace("'", "''")+"'";
	}
	
	/**
	 * 按照用户职位ID，查询所有子职位ID
	 * */
	public String getChildPositionById(Connection conn,String positionId) throws AuthException{		
		
			
		// Breadth-first walk: each pass asks for the children of the previous level's ids and
		// stops at the first level with none. Example with P1 → P2 → P3: pass one gives 'P2', pass
		// two gives 'P3', pass three finds nothing, so the result is 'P1','P2','P3'. The result
		// always starts with the given id. The parent links must form no cycle; otherwise the loop
		// never ends.
		String sql = "select b.postn_id from auth_postn b where b.parent_postn_id in (";
		Statement querystmt = null;
		ResultSet tempRs = null;		
		String childPositionId = quote(positionId);
		String queryPositionId = quote(positionId);
		String tmpPositionId1 = null;
		try{	
			// Uses its own Statement on the caller's connection, so BaseDAO's state and rs fields
			// are left untouched. A null conn fails here and is wrapped by the catch below.
			querystmt = conn.createStatement();			
	        while (true){	        	
	        	tempRs = querystmt.executeQuery(sql+queryPositionId+")");
	        	tmpPositionId1 = null;
	        	while (tempRs.next()){	        		
	        		if (tmpPositionId1 == null){
	        			tmpPositionId1 = quote(tempRs.getString(1));
	        		}else{
	        			tmpPositionId1 += ","+quote(tempRs.getString(1));
	        		}
	        	}	        	
	        	// Each level's result set is closed before the same statement runs the next query.
	        	if (tempRs != null) tempRs.close();
	        	if (tmpPositionId1 == null){
	        		return childPositionId;
	        	}else{
	        		childPositionId = childPositionId + "," + tmpPositionId1;		
	        		queryPositionId = tmpPositionId1;
	        		if(logger.isDebugEnabled()){
	        			// Printed to standard output, but only while the logger's debug level is
	        			// on.
	        			System.out.println("Temp Position:"+tmpPositionId1);
	        			System.out.println("Child Position:"+childPositionId);
	        		}
	        	}	        	
	        }
		}catch (Exception e){
			// Every exception, including runtime ones, is wrapped into AuthException.
			throw new AuthException(e);
		}finally{
			try{
       		// Re-closing an already closed result set is harmless, and errors while closing are
       		// ignored.
       		if (tempRs != null) tempRs.close();
       		if (querystmt != null) querystmt.close();
			}catch (SQLException e){
				
			}
		
           
        }	
		
	}
	
}
