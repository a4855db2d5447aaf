/*
 * Represents one system user whose data sits in two stores: a relational table for profile fields
 * and a directory server for the password. loadFromDB fills the object from a join with the
 * department table, picking the query by login when userID is 0 and by ID otherwise, then reloads
 * rights through loadRights; hasRight reads only what that load put in hashRight. addToDB,
 * updateDB and deleteFromDB write the table, while changePassword, resetPassword and
 * deleteFromLdap work on the entry "cn=<login>," plus suffix, so the caller must keep both stores
 * in step.
 */
package com.ibm.ebiz.member;

import com.ibm.ebiz.base.KeyContainer;
import com.ibm.ebiz.base.ObjectBase;
import com.ibm.ebiz.exception.NullPrincipalException;
import com.ibm.ebiz.service.LogService;
import com.ibm.ebiz.service.ServiceManager;
import com.ibm.ebiz.util.LDAPUtils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.Rdn;

/**
 * 用户类
 *
 */
public class User extends ObjectBase implements Serializable{

	protected long userID;					//用户ID
	protected String loginID = "";		//login ID
	protected String name;					//用户名
	protected int sex;						//用户性别
	protected String phoneNumber;			//联系电话
	protected String mobilePhone ;
	protected int departmentCode;		//部门编号
	protected String departmentName;
	protected String mailAddress;			//邮箱
	protected int status;					//用户状态
	protected String password;
	protected int position;
	protected String workid;

	/**
	 * Directory base appended to every entry name; as a mutable static, changing it affects all
	 * users at once.
	 */
	public static String suffix = "o=example";		//LDAP Context

	public static String mailsuffix = "@mail.example";	//邮箱Context

	protected Hashtable hashRight = new Hashtable();//用户所拥有的权限

	public static final int USER_STATUS_NEW = 0;	//新建用户
	public static final int USER_STATUS_EFFECTIVE = 1;//有效用户
	public static final int USER_STATUS_FROZEN = 2;//失效用户
	public static String DEFAULT_PASS = "CHANGE_ME";

	/**
	 * 构造函数，没有参数
	 */
	public User() {
		super();
		userID = 0;
		sex = 0;
		// New users start as USER_STATUS_EFFECTIVE with ID 0, and an ID of 0 makes loadFromDB
		// search by login.
		status = User.USER_STATUS_EFFECTIVE;
	}

	/**
	 * user constructor
	 * @param sLoginName login ID
	 */
	public User(String sLoginName) {
		super();
		loginID = sLoginName;
		userID = 0;
		sex = 0;
		status = User.USER_STATUS_EFFECTIVE;
	}

	/**
	 * Builds a user known only by ID; loginID stays "", so loadFromDB must run before any
	 * directory call that builds the entry name from the login.
	 */
	public User(long nID) {
		super();
		userID = nID;
		sex = 0;
		status = User.USER_STATUS_EFFECTIVE;
	}

	public void changePassword(String newPassword) throws NamingException {
		try{
			com.ibm.ebiz.util.LDAPUtils handler =com.ibm.ebiz.util.LDAPUtils.getHandler();
			BasicAttributes attributes = new BasicAttributes();
			com.ibm.ebiz.util.LDAPUtils.putAttribute( attributes, "userPassword", newPassword );
			// The login is escaped as an RDN value so a comma in it cannot split the name: login
			// "a,b" gives "cn=a\,b,o=example" with the default suffix.
			String strEntry = "cn=" + Rdn.escapeValue(loginID) + "," + suffix;
			handler.modifyEntry(strEntry, attributes);
		}catch(Exception e){
			log.error(e.getMessage());
			// Logging and then rethrowing lets the caller see the failed directory update.
			throw e;
		}
		// Reached only when the directory took the new password.
		password = newPassword;
	}

	/**
	 * delete from the database
	 * @param con
	 * @throws SQLException
	 */
	public void deleteFromDB( Connection con ) throws SQLException
	{
		// ID 0 is the not-yet-loaded value, so a user built by login must be loaded first, or the
		// delete refuses to run.
		if(userID == 0){
			throw new SQLException("Error, the user id should not be Zero");
		}
		
		Statement stat = con.createStatement();
		String sql = "delete from OA_USER where USER_ID = " + Long.toString(getUserID());
		
		stat.execute(sql);
		stat.close();
	}

