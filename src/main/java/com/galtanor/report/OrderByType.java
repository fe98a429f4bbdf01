/*
 * Sort directions stored as text in an orderby element's type attribute; NONE makes
 * OrderByList.setOrderBy drop the field's entry.
 */
package com.galtanor.report;

public enum OrderByType {
    ASC,DESC,NONE;
}
