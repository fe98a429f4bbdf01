package com.galtanor.expression.function;

import bof.oltp.GaltaNorModule;

import com.galtanor.metadata.SQLPart;
import com.galtanor.util.SQLPartType;

/**
 * 当前用户ID。无参数
 */
public class CurrentUserID extends Function{

  public void execute() {
    String userId = GaltaNorModule.getInstance().getStateModule().getCurrentUser().getId();
    result.setType(SQLPartType.SQLSTR);
    result.add(new SQLPart(SQLPartType.SQLSTR,"'" + userId.replaceAll("'", "''") + "'"));
  }

  public boolean checkParams() {
    return params.length == 0;
  }

  public String getMDXValue() {
    return GaltaNorModule.getInstance().getStateModule().getCurrentUser().getId();
  }
}
