/*
 * Wraps one CellData with what it needs when rendered: how many rows and columns it spans, whether
 * it is shown, and optional header and warning colours. Spans start at 1 and grow through the
 * increment methods, and the colours stay null until they are set.
 */
package com.galtanor.client.simplereport;

import com.galtanor.querydata.CellData;

class CellWrapper {

    /**
     * A span of 1 means the cell covers only its own row; each incRowSpan call adds one row, so
     * two calls give 3.
     */
    private int rowSpan = 1;
    
    private int colSpan = 1;
    
    /**
     * Visible by default; setShow(false) marks the cell as not shown.
     */
    private boolean show = true;
    
    private CellData cellData;
    
    /**
     * Null means no colour has been assigned to this cell; the same holds for both warning
     * colours.
     */
    private String headerBackColor = null;
    private String warningFontColor = null;
    private String warningBackColor = null;


    public CellWrapper(CellData cellData) {
        this.cellData = cellData;
    }
    
    public CellData getCellData() {
        return cellData;
    }
    
    public void setCellData(CellData cellData) {
        this.cellData = cellData;
    }
    
    public void incRowSpan() {
        rowSpan ++;
    }
    
    public void incColSpan() {
        colSpan++;
    }
    
    public int getRowSpan() {
        return rowSpan;
    }
    
    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }
    
    public int getColSpan() {
        return colSpan;
    }
    
    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }
    
    public boolean isShow() {
        return show;
    }
    
    public void setShow(boolean show) {
        this.show = show;
    }
    
    public String getHeaderBackColor() {
        return headerBackColor;
    }

    public void setHeaderBackColor(String headerBackColor) {
        this.headerBackColor = headerBackColor;
    }
    
    public String getWarningFontColor() {
        return warningFontColor;
    }

    public void setWarningFontColor(String warningFontColor) {
        this.warningFontColor = warningFontColor;
    }
    
    
    public String getWarningBackColor() {
        return warningBackColor;
    }

    public void setWarningBackColor(String warningBackColor) {
        this.warningBackColor = warningBackColor;
    }
}
