package com.galtanor.querydata.calc.func;

import com.galtanor.querydata.Calculator;

import java.util.List;

/**
 * 报表运算函数的统一入口.
 *
 */
public abstract class CalcFunction {

  /**
   * 运算函数的主体.
   * @param calculator 运算执行类
   * @param params 函数参数
   * @return 运算出的结果
   */
  public abstract Object execute(Calculator calculator, List<Object> params);
}
