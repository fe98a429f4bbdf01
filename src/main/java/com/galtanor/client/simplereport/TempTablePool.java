/*
 * Hands out uniquely named tables on a data source for one HTTP session and drops them when the
 * session releases the pool. getPool keeps one pool per session and data source id as a session
 * attribute. When a pool is built, it first makes sure, once per data source, that a counter table
 * exists and that leftover tables with the shared prefix are dropped; then it draws a session
 * number from that counter table. getNext builds table names from the session number and a
 * per-pool counter and creates each table. For data sources that are not Oracle, ensureInitialized
 * and cleanupTempTables return early.
 */
package com.galtanor.client.simplereport;

import bof.BOFException;
import bof.connectionpool.ConnectionPool;
import bof.oltp.GaltaNorModule;
import bof.util.DBType;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.repository.DataSource;
import com.galtanor.repository.GaltaNorDAOFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.log4j.Logger;

/**
 * one Table Pool per session per driver. 
 */
public class TempTablePool implements HttpSessionBindingListener {
    private static final Logger log = Logger.getLogger(TempTablePool.class);

    /**
     * The session attribute key is this prefix plus the data source id, which gives one pool per
     * session per data source.
     */
    private static final String POOL_SESSION_KEY_PREFIX = "TEMP_TABLE_POOL_";
    /**
     * Ids of data sources whose counter table has been checked and whose leftover tables have been
     * dropped; because the set is static, this happens once per data source for the class, not
     * once per session.
     */
    private static Set<String> initialized = new HashSet<String>();

    private static String FQ_SESSION_COUNTER = "FQ_SESSION_COUNTER";
    public static final String TEMP_TABLE_PREFIX = "GALTANOR_TMP_";
    public static final String TEMP_TABLESPACE = "GALTANOR_TMP";

	/**
	 * Ids of data sources on which getNext has created a table; cleanup drops tables only on
	 * these, so a pool that never created a table drops nothing.
	 */
	private final Set<String> dsidList;
    /**
     * Number drawn from the counter table when the pool is built; it appears in the name of every
     * table this pool creates.
     */
    private final int sessionCounter;

    private final String dsid;

