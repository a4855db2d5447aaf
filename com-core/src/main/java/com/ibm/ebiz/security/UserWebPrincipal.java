/*
 * Wraps a User as a web principal identified by its login ID, with a description and a password
 * held in memory. A caller builds it from a login ID and then calls init with a connection, which
 * loads the user record and then its rights.
 */
package com.ibm.ebiz.security;

import com.ibm.ebiz.exception.AuthenticateException;
import com.ibm.ebiz.exception.NullPrincipalException;
import com.ibm.ebiz.member.User;

import java.io.Serializable;
import java.sql.Connection;

/**
 * UserWebPrincipal-用户身份提供者,弱身份提供者，仅供内部使用。
 * 在实例化一个UserWebPrincipal类之后，由UserWebPrincipal.init()初始化。
 */
public class UserWebPrincipal extends User
                             implements WebPrincipal, Serializable
{

  private String description = "This is just a dummy webprincipal";
  /**
   * Stays null until setPassword is called; init neither reads nor sets it.
   */
  private String password = null;

  public UserWebPrincipal( String sLoginId ) {
    super( sLoginId );
  }

  public String getId() {
    return getLoginID();
  }

  public String getDescription(){
    return description;
  }

  public String getPassword(){
    return password;
  }

  public void setPassword(String newPass){
    password = newPass;
  }

  /*
   * UserWebPrincipal.init() - 根据用户Id从数据库加载用户并获取权限。
   * 这个方法回调到User.loadFromDB()来初始化类。
   * 用户不存在时抛出AuthenticateException，其他异常只打印出来。
   * @param conn 数据库连接。
   */
  public void init(Connection conn) throws AuthenticateException {
    try {
      super.loadFromDB(conn);
      loadRights(conn);
    } catch (NullPrincipalException npe) {
      // Only this fixed message reaches the caller; the NullPrincipalException is not attached as
      // a cause.
      throw new AuthenticateException("该用户不存在,请检查用户名!");
    } catch (Exception e) {
      // Any other failure, including one from loadRights, is only printed, so init returns
      // normally with the object possibly partly loaded.
      System.out.println(e);
    }
  }

  public void setDescription(String newDescription) {
    this.description = newDescription;
  }
  public static void main(String[] argv) {}

}
