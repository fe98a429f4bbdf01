package bof.scheduletask.task;

/**
 * 按id取任务.
 */
public class TaskFactory {

	private TaskFactory() {
	}

	/**
	 * 按id取任务，没有时为 null。本程序不保存任务（没有建立 TASK 资源的功能，也没有任务的表），所以总是 null.
	 */
	public static TaskBO load(String id) {
		return null;
	}
}
