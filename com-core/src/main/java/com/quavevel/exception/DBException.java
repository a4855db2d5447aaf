/*
 * SystemException for database failures. Each constructor builds a message from the text, the SQL
 * or both, and passes along the SQLException when one is given. The sql and sqle fields are set
 * only by constructors that receive them and otherwise stay null.
 */
package com.quavevel.exception;

import java.sql.SQLException;

public class DBException extends SystemException {
        {
                // Instance initializers run after the superclass constructor, so these values
                // replace any that SystemException set.
                BB = "02";
                nnn = "002";
        }
        private String sql;
        private SQLException sqle;

        public DBException(String msg, String sql) {
                // The final message reads "System Exception: DB SQL Exception: msg ,sql=...",
                // because SystemException prepends its own prefix.
                super("DB SQL Exception: " + msg + " ,sql=" + sql);
                this.sql = sql;
        }

        public DBException(String msg, SQLException sqle, String sql) {
                super("DB SQL Exception: " + msg + " ,sql=" + sql, sqle);
                this.sql = sql;
                this.sqle = sqle;
        }

        public DBException(SQLException sqle, String sql) {
                super("DB SQL Exception: " + "sql=" + sql, sqle);
                this.sql = sql;
                this.sqle = sqle;
        }

        public DBException(String msg) {
                // The one-argument superclass constructor delegates with a null cause.
                super("DB Exception: " + msg);
        }

        public DBException(SQLException sqle) {
                super("DB SQL Exception", sqle);
                this.sqle = sqle;
        }

        public DBException(String msg, SQLException ex) {
                super("DB Exception:" + msg, ex);
                this.sqle = ex;
        }

        public String getSql() {
                return sql;
        }
}
