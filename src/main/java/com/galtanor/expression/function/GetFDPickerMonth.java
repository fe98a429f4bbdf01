/*
 * Picker function returning the second '-' separated part of the date.
 */
package com.galtanor.expression.function;

public class GetFDPickerMonth extends GetFDPickerValue {
  public GetFDPickerMonth() {
  }

  public byte getValueType() {
    return ValueTypeID.VALUE_TYPE_MONTH;
  }
}
