/*
 * Runs report schedules on one shared java.util.Timer and keeps one Task per task id in a map.
 * init reads the server URL from the framework configuration, then adds and starts every stored
 * schedule task, logging each task that fails to start and going on to the next. A Task moves
 * through INITIAL, READY, SCHEDULED and RUNNING. Loading reads its definition, scheduling arms a
 * TimerTask for the next run time, and the timer callback switches the task to RUNNING and starts
 * a ScheduleTaskThread, which calls reschedule when it ends. Each status change is written to the
 * stored task and committed under the SERVICE user.
 */
package com.galtanor.util;

import bof.framework.IRequestListener;
import bof.oltp.GaltaNorModule;
import bof.user.IUser;
import bof.util.StringUtil;

import com.galtanor.basicdata.MetaDataServiceImpl;
import com.galtanor.repository.ScheduleTask;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The scheduler implementation
 *
 */
public class ScheduleService {

  private static Logger logger = Logger.getLogger(ScheduleService.class);

  static void log(String msg) {
    logger.debug(msg);
  }

  /**
   * Resolved once, when the class is loaded, so the user manager must already be available by
   * then. It is set as the current user before each status write.
   */
  private static final IUser SERVICE = GaltaNorModule.getInstance().getUserManagerModule().getUserById("SERVICE");

  /**
   * single instance
   */
  private static final ScheduleService instance = new ScheduleService();

  /**
   * the factory API for {@link ScheduleService}
   * @return an instance of {@link ScheduleService}
   */
  public static ScheduleService getInstance() {
    return instance;
  }

  /**
   * Keyed by task id. addTask puts a new Task under an existing id without touching the timer
   * entry of the Task it replaces.
   */
  private Map<String, Task> allTasks = new HashMap<String, Task>();

  /**
   * Set by init and passed to every ScheduleTaskThread. If it is null, init returns before adding
   * any task.
   */
  private String serverUrl;

  /**
   * Reads the text of the first server-url element inside the first scheduled-task element of the
   * framework configuration document. Returns null, with a debug line, when either element is
   * missing or the text is null or empty.
   */
  private String getServerUrl() {
    Document doc = GaltaNorModule.getInstance().getFramework().getFrameworkConfiguraion().getDocument();
    Element elemScheduledTask = (Element)doc.getElementsByTagName("scheduled-task").item(0);
    if (null == elemScheduledTask) {
      log("cannot find scheduled-task element in bof-cofig.xml");
      return null;
    }
    Element elemServerUrl = (Element)elemScheduledTask.getElementsByTagName("server-url").item(0);
    if (null == elemServerUrl) {
      log("cannot find scheduled-task/server-url element in bof-cofig.xml");
      return null;
    }
    String serverUrl = elemServerUrl.getFirstChild().getNodeValue();
    if (StringUtil.isNullOrEmpty(serverUrl)) {
      log("no value configed: scheduled-task/server-url element in bof-config.xml");
      return null;
    }
    return serverUrl;
  }

  /**
   * A single timer thread serves all tasks, so TimerTask.run only starts a ScheduleTaskThread and
   * returns.
   */
  private Timer timer = new Timer();

  /**
   * initial method
   */
  public void init() {
    serverUrl = getServerUrl();
    if (null == serverUrl) {
      log("Cannot init schedule service.");
      return;
    }

    List<ScheduleTask> allScheduleTasks = MetaDataServiceImpl.getInstance().getAllScheduleTasks();
    Iterator<ScheduleTask> iter = allScheduleTasks.iterator();
    while (iter.hasNext()) {
      String taskId = iter.next().getId();
      addTask(taskId);
      // Each start has its own guard, so one failing task is logged and the loop moves on. The
      // task is already in the map and can be started again later.
      try {
        startTask(taskId);
      }
      catch (RuntimeException e) {
        logger.error("Cannot start task " + taskId, e);
      }
    }
  }