    private synchronized static int getSessionCounter(String dsid) {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        int sessionCounter;

        try {
            conn = ConnectionPool.getInstance().getConnection(dsid);
            // Auto-commit is off so that the read, delete and insert below commit or roll back
            // together.
            conn.setAutoCommit(false);
            stmt = conn.createStatement();

            // The no-op update writes the counter row before it is read, so another transaction
            // doing the same steps waits on that row until this one commits.
            stmt.executeUpdate("UPDATE " + FQ_SESSION_COUNTER
                    + " SET NEXT_ID = NEXT_ID");

            rs = stmt.executeQuery("SELECT NEXT_ID FROM " + FQ_SESSION_COUNTER);
            if (rs.next()) {
                sessionCounter = rs.getInt("NEXT_ID");
            } else {
                // With no row present, MAX_VALUE is returned and the next stored value becomes 0.
                sessionCounter = Integer.MAX_VALUE;
            }

            // Delete followed by insert leaves exactly one row, which holds the next number.
            stmt.executeUpdate("DELETE FROM " + FQ_SESSION_COUNTER);

            // Example: a stored 41 returns 41 and stores 42; a stored Integer.MAX_VALUE wraps,
            // returning MAX_VALUE and storing 0.
            int nextSessionCounter = (sessionCounter == Integer.MAX_VALUE) ? 0
                    : (sessionCounter + 1);
            stmt.executeUpdate("INSERT INTO " + FQ_SESSION_COUNTER
                    + " VALUES (" + nextSessionCounter + ")");

            conn.commit();
        } catch (Exception e) {
            try {
                if (conn != null)
                    conn.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw new BOFException(
                    GaltaNorErrorCode.UNKOWN_ERROR,
                    e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                try {
                    conn.setAutoCommit(true);
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        return sessionCounter;
    }

    private static synchronized void ensureInitialized(String dsid) {
        // Once a data source is in the set, later calls return at once.
        if (initialized.contains(dsid))
            return;

        Connection conn = null;
        Statement stmt = null;
        String sql = null;
        ResultSet rs = null;

        try {

            DataSource ds = (DataSource) GaltaNorDAOFactory.getDataSourceDAO().load(dsid);

            // Data sources that are not Oracle return here before being added to initialized, so
            // each later call loads the data source and checks it again.
            if (!isSupportRowTransmit(dsid)) {
                // do nothing.
                return;
            }

            String schema = ds.getUser();

            conn = ConnectionPool.getInstance().getConnection(dsid);

            DatabaseMetaData dbmd = conn.getMetaData();
            // Looks in the schema named by the data source user, upper-cased; any matching table
            // row counts as the counter table existing.
            rs = dbmd.getTables(conn.getCatalog(), schema.toUpperCase(),
                    FQ_SESSION_COUNTER,
                    new String[] { "TABLE" });

            boolean exists = rs.next();
            rs.close();
            rs = null;

            if (exists) {
                log.debug(FQ_SESSION_COUNTER + " already exists.");
            } else {
                stmt = conn.createStatement();
                sql = "create table "
                        + FQ_SESSION_COUNTER + " (NEXT_ID int)";
                stmt.executeUpdate(sql);
                log.debug(FQ_SESSION_COUNTER + " is created.");
            }
            
        } catch (SQLException e) {
            // SQL errors carry the failing statement as detail; it is null if the failure came
            // before the create statement was built.
            throw new BOFException(
                    GaltaNorErrorCode.SQL_ERROR,
                    e).setDetail(sql);
        } catch (Exception e) {
            throw new BOFException(
                    GaltaNorErrorCode.UNKOWN_ERROR,
                    e);
        } finally {
        	
        	try {
        		if (rs != null) rs.close();
        	}catch(SQLException e) {
        		e.printStackTrace();
        	}

        	
            try {
        		if (stmt != null) stmt.close();
        	}catch(SQLException e) {
        		e.printStackTrace();
        	}
            try {
        		if (conn != null) conn.close();
        	}catch(SQLException e) {
        		e.printStackTrace();
        	}
        }

        // cleanup other's temp tables
        cleanupTempTables(TEMP_TABLE_PREFIX, dsid);
        
        // Marked only after the cleanup succeeds; if the cleanup throws, the next call runs the
        // whole check again.
        initialized.add(dsid);
    }
    
    public synchronized static void cleanupTempTables(String prefix,String dsid) {
    	// Only prefixes starting with GALTANOR_TMP_ are accepted, so tables outside that naming
    	// scheme are never dropped; a null prefix returns at once.
    	if (prefix == null || !prefix.startsWith(TEMP_TABLE_PREFIX))
    		return;
    	
        Connection conn = null;
        Statement stmt = null;
        String sql = null;
        ResultSet rs = null;

        try {

            DataSource ds = (DataSource) GaltaNorDAOFactory.getDataSourceDAO().load(dsid);

            if (!isSupportRowTransmit(dsid)) {
                // do nothing.
                return;
            }

            String schema = ds.getUser();

            conn = ConnectionPool.getInstance().getConnection(dsid);

            DatabaseMetaData dbmd = conn.getMetaData();
            String esc = dbmd.getSearchStringEscape();
            rs = dbmd.getTables(conn.getCatalog(), schema.toUpperCase(),
                    prefix.replace("_", esc + "_") + "%", new String[] { "TABLE" });

            log.debug("Cleanup temp tables: -----------------");
            // All names are read and the result set is closed before any drop runs.
            List<String> tempTables = new ArrayList<String>();
            while (rs.next()) {
                String tableName = rs.getString("TABLE_NAME");
                tempTables.add(tableName);
            }
            rs.close();
            rs = null;

            stmt = conn.createStatement();
            // Tables are dropped one at a time; if a drop fails, the SQL error carries that
            // statement and the remaining tables are left in place.
            for (String tableName : tempTables) {
                sql = "drop table " + tableName;
                stmt.executeUpdate(sql);
                log.debug("<<<<<<< " + "Dropped temp table: " + sql);
            }
            
        } catch (SQLException e) {
            throw new BOFException(
                    GaltaNorErrorCode.SQL_ERROR,
                    e).setDetail(sql);
        } catch (Exception e) {
            throw new BOFException(
                    GaltaNorErrorCode.UNKOWN_ERROR,
                    e);
        } finally {
        	try {
        		if (rs != null) rs.close();
        	}catch(SQLException e) {
        		e.printStackTrace();
        	}
        	
        	try {
        		if (stmt != null) stmt.close();
        	}catch(SQLException e) {
        		e.printStackTrace();
        	}
        	try {
        		if (conn != null) conn.close();
        	}catch(SQLException e) {
        		e.printStackTrace();
        	}
        }    	
    }

    /**
     * Static and synchronized, so pool lookup and creation run one at a time across all sessions.
     */
    public static synchronized TempTablePool getPool(String dsid) {

        TempTablePool pool = (TempTablePool) GaltaNorModule.getInstance()
                .getStateModule()
                .getSessionAttribute(POOL_SESSION_KEY_PREFIX + dsid);
        if (pool == null) {
            pool = new TempTablePool(dsid);
            // Storing the pool as a session attribute registers it as a binding listener, so
            // valueUnbound runs when the attribute is removed or the session ends.
            GaltaNorModule.getInstance()
                    .getStateModule()
                    .setSessionAttribute(POOL_SESSION_KEY_PREFIX + dsid, pool);
        }
        return pool;
    }

    /**
     * Per-pool table number, starting at 0 and increased by every getNext call.
     */
    private int tableCounter = 0;

    private TempTablePool(String dsid) {
    	this.dsidList = new HashSet<String>();
    	
        // Initialization runs first so that the counter table exists before a session number is
        // drawn from it.
        ensureInitialized(dsid);
        this.sessionCounter = getSessionCounter(dsid);

        this.dsid = dsid;
    }

    private void cleanup() {
    	
    	for (String datasourceId : dsidList) {
    		cleanupTempTables(TEMP_TABLE_PREFIX
	    					+ sessionCounter + "_",
	    					datasourceId);
    	}
    	
    }

    public String getNext() {
        // Example: with session number 42, the third call returns GALTANOR_TMP_42_2; the counter
        // moves on before the create, so a failed create still uses up its number.
        String tableName = TEMP_TABLE_PREFIX
                + sessionCounter + "_" + (tableCounter++);

        Connection conn = null;
        Statement stmt = null;
        String sql = null;
        try {

            conn = ConnectionPool.getInstance().getConnection(dsid);
            stmt = conn.createStatement();

            // Each table has a single varchar2 column and is placed in the GALTANOR_TMP
            // tablespace, which is Oracle syntax.
            sql = "create table " + tableName +
                    " (col1 varchar2(255)) tablespace "
                    + TEMP_TABLESPACE;
            stmt.executeUpdate(sql);
            log.debug(">>>>>>> " + "Created temp table: "
                    + sql);
            
        } catch (SQLException e) {
            throw new BOFException(
                    GaltaNorErrorCode.SQL_ERROR,
                    e).setDetail(sql);
        } catch (Exception e) {
            throw new BOFException(
                    GaltaNorErrorCode.UNKOWN_ERROR,
                    e);
        } finally {
        	try {
        		if (stmt != null) stmt.close();
        	}catch(SQLException e) {
        		e.printStackTrace();
        	}
        	try {
        		if (conn != null) conn.close();
        	}catch(SQLException e) {
        		e.printStackTrace();
        	}
        }

        // Recorded only after a successful create, so cleanup visits this data source only when
        // this pool has created a table there.
        dsidList.add(dsid);
        
        return tableName;
    }

    public static boolean isSupportRowTransmit(String dsid) {
        DataSource ds = (DataSource) GaltaNorDAOFactory.getDataSourceDAO().load(dsid);
        // Only the Oracle driver type qualifies; any other type is logged as a warning and gives
        // false.
        if (ds.getDriverType().equals(DBType.ORACLE))
            return true;
        
        log.warn("TempTablePool do not apply: " + ds.getDriverType());
        return false;
    }

    @Override
    public void valueBound(HttpSessionBindingEvent event) {
    }

    @Override
    public void valueUnbound(HttpSessionBindingEvent event) {
        // Drops this session's tables, matched by its session prefix, on each recorded data
        // source.
        this.cleanup();            
    }

}
