/*
 * Pairs a ReportField with the sort order chosen for it. Delegating getters expose the field's id,
 * alias, description, formats, data type and aggregate method, so callers handle one object per
 * field together with its order.
 */
package com.galtanor.client.simplereport;

import bof.util.ValueType;

import com.galtanor.report.OrderByType;
import com.galtanor.report.ReportField;
import com.galtanor.util.AggregateMethod;

public class ReportFieldWrapper {
    ReportField reportField;
    OrderByType orderByType;

    /**
     * Neither argument is checked; if reportField is null, every delegating getter throws
     * NullPointerException, while getOrderByType still works.
     */
    public ReportFieldWrapper(ReportField reportField, OrderByType orderByType) {
        this.reportField = reportField;
        this.orderByType = orderByType;
    }

    public OrderByType getOrderByType() {
        return orderByType;
    }


    public String getAlias() {
        return reportField.getAlias();
    }
    
    public String getId() {
        return reportField.getId();
    }
    
    public String getFormat() {
        return reportField.getFormat();
    }
    
    public AggregateMethod getAggregateMethod() {
        return reportField.getAggregateMethod();
    }
    
    public ValueType getDataType() {
        return reportField.getDataType();
    }
    
    public String getDataFormat() {
        return reportField.getDataFormat();
    }

    public String getDesc() {
        return reportField.getDesc();
    }
}