	void addToDB( Connection con ) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("insert into OA_USER (user_id, user_name, gender, user_mobile, user_phone, user_department, user_email, loginid, status, user_work_id) values(?,?,?,?,?,?,?,?,?,?)");
		// The ID is taken from the table's sequence before binding, so the object carries the new
		// key; if executeUpdate then fails, that ID stays set on the object anyway.
		setUserID( KeyContainer.getOracleSequence( con, "OA_USER" ) );
		ps.setLong( 1, getUserID() );
		ps.setString( 2, getName() );
		ps.setInt( 3, getSex() );
		ps.setString( 4, getMobilePhone() );
		ps.setString( 5, getPhoneNumber() );
		ps.setInt( 6, getDepartmentCode() );
		// getMailAddress derives the address from the login, so this column gets loginID plus
		// mailsuffix, not a value passed to setMailAddress.
		ps.setString( 7, getMailAddress() );
		ps.setString( 8, getLoginID() );
		ps.setInt( 9, getStatus() );
		ps.setString( 10, getWorkID() );
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * delete from the LDAP
	 */
	public void deleteFromLdap( ){
		com.ibm.ebiz.util.LDAPUtils handler = null;
		try{
			handler = com.ibm.ebiz.util.LDAPUtils.getHandler();
			String strEntry = "cn=" + Rdn.escapeValue(loginID) + "," + suffix;
			// Any failure here, including a missing entry, is only logged, so callers such as
			// deleteUsers go on to delete the table row even when the directory entry stays.
			handler.deleteEntry(strEntry);
		}
		catch( NameAlreadyBoundException e1){
			log.error(e1.getMessage());
		}
		catch(Exception e){
			log.error(e.getMessage());
		}
	}

	public int getDepartmentCode() {
		return departmentCode;
	}

	public String getDepartmentName(){
		return departmentName;
	}


	/**
	 * 获取用户loginID
	 * @return String
	 */
	public String getLoginID(){
		return loginID;
	}

