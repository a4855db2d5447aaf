package com.ibm.ebiz.auth.dao;

import com.ibm.ebiz.auth.entity.Function;
import com.ibm.ebiz.auth.exception.AuthException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Oracle DAO for auth_func and its links to responsibilities.
 */
public class OraDBFunctionDAO extends BaseDAO implements FunctionDAO {


    public Function getFunctionById(Connection conn,String functionId) throws AuthException {
        sql = "select func_id,func_name from auth_func where func_id=?";
        Function function=null;
        try{
            state=getPreparedStatement(conn,sql);
            state.setString(1,functionId);
            rs=state.executeQuery();
            if(rs==null)return null;
            rs.next();
            function=new Function();
            function.setFunctionId(rs.getString("func_id"));
            function.setFunctionName(rs.getString("func_name"));
        } catch (SQLException e) {
            throw new AuthException(e);
        } finally {
        	closeDB();
        }    
        return function;
    }

    /**
     * Id and name are checked before the insert. The insert gives values by column position, so
     * the table's column order matters.
     */
    public void addFunction(Connection conn,Function function) throws AuthException {
        if(function.getFunctionId()==null||function.getFunctionName()==null){
            throw new AuthException("Function id,name is not nullable field!");
        }
        sql = "insert into auth_func values(?,?)";
        try {
            state = getPreparedStatement(conn,sql);
            state.setString(1,function.getFunctionId());
            state.setString(2,function.getFunctionName());
            state.execute();
        } catch (SQLException e) {
            throw new AuthException(e);
        } finally {
        	closeDB();
        }    	
    }

    public void delFunction(Connection conn,String functionId) throws AuthException {
        sql = "delete from auth_func where func_id=?";
        try {
            state = getPreparedStatement(conn,sql);
            state.setString(1,functionId);
            state.execute();
        } catch (SQLException e) {
            throw new AuthException(e);
        } finally {
        	closeDB();
        }    	
    }

    /**
     * Only the name is updated. A null name is written as given.
     */
    public void updateFunction(Connection conn,Function function) throws AuthException {
        if(function.getFunctionId()==null){
            throw new AuthException("function id is not nullable field!");
        }
        sql = "update auth_func set func_name=? where func_id=?";
        try {
            state = getPreparedStatement(conn,sql);
            state.setString(1,function.getFunctionName());
            state.setString(2,function.getFunctionId());
            state.executeUpdate();
        } catch (SQLException e) {
            throw new AuthException(e);
        } finally {
        	closeDB();
        }    	
    }

    /**
     * Follows login to its responsibilities to their function ids. The set removes duplicates when
     * several responsibilities share a function.
     */
    public Set getAllFunctionsByLogin(Connection conn, String login) throws AuthException {
        Set set = null;
        StringBuffer sb = new StringBuffer("select fr.func_id from auth_user u,auth_user_relate_resp ur,auth_func_relate_resp fr ");
        sb.append("where u.login=? and u.login = ur.login and ur.resp_id = fr.resp_id");
        sql = sb.toString();
        try{
	        state = getPreparedStatement(conn,sql);
	        state.setString(1,login);
	        rs = state.executeQuery();
	        // When rs is null an exception is thrown. A login with no rows returns an empty set.
	        if(rs==null){
	        	throw new AuthException("functions not found by login : " + login);
	        }else{
	        	set = new HashSet();
	        	while(rs.next()){
	        		 set.add(rs.getString(1));
	        	}
	        }
        } catch (SQLException e) {
            throw new AuthException("functions not found by login : " + login + "     " + e.getMessage());
        } finally {
        	closeDB();
        } 
        return set;
    }
    
	/**
	 * Each call to the single-responsibility lookup prepares and closes its own statement. An
	 * empty respColl returns an empty set.
	 */
	public Set getAllFunctionsByResponsibilitiesId(Connection conn,Set respColl)
	throws AuthException {
		Set set=new HashSet();
		for(Iterator it=respColl.iterator();it.hasNext();){
			String respId = (String)it.next();
			set.addAll(getAllFunctionsByResponsibilityId(conn, respId));
		}
		return set;
	}
	
	/**
	 * Returns an empty set when there are no rows, and null only when rs is null.
	 */
	public Set getAllFunctionsByResponsibilityId(Connection conn, String resp_id)
			throws AuthException {
		Set set = null;
		sql = "select fr.func_id from auth_func_relate_resp fr where fr.resp_id=?";
		try {			
			state = getPreparedStatement(conn,sql);
			state.setString(1, resp_id);
			rs = state.executeQuery();
			if (rs == null)
				return null;
			set = new HashSet();
			while (rs.next()) {
				set.add(rs.getString(1));
			}
		} catch (SQLException e) {
			throw new AuthException(e);
		} finally {
        	closeDB();
        }

		return set;
	}

}
