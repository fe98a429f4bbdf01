package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

/**
 * 定时任务的数据访问
 */
public class ScheduleTaskDAO extends AbstractDAO<ScheduleTask, String> {

	ScheduleTaskDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}
}
