/*
 * Expression function that returns the value of a user property named by its single string
 * argument, looked up through the user property DAO. execute strips surrounding quotes from the
 * name and adds the value as a SQL string to result; getMDXValue does the same on apParams and
 * returns it. setPropName fills params and result directly so execute can run without
 * prepareParams.
 */
package com.galtanor.expression.function;

import bof.BOFException;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.metadata.SQLPart;
import com.galtanor.metadata.SQLPartList;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.UserProperty;
import com.galtanor.util.SQLPartType;

/**
 * 执行查询用户属性的函数
 */
public class GetUserProperty extends Function{

  public void setPropName(String propName) {
    params = new SQLPart[1];
    result = new SQLPartList();
    params[0] = new SQLPart(SQLPartType.SQLSTR,propName);
  }

  public void execute() {
    String propName = params[0].getSqlStr().trim();
    if (propName.startsWith("'") || propName.startsWith("\"")){
      propName = propName.substring(1, propName.length() - 1);
    }
    UserProperty prop = GaltaNorDAOFactory.getUserPropertyDAO().getByName(propName);
    // getByName only checks existence; an unknown name throws USER_PROPERTY_NOT_EXIST with the
    // name as detail.
    if (prop == null) {
      throw new BOFException(GaltaNorErrorCode.USER_PROPERTY_NOT_EXIST).
          setDetail(propName);
    }
    // The value comes from a second lookup by getPropertyByName and is not re-quoted.
    String sqlPart = GaltaNorDAOFactory.getUserPropertyDAO().
        getPropertyByName(propName).getValue();
    result.setType(SQLPartType.SQLSTR);
    result.add(new SQLPart(SQLPartType.SQLSTR,sqlPart));
  }

  public boolean checkParams() {
    if (params.length == 1
        && (params[0].getType() == SQLPartType.SQLSTR
            || params[0].getType() == SQLPartType.SQLUnknown)){
      return true;
    }
    return false;
  }

  public String getMDXValue() {
    String propName = apParams[0].trim();
    if (propName.startsWith("'") || propName.startsWith("\"")){
      propName = propName.substring(1, propName.length() - 1);
    }
    UserProperty prop = GaltaNorDAOFactory.getUserPropertyDAO().getByName(propName);
    if (prop == null) {
      throw new BOFException(GaltaNorErrorCode.USER_PROPERTY_NOT_EXIST).
          setDetail(propName);
    }
    String value= GaltaNorDAOFactory.getUserPropertyDAO().
        getPropertyByName(propName).getValue();

    return value;
  }
}
