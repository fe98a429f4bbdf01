/*
 * Holds one map-chart measure: its id, raw and display values, name, the inner map id, and prefix
 * and postfix text for showing it. Every field starts as an empty string and is read and written
 * through plain getters and setters with no checks.
 */
package com.galtanor.report;

public class MapChartData {
    private String msrId = "";
    private String msrValue = "";
    private String mapInnerId = "";
    private String showPrefix = "";
    private String showPostfix = "";
    private String msrName = "";
    private String msrDisplayValue = "";

    public String getMsrDisplayValue() {
        return msrDisplayValue;
    }

    public void setMsrDisplayValue(String msrDisplayValue) {
        this.msrDisplayValue = msrDisplayValue;
    }

    public String getMsrName() {
        return msrName;
    }

    public void setMsrName(String msrName) {
        this.msrName = msrName;
    }

    public String getMsrId() {
        return msrId;
    }

    public void setMsrId(String msrId) {
        this.msrId = msrId;
    }

    public String getMsrValue() {
        return msrValue;
    }

    public void setMsrValue(String msrValue) {
        this.msrValue = msrValue;
    }

    public String getMapInnerId() {
        return mapInnerId;
    }

    /**
     * The parameter is named mapId but is stored as mapInnerId.
     */
    public void setMapInnerId(String mapId) {
        this.mapInnerId = mapId;
    }

    public String getShowPrefix() {
        return showPrefix;
    }

    public void setShowPrefix(String showPrefix) {
        this.showPrefix = showPrefix;
    }

    public String getShowPostfix() {
        return showPostfix;
    }

    public void setShowPostfix(String showPostfix) {
        this.showPostfix = showPostfix;
    }
}
