/*
 * Holds a schedule's task list, keeping the list reference exactly as it was passed in.
 */
package bof.scheduletask.schedule;

import bof.scheduletask.ITask;

import java.util.List;

/**
 * 计划（目录类型 SCHEDULE）：按时执行的一组任务.
 */
public class ScheduleBO {

	private final List<ITask> alltask;

	public ScheduleBO(List<ITask> alltask) {
		this.alltask = alltask;
	}

	public List<ITask> getAlltask() {
		return alltask;
	}
}
