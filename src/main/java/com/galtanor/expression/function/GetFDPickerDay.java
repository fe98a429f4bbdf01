/*
 * Picker function returning the third '-' separated part of the date.
 */
package com.galtanor.expression.function;

public class GetFDPickerDay extends GetFDPickerValue {

  public byte getValueType() {
    return ValueTypeID.VALUE_TYPE_DAY;
  }
}
