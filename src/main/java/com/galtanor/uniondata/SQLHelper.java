/*
 * Builds dialect-specific DDL statements as strings for the database chosen by DBType: create
 * table, add and drop column, widen a varchar column, drop and add a primary key, set a column not
 * null, and create an index. Column types come from a static two-level map that is built lazily on
 * the first type lookup. Each database's inner map holds only its overrides, and a missing type
 * falls back to the DEFAULT map. The List<DBField> create overload copies field metadata into
 * parallel arrays and hands them to the length-aware array overload, which sizes string columns.
 * Statements are only built and returned here, never executed.
 */
package com.galtanor.uniondata;

import bof.BOFException;
import bof.repository.DAOErrorCode;
import bof.util.DBType;
import bof.util.StringUtil;
import bof.util.ValueType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLHelper
{

    /**
     * Keyed by DBType; each inner map maps ValueType to the SQL type text for that database. It
     * stays null until getColumnTypeSQL first runs, and the three DB2 keys share one inner map
     * instance.
     */
    private static Map<DBType, Map<ValueType, String>> columnTypeSQLMapping;

    /**
     * Copies name, type and length from each field into parallel arrays indexed by list position,
     * then delegates to the length-aware overload with no primary keys.
     */
    public static String getCreateSQL(DBType dbType, String schema, String tableName, List<DBField> fields)
    {
        int len = fields.size();
        String[] columnNames = new String[len];
        ValueType[] types = new ValueType[len];
        boolean[] nullable = new boolean[len];
        int[] fieldLength = new int[len];
        int i = 0;
        for (DBField field : fields)
        {
            columnNames[i] = field.getName();
            types[i] = field.getDataType();
            // Every column is created nullable here; nothing on DBField is consulted for
            // nullability.
            nullable[i] = true;
            fieldLength[i] = field.getLength();
            i++;
        }
        return SQLHelper.getCreateSQL(dbType, schema, tableName, columnNames, types, nullable, null, fieldLength);
    }

    /**
     * Schema-less overload; it goes through the variant without lengths, so STRING columns keep
     * the default width of 255.
     */
    public static String getCreateSQL(DBType dbType, String tableName, String[] columnNames, ValueType[] types, boolean[] nullable, String[] primaryKeys)
    {
        return SQLHelper.getCreateSQL(dbType, null, tableName, columnNames, types, nullable, primaryKeys);
    }

    /**
     * Each column is emitted as "name type" plus a nullability suffix ending in a comma. The last
     * comma is then either trimmed or followed by the primary key clause. Example: (MYSQL, null,
     * "Orders", {"Id","Name"}, {INTEGER,STRING}, {false,true}, {"id"}) gives "create table
     * orders(id integer not null,name varchar(255) null,primary key(id)) ENGINE = InnoDB ".
     */
    public static String getCreateSQL(DBType dbType, String schema, String tableName, String[] columnNames, ValueType[] types, boolean[] nullable, String[] primaryKeys)
    {
        StringBuilder buff = new StringBuilder();
        if (StringUtil.isNullOrEmpty(schema))
        {
            // The table name is lowercased only when there is no schema; with a schema it is
            // appended as given.
            buff.append("create table ").append(tableName.toLowerCase()).append('(');
        }
        else
        {
            buff.append("create table ").append(schema).append('.').append(tableName).append('(');
        }
        // For DB2 variants a nullable column gets no "null" keyword, only the separating comma.
        boolean isDB2 = dbType == DBType.DB2 || dbType == DBType.DB2_400 || dbType == DBType.DB2_V9;
        for (int i = 0; i < columnNames.length; i++)
        {
            buff.append(columnNames[i].toLowerCase()).append(' ').append(getColumnTypeSQL(dbType, types[i]));
            buff.append(nullable[i] ? (isDB2 ? " ," : " null,") : " not null,");
        }

        if (primaryKeys == null || primaryKeys.length == 0)
        {
            // Removes the comma left after the last column, since no key clause follows.
            buff.setLength(buff.length() - 1);
        }
        else
        {
            // Key names are appended as given, not lowercased, unlike column names.
            buff.append("primary key(");
            for (int i = 0; i < primaryKeys.length; i++)
            {
                buff.append(primaryKeys[i]).append(',');
            }
            // Drops the comma after the last key name before closing the clause.
            buff.setLength(buff.length() - 1);
            buff.append(')');
        }
        buff.append(')');

        // Only MySQL receives a table option, including its trailing space.
        switch (dbType)
        {
            case MYSQL:
                buff.append(" ENGINE = InnoDB ");
                break;
            default:
                break;
        }

        return buff.toString();
    }
    
    /**
     * Same layout as the overload above, except that column types are sized from fieldLength and
     * Informix also omits the "null" keyword. fieldLength needs at least as many entries as
     * columnNames, because it is read at each column index.
     */
    public static String getCreateSQL(DBType dbType, String schema, String tableName, String[] columnNames, ValueType[] types, boolean[] nullable, String[] primaryKeys,int[] fieldLength)
    {
        StringBuilder buff = new StringBuilder();
        if (StringUtil.isNullOrEmpty(schema))
        {
            buff.append("create table ").append(tableName.toLowerCase()).append('(');
        }
        else
        {
            buff.append("create table ").append(schema).append('.').append(tableName).append('(');
        }
        boolean isDB2 = dbType == DBType.DB2 || dbType == DBType.DB2_400 || dbType == DBType.DB2_V9;
        boolean isInformix = dbType == DBType.INFORMIX;
        for (int i = 0; i < columnNames.length; i++)
        {
            buff.append(columnNames[i].toLowerCase()).append(' ').append(getColumnTypeSQL(dbType, types[i],fieldLength[i]));
            buff.append(nullable[i] ? ((isDB2 || isInformix) ? " ," : " null,") : " not null,");
        }

        if (primaryKeys == null || primaryKeys.length == 0)
        {
            buff.setLength(buff.length() - 1);
        }
        else
        {
            buff.append("primary key(");
            for (int i = 0; i < primaryKeys.length; i++)
            {
                buff.append(primaryKeys[i]).append(',');
            }
            buff.setLength(buff.length() - 1);
            buff.append(')');
        }
        buff.append(')');

        switch (dbType)
        {
            case MYSQL:
                buff.append(" ENGINE = InnoDB ");
                break;
            default:
                break;
        }

        return buff.toString();
    }

    /**
     * A DBType with no entry in the mapping throws BOFException. A known type without an override
     * falls back to DEFAULT, and a ValueType absent from DEFAULT as well, such as SET or UNKNOWN,
     * yields null.
     */
    static String getColumnTypeSQL(DBType dbType, ValueType type)
    {
        if (columnTypeSQLMapping == null)
        {
            initColumnTypeSQLMapping();
        }
        Map<ValueType, String> map = columnTypeSQLMapping.get(dbType);
        if (map == null)
        {
            throw new BOFException(DAOErrorCode.REPOSITORY_UNSUPPORT_TYPE);
        }
        String sql = map.get(type);
        if (sql == null)
        {
            sql = columnTypeSQLMapping.get(DBType.DEFAULT).get(type);
        }
        return sql;
    }
    /**
     * Does the same lookup and fallback as the two-argument version, then adjusts STRING width and
     * the Informix DATETIME qualifier.
     */
    static String getColumnTypeSQL(DBType dbType, ValueType type,int fieldLength)
    {
        if (columnTypeSQLMapping == null)
        {
            initColumnTypeSQLMapping();
        }
        Map<ValueType, String> map = columnTypeSQLMapping.get(dbType);
        if (map == null)
        {
            throw new BOFException(DAOErrorCode.REPOSITORY_UNSUPPORT_TYPE);
        }
        String sql = map.get(type);
        if (sql == null)
        {
            sql = columnTypeSQLMapping.get(DBType.DEFAULT).get(type);
        }
        
        // 将类型中的默认长度 "255)" 替换为字段实际长度
        if(type == ValueType.STRING)
        {
            // Relies on every STRING mapping ending in "255)". For example, "varchar2(255)" with
            // length 40 becomes "varchar2(" + 40 + ")" = "varchar2(40)".
            sql = sql.substring(0, sql.length()-4)+fieldLength+")"; 
        }
        // Informix has no DATETIME override, so the DEFAULT "DATETIME" gets the qualifier and
        // becomes "DATETIME YEAR TO MINUTE".
        if(dbType == DBType.INFORMIX && type == ValueType.DATETIME)
        {
            sql = sql +" YEAR TO MINUTE";
        }
        return sql;
    }

    /**
     * DEFAULT is filled first and is the only complete map. The per-database maps list just the
     * types whose SQL differs from it.
     */
    private static void initColumnTypeSQLMapping()
    {
        columnTypeSQLMapping = new HashMap<DBType, Map<ValueType, String>>();
        Map<ValueType, String> map;

        //默认类型映射，其他数据库未单独指定的类型从这里取
        map = new HashMap<ValueType, String>();
        columnTypeSQLMapping.put(DBType.DEFAULT, map);
        map.put(ValueType.INTEGER, "integer");
        map.put(ValueType.DOUBLE, "double");
        // The width here must stay as the last four characters "255)", because the length-aware
        // lookup cuts exactly those four off.
        map.put(ValueType.STRING, "varchar(255)");
        map.put(ValueType.DATE, "date");
        map.put(ValueType.TIME, "time");
        map.put(ValueType.DATETIME, "DATETIME");
        map.put(ValueType.ASCII, "CLOB");
        map.put(ValueType.BINARY, "BLOB");

        map = new HashMap<ValueType, String>();
        columnTypeSQLMapping.put(DBType.ORACLE, map);
        map.put(ValueType.DOUBLE, "number");
        // Oracle's string type has to keep the same "255)" ending for the resize step to work.
        map.put(ValueType.STRING, "varchar2(255)");
        map.put(ValueType.TIME, "date");
        map.put(ValueType.DATETIME, "date");

        map = new HashMap<ValueType, String>();
        columnTypeSQLMapping.put(DBType.MYSQL, map);
        map.put(ValueType.ASCII, "longtext");
        map.put(ValueType.BINARY, "longblob");

        map = new HashMap<ValueType, String>();
        columnTypeSQLMapping.put(DBType.HSQL, map);
        map.put(ValueType.ASCII, "LONGVARCHAR");
        map.put(ValueType.BINARY, "LONGVARBINARY");

        map = new HashMap<ValueType, String>();
        // One map instance is registered under all three DB2 keys, so a change here applies to
        // each of them.
        columnTypeSQLMapping.put(DBType.DB2, map);
        columnTypeSQLMapping.put(DBType.DB2_400, map);
        columnTypeSQLMapping.put(DBType.DB2_V9, map);
        map.put(ValueType.ASCII, "CLOB(1000000000)");
        map.put(ValueType.BINARY, "BLOB");
        map.put(ValueType.DATETIME, "TIMESTAMP");

        map = new HashMap<ValueType, String>();
        columnTypeSQLMapping.put(DBType.TERADATA, map);
        map.put(ValueType.DOUBLE, "double PRECISION");
        map.put(ValueType.DATETIME, "TIMESTAMP");
        
        map = new HashMap<ValueType, String>();
        columnTypeSQLMapping.put(DBType.MSSQL, map);
        map.put(ValueType.DOUBLE, "float");
        map.put(ValueType.DATE, "datetime");
        map.put(ValueType.TIME, "datetime");
        map.put(ValueType.ASCII, "text");
        map.put(ValueType.BINARY, "image");
        
        map = new HashMap<ValueType, String>();
        // Informix overrides only DOUBLE and ASCII; everything else, DATETIME included, comes from
        // DEFAULT.
        columnTypeSQLMapping.put(DBType.INFORMIX, map);
        map.put(ValueType.DOUBLE, "float");
        map.put(ValueType.ASCII, "text");
        
        
        map = new HashMap<ValueType, String>();
        columnTypeSQLMapping.put(DBType.SYBASE, map);
        map.put(ValueType.DOUBLE, "float");
        map.put(ValueType.DATE, "datetime");
        map.put(ValueType.TIME, "datetime");
        map.put(ValueType.ASCII, "text");
        map.put(ValueType.BINARY, "binary");
    }

    /**
     * Schema-less overload of the add-column builder.
     */
    public static String getAddColumnSQL(DBType type, String tableName, String columnName, ValueType colType, boolean nullable)
    {
        return getAddColumnSQL(type, null, tableName, columnName, colType, nullable);
    }

    public static String getAddColumnSQL(DBType type, String schema, String tableName, String columnName, ValueType colType, boolean nullable)
    {
        // BINARY, SET and UNKNOWN are rejected before any SQL is built.
        switch (colType)
        {
            case BINARY:
            case SET:
            case UNKNOWN:
                throw new IllegalArgumentException("不允许的数据类型");
            default:
                break;
        }
        StringBuilder buff = new StringBuilder();
        if (StringUtil.isNullOrEmpty(schema))
        {
            // The table name is lowercased only without a schema. Each ADD clause below starts
            // with a space, so the output contains a double space after the table name.
            buff.append("alter table ").append(tableName.toLowerCase()).append(' ');
        }
        else
        {
            buff.append("alter table ").append(schema).append('.').append(tableName).append(' ');
        }
        switch (type)
        {
            case MYSQL:
                // STRING columns added here use the unsized lookup and are always varchar(255).
                // MySQL and Oracle add "not null" only when nullable is false.
                buff.append(" ADD COLUMN ").append(columnName.toLowerCase()).append(' ').append(getColumnTypeSQL(type, colType));
                buff.append(nullable ? "" : " not null");
                break;
            case ORACLE:
                buff.append(" ADD ").append(columnName.toLowerCase()).append(' ').append(getColumnTypeSQL(type, colType));
                buff.append(nullable ? "" : " not null");
                break;
            case HSQL:
            case DB2:
            case DB2_400:
            case DB2_V9:
            case TERADATA:
            case MSSQL:
            case INFORMIX:
                // For this group the nullable flag is ignored and no nullability clause is
                // written.
                buff.append(" ADD ").append(columnName.toLowerCase()).append(' ').append(getColumnTypeSQL(type, colType));
                break;
            case SYBASE:
                buff.append(" ADD ").append(columnName.toLowerCase()).append(' ').append(getColumnTypeSQL(type, colType));
                // Sybase always states nullability explicitly in both directions.
                buff.append(nullable ? " null" : " not null");
                break;
            // Any other DBType leaves only "alter table name " with no column clause.
            default:
                break;
        }
        return buff.toString();
    }
    
    /**
     * Always throws UnsupportedOperationException, whatever the arguments.
     */
    @Deprecated
    public static String alterColumnTypeSQL(DBType type, String tableName, String columnName, ValueType newColType)
    {
        throw new UnsupportedOperationException("不应该再使用此方法");
    }

    /**
     * Always throws UnsupportedOperationException, whatever the arguments.
     */
    @Deprecated
    public static String alterColumnName(DBType type, String tableName, String columnName, String newColumnName, ValueType newColType)
    {
        throw new UnsupportedOperationException("不应该再使用此方法");
    }

    /**
     * Takes no schema. Oracle uses the parenthesised drop form, and an unlisted DBType returns the
     * alter prefix alone.
     */
    public static String getDropColumnSQL(DBType type, String tableName, String columnName)
    {
        StringBuilder buff = new StringBuilder();
        buff.append("alter table ").append(tableName.toLowerCase()).append(' ');
        switch (type)
        {
            case MYSQL:
            case MSSQL:
                buff.append(" drop column ").append(columnName.toLowerCase());
                break;
            case ORACLE:
                buff.append(" drop (").append(columnName.toLowerCase()).append(')');
                break;
            case HSQL:
            case DB2:
            case DB2_400:
            case DB2_V9:
            case TERADATA:
            case INFORMIX:
            case SYBASE:
                buff.append(" drop ").append(columnName.toLowerCase());
                break;
            default:
                break;
        }
        return buff.toString();
    }
    
    /**
     * 增加列长度，只允许调整超过当前255个字符的列,当列小于255时，返回null
     */
    public static String alertColumnLength(DBType type, String tableName, String columnName, int newlength)
    {
        // Lengths below 255 return null, so callers must check for null before executing; exactly
        // 255 still produces a statement.
        if(newlength<255)
        {
            return null;
        }
        StringBuilder buff = new StringBuilder();
        // default shares the MySQL branch, so any DBType not listed further down, such as Informix
        // or Sybase, gets the "modify" form. Example: (DB2, "T", "C", 500) gives " ALTER TABLE t
        // ALTER COLUMN c SET DATA TYPE VARCHAR( 500 ) ".
        switch (type)
        {
            case MYSQL:
            case ORACLE:
            case TERADATA:
            default:
                buff.append(" alter table ");
                buff.append(tableName.toLowerCase());
                buff.append(" modify ");
                buff.append(columnName.toLowerCase());
                buff.append(" varchar( ");
                buff.append(newlength);
                buff.append(" ) ");
                break;
            case DB2:
            case DB2_400:
            case DB2_V9:
                buff.append(" ALTER TABLE ");
                buff.append(tableName.toLowerCase());
                buff.append(" ALTER COLUMN ");
                buff.append(columnName.toLowerCase());
                buff.append(" SET DATA TYPE VARCHAR( ");
                buff.append(newlength);
                buff.append(" ) ");
                break;
            case HSQL:
            case MSSQL:
                buff.append(" alter table ");
                buff.append(tableName.toLowerCase());
                buff.append(" alter column ");
                buff.append(columnName.toLowerCase());
                buff.append(" varchar( ");
                buff.append(newlength);
                buff.append(" ) ");
                break;
        }
        return buff.toString();
    }

    /**
     * Produces the same "drop primary key" statement for every DBType. With a schema, the table
     * name keeps its case.
     */
    public static String getDropPrimaryKeySQL(DBType type, String schema, String tableName)
    {
        StringBuilder sb = new StringBuilder();
        if (StringUtil.isNullOrEmpty(schema))
        {
            sb.append("alter table ").append(tableName.toLowerCase()).append(" drop primary key");
        }
        else
        {
            sb.append("alter table ").append(schema).append('.').append(tableName).append(" drop primary key");
        }
        return sb.toString();
    }

    /**
     * The constraint name is the lowercased table name plus "_pk", and columns are separated by ",
     * ". Example: ("S", "Orders", {"Id","Line"}) gives "alter table S.orders add constraint
     * orders_pk primary key (id, line)".
     */
    public static String getAddPrimaryKeySQL(DBType type, String schema, String tableName, String[] columnNames)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("alter table ");
        if (StringUtil.isNullOrEmpty(schema))
        {
            sb.append(tableName.toLowerCase());
        }
        else
        {
            sb.append(schema).append('.').append(tableName.toLowerCase());
        }
        sb.append(" add constraint ");
        sb.append(tableName.toLowerCase()).append("_pk").append(" primary key (");
        for (int i = 0; i < columnNames.length; i++)
        {
            if (i != 0)
            {
                sb.append(", ");
            }
            sb.append(columnNames[i].toLowerCase());
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * DB2 variants get a reorg of the table issued through SYSPROC.ADMIN_CMD. Every other DBType
     * gets an empty string, which holds no statement to run.
     */
    public static String getBeforeAddPrimaryKeySQL(DBType type, String schema, String tableName)
    {
        StringBuilder sb = new StringBuilder();
        switch (type)
        {
            case DB2:
            case DB2_400:
            case DB2_V9:
                sb.append("CALL SYSPROC.ADMIN_CMD('reorg table ");
                if (StringUtil.isNullOrEmpty(schema))
                {
                    sb.append(tableName.toLowerCase());
                }
                else
                {
                    sb.append(schema).append('.').append(tableName.toLowerCase());
                }
                sb.append("')");
                break;
            default:
                break;
        }
        return sb.toString();
    }

    /**
     * The schema form lowercases the table name here, unlike the create and add-column builders.
     */
    public static String getAlterColumnNotNullSQL(DBType type, String schema, String tableName, String columnName)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ");
        if (StringUtil.isNullOrEmpty(schema))
        {
            sb.append(tableName.toLowerCase());
        }
        else
        {
            sb.append(schema).append('.').append(tableName.toLowerCase());
        }
        switch (type)
        {
            case MYSQL:
                // MySQL MODIFY restates the full column type, so the column is redefined as
                // VARCHAR(255) NOT NULL whatever type it had before.
                sb.append(" MODIFY COLUMN ").append(columnName.toLowerCase()).append(" VARCHAR(255) NOT NULL");
                break;
            case ORACLE:
                // 字段类型不一定是varchar，这里不写类型
                sb.append(" MODIFY ( ").append(columnName.toLowerCase()).append(" NOT NULL)");
                break;
            case DB2:
            case DB2_400:
            case DB2_V9:
                sb.append(" ALTER COLUMN ").append(columnName.toLowerCase()).append(" SET NOT NULL");
                break;
            case MSSQL:
                // SQL Server likewise restates the type as VARCHAR(255) along with NOT NULL.
                sb.append(" ALTER COLUMN ").append(columnName.toLowerCase()).append(" VARCHAR(255) NOT NULL");
                break;
            // Any other DBType, such as HSQL or Informix, gets the SET NOT NULL form with a
            // trailing space.
            default:
                sb.append(" ALTER COLUMN ").append(columnName.toLowerCase()).append(" SET NOT NULL ");
                break;
        }
        return sb.toString();
    }

    /**
     * Builds a single-column index with no schema. The index name keeps its case, while the table
     * and column names are lowercased.
     */
    public static String getAddIndexSQL(DBType type, String tableName, String indexName, String columnName)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE INDEX ");
        sb.append(indexName);
        sb.append(" ON ");
        sb.append(tableName.toLowerCase()).append(" ( ");
        sb.append(columnName.toLowerCase());
        sb.append(")");
        return sb.toString();
    }
}
