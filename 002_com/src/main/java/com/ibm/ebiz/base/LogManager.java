package com.ibm.ebiz.base;

import com.ibm.ebiz.exception.LogException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Writes log rows for modules that have logging enabled.
 */
public class LogManager
{
    public final static short LOGTYPE_APP = 1;
    public final static short LOGTYPE_APPWARNING = 2;
    public final static short LOGTYPE_APPERROR = 3;
  	/**
  	 * Shared instance created lazily by getManager without synchronization; the public constructor
  	 * still allows other instances.
  	 */
  	protected static LogManager m_logManager=null;
	public LogManager()
    	{
		
    	}


	public static LogManager getManager()
	{
		if (m_logManager == null)
			m_logManager = new LogManager();
		return(m_logManager);
		
	}



	/**
	 * Unknown type ids give "".
	 */
	public String getTypeName(short typeid)
	{
		String result = "";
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

    public static void main( String[] args )
    {
		Connection conn=null;
		Statement ps =null;
        try {
            Class.forName("oracle.jdbc.driver.OracleDriver");
			conn = DriverManager.getConnection( "jdbc:oracle:oci8:@db.example",
												"<user>",
												"<password>");

			String sql = "insert into pwtest values(1,'pw')";
			ps = conn.createStatement();
			ps.executeUpdate(sql);


        }catch( SQLException sqle ) {
            System.out.println( sqle.getLocalizedMessage() );
            System.out.println( sqle.getErrorCode());
			// Vendor error code 1 is a unique-key violation.
			if (sqle.getErrorCode() == 1)
			{
			    System.out.println("EVENT　ID　重复");
			}
        }catch(Exception e)
		{
			System.out.println("error when get database connection ");
			System.out.println(e);
		}
		finally
		{
			try
			{
			    ps.close();
			    conn.close();
			}catch(Exception exp){
			}
		}
    }


	public void write(Connection conn, String moduleID, short typeID, long userID, String operation)
		throws LogException
	{
		write(conn, moduleID, typeID, userID, operation, "", "", "", "");
	}
	
	public void write(Connection conn, String moduleID, short typeID, long userID, String operation,String description,
							String result) throws LogException
	{
		write(conn, moduleID, typeID, userID, operation, description, result, "", "");
	}


	/**
	 * Writes nothing when the module does not exist or has logging off. Any failure, including the
	 * sequence lookup, becomes LogException.
	 */
	public void write(Connection conn, String moduleName, short typeID, long userID, String operation,String description,
							String result, String remark1, String remark2) throws LogException
	{
		    try
			{
				Module module =  Module.fromDB(conn, moduleName);
				if (module != null && module.isNeedLog())
				{
					Log log = new Log();
					// New records take their id from the sequence seq_S_TCMM_LOG.
					if (log.isNewDataObject())
						log.logID = KeyContainer.getOracleSequence(conn, "S_TCMM_LOG");
					log.moduleID = module.getModuleID();
					log.typeID = typeID;
					log.typeName = getTypeName(typeID);
					log.userID = userID;
					log.operation = operation;
					log.description = description;
					log.result = result;
					log.remark1 = remark1;
					log.remark2 = remark2;
					log.update(conn);
				}
			}catch(Exception e)
			{
			    e.printStackTrace();
			    
				throw new LogException();
			}
			finally
			{
			}
    }
}
