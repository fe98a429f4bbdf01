/*
 * Picker function returning the third '#' separated part of its argument.
 */
package com.galtanor.expression.function;

public class GetFDPickerFrequencyCaption extends GetFDPickerValue {
  public GetFDPickerFrequencyCaption() {
  }

  public byte getValueType() {
    return ValueTypeID.VALUE_TYPE_FREQUENCY_CAPTION;
  }
}
