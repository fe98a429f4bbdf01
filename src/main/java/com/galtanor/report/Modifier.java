/*
 * Counts modifications, starting at zero; each modify call adds one.
 */
package com.galtanor.report;

public class Modifier {

    private int modifyCount = 0;

    public int getModifyCount() {
        return modifyCount;
    }

    public void modify(){
        modifyCount++;
    }

}
