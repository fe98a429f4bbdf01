/*
 * Base for functions that take one picker string of the form digits-digits-digits#word#text and
 * return one piece of it, chosen by the subclass value type. execute strips a leading quote and
 * the last character, extracts the piece and wraps it in the same quote, adding it to result as a
 * SQL string. getMDXValue does the same on apParams. setFDPickerValue fills params and result
 * directly, skipping prepareParams and checkParams.
 */
package com.galtanor.expression.function;

import com.galtanor.metadata.SQLPart;
import com.galtanor.metadata.SQLPartList;
import com.galtanor.util.SQLPartType;

import java.util.regex.Pattern;

public abstract class GetFDPickerValue extends Function {
  /**
   * Used both to build the validation regex and to split the value; neither character is special
   * in a regex, so split treats them literally.
   */
  public static final String VALUE_DELIMITER = "#";
  public static final String DATE_DELIMITER = "-";

  public static class ValueTypeID {

    public static final byte VALUE_TYPE_FREQUENCY_VALUE = 0;
    public static final byte VALUE_TYPE_FREQUENCY_CAPTION = 1;
    public static final byte VALUE_TYPE_DATE = 2;
    public static final byte VALUE_TYPE_YEAR = 3;
    public static final byte VALUE_TYPE_MONTH = 4;
    public static final byte VALUE_TYPE_DAY = 5;

    private ValueTypeID() {
    }
  }

  public abstract byte getValueType();

  /**
   * 执行，计算结果SQLPart.
   */
  public void execute() {
    String pickerValue = params[0].getSqlStr().trim();
    String quote=null;
    // Only the first character is tested and the last one is dropped as its partner, so
    // '1111-22-33#w#cap' in quotes becomes 1111-22-33#w#cap.
    if (pickerValue.startsWith("'")||pickerValue.startsWith("\"")){
      quote=pickerValue.charAt(0)+"";
      pickerValue=pickerValue.substring(1,pickerValue.length()-1);
    }
    String sqlStr=getInternalValue(pickerValue);
    if (quote!=null){
      sqlStr=quote+sqlStr+quote;
    }
    result.setType(SQLPartType.SQLSTR);
    result.add(new SQLPart(SQLPartType.SQLSTR, sqlStr));
  }

  /**
   * 对参数进行错误校验.
   *
   * @return boolean
   */
  public boolean checkParams() {
    if (params.length == 1) {
      SQLPartType paramType=params[0].getType();
      if (SQLPartType.SQLSTR == paramType||SQLPartType.SQLUnknown==paramType)
      {
        String value=params[0].getSqlStr();
        // find() accepts the pattern anywhere in the string, which lets quoted values pass; a null
        // string fails.
        return value==null?false:(Pattern.compile(getRegex()).matcher(value).find());
      }
    }
    return false;
  }
  
  public String getMDXValue() {
	    String pickerValue = apParams[0].trim();
	    String quote=null;
	    if (pickerValue.startsWith("'")||pickerValue.startsWith("\"")){
	      quote=pickerValue.charAt(0)+"";
	      pickerValue=pickerValue.substring(1,pickerValue.length()-1);
	    }
	    String sqlStr=getInternalValue(pickerValue);
	    if (quote!=null){
	      sqlStr=quote+sqlStr+quote;
	    }
	    return sqlStr;
 }

  public void setFDPickerValue(String pickerValue) {
    // Lets callers run execute without prepareParams or a function node; the value is not checked
    // here.
    params = new SQLPart[1];
    result = new SQLPartList();
    params[0] = new SQLPart(SQLPartType.SQLSTR,pickerValue);
  }

  //builds the pattern used to check whether the picker value is valid
  private String getRegex() {
    StringBuffer buf = new StringBuffer();
    buf.append("\\d{4}");
    buf.append(DATE_DELIMITER);
    buf.append("\\d{2}");
    buf.append(DATE_DELIMITER);
    buf.append("\\d{2}");
    buf.append(VALUE_DELIMITER);
    buf.append("\\w+");
    buf.append(VALUE_DELIMITER);
    buf.append("\\S+");
    return buf.toString();
  }

  //call this method to get the internal value depending on the value type
  private String getInternalValue(String pickerValue) {
    // For 1111-22-33#w#cap, values is [1111-22-33, w, cap] and dates is [1111, 22, 33], giving
    // frequency value w, caption cap, year 1111, month 22 and day 33; a caption containing '#' is
    // cut at it.
    String[] values = pickerValue.split(VALUE_DELIMITER);
    String[] dates = values[0].split(DATE_DELIMITER);
    switch (getValueType()) {
      case ValueTypeID.VALUE_TYPE_FREQUENCY_VALUE:
        return values[1];
      case ValueTypeID.VALUE_TYPE_FREQUENCY_CAPTION:
        return values[2];
      case ValueTypeID.VALUE_TYPE_DATE:
        return values[0];
      case ValueTypeID.VALUE_TYPE_YEAR:
        return dates[0];
      case ValueTypeID.VALUE_TYPE_MONTH:
        return dates[1];
      case ValueTypeID.VALUE_TYPE_DAY:
        return dates[2];
      default:
        return null;
    }
  }

}
