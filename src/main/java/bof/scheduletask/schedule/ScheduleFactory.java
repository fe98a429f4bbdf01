package bof.scheduletask.schedule;

/**
 * 按id取计划.
 */
public class ScheduleFactory {

	private ScheduleFactory() {
	}

	/**
	 * 按id取计划，没有时为 null。本程序不保存计划（没有建立 SCHEDULE 资源的功能，也没有计划的表），所以总是 null.
	 */
	public static ScheduleBO load(String id) {
		return null;
	}
}
