/*
 * Data access for ScheduleTask entities.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

import com.galtanor.util.ScheduleService;

/**
 * 定时任务的数据访问
 */
public class ScheduleTaskDAO extends AbstractDAO<ScheduleTask, String> {

	ScheduleTaskDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	/**
	 * 删除定时任务（经资源树的删除）时，也把它从调度中去掉
	 */
	@Override
	public void delete(ScheduleTask task) {
		super.delete(task);
		// Runs after the repository delete, so a delete that throws leaves the scheduler
		// untouched; the id is read from the object passed in.
		ScheduleService.getInstance().removeTask(task.getId());
	}
}
