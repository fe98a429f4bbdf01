/*
 * Models a parameter group backed by a string-keyed map of first-level Parameter objects, with
 * methods declared for assigning ParamValue entries by key and for listing visible parameters.
 */
package com.galtanor.metadata;

import com.galtanor.expression.ParamValue;
import com.galtanor.repository.Parameter;

import java.util.HashMap;
import java.util.List;

public class ParameterGroupModel {
	
	// 参数表 
	private HashMap<String, Parameter> firstLevelParams; 

	/**
	 * 尚未支持，调用时抛出 UnsupportedOperationException
	 * 
	 * @param paramValues 参数组中各参数的值
	 */
	public void setParameterValues(HashMap<String, ParamValue> paramValues) {
		throw new UnsupportedOperationException();
	}

	/**
	 * 尚未支持，调用时抛出 UnsupportedOperationException
	 */
	public List<Parameter> getVisibleParameters() {
		throw new UnsupportedOperationException();
	}

}
