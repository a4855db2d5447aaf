/*
 * Reads and writes function rows in auth_func, and resolves which function ids a login or
 * responsibility grants through the responsibility link tables. Every method keeps its SQL,
 * statement and result set in the inherited fields sql, state and rs, and releases them with
 * closeDB in finally, so calls on one instance must not overlap. The caller supplies and owns the
 * connection, and each SQLException is rethrown as an AuthException.
 */
package com.ibm.ebiz.auth.dao;

import com.ibm.ebiz.auth.entity.Function;
import com.ibm.ebiz.auth.exception.AuthException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * @desc: 功能DAO实现
 * */
public class OraDBFunctionDAO extends BaseDAO implements FunctionDAO {

	/**
	 * 功能ID为PK,查询的结果只能是一条或零条记录
	 */
	public Function getFunctionById(Connection conn,String functionId) throws AuthException{
		this.sql = "select func_id,func_name from auth_func where func_id=?";
		Function function = null;
		try {
			state = getPreparedStatement(conn, sql);
			state.setString(1,functionId);
			rs = state.executeQuery();
			// A missing id returns null rather than throwing; because func_id is the key, at most
			// one row is read.
			if(rs==null){
				return null;
			}else if(!rs.next()){
				return null;
			}
			function = new Function();
			function.setFunctionId(rs.getString("func_id"));
			function.setFunctionName(rs.getString("func_name"));
		}catch(SQLException e){
			throw new AuthException(e);
		}finally{
			closeDB();
		}
		return function;
	}


	public void addFunction(Connection conn,Function function) throws AuthException{
		// Both fields must be set before the insert, which binds them by position, so auth_func's
		// columns are assumed to be id first, then name.
		if(function.getFunctionId()!=null && function.getFunctionName()!=null){
			this.sql = "insert into auth_func values(?,?)";
			try {
				state = getPreparedStatement(conn, sql);
				state.setString(1, function.getFunctionId());
				state.setString(2, function.getFunctionName());
				state.execute();
			}catch(SQLException e){
				throw new AuthException(e);
			}finally{
				closeDB();
			}
		}else{
			throw new AuthException("Function id,name is not nullable field!");
		}
	}

	/**
	 * 根据Function ID对功能进行删除
	 */
	public void delFunction(Connection conn,String functionId) throws AuthException{
		this.sql = "delete from auth_func where func_id=?";
		try {
			state = getPreparedStatement(conn, sql);
			state.setString(1,functionId);
			state.execute();
		}catch(SQLException e){
			throw new AuthException(e);
		}finally{
			closeDB();
		}
	}

	/**
	 * 根据Function ID对功能进行修改
	 */
	public void updateFunction(Connection conn,Function function) throws AuthException{
		// Only the id is required because it selects the row; an id that matches no row updates
		// nothing and raises no error.
		if(function.getFunctionId()==null){
			throw new AuthException("function id is not nullable field!");
		}
		this.sql = "update auth_func set func_name=? where func_id=?";
		try {
			state = getPreparedStatement(conn, sql);
			state.setString(1,function.getFunctionName());
			state.setString(2,function.getFunctionId());
			state.executeUpdate();
		}catch(SQLException e){
			throw new AuthException(e);
		}finally{
			closeDB();
		}
	}

	/**
	 * 按照当前用户 Code查询员工 所拥有的 所有功能 包含责任赋予的 功能
	 */
	public Set getAllFunctionsByLogin(Connection conn,String login) throws AuthException {
		Set set = null;
		// Joins the login to its responsibilities and then to their functions; for example,
		// responsibilities R1 {F1,F2} and R2 {F2,F3} yield {F1,F2,F3}, and a login with no
		// responsibilities yields an empty set.
		StringBuffer sb = new StringBuffer("select fr.func_id from auth_user u,auth_user_relate_resp ur,auth_func_relate_resp fr ");
		sb.append("where u.login=? and u.login = ur.login and ur.resp_id = fr.resp_id");		
		this.sql =sb.toString();
		try {
			state = getPreparedStatement(conn, sql);
			state.setString(1, login);
			rs = state.executeQuery();
			if(rs==null){
				throw new AuthException("functions not found by login : " + login);
			}
			set = new HashSet();		
	        while(rs.next()){	        	
				set.add(rs.getString(1));	        	
	        }
	        // The finally block still runs closeDB before this set reaches the caller.
	        return set;
		}catch(SQLException e){
			throw new AuthException("functions not found by login : " + login+"     "+e.getMessage());
		}finally{
			closeDB();
		}		
	}

	/**
	 * 按照当前用户 responsibilitiesID 查询 所拥有的 所有功能 包含责任赋予的 功能
	 */
	public Set getAllFunctionsByResponsibilitiesId(Connection conn,Set respColl) throws AuthException {
		Set set = new HashSet();
		// Each element must be a String id or the cast fails; the per-responsibility sets are
		// merged, so a function granted twice appears once.
		Iterator it = respColl.iterator();
		while(it.hasNext()){
			String respId = (String) it.next();
			set.addAll(this.getAllFunctionsByResponsibilityId(conn,respId));
		}
		return set;
	}

	/**
	 * 按照当前用户所分配到的 responsibilitiesID 查询 所拥有的 所有功能 包含责任赋予的 功能
	 */
	public Set getAllFunctionsByResponsibilityId(Connection conn,String resp_id) throws AuthException{
		Set set = null;
		this.sql = "select fr.func_id from auth_func_relate_resp fr where fr.resp_id=?";
		try {
			state = getPreparedStatement(conn, sql);
			state.setString(1, resp_id);
			rs = state.executeQuery();
			// A null result set returns null, while an id with no rows returns an empty set.
			if(rs==null){
				return null;
			}
			set = new HashSet();
			while(rs.next()){
				set.add(rs.getString(1));
			}
		}catch(SQLException e){
			throw new AuthException(e);
		}finally{
			closeDB();
		}
		return set;
	}
}
