/*
 * Read-only description of one database table: its schema, catalog, name, alias and description.
 */
package bof.oltp;

public interface IJDBCTable {

    public String getSchema();

    public String getName();

    public String getDesc();

    public String getAlias();

    public String getCatalog();

}
