/*
 * Abstract base for functions inside expressions: buildFrom instantiates a subclass by reflection
 * from a function node's name, and getSQLPart turns the call into SQL. getSQLPart runs
 * prepareParams, then execute. prepareParams evaluates each child parameter node into one SQLPart
 * using the shared parameter values, validates them with the subclass checkParams and resets
 * result; execute then fills result. getMDXValue works instead on raw strings set through
 * initApParamCount and initApParam. Callers set parametersValue before getSQLPart, and
 * functionNode must be set, which buildFrom does.
 */
package com.galtanor.expression.function;

import bof.BOFException;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.expression.Expression;
import com.galtanor.expression.IExpressionItem;
import com.galtanor.expression.ParamValue;
import com.galtanor.expression.TextExpressionItem;
import com.galtanor.expression.ast.FunctionNode;
import com.galtanor.expression.ast.FunctionParamNode;
import com.galtanor.metadata.SQLPart;
import com.galtanor.metadata.SQLPartList;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 表达式中用到的函数.
 */
public abstract class Function implements IExpressionItem {
  protected static Logger log=Logger.getLogger(Function.class);

  Map<String,ParamValue> parametersValue;

  /**
   * 表达式的外壳.
   */
  private Expression skinExpression=null;

  /**
   * 函数节点.
   */
  protected FunctionNode functionNode;

  /**
   * 函数参数.
   */
  protected SQLPart[] params;

  /**
   * 函数返回的SQLPart.
   */
  protected SQLPartList result;
  
  /**
   * Raw argument strings read by subclass getMDXValue; sized by initApParamCount and filled by
   * initApParam.
   */
  protected String[] apParams;
  
  /**
   * 对参数进行错误校验.
   *
   * @return boolean
   */
  public abstract boolean checkParams();
  
  /**
   * 执行,计算结果值.
   */
  public abstract void execute();
  
  /**
   * Goes through getSQLPart, so each call re-evaluates the parameters and execute, and throws when
   * checkParams fails.
   */
  public String toString(){
    return getSQLPart().getSqlStr();
  }
  
  /**
   * 获得执行结果,用于验证函数返回
   *
   * @return SQLPartList
   */
  public SQLPartList getResult() {
    // Null until prepareParams or a subclass setter creates it.
    return result;
  }

  /**
   * 获得代表函数节点的SQLPart.
   *
   * @return SQLPart
   */
  public SQLPart getSQLPart(){
	//先进行参数转义
	prepareParams();
    // Must follow prepareParams, which fills params and creates the empty result that execute
    // appends to.
    execute();
    return new SQLPart(result.getType(),result.getSqlStr());
  }
  
  public void initApParamCount(int count)
  {
	  apParams = new String[count];
  }
  
  public void initApParam(int i, String value)
  {
	  apParams[i] = value;
  }
  
  public abstract String getMDXValue();
  
  public void setParametersValue(Map<String,ParamValue> parametersValue){
	  this.parametersValue = parametersValue;
  }

  /**
   * 获得函数节点.
   *
   * @return FunctionNode
   */
  public FunctionNode getFunctionNode() {
    return functionNode;
  }

  /**
   * 获得表达式外壳.
   *
   * @return Expression
   */
  public Expression getSkinExpression() {
    // Built once and cached: the function name and '(', then each parameter expression separated
    // by ',', then ')' after the last one.
    if (skinExpression==null){
      skinExpression=new Expression(functionNode.getText()+"(");
      int childCount=functionNode.getNumberOfChildren();
      params=new SQLPart[childCount];
      Expression exp;
      FunctionParamNode pNode;
      for(int i=0;i<childCount;i++){
        pNode=(FunctionParamNode)functionNode.getChild(i);
        exp=new Expression(pNode);
        skinExpression.addExpressionItem(exp);
        if (i==childCount-1){
          skinExpression.addExpressionItem(new TextExpressionItem(")"));
        }else{
          skinExpression.addExpressionItem(new TextExpressionItem(","));
        }
      }
    }
    return skinExpression;
  }

  protected void prepareParams(){
	  
    int childCount=functionNode.getNumberOfChildren();
    params=new SQLPart[childCount];
    Expression exp;
    FunctionParamNode pNode;
    for(int i=0;i<childCount;i++){
      // Each child must be a FunctionParamNode; any other node type throws ClassCastException.
      pNode=(FunctionParamNode)functionNode.getChild(i);
      
      exp=new Expression(pNode);
      exp.setParametersValue(parametersValue);
      SQLPartList sl = exp.getSQLPartList();
      // Collapses the evaluated list into one part, keeping its type and joined SQL string.
      SQLPart sqlPart = new SQLPart(sl.getType(),sl.getSqlStr());
      params[i]=sqlPart;
    }
    if (!checkParams()){
      throw new BOFException(GaltaNorErrorCode.FUNCTION_PARAM_NOT_COMPATIBLE).
          setDetail("函数\""+getClass().getName()+"\"参数有误.");
    }
    // Created after the check so each getSQLPart call starts from an empty result instead of
    // adding to an earlier one.
    result = new SQLPartList();
  }

  /**
   * 利用函数节点工厂方法.
   *
   * @param fn FunctionNode
   * @return Function
   */
  public static Function buildFrom(FunctionNode fn) {
    String fname=fn.getText().trim();
    Function func=null;
    try {
      // The node text names a class in this package, e.g. GetFDPickerYear loads
      // com.galtanor.expression.function.GetFDPickerYear, which needs a public no-argument
      // constructor.
      func=(Function)Class.forName("com.galtanor.expression.function."+fname).newInstance();
      func.functionNode=fn;
    }
    catch (Exception e) {
      // A missing class, a failed instantiation or a class that is not a Function all end here and
      // are rethrown as FUNCTION_CANNOT_INIT.
      log.error(e);
      throw new BOFException(GaltaNorErrorCode.FUNCTION_CANNOT_INIT,e).
          setDetail("初始化函数\"" + fname + "\"出错.");
    }
    return func;
  }
}
