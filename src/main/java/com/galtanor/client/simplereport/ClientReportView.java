/*
 * Describes one opened report view: the client id that identifies it, paging, ordering, warnings,
 * multi-level headers, charts, parameter layout and the parameter panel it uses. getReportBean
 * creates an empty ClientReportBean on demand, so reading the bean through the getter never yields
 * null. The other properties are plain get/set pairs.
 */
package com.galtanor.client.simplereport;

import com.galtanor.client.businessview.WarningBean;
import com.galtanor.report.Chart;

import java.util.List;

public class ClientReportView {
    /**
     * ScheduleTaskService uses this id, not the report id, when it removes the view from the
     * session.
     */
    private String clientId;
    /**
     * Zero until it is set.
     */
    private int rowsPerPage;
    private ClientReportBean reportBean;
    private String orderBys;
    private List<WarningBean> warnings;
    private String multiHeaders;
    private List<Chart> charts;
    private String paramLayout;
    /**
     * Passed to the parameter panel service to look up a parameter's standby values.
     */
    private String parameterPanelId;
    private boolean parameterPanelDisable;

    public ClientReportView() {
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public ClientReportBean getReportBean() {
        // Because of this lazy creation, callers can set properties on the returned bean without a
        // null check, and after setReportBean(null) the next read creates a new empty bean.
        if (reportBean == null)
            reportBean = new ClientReportBean();
        return reportBean;
    }

    public void setReportBean(ClientReportBean reportBean) {
        this.reportBean = reportBean;
    }

    public int getRowsPerPage() {
        return rowsPerPage;
    }

    public void setRowsPerPage(int rowsPerPage) {
        this.rowsPerPage = rowsPerPage;
    }

    public String getOrderBys() {
        return orderBys;
    }

    public void setOrderBys(String orderBys) {
        this.orderBys = orderBys;
    }

    public List<Chart> getCharts() {
        return charts;
    }

    public void setCharts(List<Chart> charts) {
        this.charts = charts;
    }

    public String getMultiHeaders() {
        return multiHeaders;
    }

    public void setMultiHeaders(String multiHeaders) {
        this.multiHeaders = multiHeaders;
    }

    public List<WarningBean> getWarnings() {
        return warnings;
    }

    public void setWarnings(List<WarningBean> warnings) {
        this.warnings = warnings;
    }

    public void setParamLayout(String paramLayout) {
        this.paramLayout = paramLayout;
    }

    public String getParamLayout() {
        return paramLayout;
    }

    public String getParameterPanelId() {
        return parameterPanelId;
    }

    public void setParameterPanelId(String parameterPanelId) {
        this.parameterPanelId = parameterPanelId;
    }

    public boolean isParameterPanelDisable() {
        return parameterPanelDisable;
    }

    public void setParameterPanelDisable(boolean parameterPanelDisable) {
        this.parameterPanelDisable = parameterPanelDisable;
    }
}
