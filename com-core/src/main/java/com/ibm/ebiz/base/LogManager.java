/*
 * Writes application log records to a database. Callers pass a connection, module name, numeric
 * log type, user id and operation text to one of three write overloads. The shorter overloads fill
 * the missing fields with empty strings and hand off to the nine-argument version. That version
 * looks up the module and, only when it exists and asks for logging, builds a Log with a
 * sequence-generated id and the type's display name from getTypeName, then saves it through the
 * same connection. Any failure on that path is printed and rethrown as LogException.
 */
package com.ibm.ebiz.base;

import com.ibm.ebiz.exception.LogException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class LogManager {

	public final static short LOGTYPE_APP = 1;
	public final static short LOGTYPE_APPWARNING = 2;
	public final static short LOGTYPE_APPERROR = 3;

	protected static LogManager m_logManager = null;

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static LogManager getManager(){
		if (m_logManager == null) m_logManager = new LogManager();
		return 	m_logManager;
	}
	
	public String getTypeName(short typeid){
		String result="";
		// Maps the three type constants to display names; any other value, e.g. 7, matches no case
		// and returns the empty string.
		switch (typeid)
		{
			case LOGTYPE_APP:				
				result = "common log";
				break;
			case LOGTYPE_APPWARNING:
				result = "application warning";
				break;
			case LOGTYPE_APPERROR:
				result = "application error ";
				break;
		}
		return result;		
	}
	
	/**
	 * Standalone routine that connects through the Oracle JDBC driver and runs one insert,
	 * printing the SQL error message and code on failure; it does not use the logging methods.
	 */
	public static void main(String[] args){
		Connection conn = null;
		Statement ps = null;
		try {
			Class.forName("oracle.jdbc.driver.OracleDriver");
			conn = DriverManager.getConnection("jdbc:oracle:oci8:@u15","appuser","<password>");
			String sql="insert into pwtest values(1,'pw')";
			ps = conn.createStatement();
			ps.executeUpdate(sql);
		} catch (SQLException sqle){
			System.out.println(sqle.getLocalizedMessage());
			System.out.println(sqle.getErrorCode());
			if (sqle.getErrorCode() == 1)
			{
				System.out.println("EVENT　ID　重复");				
			}
		} catch (Exception e) {
      System.out.println("error when get database connection ");
      System.out.println(e);
      } finally {
      	try{
	      	ps.close();
	        conn.close();
      	} catch(Exception e){}
      }
  }
 	
 	
	/** 
	 * 最简单的日志写法，不需要处理描述、概要等
	 * @param pconn database连接
	 * @param modulename 模块名
	 * @param typeid 类型id,它的定义在此文件最开始部分有简单的定义
	 * @param userid 操作用户id，long型值
	 * @param op 操作的类型
	 * 
	 */
	public void write(java.sql.Connection pconn,String modulename,short typeid,long userid,String op)
		throws LogException{
		// Delegates to the full overload with empty description, result and both remarks.
		write(pconn,modulename,typeid,userid,op,"","","","");
	}
	
	/** 
	 * 比较完整的日志写法，处理描述、概要等
	 * @param pconn database连接
	 * @param modulename 模块名
	 * @param typeid 类型id,它的定义在此文件最开始部分有简单的定义
	 * @param userid 操作用户id，long型值
	 * @param op 操作的类型
	 * @param description 详细描述
	 * @param result 相关总结性的结果信息
	 * 
	 */
	public void write(java.sql.Connection pconn,String modulename,short typeid,long userid,String op,String description,String result)
		throws LogException{
		// Delegates to the full overload with both remarks empty.
		write(pconn,modulename,typeid,userid,op,description,result,"","");
	}
	
	/** 
	 * 完整的日志写法，处理描述
	 * @param pconn database连接
	 * @param moduleName 所写日志的模块名，此名为数据库中存放的模块名
	 * @param typeid 类型id,它的定义在此文件最开始部分有简单的定义
	 * @param userid 操作用户id，long型值
	 * @param op 操作的类型
	 * @param description 详细描述
	 * @param result 相关总结性的结果信息
	 * @param remark1	预留做的扩展字段1
	 * @param remark2	预留做的扩展字段2
	 * 
	 */
	public void write(java.sql.Connection pconn,String moduleName,short typeid,long userid,String op,String description,String result,
						String remark1, String remark2) 
		throws LogException{

    	try{
		    //判断模块是否需要写日志	
    	   Module module =	Module.fromDB(pconn, moduleName);
      	   // A missing module, or one not flagged for logging, makes the call return without
      	   // writing anything.
      	   if(module != null && module.isNeedLog())	   	
		   {  		
			Log log = new Log();
	
			// The key is drawn from the named sequence only when the Log reports itself as new,
			// before the other fields are filled and the record is saved.
			if (log.isNewDataObject())
			{
				log.logID = KeyContainer.getOracleSequence(pconn,"S_TCMM_LOG");
			}
	
			log.moduleID = module.getModuleID();
			log.typeID = typeid;
			log.typeName = getTypeName(typeid);
			log.userID = userid;
			log.operation = op;		
			log.description = description;
			log.result = result;
			log.remark1 = remark1;
			log.remark2 = remark2;		
			
			// Saves through the caller's connection; this method does not close it.
			log.update(pconn);
    	    }
      	}catch(Exception e){
            e.printStackTrace();               
			// The original exception is only printed; the LogException thrown here is built
			// without it.
			throw new LogException();
        }
    }
}
