/*
 * A task naming the report to export. getType always returns EXPORTREPORT, and TaskBO keeps the
 * id.
 */
package bof.scheduletask.task;

import bof.scheduletask.TaskType;

/**
 * 导出报表任务.
 */
public class ExportReportTaskBO extends TaskBO {

	private final String reportId;

	public ExportReportTaskBO(String id, String reportId) {
		super(id);
		this.reportId = reportId;
	}

	@Override
	public TaskType getType() {
		return TaskType.EXPORTREPORT;
	}

	public String getReportId() {
		return reportId;
	}
}
