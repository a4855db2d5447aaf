/*
 * Models a permission group: a UserRight with isFolder 1 that holds member principals, plain
 * rights or other groups, in vtSubPrincipal. Members come either from S_PRINCIPALGROUP rows
 * through loadSubRights or from a list of ids in the request through fromRequest. addToDB and
 * updateDB write that list back as link rows keyed by this group's id. hasRight searches the group
 * and its members recursively. The checkEmbedPrincipal methods look for this group's name below a
 * member, so a loop is refused when members are chosen and left out when they are loaded.
 */
package com.ibm.ebiz.member;

import com.ibm.ebiz.base.RequestContext;
import com.ibm.ebiz.security.WebPrincipal;

import java.io.PrintStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.Vector;

public class UserRightGroup extends UserRight implements Serializable {
    /**
     * Members in insertion order; the loops cast entries to UserRight or WebPrincipal, so only
     * principals built here or by UserRightManager belong in it.
     */
    private Vector vtSubPrincipal = new Vector();

    public UserRightGroup() {
        // Every group starts as a folder, so ISFOLDER is written as 1 and later reads rebuild it
        // as a group.
        this.setFolder(1);
    }

    public void addSubPrincipal(WebPrincipal wp) {
        // Members are matched by their getId string, so a second principal with the same id is
        // ignored; e.g. adding ids 4, 7, 4 leaves two members.
        for (int i = 0; i < vtSubPrincipal.size(); i++) {
            WebPrincipal webprincipal = (WebPrincipal) vtSubPrincipal.elementAt(i);
            if (Objects.equals(webprincipal.getId(), wp.getId()))
                return;
        }
        vtSubPrincipal.add(wp);
    }

    public void addToDB(Connection conn) throws SQLException {
        // The parent insert runs first because it assigns the key that getId returns for the link
        // rows below.
        super.addToDB(conn);
        PreparedStatement ps = conn.prepareStatement("insert into S_PRINCIPALGROUP (FuncID, SubFunc) values(" + this.getId() + ",?)");
        for (int i = 0; i < vtSubPrincipal.size(); i++) {
            WebPrincipal principal = (WebPrincipal) vtSubPrincipal.elementAt(i);
            // Each member's id string is parsed back to a long for the SubFunc column, giving one
            // link row per member.
            ps.setLong(1, new Long(principal.getId()).longValue());
            ps.executeUpdate();
        }
        ps.close();
    }

    /**
     * Looks for this group's own name anywhere under its member groups; true means the membership
     * forms a loop. Plain members are not searched.
     */
    public boolean checkEmbedPrincipal() {
        for (int i = 0; i < vtSubPrincipal.size(); i++) {
            UserRight aRight = (UserRight) vtSubPrincipal.elementAt(i);
            if (aRight instanceof UserRightGroup) {
                UserRightGroup grp = (UserRightGroup) aRight;
                if (grp.checkEmbedPrincipal(this.getName()))
                    return true;
            }

        }
        return false;
    }

    public boolean checkEmbedPrincipal(String sPrincipalName) {
        // A match on this group's name ends the search; otherwise each member group is searched
        // depth-first. Names are compared exactly here, unlike hasRight.
        if (this.getName().equals(sPrincipalName))
            return true;
        for (int i = 0; i < vtSubPrincipal.size(); i++) {
            UserRight aRight = (UserRight) vtSubPrincipal.elementAt(i);
            if (aRight instanceof UserRightGroup) {
                UserRightGroup grp = (UserRightGroup) aRight;
                if (grp.checkEmbedPrincipal(sPrincipalName))
                    return true;
            }

        }
        return false;
    }

    /**
     * Prints this group's own fields, then a header line and the dump of each member, recursing
     * through nested groups.
     */
    public void dump(PrintStream ps) {
        super.dump(ps);
        for (int i = 0; i < vtSubPrincipal.size(); i++) {
            ps.println("right " + name + "--> sub functions");
            UserRight ur = (UserRight) vtSubPrincipal.elementAt(i);
            ur.dump(ps);
        }
    }

    public String fromRequest(RequestContext context, Connection conn, int type) throws Exception {
        String selecteditem = "";
        StringBuffer sb = new StringBuffer("");
        this.setFolder(1);
        this.setDescription((String) context.getParameter("description"));
        this.setName((String) context.getParameter("name"));
        // selectedid holds member ids joined by "@@"; StringTokenizer treats each '@' as a
        // delimiter, so "12@@34" yields 12 and 34.
        selecteditem = (String) context.getParameter("selectedid");
        // The member list is replaced, not merged, so the stored links end up matching the request
        // exactly.
        vtSubPrincipal = null;
        vtSubPrincipal = new Vector();
        StringTokenizer st = new StringTokenizer(selecteditem, "@@");
        while (st.hasMoreTokens()) {
            String subFuncId = (String) st.nextElement();
            long subfuncid = new Long(subFuncId).longValue();
            WebPrincipal wp = UserRightManager.findPrincipalById(subfuncid, conn);
            if (wp instanceof UserRightGroup) {
                UserRightGroup urg = (UserRightGroup) wp;
                if (urg != null) {
                    // A chosen group that already contains this group's name, directly or deeper,
                    // is collected as a conflict instead of becoming a member.
                    if (urg.checkEmbedPrincipal(this.getName())) {
                        sb.append(subfuncid);
                        sb.append("@@");
                    }
                }
            }
        }

        // If any conflict was found, nothing is written and the conflicting ids come back in the
        // same "@@" form, e.g. "34@@"; an empty string means the save went ahead.
        if (!sb.toString().equalsIgnoreCase("")) {
            return sb.toString();
        }

        // The ids are parsed a second time to add the members; ids with no S_PRINCIPAL row are
        // dropped, and addSubPrincipal ignores repeats.
        StringTokenizer st1 = new StringTokenizer(selecteditem, "@@");
        while (st1.hasMoreTokens()) {
            String subFuncId = (String) st1.nextElement();
            long subfuncid = new Long(subFuncId).longValue();
            WebPrincipal wp = UserRightManager.findPrincipalById(subfuncid, conn);
            if (wp != null)
                this.addSubPrincipal(wp);
        }
        // As in UserRight, 0 inserts and any other type updates the row with the current id.
        if (type == 0) {
            this.addToDB(conn);
        } else {
            this.updateDB(conn);
        }
        return "";
    }

