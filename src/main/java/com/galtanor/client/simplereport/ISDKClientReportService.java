/*
 * Declares the client report operations, each keyed by a client or report id. They cover opening a
 * query and dropping it from the session, and setting page size, parameter values, ordering,
 * automatic conditions and aggregates. They also run the query and read its data, distinct field
 * values, jump rules and function values. Most setters return a boolean.
 */
package com.galtanor.client.simplereport;

import com.galtanor.querydata.CellData;
import com.galtanor.repository.JumpRule;

import java.util.ArrayList;
import java.util.List;

public interface ISDKClientReportService {
    ClientReportView openQuery(String clientId);

    void removeFromSession(String panelId);

    boolean setRowsPerPage(String clientId,int rows);

    boolean setParamValue(String clientId, String paramId, String $operator, String value);

    boolean setOrderByType(String clientId, String fieldId, String orderType);
    
    boolean setAutoCondition(String clientId, String fieldName,
            String nullrule, String value);

    int executeQuery(String clientId);

    List getReportData(String clientId, int pageNo);

    ArrayList<ArrayList<String>> getFieldDistinctValues(String clientId, String fieldId);

    List<JumpRule> getJumpRules(String clientId);
    
    String getFunctionValue(String clientId, String funcParamterBuf);

	List<List<CellData>> getRawReportData(String reportId);

	List<List<CellData>> getRawReportData(String reportId,int pageNo);
	
	boolean overwriteQuery(String reportId, String queryName, String alias);
	
	boolean setFieldAggregate(String clientId, String fieldId, String aggregateMethod);
}
