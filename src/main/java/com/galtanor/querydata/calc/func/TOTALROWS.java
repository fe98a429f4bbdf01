package com.galtanor.querydata.calc.func;

import com.galtanor.querydata.Calculator;

import java.util.List;

/**
 * 显示当前业务视图所有记录（行）的数量.
 */
public class TOTALROWS extends CalcFunction {

  /** {@inheritDoc} */
  @Override
  public Object execute(Calculator calculator, List<Object> paramList) {
    int rowsCount = calculator.getResultStore().getRowsCount();
    // Integer.MAX_VALUE counts as unknown, so callers may get a String instead of an Integer.
    if (rowsCount == Integer.MAX_VALUE) {
      return "未知"; // Return unknown when record count turns out to be
                    // Integer.MAX_VALUE

    } else {
      return rowsCount;
    }
  }
}
