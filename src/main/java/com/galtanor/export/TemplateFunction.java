/*
 * Turns a keyword formula into a string for a report template. The formula is trimmed and
 * lower-cased, then matched by prefix against a fixed chain of keywords. Values come from the
 * current user and their departments, the report given to setCurrentReport, the clock, or a report
 * parameter. The report-based keywords need setCurrentReport to have been called first. Text
 * matching no keyword comes back in its trimmed, lower-cased form.
 */
package com.galtanor.export;

import bof.oltp.GaltaNorModule;
import bof.user.IDepartment;
import bof.user.IUser;
import bof.util.StringUtil;

import com.galtanor.expression.function.GetUserProperty;
import com.galtanor.report.ReportParameterBO;
import com.galtanor.report.SimpleReportBO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 报表模板处理函数
 * 当前报表 @currentreportname
 * 当前用户：
 * 用户账号 @currentuserid
 * 用户帐户名 @currentuseralias
 * 用户姓名 @currentusername
 * 部门名称 @currentusergroupname
 * 
 * 参数 @getparamvalue（参数名）
 */
public class TemplateFunction {
	/**
	 * Report read by currentreportname and getparamvalue; it stays unset until setCurrentReport is
	 * called.
	 */
	SimpleReportBO report;
	
	public void setCurrentReport(SimpleReportBO report) {
		this.report = report;
	}
	
	public String execute(String formula) {
		IUser currentUser = GaltaNorModule.getInstance().getStateModule().getCurrentUser();
		
		// The untouched text is kept so that names pulled from inside the parentheses keep their
		// case.
		String oldFormula = formula;
		formula = formula.trim().toLowerCase();
		
		if(formula.startsWith("currentuserid")) {
			return currentUser.getId();
		} else if(formula.startsWith("currentuseralias")) {
			return currentUser.getAlias();
		} else if(formula.startsWith("currentusername")) {
			return currentUser.getName();
		} else if(formula.startsWith("currentreportname")) {
			// Falls back from alias to name to a fixed default label, skipping any that is null or
			// empty.
			String reportName = report.getAlias();
			if(!StringUtil.isNullOrEmpty(reportName)) {
				return reportName;
			}
			reportName = report.getName();
			if(!StringUtil.isNullOrEmpty(reportName)) {
				return reportName;
			}
			return "\u65b0\u62a5\u8868";
		} else if(formula.startsWith("currentusergroupname")) { 
			// Uses the first of all the user's departments; a null or empty list gives null.
			List<? extends IDepartment> groups = GaltaNorModule.getInstance().getUserManagerModule().getAllDepartmentsOfUser(currentUser.getId());
			if(groups != null && groups.size() >= 1) {
				return groups.get(0).getName();
			} else {
				return null;
			}
		} else if(formula.startsWith("getuserproperty")) { 
			int start = formula.indexOf("(");  //以(开始
			int end = formula.indexOf(")");
			// Skips the quote after "(" and the one before ")": for getuserproperty('dept'), start
			// is 15 and end is 22, so substring(17, 21) gives dept.
			String propName = oldFormula.substring(start+2, end-1);  //越过单引号
			
			GetUserProperty fn = new GetUserProperty();
			fn.setPropName(propName);
			try {
				fn.execute();
				// Any exception from the property lookup turns into a null result.
				return fn.getResult().getSqlStr();
			} catch(Exception e) {
				return null;
			}
		} else if(formula.startsWith("currentuserdepartments")) {
			List<? extends IDepartment> departmentList = GaltaNorModule.getInstance().getUserManagerModule().getDepartmentsOfUser(currentUser.getId());
			String ids = "";
			for (int i = 0; i < departmentList.size(); i++) {
				// Builds a comma-joined list: ids A and B give "A,B", and no departments give "".
				ids = (ids == "")?departmentList.get(i).getId():(ids + "," +  departmentList.get(i).getId());
			}
			return ids;
		} else if(formula.startsWith("currentuserdefaultdepartmentid")) {
			// These three branches each look up the user's default unit of type DEPARTMENT and
			// return null when none exists.
			IDepartment department = GaltaNorModule.getInstance().getUserManagerModule().getDefaultDepartment(currentUser.getId(), "DEPARTMENT");
			if (department != null) {
				return department.getId();
			} else {
				return null;
			}
		} else if(formula.startsWith("currentuserdefaultdepartmentname")) {
			IDepartment department = GaltaNorModule.getInstance().getUserManagerModule().getDefaultDepartment(currentUser.getId(), "DEPARTMENT");
			if (department != null) {
				return department.getName();
			} else {
				return null;
			}
		} else if(formula.startsWith("currentuserdefaultdepartmentalias")) {
			IDepartment department = GaltaNorModule.getInstance().getUserManagerModule().getDefaultDepartment(currentUser.getId(), "DEPARTMENT");
			if (department != null) {
				return department.getAlias();
			} else {
				return null;
			}
		} else if(formula.startsWith("currenttime")) {
			// Month and day are not zero-padded, and the trailing space in the pattern stays in
			// the output.
			return (new SimpleDateFormat("yyyy-M-d HH:mm:ss ")).format(Calendar.getInstance().getTime());
		} else if(formula.startsWith("getparamvalue")) { 
			int start = formula.indexOf("(");
			int end = formula.indexOf(")");
			String paramName = oldFormula.substring(start+2, end-1);  //越过单引号和括号
			
			// 参数带"."，则按Id取；否则按别名
			if (paramName.indexOf(".") >= 0) {
				String pid = paramName;
				
				// Prefers the display value and falls back to the raw value when it is null or
				// empty.
				String displayValue = report.getParamById(pid).getDisplayValue();
				if(StringUtil.isNullOrEmpty(displayValue)) {
					return report.getParamById(pid).getValue();
				} else {
					return displayValue;
				}
			}else{
				List<ReportParameterBO> reportParams = report.getAllParams();
				String displayValue = null;
				for(ReportParameterBO temp : reportParams) {
					// The first parameter whose alias matches exactly wins; if none matches, null
					// is returned.
					if(!temp.getAlias().equals(paramName)) continue;
					displayValue = temp.getDisplayValue();
					if(StringUtil.isNullOrEmpty(displayValue)) {
						displayValue = temp.getValue();
					}
					break;
				}
				
				return displayValue;
			}
		}

		return formula;
	}
}