	public String getMailAddress() {
		return loginID + mailsuffix;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	/**
	 * 获取用户名
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * 用户密码
	 * @return s
	 */
	public String getPassword(){
		return password;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * 获取用户性别
	 * （0 默认值 未知）
	 * @return int
	 */
	public int getSex(){
		return sex;
	}

	public int getStatus(){
		return status;
	}

	/**
	 * 用户ID
	 * @return long
	 */
	public long getUserID(){
		return userID;
	}

	public int getPosition() {
		return position;
	}
	public String getWorkID() {
		return workid;
	}
	/**
	 * check if a user has a givin right
	 * @param rightName
	 * @return
	 */
	public boolean hasRight(String rightName){
		Object oRight = hashRight.get(rightName);
		if(oRight != null)return true;
		return false;
	}

	protected void loadRights( Connection con ) throws SQLException{
		// Clearing first drops rights from an earlier load, so a user who lost a privilege no
		// longer passes hasRight after reloading.
		hashRight.clear();
		String sql = "select A.Privilege_Name from OA_PRIVILEGE A, OA_ROLE_PRIVILEGE_RELATION B, " ;
		// Privileges are found by joining this ID's user-role rows to role-privilege and privilege
		// rows; a privilege reached through two roles is stored once, since it maps to itself.
		sql += "OA_USER_ROLE_RELATION D where d.user_id=" + Long.toString(userID);
		sql +=" and d.id=b.id and b.privilege_id = a.privilege_id";
		Statement stat = con.createStatement();

		ResultSet rs = stat.executeQuery(sql);
		LogService log = ServiceManager.getLogService();
		while(rs.next()){
			String sRight = rs.getString( 1 );
			hashRight.put( sRight, sRight );
			log.debug( "User right:->" + sRight );
		}
		rs.close();
		stat.close();
	}


	/**
	 * reset password
	 * @param con
	 * @throws Exception
	 */
	public void resetPassword(Connection con)throws Exception{
		// The connection argument is unused.
		changePassword(DEFAULT_PASS);
		log.info("finished resetting password");
	}

	/**
	 * 设置部门编号
	 * @param code int
	 */
	public void setDepartmentCode(int code){
		departmentCode = code;
	}

	/**
	 * 设置用户loginID
	 * @param loginid 用户loginID
	 */
	public void setLoginID(String loginid) {
		loginID = loginid;
	}

	/**
	 * 设置邮箱
	 * @param mail String
	 */
	public void setMailAddress(String mail){
		mailAddress = mail;
	}

	/**
	 * 移动电话号
	 * @param mPhone 移动电话号
	 */
	public void setMobilePhone(String mPhone) {
		mobilePhone = mPhone;
	}
	
	public void setWorkID(String newID ){
		workid = newID;
	}
	/**
     * 设置用户名
	 * @param strName
	 */
	public void setName(String strName){
		name = strName;
	}

	/**
	 * 设置用户密码
	 * @param newPassword String
	 */
	public void setPassword(String newPassword){
		password = newPassword;
	}

	/**
	 * 电话
	 * @param phoneNum String
	 */
	public void setPhoneNumber(String phoneNum){
		phoneNumber = phoneNum;
	}

	/**
	 * 设置性别
	 * @param intSex int
	 */
	public void setSex(int intSex){
		sex = intSex;
	}

	public void setStatus(int newStatus){
		status = newStatus;
	}

	/**
	 * 用户ID
	 * @param userid long
	 */
	public void setUserID(long userid){
		userID = userid;
	}

	void updateDB( Connection con ) throws SQLException
	{
		// Updates the HRUSER row for the current ID; loginID, workid and position are not written,
		// so they cannot be changed through this path.
		String sql =
			"update HRUSER set user_NAME=?,GENDER=?," +
			"user_mobile=?,user_phone=?,user_DEPARTMENT=?," +
			"user_email=?," +
			"STATUS=? " +
			"where USER_ID=" + Long.toString(getUserID());
		System.out.println("update user " + sql );
		PreparedStatement preparestatement = con.prepareStatement(sql);
		preparestatement.setString(1, getName() );
		preparestatement.setInt( 2, getSex() );
		// Parameters 3 and 4 are bound out of line order but still match the column list: 3 is
		// user_mobile and 4 is user_phone.
		preparestatement.setString(4, getPhoneNumber() );
		preparestatement.setString(3, getMobilePhone() );
		preparestatement.setInt( 5, getDepartmentCode() );
		preparestatement.setString(6, getMailAddress() );
		preparestatement.setInt( 7, getStatus() );
		preparestatement.executeUpdate();
		preparestatement.close();
	}

	/**
	 * read user parameter from DB
	 * @param con
	 * @throws SQLException
	 * @throws NullPrincipalException
	 */
	public void loadFromDB( Connection con ) throws SQLException, NullPrincipalException
	{
		PreparedStatement ps = null;
		// userID 0 means only the login is known, so the row is looked up by loginid; otherwise it
		// is looked up by user_id.
		if(userID == 0){
			// The inner join with OA_DEPARTMENT means a user whose department ID has no department
			// row is reported as not found.
			ps = con.prepareStatement("select a.user_id, a.user_name, a.user_mobile, a.user_phone, a.user_department, a.user_email, a.loginid, a.status, a.gender, a.positionid, b.department_Name, a.user_work_id, a.newpassword from OA_USER a, OA_DEPARTMENT b where a.loginid=? and a.user_department=b.department_id");
			ps.setString(1, loginID );
		}
		else {
		
			ps = con.prepareStatement("select a.user_id, a.user_name, a.user_mobile, a.user_phone, a.user_department, a.user_email, a.loginid, a.status, a.gender, a.positionid, b.department_Name, a.user_work_id, a.newpassword from OA_USER a, OA_DEPARTMENT b where user_id=? and a.user_department=b.department_id");
			ps.setLong(1, userID );
		}
		System.out.println("search database for user:->" + loginID );

		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			userID = rs.getLong(1);
			name = rs.getString(2);
			mobilePhone = rs.getString(3);
			phoneNumber = rs.getString(4);
			departmentCode = rs.getInt(5);
			mailAddress = rs.getString(6);
			loginID = rs.getString(7);
			status = rs.getInt(8);
			sex = rs.getInt(9);
			position = rs.getInt(10);
			departmentName = rs.getString(11);
			workid = rs.getString(12);
			password = rs.getString(13);
			rs.close();
			ps.close();
			
			// Rights are reloaded on every successful load using the ID just read, so a user
			// looked up by login gets the rights for its real ID.
			loadRights(con);
			return;
		}
		System.out.println("Can't find the user in database:->" + loginID );
		rs.close();
		ps.close();
		// When no row matches, this throws NullPrincipalException, which deleteUsers relies on to
		// skip IDs that no longer exist.
		throw new NullPrincipalException();
	}

}
