/*
 * Picker function returning the date part before the first '#' of its argument.
 */
package com.galtanor.expression.function;

public class GetFDPickerDate extends GetFDPickerValue {
  public GetFDPickerDate() {
  }

  public byte getValueType() {
    return ValueTypeID.VALUE_TYPE_DATE;
  }
}
