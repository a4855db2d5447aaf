package com.ibm.ebiz.member;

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
import javax.naming.directory.BasicAttributes;

/**
 * user base class
 */
public class User extends ObjectBase implements Serializable{
	protected long userID;						// 用户ID
	protected String loginID="";				// 用户登陆名
	protected String name;					// 姓名
	protected int sex;						// 性别
	protected String phoneNumber;			// 电话
	protected String mobilePhone;			// 手机
	protected int departmentCode;			// 部门代码
	protected String departmentName;		// 部门名称
	protected String mailAddress;			// email
	protected int status;					// 状态
	protected String password;				// 密码
	protected int position;
	protected String workid;
	public  static String suffix="o=org";  //ldap的目录
	public  static String mailsuffix="@mail.example";  //mail的后缀
	
	protected Hashtable hashRight=new Hashtable();			//user's rights
	
  	// Constants
  	public static final int USER_STATUS_NEW=0;
  	public static final int USER_STATUS_EFFECTIVE=1;
  	public static final int USER_STATUS_FROZEN=2;
  	
  	public static String DEFAULT_PASS="666666";
	/**
	 * user class constructor
	 */
	public User(){
		super();
		
		userID=0;
		sex=0;
		status=USER_STATUS_EFFECTIVE;
	}
	/**
	 * user class constructor 2
	 * @param sLoginName user login name
	 */
	public User(String sLoginName){
		super();
		
		loginID=sLoginName;

		userID=0;
		sex=0;
		status=USER_STATUS_EFFECTIVE;
	}

