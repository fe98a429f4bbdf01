/*
 * Module contract for data sources looked up by String id: test, create, fetch, update, delete and
 * list them. It also browses what a data source holds, from schemas down to tables and their
 * fields.
 */
package bof.oltp;

import bof.framework.IModule;
import bof.framework.RemoteInterface;

import java.util.List;

@RemoteInterface
public interface IDataSourceModule extends IModule {
    public void testConnection(IDataSource datasource);

    public IDataSource getDataSource(String id);

    public void deleteDataSource(String id);

    public void updateDataSource(IDataSource datasource);

    public String createDataSource(IDataSource datasource);

    List<? extends IDataSource> getAllDataSource();

    /**
     * 创建临时度量数据源，此数据源作为统计使用的数据源，不作为全局性的数据源
     *
     * @param datasource 与普通的数据源类型相同
     */
    public String createMetricDatasource(IDataSource datasource);

    public List<String> getSchemas(String datasourceId);

    public List<? extends IJDBCTable> getAllJDBCTables(String datasourceId, String cata);

    /**
     * The field list is typed by IBasicField, which declares no methods, so callers get no
     * accessors through this contract.
     */
    public List<? extends IBasicField> getAllJDBCFields(String datasourceId, String cata, String table);
}
