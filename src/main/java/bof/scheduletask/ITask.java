package bof.scheduletask;

/**
 * 计划中的一个任务.
 */
public interface ITask {
}
