/*
 * Reads dot-separated ids whose first segment names a field or parameter kind, and returns the
 * kind or a later segment, such as the business view id.
 */
package com.galtanor.util;

import bof.BOFException;

import com.galtanor.GaltaNorErrorCode;

/**
 * Helper class for data-grid field
 *
 */
public class TableFieldUtil {
	public TableFieldUtil() {
	}

	/**
	 * The kind is the text before the first dot. "FIELD", or any prefix starting with "FIELDREF",
	 * is a basic field; for example "CALCFIELD.x" gives CALC_FIELD. An id with no dot throws
	 * FIELD_UNKNOWN_TYPE, and an unknown prefix returns null.
	 */
	public static FieldType parseFieldTypeFromID(String ID) {
		int index = ID.indexOf('.');
		if (index < 0)
			throw new BOFException(GaltaNorErrorCode.FIELD_UNKNOWN_TYPE);
		String type = ID.substring(0, index);
		if(type.equals("FIELD") || type.startsWith("FIELDREF")) {
			return FieldType.BASIC_FIELD;
		} else if(type.equals("CALCFIELD")) {
			return FieldType.CALC_FIELD;
		} else if(type.equals("BIZATTR")) {
			return FieldType.BUSINESS_ATTRIBUTE;
		} else if(type.equals("BizViewCalcField")) {
			return FieldType.BUSINESSVIEW_CALC_FIELD;
		} else if(type.equals("BizViewOutField")) {
			return FieldType.BUSINESSVIEW_OUTPUT_FIELD;
		}else if(type.equals("TEXT_FIELD")) {
		    return FieldType.TEXT_FIELD;
		}else if(type.equals("PROCFIELD")) {
      return FieldType.PROC_FIELD;
    } else {
			return null;
		}
	}

	/**
	 * For business view calc or output field ids, returns the second segment, e.g.
	 * "BizViewOutField.v1.f" gives "v1". Returns null for any other kind.
	 */
	public static String getBusinessViewIdByFieldId(String Id){
		String[] s = Id.split("\\.");
		FieldType fieldType = TableFieldUtil.parseFieldTypeFromID(Id);
		if(FieldType.BUSINESSVIEW_CALC_FIELD.equals(fieldType)
				|| FieldType.BUSINESSVIEW_OUTPUT_FIELD.equals(fieldType)){
			return s[1];
		}else {
			return null;
		}
	}

	public static String getThemeNameByBizAttrId(String Id) {
		String s[] = Id.split("\\.");
		// Fewer than three segments throws ArrayIndexOutOfBoundsException.
		return s[2];
	}

	/**
	 * An id without a dot is compared as a whole. Any unrecognized first segment counts as COMMON.
	 */
	public static ParameterType getParamTypeByParamId(String Id) {
		String[] s = Id.split("\\.");
		if(s[0].equals("OutputParameter")) {
			return ParameterType.OUTPUT;
		} else if(s[0].equals("BusinessViewCustomParameter")){
			return ParameterType.CUSTOM;
		} else {
			return ParameterType.COMMON;
		}
	}

	/**
	 * Returns the second segment only for output and custom parameters.
	 */
	public static String getBusinessViewIdByParamId(String Id){
		String[] s = Id.split("\\.");
		ParameterType paramType = TableFieldUtil.getParamTypeByParamId(Id);
		if(paramType.equals(ParameterType.CUSTOM)
				|| paramType.equals(ParameterType.OUTPUT)){
			return s[1];
		}else {
			return null;
		}
	}

	/**
	 * Returns the second segment whatever the prefix is.
	 */
	public static String getBusinessViewIdByQueryId(String Id) {
		String[] s = Id.split("\\.");
		return s[1];
	}
}
