/*
 * Picker function returning the text between the first and second '#'.
 */
package com.galtanor.expression.function;

public class GetFDPickerFrequencyValue extends GetFDPickerValue {
  public GetFDPickerFrequencyValue() {
  }

  public byte getValueType() {
    return ValueTypeID.VALUE_TYPE_FREQUENCY_VALUE;
  }
}
