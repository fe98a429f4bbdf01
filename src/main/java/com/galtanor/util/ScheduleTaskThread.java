/*
 * Runs one scheduled report job on its own thread. It logs into the server at the given url with
 * the task definition's credentials and opens the report. It then executes the report once for
 * each combination of the chosen parameters' standby values, or once when there are no parameters.
 * Depending on the definition's way of dispatch, each execution is written as a file under a
 * timestamped local folder, cloned into a new server catalog folder, or only logged for email.
 * doCombination builds the value combinations that doJob loops over, and doExecute handles a
 * single execution.
 */
package com.galtanor.util;

import bof.sdk.ClientConnector;
import bof.sdk.RemoteException;

import com.galtanor.sdk.catalog.CatalogService;
import com.galtanor.sdk.simplereport.NameValuePair;
import com.galtanor.sdk.simplereport.Report;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class ScheduleTaskThread extends Thread {

  private static Logger logger = Logger.getLogger(ScheduleTaskThread.class);

  static void log(String msg) {
    logger.debug(msg);
  }

  public ScheduleTaskThread(ScheduleTaskDefine define, ScheduleService.Task task, String url) {
    this.define = define;
    this.task = task;
    this.url = url;
  }

  private ScheduleTaskDefine define;
  private ScheduleService.Task task;
  private String url;

  static final int MAX_ROWS_PER_PAGE = 20000;

  static final String BASEDIR = "c:\\freequery_report";

  /**
   * The finally block asks the task to reschedule even when doJob returns early or throws. A null
   * task is simply not rescheduled.
   */
  @Override
  public void run() {
    try {
      doJob();
    }
    finally {
      if (null != task) {
        task.reschedule();
      }
    }
  }

  /**
   * If opening the report, reading its page size or fetching parameter values fails, the error is
   * logged, the connection is closed and nothing is exported. A failed login is only logged.
   */
  private void doJob() {

    log("Doing job on task: " + define.getAlias());

    ClientConnector conn = new ClientConnector(url);
    boolean result = conn.open(define.getUsername(), define.getPassword());

    if (result) {
      log("Logged in!");

      Report report = new Report(conn);

      int rowsPerPage = 0;
      try {
        report.open(define.getReportId());
        rowsPerPage = 0;
      }
      catch (RemoteException ex) {
        log(ex.getMessage());
        conn.close();
        return;
      }
      try {
        rowsPerPage = report.getRowsPerPage();

        // ONLINE dispatch replaces the report's own page size with MAX_ROWS_PER_PAGE, so one
        // execution can hold up to 20000 rows.
        if (WayOfDispatch.ONLINE == define.getWayOfDispatch()) {
          rowsPerPage = MAX_ROWS_PER_PAGE;
        }
      }
      catch (RemoteException ex) {
        log(ex.getMessage());
        conn.close();
        return;
      }

      String taskName = define.getName();
      // The name is the task name plus the "_yyyy_MM_dd__HH_mm_ss_" stamp, so runs started in
      // different seconds get different folders.
      String folderName = taskName + new SimpleDateFormat("_yyyy_MM_dd__HH_mm_ss_").format(new Date());
      String folderId = null;

      // folder id
      if (WayOfDispatch.EMAIL != define.getWayOfDispatch()) {
        // Email gets no folder, so folderId stays null. Filesystem dispatch creates a local
        // directory under BASEDIR. Any other way creates a server catalog folder and keeps the id
        // it returns.
        if (WayOfDispatch.FILESYSTEM == define.getWayOfDispatch()) {
          folderId = BASEDIR + File.separator + folderName;
          File dir = new File(folderId);
          if (!dir.exists()) {
            dir.mkdirs();
          }
        }
        else {
          CatalogService catalogService = new CatalogService(conn);
          folderId = catalogService.createFolder("DEFAULT_TREENODE", folderName, "", "", "");
        }
      }

      List<List<NameValuePair>> combinationList = new ArrayList<List<NameValuePair>>();
      String[] parameters = define.getParameters();
      String reportName = report.getCurrentReportName();
      // There is one execution per value combination. For example, two parameters with 3 and 2
      // standby values give 6 executions.
      if (parameters.length > 0) {
        try {
          System.out.println("parameters: ");
          List<List<NameValuePair>> paramList = new ArrayList<List<NameValuePair>>();
          for (int i = 0; i < parameters.length; i++) {
            List<NameValuePair> valueList = new ArrayList<NameValuePair>();
            List<NameValuePair> list = report.getParamStandbyValue(parameters[i]);
            valueList.addAll(list);
            paramList.add(valueList);
          }
          doCombination(paramList, 0, new ArrayList<NameValuePair>(), combinationList);
        }
        catch (RemoteException ex) {
          log(ex.getMessage());
          conn.close();
          return;
        }

        for (List<NameValuePair> combin : combinationList) {

          String[] values = new String[parameters.length];
          String[] displayValues = new String[parameters.length];
          System.out.println("==========");
          // Each output is named after the report plus every chosen display name, e.g. "Sales"
          // with "East" and "Q1" gives "Sales_East_Q1".
          String tempName = reportName;
          for (int i = 0; i < parameters.length; i++) {
            NameValuePair pair = combin.get(i);
            values[i] = pair.getValue();
            displayValues[i] = pair.getName();
            tempName = tempName + "_" + pair.getName();
          }
          doExecute(conn,report,rowsPerPage,parameters,values,displayValues,folderId,tempName);
        }
      }
      else {
         doExecute(conn,report,rowsPerPage,parameters,null,null,folderId,reportName);
      }
      log("Completed!");
      conn.close();
    }
    else {
      log("Can not login!");
    }
  }

  /**
   * Parameters are set by position, so the value and display arrays must be at least as long as
   * paramIdList. When paramIdList is empty, the null arrays are never read. If execution fails,
   * the error is logged and nothing is exported.
   */
  public void doExecute(ClientConnector conn,Report report,int rowsPerPage,String[] paramIdList,
      String[] paramValueList,String[] displayValueList,String folderId,String reportName){

    for (int i = 0; i < paramIdList.length; i++) {
      report.setParamValue(paramIdList[i], paramValueList[i], displayValueList[i]);
    }
    try {
      int rows = report.execute(rowsPerPage);

      log("Rows: " + rows);
    }
    catch (RemoteException ex) {
      log(ex.getMessage());
      return;
    }

    // FIXME need email implemented
    // for email
    if (WayOfDispatch.EMAIL == define.getWayOfDispatch()) {
      log(WayOfDispatch.EMAIL + " not support!");
    }
    // for FILESYSTEM
    else if (WayOfDispatch.FILESYSTEM == define.getWayOfDispatch()) {
      String ext = "";
      if (ExportType.TXT == define.getFormat())
        ext = "txt";
      else if (ExportType.CSV == define.getFormat())
        ext = "csv";
      else
        ext = "xls";

      OutputStream os = null;
      try {
        // Slashes are replaced so that a display value cannot turn the file name into a
        // subdirectory path.
        reportName=reportName.replace('\\', '-');
        reportName=reportName.replace('/', '-');
        os = new FileOutputStream(folderId + File.separator + reportName + "." + ext);
      }
      catch (FileNotFoundException e) {
        System.out.println("------------------"+reportName);
        log(e.getMessage());
        return ;
      }
      try {
        // A null format exports as EXCEL, which matches the "xls" extension chosen above.
        report.doExport((define.getFormat() == null ? ExportType.EXCEL : define.getFormat()).toString(), ",", "20000", os);
      }
      finally {
        try {
          os.close();
        }
        catch (IOException e) {
          log(e.getMessage());
        }
      }
      log("via " + define.getWayOfDispatch() + " in " + define.getFormat());
    }
    // for else(now:ONLINE)
    else {
      // Any way other than email or filesystem (ONLINE) saves the updated query as a copy named
      // reportName inside folderId and dumps the new id.
      report.updateQuery();
      String id = report.cloneQuery(reportName, folderId, "", "");
      report.dump(id);
      log("via " + define.getWayOfDispatch() + " id: " + id);
    }

  }

  /**
   * Builds combinations depth-first. temp holds one chosen value for each level up to index, and
   * at the last level a copy of temp is stored. For example, [[a,b],[x]] yields [a,x] and [b,x]. A
   * level with no values yields no combinations.
   */
  public static void doCombination(List<List<NameValuePair>> paramList, int index, List<NameValuePair> temp,
      List<List<NameValuePair>> combinationList) {
    List<NameValuePair> valueList = paramList.get(index);
    for (NameValuePair value : valueList) {

      temp.add(value);
      if (paramList.size() - 1 == index) {
        List<NameValuePair> combination = new ArrayList<NameValuePair>();
        combination.addAll(temp);
        combinationList.add(combination);
      }
      else {
        doCombination(paramList, index + 1, temp, combinationList);
      }
      // When this line runs, temp holds exactly index+1 entries, so removing at index undoes this
      // level's add before the next value is tried.
      temp.remove(index);
    }
  }

}
