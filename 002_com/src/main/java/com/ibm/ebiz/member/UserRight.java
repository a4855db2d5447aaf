package com.ibm.ebiz.member;

import com.ibm.ebiz.base.KeyContainer;
import com.ibm.ebiz.base.RequestContext;
import com.ibm.ebiz.security.WebPrincipal;

import java.io.PrintStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A single right stored as one S_PRINCIPAL row keyed by FuncID; isFolder 0 marks a plain right and
 * 1 a group.
 */
public class UserRight implements WebPrincipal, Serializable {
    protected long id;      //The ID of the right
    protected String name;
    protected String description;
    protected int isFolder = 0; //The right becomes a group right if 1

    /**
     * The id comes from the S_PRINCIPAL sequence and is set on this object before the insert, so
     * callers can read it afterwards, even when the insert then fails.
     */
    public void addToDB(Connection conn) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("insert into S_PRINCIPAL (FuncID, Description, isFolder, Name) values(?,?,?,?)");
        long nId = 0;
        nId = KeyContainer.getOracleSequence(conn, "S_PRINCIPAL");
        setId(nId);
        ps.setLong(1, nId);
        ps.setString(2, getDescription());
        ps.setInt(3, getFolder());
        ps.setString(4, getName());
        ps.executeUpdate();
        ps.close();
    }

    /**
     * Removes group links where this id is either the parent or the child, then the principal row,
     * then user assignments; nothing is wrapped in a transaction here.
     */
    public void deleteFromDB(Connection conn) throws SQLException {
        long nId = id;
        PreparedStatement ps = conn.prepareStatement("delete from S_PRINCIPALGROUP where FuncId = ? or subfunc = ?");
        ps.setLong(1, nId);
        ps.setLong(2, nId);
        ps.executeUpdate();
        ps.close();
        ps = conn.prepareStatement("delete from S_PRINCIPAL where funcid=?");
        ps.setLong(1, nId);
        ps.executeUpdate();
        ps.close();
        ps = conn.prepareStatement("delete from S_USERPRINCIPAL WHERE FUNCID = ?");
        ps.setLong(1, nId);
        ps.executeUpdate();
        ps.close();
    }

    public void dump(PrintStream ps) {
        ps.println("UserRight--->" + "name: " + name);
        ps.println("UserRight--->" + "id: " + id);
        ps.println("UserRight--->" + "name: " + isFolder);
        ps.println("UserRight--->" + "name: " + description);
    }

    /**
     * type 0 inserts a new row and any other value updates the row for the current id; the result
     * is always empty for a plain right.
     */
    public String fromRequest(RequestContext context, Connection conn, int type) throws Exception {
        setFolder(0);
        setDescription((String) context.getParameter("description"));
        setName((String) context.getParameter("name"));
        if (type == 0)
            this.addToDB(conn);
        else
            this.updateDB(conn);
        return "";
    }

    public String getDescription() {
        return description;
    }

    public int getFolder() {
        return isFolder;
    }

    /**
     * Returned as a decimal string, so id 23 gives "23"; callers comparing ids must compare
     * strings.
     */
    public String getId() {
        String strID = new Long(id).toString();
        return strID;
    }

    public String getName() {
        return name;
    }

    public boolean hasRight(long rightID) {
        return id == rightID;
    }

    /**
     * Throws if name is null; the match ignores case.
     */
    public boolean hasRight(String rightName) {
        return name.equalsIgnoreCase(rightName);
    }

    public static void main(String[] args) {
        try {
            Class.forName("oracle.jdbc.driver.OracleDriver");
            Connection conn = DriverManager.getConnection("jdbc:oracle:oci8:@portaldb", "sseuser", "<password>");
            UserRight ur = new UserRight();
            ur.setId(23);
            ur.setFolder(0);
            ur.setName("测试修改");
            ur.setDescription("description");
            ur.deleteFromDB(conn);
            int count = 0;
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public void setDescription(String des) {
        description = des;
    }

    public void setFolder(int isfolder) {
        isFolder = isfolder;
    }

    public void setId(long ID) {
        id = ID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String toString() {
        return name + id + isFolder + description;
    }

    public void updateDB(Connection conn) throws SQLException {
        long nId = id;

        PreparedStatement ps = conn.prepareStatement("update S_PRINCIPAL set Description=?, name=?,isFolder=? where funcid=?");
        ps.setString(1, getDescription());
        ps.setString(2, getName());
        ps.setInt(3, getFolder());
        ps.setLong(4, nId);
        ps.executeUpdate();
        ps.close();
    }

}
