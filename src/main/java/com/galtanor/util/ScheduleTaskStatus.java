package com.galtanor.util;

/**
 * The status type of the scheduled task
 *
 */
public enum ScheduleTaskStatus {
  /**
   * Starting state, also used for disabled tasks and for tasks with no next run time.
   */
  INITIAL,
  READY,
  SCHEDULED,
  RUNNING,
}
