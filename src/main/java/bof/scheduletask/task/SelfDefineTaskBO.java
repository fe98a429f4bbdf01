/*
 * A task carrying template script text fixed at construction; getType always returns SELFDEFINE.
 */
package bof.scheduletask.task;

import bof.scheduletask.TaskType;

/**
 * 自定义脚本任务.
 */
public class SelfDefineTaskBO extends TaskBO {

	private final String templateScript;

	public SelfDefineTaskBO(String id, String templateScript) {
		super(id);
		this.templateScript = templateScript;
	}

	@Override
	public TaskType getType() {
		return TaskType.SELFDEFINE;
	}

	public String getTemplateScript() {
		return templateScript;
	}
}
