/*
 * Holds the definition of a client report as plain properties: identity and text, the business
 * view it reads from, refresh and layout settings, its fields and parameters, client
 * configuration, subtotal setting and report type. Each property is a get/set pair with no
 * validation, and every one starts out null.
 */
package com.galtanor.client.simplereport;

import com.galtanor.report.ReportField;
import com.galtanor.report.ReportParameterBO;
import com.galtanor.report.SubtotalSetting;
import com.galtanor.util.CatalogElementType;

import java.util.ArrayList;
import java.util.List;

public class ClientReportBean {
    private String id;
    private String alias;
    private String desc;
    private String businessViewId;
    private CatalogElementType businessViewType;
    /**
     * Boxed, so it stays null until it is set, and a caller that unboxes it must handle that case.
     */
    private Boolean autoRefresh;
    private String layout;
    /**
     * Stored as an ArrayList; the setters below cast whatever List they receive.
     */
    private ArrayList<ReportField> fields;
    private ArrayList<ReportParameterBO> params;
    private String clientConfig;
    private SubtotalSetting subtotalSetting;
    private String reportType;

    public ClientReportBean() {
    }

    public String getClientConfig() {
        return clientConfig;
    }
    
    public void setClientConfig(String value) {
        clientConfig = value;
    }
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<ReportField> getFields() {
        // Returns the stored list itself, so changes made through it also change this bean.
        return fields;
    }

    public void setFields(List<ReportField> fields) {
        // The argument must be an ArrayList or null; any other List type makes this cast throw
        // ClassCastException.
        this.fields = (ArrayList<ReportField>) fields;
    }

    public ArrayList<ReportParameterBO> getParams() {
        return params;
    }

    public void setParams(List<ReportParameterBO> params) {
        // Same rule as setFields: only an ArrayList or null gets past this cast without a
        // ClassCastException.
        this.params = (ArrayList<ReportParameterBO>) params;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBusinessViewId() {
        return businessViewId;
    }

    public void setBusinessViewId(String businessViewId) {
        this.businessViewId = businessViewId;
    }

    public Boolean getAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(Boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getLayout() {
        return layout;
    }
    
    public CatalogElementType getBusinessViewType() {
        return businessViewType;
    }

    public void setBusinessViewType(CatalogElementType businessViewType) {
        this.businessViewType = businessViewType;
    }

    public SubtotalSetting getSubtotalSetting() {
        return subtotalSetting;
    }

    public void setSubtotalSetting(SubtotalSetting setting) {
        this.subtotalSetting = setting;
    }
    
    public String getReportType() {
        return reportType;
    }
    
    public void setReportType(String reportType) {
        this.reportType = reportType;
    }
}
