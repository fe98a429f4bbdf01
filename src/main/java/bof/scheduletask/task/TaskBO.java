/*
 * Base class for tasks. It stores the final id and leaves getType to subclasses, each of which
 * returns one TaskType constant.
 */
package bof.scheduletask.task;

import bof.scheduletask.ITask;
import bof.scheduletask.TaskType;

/**
 * 任务（目录类型 TASK）.
 */
public abstract class TaskBO implements ITask {

	private final String id;

	protected TaskBO(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public abstract TaskType getType();
}