  /**
   * The new Task is in INITIAL and has no definition loaded; startTask must follow for it to run.
   */
  public void addTask(String taskId) {
    Task task = new Task(taskId);
    allTasks.put(taskId, task);
  }

  /**
   * The id must have been added first, because the lookup result is used directly.
   */
  public void startTask(String taskId) {
    Task task = allTasks.get(taskId);
    task.start();
  }

  public void cancelTask(String taskId) {
    Task task = allTasks.get(taskId);
    task.cancel();
  }

  public void restartTask(String taskId) {
    Task task = allTasks.get(taskId);
    task.restart();
  }

  /**
   * Cancels the queued TimerTask itself so the timer drops it. The stored status is left as it
   * was.
   */
  public void removeTask(String taskId) {
    Task task = allTasks.remove(taskId);
    if (null != task && null != task.taskIntern) task.taskIntern.cancel();
  }

  /**
   * Starts a run at once whatever the status is. No Task is passed, so the run neither changes the
   * status nor triggers a reschedule.
   */
  public void runNow(String taskId) {
    Task task = allTasks.get(taskId);
    task.runNow();
  }

  /**
   * Every status transition synchronizes on the Task instance, and each one first checks the
   * current status and logs "Tried" when the move is not allowed.
   */
  class Task {

    public Task(String taskId) {
      this.taskId = taskId;
    }

    private final String taskId;
    private ScheduleTaskStatus status = ScheduleTaskStatus.INITIAL;

    private ScheduleTaskDefine define;
    private ScheduleInterval interval;

    /**
     * Loading proceeds only from INITIAL or READY, and scheduling only from READY. Calling start
     * on a SCHEDULED task therefore logs two refusals and changes nothing.
     */
    public void start() {
      _load();
      _schedule();
    }

    public void cancel() {
      _cancel();
    }

    /**
     * Cancelling first moves a SCHEDULED task back to READY, so the definition can be reloaded and
     * scheduled again. For a RUNNING task all three steps refuse.
     */
    public void restart() {
      _cancel();
      _load();
      _schedule();
    }

    public void runNow() {
      // When the task was never loaded, the definition is read fresh from the stored task.
      new ScheduleTaskThread(null != define ? define : new ScheduleTaskDefine(taskId), null, serverUrl).start();
    }

    /**
     * Called by ScheduleTaskThread after a run. The task goes from RUNNING to READY, and then the
     * next run time is computed and armed.
     */
    void reschedule() {
      _dropjob();
      _schedule();
    }

    private TaskIntern taskIntern;

    /**
     * A new instance is made for each scheduling, because a TimerTask cannot be scheduled twice.
     */
    private class TaskIntern extends TimerTask {

      /**
       * Set by _cancel under the Task lock. A firing already in the timer queue sees the flag in
       * _pickjob and stops.
       */
      boolean canceled;

      @Override
      public void run() {
        // Exceptions are caught so that a failure cannot end the shared timer thread, which would
        // stop every other task.
        try {
          if (!_pickjob())
            return;

          new ScheduleTaskThread(define, Task.this, serverUrl).start();
        }
        catch (RuntimeException e) {
          logger.error("Cannot run task " + taskId, e);
        }
      }

      /**
       * The check and the switch from SCHEDULED to RUNNING happen under the Task lock, so a
       * concurrent cancel either comes first and makes this return false, or waits until the job
       * is marked running.
       */
      private boolean _pickjob() {
        synchronized (Task.this) {
          if (canceled) {
            log("Pick canceled job, terminate");
            return false;
          }
          if (ScheduleTaskStatus.SCHEDULED != status) {
            log("Tried: Pick job: " + define.getAlias() + " [" + status + "]");
            return false;
          }
          _setStatus(ScheduleTaskStatus.RUNNING);
          log("Picked job: " + define.getAlias() + " -> " + status);
          return true;
        }
      }

    }

