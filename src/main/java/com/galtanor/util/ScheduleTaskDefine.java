/*
 * Wraps a stored ScheduleTask and parses its JSON define string once, in the constructor, into
 * typed fields: first run time, interval, report id, login, dispatch way, export format, disabled
 * flag and parameter ids. The id, name, alias, description, define, status and next-run getters
 * delegate to the wrapped task. A date that cannot be parsed, or a name that matches no enum
 * constant, becomes null instead of failing construction.
 */
package com.galtanor.util;

import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;

import com.galtanor.basicdata.MetaDataServiceImpl;
import com.galtanor.repository.ScheduleTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleTaskDefine extends ScheduleTask {

  private static final long serialVersionUID = 2006968745027028995L;

  private ScheduleTask stask;

  private Date firstRunTime;
  private IntervalType intervalType;
  private String reportId;
  private String username;
  private String password;
  private WayOfDispatch wayOfDispatch;
  private ExportType format;

  private boolean disabled;

  private String[] parameters;

  /**
   * Fetches the task from the metadata service, so each new instance reflects the define string as
   * it is stored at that moment.
   */
  public ScheduleTaskDefine(String taskId) {
    this(MetaDataServiceImpl.getInstance().getScheduleTask(taskId));
  }

  public ScheduleTaskDefine(ScheduleTask stask) {
    this.stask = stask;
    // The JSON is read with the keys firstRunTime, interval, reportId, user (with username and
    // password), wayOfDispatch, format, disabled and parameters.
    JSONObject define = JSONObject.fromString(this.stask.getDefine());

    try {
      // The pattern has a date, hours and minutes but no seconds. Text that does not parse leaves
      // null, which ScheduleInterval then receives.
      firstRunTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(define.getString("firstRunTime"));
    }
    catch (ParseException e) {
      firstRunTime = null;
    }

    try {
      // valueOf matches constant names exactly, including case. Any other text leaves null.
      intervalType = IntervalType.valueOf(define.getString("interval"));
    }
    catch (IllegalArgumentException e) {
      intervalType = null;
    }

    reportId = define.getString("reportId");

    JSONObject user = define.getJSONObject("user");
    username = user.getString("username");
    password = user.getString("password");

    try {
      wayOfDispatch = WayOfDispatch.valueOf(define.getString("wayOfDispatch"));
    }
    catch (IllegalArgumentException e) {
      wayOfDispatch = null;
    }

    try {
      format = ExportType.valueOf(define.getString("format"));
    }
    catch (IllegalArgumentException e) {
      format = null;
    }

    disabled = define.getBoolean("disabled");

    // Parameter ids keep their JSON order, and ScheduleTaskThread pairs each id by index with a
    // value from every combination.
    JSONArray jaParameters = define.getJSONArray("parameters");
    List<String> listParameters = new ArrayList<String>();
    for (int i = 0; i < jaParameters.length(); i++) {
      String parameterId = jaParameters.getString(i);
      listParameters.add(parameterId);
    }
    parameters = listParameters.toArray(new String[0]);
  }

  public ScheduleTask getStask() {
    return stask;
  }

  public Date getFirstRunTime() {
    return firstRunTime;
  }

  public IntervalType getIntervalType() {
    return intervalType;
  }

  public String getReportId() {
    return reportId;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public WayOfDispatch getWayOfDispatch() {
    return wayOfDispatch;
  }

  public ExportType getFormat() {
    return format;
  }

  @Override
  public String getId() {
    return stask.getId();
  }

  @Override
  public String getName() {
    return stask.getName();
  }

  @Override
  public String getAlias() {
    return stask.getAlias();
  }

  @Override
  public String getDesc() {
    return stask.getDesc();
  }

  @Override
  public String getDefine() {
    return stask.getDefine();
  }

  @Override
  public ScheduleTaskStatus getStatus() {
    return stask.getStatus();
  }

  public boolean isDisabled() {
    return disabled;
  }

  @Override
  public Date getNextRunTime() {
    return stask.getNextRunTime();
  }

  public String[] getParameters() {
    return parameters;
  }

}
