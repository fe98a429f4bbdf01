/*
 * Read-only settings of one database connection: its id, name, alias and description, the user and
 * password, the driver type and class, URL, charset, maximum connection count, validation query
 * and transaction isolation level.
 */
package bof.oltp;

import bof.util.DBType;

public interface IDataSource {
    public String getId();


    public String getName();


    public String getAlias();


    public String getDesc();


    public String getUser();


    public String getPassword();


    public DBType getDriverType();


    public String getDriver();


    public String getUrl();


    public String getDbCharset();


    public int getMaxConnection();


    public String getValidationQuery();


    public int getTransactionIsolation();

}
