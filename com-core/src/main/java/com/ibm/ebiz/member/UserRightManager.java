/*
 * Gives static and instance entry points for reading and changing permissions stored in
 * S_PRINCIPAL, S_PRINCIPALGROUP and S_USERPRINCIPAL. findPrincipalById is the central loader: it
 * builds a UserRight or a UserRightGroup from the ISFOLDER column. For groups it also loads
 * members through UserRightGroup.loadSubRights, which calls back into it. addRight, updateRight
 * and deleteRights turn request data or '@@'-separated id lists into calls on those objects. The
 * getTypeUsers overloads return flat lists whose groups carry no members, and string helpers map
 * operation and scope words to the int constants declared here.
 */
package com.ibm.ebiz.member;

import com.ibm.ebiz.base.RequestContext;
import com.ibm.ebiz.security.WebPrincipal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class UserRightManager {

    /**
     * Returned by getOperationType for any word it does not recognise.
     */
    public static final int TOPFORDER = -1;
    public static final int OPERATION_QUERY = 0;
    public static final int OPERATION_ADD = 1;
    public static final int OPERATION_DELETE = 2;
    public static final int OPERATION_EDIT = 3;
    public static final int OPERATION_DETAIL = 4;

    /**
     * Scope values used by addRight; SCOPE_GRP also equals a group's isFolder value, which
     * updateRight relies on.
     */
    public static final int SCOPE_GRP = 1;
    public static final int SCOPE_UNIT = 0;
    public static final int SCOPE_ALL = 3;

    private static Hashtable hashRights = new Hashtable();
    /**
     * Created on the first getHandle call and returned by every later one.
     */
    private static UserRightManager handler = null;


    /**
     * Group scope builds a UserRightGroup and returns its fromRequest result, either conflicting
     * member ids or an empty string; any other scope inserts a plain right and always returns an
     * empty string.
     */
    public String addRight(RequestContext context, int scopetype, Connection conn) throws Exception {
        String addresult = "";
        //this is for workgroup.
        if (scopetype == SCOPE_GRP) {
            UserRight userRight = new UserRightGroup();
            addresult = userRight.fromRequest(context, conn, 0);
        } else {
            UserRight userRight = new UserRight();
            userRight.fromRequest(context, conn, 0);
        }
        return addresult;
    }

    public void deleteRights(String selectedid, Connection conn) throws SQLException {
        // Ids split on '@' as in UserRightGroup.fromRequest; each principal is loaded first so its
        // own deleteFromDB runs, and ids with no row are skipped. A non-numeric id throws
        // NumberFormatException.
        StringTokenizer st = new StringTokenizer(selectedid, "@@");
        while (st.hasMoreTokens()) {
                String id = (String) st.nextElement();
                long lid = new Long(id).longValue();
                UserRight ur = (UserRight) findPrincipalById(lid, conn);
                if (ur != null)
                    ur.deleteFromDB(conn);
        }
    }

    /**
     * Name lookup is an exact match in SQL; the result is true as soon as one row exists.
     */
    public static boolean existRight(String rightName, Connection conn) throws SQLException {
        String sql = "select 1 from S_PRINCIPAL where name=?";
        PreparedStatement stat = conn.prepareStatement(sql);
        stat.setString(1, rightName);
        ResultSet rs = stat.executeQuery();
        boolean exists = rs.next();
        rs.close();
        stat.close();
        return exists;
    }

    /**
     * Returns null when no row has this FUNCID; if several rows matched, the last one read would
     * be returned.
     */
    public static WebPrincipal findPrincipalById(long id, Connection conn) throws SQLException {
        UserRight user = null;
        Statement stat = conn.createStatement();
        ResultSet rs = stat.executeQuery("select FUNCID, NAME, DESCRIPTION, ISFOLDER from S_PRINCIPAL WHERE FUNCID=" + new Long(id).toString());
        while (rs.next()) {
            int isFolder = rs.getInt(4);
            // ISFOLDER 0 gives a plain right and any other value a group, but only the value 1
            // loads members.
            if (isFolder == 0)
                user = new UserRight();
            else
                user = new UserRightGroup();
            user.setId(rs.getLong(1));
            user.setName(rs.getString(2));
            user.setDescription(rs.getString(3));
            user.setFolder(isFolder);
            if (isFolder == 1)
                ((UserRightGroup) user).loadSubRights(conn);
        }
        rs.close();
        stat.close();
        return user;

    }

    public static UserRightManager getHandle(Connection conn) {
        if (handler == null)
            handler = new UserRightManager();
        return handler;
    }

    /**
     * Matching ignores case; e.g. "Update" gives OPERATION_EDIT (3) and an unknown word gives
     * TOPFORDER (-1). A null argument throws NullPointerException.
     */
    public static int getOperationType(String operation) {
        int operationtype = 0;
        if (operation.equalsIgnoreCase("query"))
            operationtype = OPERATION_QUERY;
        else if (operation.equalsIgnoreCase("add"))
            operationtype = OPERATION_ADD;
        else if (operation.equalsIgnoreCase("delete"))
            operationtype = OPERATION_DELETE;
        else if (operation.equalsIgnoreCase("update"))
            operationtype = OPERATION_EDIT;
        else if (operation.equalsIgnoreCase("detail"))
            operationtype = OPERATION_DETAIL;
        else
            operationtype = TOPFORDER;
        return operationtype;
    }

    public Hashtable getRights() {
        return hashRights;
    }

    /**
     * Case-insensitive mapping to the SCOPE constants; unknown words give -1.
     */
    public static int getScopeType(String scope) {
        int scopetype = 0;
        if (scope.equalsIgnoreCase("group"))
            scopetype = SCOPE_GRP;
        else if (scope.equalsIgnoreCase("unit"))
            scopetype = SCOPE_UNIT;
        else if (scope.equalsIgnoreCase("all"))
            scopetype = SCOPE_ALL;
        else
            scopetype = -1;
        return scopetype;
    }

    /**
     * Lists principals whose ISFOLDER equals type without loading group members; on a database
     * error it prints the error and returns null instead of a list.
     */
    public static Vector getTypeUsers(int type, Connection conn) {
        Vector vect = new Vector();
        String sql = "select  FUNCID, NAME, DESCRIPTION, ISFOLDER from S_PRINCIPAL where ISFOLDER=?";
        try {
            PreparedStatement pstat = conn.prepareStatement(sql);
            pstat.setInt(1, type);
            ResultSet rs = pstat.executeQuery();
            while (rs.next()) {
                UserRight user = null;
                int isFolder = rs.getInt(4);
                if (isFolder == 1)
                    user = new UserRightGroup();
                else
                    user = new UserRight();
                user.setId(rs.getLong(1));
                user.setName(rs.getString(2));
                user.setDescription(rs.getString(3));
                user.setFolder(isFolder);
                vect.add(user);
            }
            rs.close();
            pstat.close();
        } catch (SQLException e) {
            System.out.println(e);

            e.printStackTrace(System.out);
            vect = null;
        }
        return vect;
    }

    // Principals two levels below the group with funcid -1
    public static Vector getTypeUsers(Connection conn) {

        // Every row is built as a UserRightGroup whatever its ISFOLDER, and none has its members
        // loaded.
        Vector vect = new Vector();
        try {

            Statement stmt = conn.createStatement();

            ResultSet rs = stmt.executeQuery("select  FUNCID, NAME, DESCRIPTION, ISFOLDER from S_PRINCIPAL  where funcid"
                    + " in"
                    + "(select subfunc from S_PRINCIPALGROUP     where funcid"
                    + " in (select subfunc from S_PRINCIPALGROUP   where funcid=-1 ) )");
            while (rs.next()) {
                UserRight user = null;
                int isFolder = rs.getInt(4);
                user = new UserRightGroup();
                user.setId(rs.getLong(1));
                user.setName(rs.getString(2));
                user.setDescription(rs.getString(3));
                user.setFolder(isFolder);
                vect.add(user);
            }
            stmt.close();
        }
        catch (Exception e) {
            // On any error the connection is closed and the list gathered so far is returned, so
            // the caller's connection cannot be used after a failure.
            try {
                conn.close();
            }
            catch (SQLException sqle) {}
            System.out.println(e);

        }

        return vect;
    }

    //根据departmenttype来获取相应的角色，

    public static Vector getTypeUsers(Connection conn, String deptype) {

        Vector vect = new Vector();
        try {

            PreparedStatement stmt = conn.prepareStatement("select  FUNCID, NAME, DESCRIPTION, ISFOLDER from S_PRINCIPAL  where funcid"
                    + " in"
                    + "(select subfunc from S_PRINCIPALGROUP     where funcid =?)");
            // These are the direct members of the group whose id is deptype; the value is bound as
            // a string and compared with FUNCID by the database.
            stmt.setString(1, deptype);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                UserRight user = null;
                int isFolder = rs.getInt(4);
                user = new UserRightGroup();
                user.setId(rs.getLong(1));
                user.setName(rs.getString(2));
                user.setDescription(rs.getString(3));
                user.setFolder(isFolder);
                vect.add(user);
            }
            stmt.close();
        }
        catch (Exception e) {
            // Errors are handled as in the overload above: the connection is closed and the
            // partial list is returned.
            try {
                conn.close();
            }
            catch (SQLException sqle) {}
            System.out.println(e);

        }

        return vect;
    }

    public static Vector getUserRights(long userid, Connection conn) throws SQLException {
        Vector vect = new Vector();
        // Direct assignments of one user; each is loaded through findPrincipalById, so assigned
        // groups come back with their members, and ids with no S_PRINCIPAL row are left out.
        String sql = "select funcid from S_USERPRINCIPAL where userid = '" + userid + "'";
        Statement stat = conn.createStatement();
        ResultSet rs = stat.executeQuery(sql);
        while (rs.next()) {
            long id = rs.getLong(1);
            UserRight ur = (UserRight) findPrincipalById(id, conn);
            if (ur != null)
                vect.add(ur);
        }
        rs.close();
        stat.close();
        return vect;


    }

    public String updateRight(RequestContext context, UserRight userRight, Connection conn) throws Exception {
        // The stored isFolder doubles as the scope: 1 matches SCOPE_GRP, so a group returns its
        // conflict list, while a plain right always yields an empty string. The object must
        // already carry its id, because type 1 updates by it.
        int scopetype = userRight.getFolder();
        String addresult = "";
        if (scopetype == SCOPE_GRP)
            addresult = userRight.fromRequest(context, conn, 1);
        else
            userRight.fromRequest(context, conn, 1);
        return addresult;
    }
}