    /**
     * Starts a request on the state module with a fake HTTP request and sets the system id and the
     * SERVICE user. It then loads the stored task, updates it and commits. A null nextRunTime
     * keeps the stored next run time.
     */
    private void _setStatus(ScheduleTaskStatus status, Date nextRunTime) {
      this.status = status;

      IRequestListener requestListener = (IRequestListener)GaltaNorModule.getInstance().getStateModule();
      requestListener.doStartRequest(new FakeHttpRequest());
      GaltaNorModule.getInstance().getStateModule().setSystemId("DEFAULT_SYS");
      GaltaNorModule.getInstance().getStateModule().setCurrentUser(SERVICE);

      ScheduleTask stask = MetaDataServiceImpl.getInstance().getScheduleTask(taskId);
      stask.setStatus(status);
      if (null != nextRunTime) stask.setNextRunTime(nextRunTime);
      MetaDataServiceImpl.getInstance().updateScheduleTask(stask);
      GaltaNorModule.getInstance().getDaoModule().doCommit();
    }

    private void _setStatus(ScheduleTaskStatus status) {
      _setStatus(status, null);
    }

    /**
     * Rebuilds define and interval from the stored task. A disabled task ends in INITIAL, so the
     * following _schedule refuses it; an enabled task ends in READY.
     */
    private void _load() {
      synchronized (this) {
        if (ScheduleTaskStatus.INITIAL != status && ScheduleTaskStatus.READY != status) {
          log("Tried: Load job: " + taskId + " [" + status + "]");
          return;
        }

        define = new ScheduleTaskDefine(taskId);
        interval = new ScheduleInterval(define.getFirstRunTime(), define.getIntervalType());

        boolean disabled = define.isDisabled();
        if (disabled) {
          _setStatus(ScheduleTaskStatus.INITIAL);
          log("Loaded job, disabled: " + define.getAlias() + " -> " + status);
        }
        else {
          _setStatus(ScheduleTaskStatus.READY);
          log("Loaded job: " + define.getAlias() + " -> " + status);
        }

      }
    }

    /**
     * A null next run time means there are no more runs, and the task is parked in INITIAL.
     * Otherwise a new TimerTask is armed and SCHEDULED is recorded together with that time.
     */
    private void _schedule() {
      synchronized (this) {
        if (ScheduleTaskStatus.READY != status) {
          log("Tried: Schedule job: " + taskId + " [" + status + "]");
          return;
        }

        Date nextRunTime = interval.getNextRunTime();
        if (null == nextRunTime) {
          _setStatus(ScheduleTaskStatus.INITIAL);
          log("Scheduled job, no next time: " + define.getAlias() + " -> " + status);
        }
        else {
          taskIntern = new TaskIntern();
          // java.util.Timer runs a task whose time is already past as soon as it can.
          timer.schedule(taskIntern, nextRunTime);
          _setStatus(ScheduleTaskStatus.SCHEDULED, nextRunTime);
          log("Scheduled job: " + define.getAlias() + " -> " + status);
        }

      }
    }

    /**
     * Only a SCHEDULED task can be cancelled. Its TimerTask stays in the timer queue, but the flag
     * makes it return without running. A RUNNING job is not interrupted.
     */
    private void _cancel() {
      synchronized (this) {
        if (ScheduleTaskStatus.SCHEDULED != status) {
          log("Tried: Cancel job: " + taskId + " [" + status + "]");
          return;
        }
        taskIntern.canceled = true;
        taskIntern = null;
        _setStatus(ScheduleTaskStatus.READY);
        log("Canceled job: " + define.getAlias() + " -> " + status);
      }
    }

    /**
     * Moving from RUNNING to READY is what lets the following _schedule arm the next run.
     */
    private void _dropjob() {
      synchronized (this) {
        if (ScheduleTaskStatus.RUNNING != status) {
          log("Tried: Drop job: " + define.getAlias() + " [" + status + "]");
          return;
        }

        _setStatus(ScheduleTaskStatus.READY);
        log("Droped job: " + define.getAlias() + " -> " + status);
      }
    }

  }

}
