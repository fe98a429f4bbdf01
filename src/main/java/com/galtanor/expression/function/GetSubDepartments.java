/*
 * Returns the sub-departments the user manager reports for the department whose code was set
 * through setParentDepartmentId, as grid rows. getGridData returns null while that code is null or
 * empty.
 */
package com.galtanor.expression.function;

import bof.oltp.GaltaNorModule;
import bof.user.IDepartment;
import bof.util.StringUtil;

import com.galtanor.querydata.FuncParamValue;
import com.galtanor.querydata.GridData;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取下级部门
 */
public class GetSubDepartments extends ParamFunction{
	//父级部门编码
	private String parentDepartmentId = null;
	
	public GridData getGridData()
	{
		if (StringUtil.isNullOrEmpty(parentDepartmentId)) return null;
		ArrayList<List<Object>> dataList = new ArrayList<List<Object>>();
		
		IDepartment department = 
		    GaltaNorModule.getInstance().getUserManagerModule()
		      .getDepartmentByCode(parentDepartmentId);
		List<? extends IDepartment> subList = 
		    GaltaNorModule.getInstance().getUserManagerModule()
		      .getSubDepartments(department.getId());
		
		// A null or empty child list still yields a FuncParamValue, with no rows.
		if (subList != null && subList.size() > 0){
			for (int i = 0; i < subList.size(); i++){
				IDepartment dp = subList.get(i);

				// Each row has a single column holding the department object.
				List<Object> oList2 = new ArrayList<Object>();
				oList2.add(dp);
				dataList.add(oList2);
			}
		}

		return new FuncParamValue(dataList);
	}
	
	/**
	 * 设置父级部门编码
	 *
	 * @param parentDepartmentId String
	 */
	public void setParentDepartmentId(String parentDepartmentId) {
		this.parentDepartmentId = parentDepartmentId;
	}

}
