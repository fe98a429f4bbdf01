/*
 * Expression function that reads a session attribute named by its single string argument from the
 * state module and returns its value as a SQL string. execute and getMDXValue both strip
 * surrounding quotes from the name, look it up and map a missing attribute to an empty string;
 * execute reads params, getMDXValue reads apParams.
 */
package com.galtanor.expression.function;

import bof.oltp.GaltaNorModule;

import com.galtanor.metadata.SQLPart;
import com.galtanor.metadata.SQLPartList;
import com.galtanor.util.SQLPartType;

public class GetSessionAttribute extends Function{
	public void setPropName(String attributeName) {
	    params = new SQLPart[1];
	    result = new SQLPartList();
	    params[0] = new SQLPart(SQLPartType.SQLSTR,attributeName);
	}

	public void execute() {
	    String attributeName = params[0].getSqlStr().trim();
	    if (attributeName.startsWith("'") || attributeName.startsWith("\"")){
	      attributeName = attributeName.substring(1, attributeName.length() - 1);
	    }
	    // Unlike the picker functions, the value is not wrapped in quotes, even when the name was
	    // quoted.
	    String value = (String)GaltaNorModule.getInstance().getStateModule()
		    .getSessionAttribute(attributeName);
	    if (value == null){
	    	value = "";
	    }
	    result.setType(SQLPartType.SQLSTR);
	    result.add(new SQLPart(SQLPartType.SQLSTR,value));
	}

	public boolean checkParams() {
		if (params.length == 1 
				&& (params[0].getType()==SQLPartType.SQLSTR
				    || params[0].getType()==SQLPartType.SQLUnknown)){
			return true;
		}
	    return false;
	}
	

	public String getMDXValue() {
	    String attributeName = apParams[0].trim();
	    if (attributeName.startsWith("'") || attributeName.startsWith("\"")){
	    	attributeName = attributeName.substring(1, attributeName.length() - 1);
	    }
	    String value = (String)GaltaNorModule.getInstance().getStateModule()
		    .getSessionAttribute(attributeName);

	    if (value == null){
	    	value = "";
	    }
	
	    return value;
	}
}
