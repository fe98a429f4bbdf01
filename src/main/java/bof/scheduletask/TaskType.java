/*
 * Three task kinds; each TaskBO subclass returns one fixed constant from getType.
 */
package bof.scheduletask;

/**
 * 任务的类型：自定义脚本、填充数据、导出报表.
 */
public enum TaskType {
	SELFDEFINE,
	FILLDATA,
	EXPORTREPORT
}