    /**
     * True when the id is this group's own or is held by any member, searched depth-first; e.g.
     * group 41 holding right 4 answers true for 4.
     */
    public boolean hasRight(long rightID) {
        if (id == rightID)
            return true;
        for (int i = 0; i < vtSubPrincipal.size(); i++) {
            UserRight ur = (UserRight) vtSubPrincipal.elementAt(i);
            if (ur.hasRight(rightID))
                return true;
        }
        return false;
    }

    public boolean hasRight(String rightName) {
        // Same depth-first search by name, ignoring case at every level.
        if (name.equalsIgnoreCase(rightName))
            return true;
        for (int i = 0; i < vtSubPrincipal.size(); i++) {
            UserRight ur = (UserRight) vtSubPrincipal.elementAt(i);
            if (ur.hasRight(rightName))
                return true;
        }
        return false;
    }

    /**
     * Checks direct members only, comparing decimal id strings, so a right nested inside a member
     * group gives false.
     */
    public boolean ifSubFunc(String id) {
        int size = vtSubPrincipal.size();
        for (int i = 0; i < size; i++) {
            UserRight ur = (UserRight) vtSubPrincipal.elementAt(i);
            if (ur.getId().equals(id))
                return true;
        }
        return false;
    }

    public void loadSubRights(Connection conn) throws SQLException {
        // The id must already be set, as findPrincipalById does before calling this; each SubFunc
        // is then loaded in full, so member groups load their own members in turn.
        String sql = "select SubFunc from S_PRINCIPALGROUP where FuncID =" + this.getId();
        Statement stat = conn.createStatement();
        ResultSet rs = stat.executeQuery(sql);
        while (rs.next()) {
            long sSub = rs.getLong(1);
            WebPrincipal principal = UserRightManager.findPrincipalById(sSub, conn);
            // A link to a missing principal is reported on standard output and skipped.
            if (principal == null) {
                System.out.println("There is error in the group definition");
                System.out.println(this.getName());
                continue;
            }
            if (principal instanceof UserRightGroup) {
                // A member group whose tree contains this group's name is left out of
                // vtSubPrincipal.
                boolean bEmbed = ((UserRightGroup) principal).checkEmbedPrincipal(this.getName());
                if (!bEmbed)
                    vtSubPrincipal.addElement(principal);
            } else
                vtSubPrincipal.addElement(principal);
        }
        rs.close();
        stat.close();
    }

    /**
     * Manual check that builds group 41 with member 4 in memory and then deletes group 41 and its
     * links from the database.
     */
    public static void main(String[] args) {
        try {
            Class.forName("oracle.jdbc.driver.OracleDriver");
            Connection conn = DriverManager.getConnection("jdbc:oracle:oci8:@portaldb", "sseuser", "<password>");
            UserRightGroup aUserRightGroup = new UserRightGroup();
            aUserRightGroup.setId(41);
            aUserRightGroup.setDescription("测试修改组");
            aUserRightGroup.setFolder(1);
            aUserRightGroup.setName("修改小组");
            UserRight ur = new UserRight();
            ur.setId(4);
            aUserRightGroup.addSubPrincipal(ur);
            aUserRightGroup.deleteFromDB(conn);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public void updateDB(Connection conn) throws SQLException {
        // Links are rewritten by deleting every row for this group and inserting one per current
        // member, so removed members disappear.
        long nId = new Long(this.getId()).longValue();

        PreparedStatement ps = conn.prepareStatement("delete from S_PRINCIPALGROUP where FuncId = ?");
        ps.setLong(1, nId);
        ps.executeUpdate();
        ps.close();
        ps = conn.prepareStatement("insert into S_PRINCIPALGROUP (FuncID, SubFunc) values(" + this.getId() + ",?)");
        for (int i = 0; i < vtSubPrincipal.size(); i++) {
            WebPrincipal principal = (WebPrincipal) vtSubPrincipal.elementAt(i);
            ps.setLong(1, new Long(principal.getId()).longValue());
            ps.executeUpdate();
        }
        ps.close();
        // Unlike UserRight.updateDB, this statement leaves ISFOLDER unchanged.
        ps = conn.prepareStatement("update S_PRINCIPAL set Description=?, name=? where funcid=?");
        ps.setString(1, getDescription());
        ps.setString(2, getName());
        ps.setLong(3, nId);
        ps.executeUpdate();
        ps.close();
    }
}
