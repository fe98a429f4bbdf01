/*
 * A task naming a data source id and a table id to fill. Both ids are fixed at construction, and
 * getType always returns FILLDATA.
 */
package bof.scheduletask.task;

import bof.scheduletask.TaskType;

/**
 * 填充数据任务：向某数据源的某表填充数据.
 */
public class FillDataTaskBO extends TaskBO {

	private final String datasrcid;

	private final String tableid;

	public FillDataTaskBO(String id, String datasrcid, String tableid) {
		super(id);
		this.datasrcid = datasrcid;
		this.tableid = tableid;
	}

	@Override
	public TaskType getType() {
		return TaskType.FILLDATA;
	}

	public String getDatasrcid() {
		return datasrcid;
	}

	public String getTableid() {
		return tableid;
	}
}
