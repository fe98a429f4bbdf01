/*
 * Picker function returning the digits before the first '-' of the date.
 */
package com.galtanor.expression.function;

public class GetFDPickerYear extends GetFDPickerValue {
  public GetFDPickerYear() {
  }

  public byte getValueType() {
    return ValueTypeID.VALUE_TYPE_YEAR;
  }
}
