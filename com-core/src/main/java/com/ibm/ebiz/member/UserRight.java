/*
 * Represents one permission as a row of S_PRINCIPAL and keeps that row in step with the object.
 * fromRequest fills the name and description from request parameters. It then either inserts
 * through addToDB or updates through updateDB, chosen by its type argument. deleteFromDB removes
 * the row together with its group links and user assignments. hasRight matches one id or name
 * against this permission alone, and UserRightGroup overrides it to search its members too.
 */
package com.ibm.ebiz.member;

import com.ibm.ebiz.base.KeyContainer;
import com.ibm.ebiz.base.RequestContext;
import com.ibm.ebiz.security.WebPrincipal;

import java.io.PrintStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 这是权限类 
 * 
 *
 */

public class UserRight implements WebPrincipal, Serializable 
{
	
	protected long id;							//权限ID 
	protected String name;						//权限中文名
	protected String description;				//权限详细描述
	/**
	 * 0 marks a plain permission and UserRightGroup sets it to 1; the value is written to
	 * ISFOLDER, which loaders read to decide whether to build a group.
	 */
	protected int isFolder = 0;					 
	
	/**
	 * add the right to the database
	 * @param con
	 * @throws SQLException
	 */
	public void addToDB( Connection con ) throws SQLException
	{
		PreparedStatement preparestatement = con.prepareStatement("insert into S_PRINCIPAL (FuncID, Description, isFolder, Name) values(?,?,?,?)");
		long id=0;
		
		// The new key is stored on this object before the insert, so callers such as
		// UserRightGroup.addToDB can read it back through getId once the row exists.
		id = KeyContainer.getOracleSequence(  con, "S_PRINCIPAL" );
		setId( id );
		preparestatement.setLong( 1, id );
		preparestatement.setString(2, getDescription());
		preparestatement.setInt(3, getFolder());
		preparestatement.setString(4, getName());
		preparestatement.executeUpdate();
		preparestatement.close();
	}
	
	/**
	 * delete from the database
	 * @param con
	 * @throws SQLException
	 */
	public void deleteFromDB( Connection con ) throws SQLException
	{
		// Link rows go first, both where this id is the group and where it is a member, so no
		// group is left pointing at the removed permission.
		long nId = id;	//先取得现在的ID
		PreparedStatement ps = con.prepareStatement("delete from S_PRINCIPALGROUP where FuncId = ? or subfunc = ?");
		ps.setLong(1, nId);
		ps.setLong(2, nId);
		ps.executeUpdate();
		ps.close();
		
		ps = con.prepareStatement("delete from S_PRINCIPAL where funcid=?");
		ps.setLong(1, nId);
		ps.executeUpdate();
		
		ps = con.prepareStatement("delete from S_USERPRINCIPAL WHERE FUNCID = ?");
		ps.setLong(1, nId);
		ps.executeUpdate();
		
		ps.close();
	}
	
	public void dump(java.io.PrintStream ps)
	{
		ps.println("UserRight--->name: " + name);
		ps.println("UserRight--->id: " + id);
		ps.println("UserRight--->name: " + isFolder);
		ps.println("UserRight--->name: " + description);
	}
	
	public String fromRequest( RequestContext context, Connection conn, int type ) throws Exception
	{
		// A plain permission always forces isFolder to 0 and returns an empty string, which
		// callers read as success.
		setFolder( 0 );
		setDescription( (String)context.getParameter("description" ) );
		setName( (String)context.getParameter("name" ) );
		
		// Type 0 inserts a new row with a fresh key; any other value updates the row matching the
		// current id, so setId must already have been called.
		if( type == 0 )
		{
			addToDB( conn );
		}
		else
		{
			updateDB( conn );
		}
		return "";
	}
	
	/**
	 * set or get the description
	 */
	public String getDescription()
	{
		return description;
	}
	
	/**
	 * if the right is folder
	 */
	public int getFolder(){
		return isFolder;
	}
	
	/**
	 * set or get the right ID
	 */
	public String getId()
	{
		// The id comes back as a decimal string, e.g. 23 gives "23"; group code compares and
		// parses principals through this form.
		return ((Long)id).toString();
	}
	
	/**
	 * set or get the pricilpe name
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * check if has the right
	 */
	public boolean hasRight( long rightID )
	{
		if( id == rightID )
			return true;
		else 
			return false; 
	}
	
	/**
	 * check if has the right
	 */
	public boolean hasRight( String rightName )
	{
		// Case is ignored; a null argument gives false, while a null name throws
		// NullPointerException.
		return name.equalsIgnoreCase( rightName );
	}
	
	/**
	 * Manual check that deletes permission 23 and every link to it over a fixed JDBC connection;
	 * any exception is only printed.
	 */
	public static void main(String[] args)
	{
		try
		{
			Class.forName("oracle.jdbc.driver.OracleDriver");
			java.sql.Connection conn=java.sql.DriverManager.getConnection("jdbc:oracle:oci8:@portaldb","DB_USER","DB_PASSWORD");
			
			UserRight ur = new UserRight();
			ur.setId(23);
			ur.setFolder(0);
			ur.setName("测试修改");
			ur.setDescription("description");
			ur.deleteFromDB( conn );
			int a = 0;
		}
		catch( Exception e){
			System.out.println(e);
		}
	}
	
	/**
	 * set the description
	 * @param des
	 */
	public void setDescription( String des )
	{
		description = des;
	}
	
	/**
	 * set the isfolder
	 */
	public void setFolder( int isfolder ){
		isFolder = isfolder;
	}
	
	/**
	 * set the right ID
	 * @param ID long
	 */
	public void setId( long ID )
	{
		id = ID;
	}
	
	/**
	 * set the par name
	 * @param str
	 */
	public void setName( String str )
	{
		name = str;
	}
	
	@Override
	public String toString()
	{
		return name + id + isFolder + description;
	}
	
	public void updateDB( Connection con ) throws SQLException
	{
		long nId = id;
		// Rewrites name, description and isFolder of the row keyed by the current id; nothing
		// changes if no row has that id.
		PreparedStatement ps = con.prepareStatement("update S_PRINCIPAL set Description=?, name=?,isFolder=? where funcid=?");
		ps.setString( 1, getDescription() );
		ps.setString( 2, getName() );
		ps.setInt( 3, getFolder() );
		ps.setLong( 4, nId);
		ps.executeUpdate();
		ps.close();
	}
}
