/*
 * Returns the calculator's current row unchanged and ignores all arguments.
 */
package com.galtanor.querydata.calc.func;

import com.galtanor.querydata.Calculator;

import java.util.List;

/**
 * 得到当前行在本页中的行号.
 */
public class ROWINDEX extends CalcFunction {

  /** {@inheritDoc} */
  @Override
  public Object execute(Calculator calculator, List<Object> paramList) {
    return calculator.getRow();
  }
}