	/**
	 * user class constructor 3
	 * @param nID user ID
	 */
	public User(long nID){
		super();
		
		userID=nID;

		sex=0;
		status=USER_STATUS_EFFECTIVE;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	public int getPosition(){
		return position;
	}
	/**
	 * @return Returns the workid.
	 */
	public String getWorkID() {
		return workid;
	}
	/**
	 * change user's password
	 * @param newPassword java.lang.string
	 */
	//用户改变自己的密码LDAP接收
	public void changePassword(String newPassword){
	try {
		LDAPUtils handler = LDAPUtils.getHandler() ;		
		BasicAttributes attributes=new BasicAttributes();
		LDAPUtils.putAttribute(attributes, "userPassword", newPassword);
		//更新指定LDAP的LDIF条目属性
		String strEntry = new StringBuffer().append("cn=").append(loginID)
				.append(",").append(suffix).toString();
		handler.modifyEntry(strEntry,attributes);
		}catch( Exception e ){
			log.error(e.getMessage());
		}

		password=newPassword;
	}
	/**
	 * delete user from db
	 * @param conn java.sql.connection
	 */
	//从OA_USER中删除用户记录
	public void deleteFromDB(Connection conn) throws SQLException{
		if (userID==0){
			throw new SQLException("Error, the user id should not be Zero");
		}
		
		Statement stat=conn.createStatement();
		String sql=new StringBuffer().append("delete from OA_USER where USER_ID = ").append(Long.toString(this.getUserID())).toString();	
		stat.execute(sql);
		stat.close();		
	}
	/**
	 * delete the user's entry from ldap
	 */
	//从LDAP中删除目录
	public void deleteFromLdap(){
		LDAPUtils handler = null;
		try{
			handler = LDAPUtils.getHandler() ;		
			String strEntry = new StringBuffer().append("cn=").append(loginID)
				.append(",").append(suffix).toString();
			handler.deleteEntry(strEntry);
		}catch(NameAlreadyBoundException e1){
			log.error(e1.getMessage());
		}catch(Exception e){	
			log.error(e.getMessage());
		}
	}	
	/**
	 * get user's department code
	 * @return int
	 */
	public int getDepartmentCode() {
		return departmentCode;
	}
	/**
	 * get user's department name
	 * @return java.lang.string
	 */
	public String getDepartmentName() {
		return departmentName;
	}
	/**
	 * get the user login
	 * @return java.lang.string
	 */
	public String getLoginID() {
		return loginID;
	}
	/**
	 * get user's mail address
	 * @return java.lang.string
	 */
	public String getMailAddress() {
		return new StringBuffer().append(loginID)
								.append(mailsuffix).toString();
	}
	/**
	 * get user's name
	 * @return java.lang.string
	 */
	public String getName() {
		return name;
	}
	/**
	 * get user's password
	 * @return java.lang.string
	 */
	public String getPassword() {
		return password;
	}
	/**
	 * get user's phone number
	 * @return java.lang.string
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}
	/**
	 * get user's sex
	 * @return int
	 */
	public int getSex() {
		return sex;
	}
	/**
	 * get the user's status
	 * @return int
	 */
	public int getStatus() {
		return status;
	}
	/**
	 * get user's id
	 * @return long
	 */
	public long getUserID() {
		return userID;
	}
	/**
	 * check whether the user have the right
	 * @return boolean
	 * @param rightName java.lang.string
	 */
	public boolean hasRight(String rightName) {
		Object oRight=hashRight.get(rightName);
		if (oRight!=null){
			return true;	
		}
		return false;
	}
	/**
	 * load all the rights of this given user
	 * @param java.sql.connection
	 */
	protected void loadRights(Connection conn) throws SQLException {
		hashRight.clear();
		String sql="select A.Privilege_Name from OA_PRIVILEGE A, OA_ROLE_PRIVILEGE_RELATION B, ";
		sql+="OA_USER_ROLE_RELATION D where d.user_id="+Long.toString(userID)+" and d.id=b.id and b.privilege_id = a.privilege_id";
		Statement stat=conn.createStatement();
		ResultSet rs=stat.executeQuery(sql);
		LogService log=ServiceManager.getLogService();
		while (rs.next()){
			String sRight=rs.getString(1);
			hashRight.put(sRight,sRight);
			log.debug("User right:->"+sRight);
		}
	}
	/**
	 * reset the user's password
	 * @param java.sql.connection
	 */
	public void resetPassword(Connection conn) throws Exception{
		this.changePassword("");
		log.info("finished resetting password");
	}
	/**
	 * set the user's department code
	 * @param code int
	 */
	public void setDepartmentCode(int code) {
		departmentCode = code;
	}
	/**
	 * set the login id
	 * @param loginid java.lang.string
	 */
	public void setLoginID(String loginid) {
		loginID = loginid;
	}
	/**
	 * set the user's mail address
	 * @param java.lang.string
	 */
	public void setMailAddress(String mail) {
		mailAddress = mail;
	}
	/**
	 * set the user's mobile phone
	 * @param java.lang.string
	 */
	public void setMobilePhone(String mPhone) {
		mobilePhone = mPhone;
	}
	/**
	 * @param newID The workid to set.
	 */
	public void setWorkID(String newID) {
		workid = newID;
	}
	/**
	 * set the user's name
	 * @param strName java.lang.string
	 */
	public void setName(String strName) {
		name = strName;
	}
	/**
	 * set the user's password
	 * @param newPassword java.lang.string
	 */
	public void setPassword(String newPassword) {
		password = newPassword;
	}
	/**
	 * set the user's phone number
	 * @param phoneNum java.lang.string
	 */
	public void setPhoneNumber(String phoneNum) {
		phoneNumber = phoneNum;
	}
	/**
	 * set the user's sex
	 * @param intSex int
	 */
	public void setSex(int intSex) {
		sex = intSex;
	}
	/**
	 * set the user's status
	 * @param newStatus
	 */
	public void setStatus(int newStatus) {
		status = newStatus;
	}
	public void setUserID(long userid){
		userID = userid;
	}

	private void updateDB(Connection conn)throws SQLException{
		String sql=new StringBuffer().append("update HRUSER set user_NAME=?,GENDER=?,user_mobile=?,user_phone=?,user_DEPARTMENT=?,user_email=?,user_eMAIL=?,STATUS=? where USER_ID=")
							.append(Long.toString(this.getUserID())).toString();
		System.out.println(new StringBuffer().append("update user ").append(sql).toString());						
		PreparedStatement preparestatement =conn.prepareStatement(sql);

	    preparestatement.setString(1,this.getName());
	    preparestatement.setInt(2,this.getSex());
	    preparestatement.setString(4,this.getPhoneNumber());
	    preparestatement.setString(3,this.getMobilePhone());
		preparestatement.setInt(5,this.getDepartmentCode());
	    preparestatement.setString(6,this.getMailAddress());
	    preparestatement.setInt(7,this.getStatus());
	    preparestatement.executeUpdate();
	    preparestatement.close();										   					   				
	}
	/**
	 * load user data from database
	 * @param conn java.sql.Connection
	 */
	//从数据库中读取用户信息
	public void loadFromDB(Connection conn) throws SQLException,NullPrincipalException{
		
		PreparedStatement ps=null;
		if (userID==0){
			ps=conn.prepareStatement("select a.user_id, a.user_name, a.user_mobile, a.user_phone, a.user_department, a.user_email, a.loginid, a.status, a.gender, a.positionid, b.department_Name, a.user_work_id, a.newpassword from OA_USER a, OA_DEPARTMENT b where a.loginid=? and a.user_department=b.department_id");
			ps.setString(1,loginID);
		}else {
			ps=conn.prepareStatement("select a.user_id, a.user_name, a.user_mobile, a.user_phone, a.user_department, a.user_email, a.loginid, a.status, a.gender, a.positionid, b.department_Name, a.user_work_id, a.newpassword from OA_USER a, OA_DEPARTMENT b where user_id=? and a.user_department=b.department_id");
			ps.setLong(1,userID);
		}
		System.out.println(new StringBuffer().append("search database for user:->").append(loginID).toString());
		ResultSet rs=ps.executeQuery();
		if (rs.next()){
			userID=rs.getLong(1);
			name=rs.getString(2);
			mobilePhone=rs.getString(3);
			phoneNumber=rs.getString(4);
			departmentCode=rs.getInt(5);
			mailAddress=rs.getString(6);
			loginID=rs.getString(7);
			status=rs.getInt(8);
			sex=rs.getInt(9);
			position=rs.getInt(10);
			departmentName=rs.getString(11);
			workid=rs.getString(12);
			password=rs.getString(13);
			rs.close();
			ps.close();
			loadRights(conn);
		}else{
			System.out.println(new StringBuffer().append("Can't find the user in database:->").append(loginID).toString());
			rs.close();
			ps.close();
			throw new NullPrincipalException();
		}
	}
}
