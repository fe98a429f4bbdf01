/*
 * Gives callers one entry point for scheduled tasks and for the report parameters those tasks run
 * with. Task records are written and read through MetaDataServiceImpl. Start, cancel, restart and
 * immediate runs are passed by id to ScheduleService. The parameter methods open a report's query
 * through ClientReportService and read the standby values of its parameter panel; two of the three
 * then remove the opened client id from the session before returning. Callers reach the class
 * through a lazily created static instance.
 */
package com.galtanor.client.scheduletask;

import bof.framework.IModule;

import com.galtanor.basicdata.MetaDataServiceImpl;
import com.galtanor.client.simplereport.ClientReportService;
import com.galtanor.client.simplereport.ClientReportView;
import com.galtanor.repository.Parameter;
import com.galtanor.repository.ScheduleTask;
import com.galtanor.sdk.simplereport.NameValuePair;
import com.galtanor.util.ScheduleService;
import com.galtanor.util.ScheduleTaskThread;
import com.galtanor.util.ScheduleTaskStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleTaskService implements IModule {

    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static ScheduleTaskService _instance;

    @Override
    public void activate() {

    }

    public static ScheduleTaskService getInstance() {
        if (_instance == null)
            _instance = new ScheduleTaskService();
        return _instance;
    }

    /**
     * Protected, so code outside this package and its subclasses must go through getInstance.
     */
    protected ScheduleTaskService() {

    }

    public String createScheduleTask(String parentNodeId, String name, String alias, String desc, String define,
            ScheduleTaskStatus status) {
        ScheduleTask task = new ScheduleTask();
        task.setName(name);
        task.setAlias(alias);
        task.setDesc(desc);
        task.setStatus(status);
        task.setDefine(define);

        // The id comes from the task returned by the metadata service, so registering with the
        // scheduler has to follow the create call.
        task = MetaDataServiceImpl.getInstance().createScheduleTask(parentNodeId, task);
        ScheduleService.getInstance().addTask(task.getId());
        return task.getId();
    }

    public void updateScheduleTask(String id, String name, String alias, String desc, String define, ScheduleTaskStatus status) {
        // A fresh object carries every field, including the id that selects the stored record;
        // unlike creation, no ScheduleService call follows.
        ScheduleTask task = new ScheduleTask();
        task.setAlias(alias);
        task.setDefine(define);
        task.setDesc(desc);
        task.setId(id);
        task.setName(name);
        task.setStatus(status);

        MetaDataServiceImpl.getInstance().updateScheduleTask(task);
    }

    public ScheduleTask openScheduleTask(String id) {
        return MetaDataServiceImpl.getInstance().getScheduleTask(id);
    }

    public void restartTask(String id) {
        ScheduleService.getInstance().restartTask(id);
    }

    public void startTask(String id) {
        ScheduleService.getInstance().startTask(id);
    }

    public void cancelTask(String id) {
        ScheduleService.getInstance().cancelTask(id);

    }

    public void runNow(String id) {
        ScheduleService.getInstance().runNow(id);

    }

    /**
     * 根据报表id得到可以枚举的参数
     */
    public ArrayList<Parameter> getParameterListByReportId(String reportId) {
        ClientReportService reportService = ClientReportService.getInstance();
        // openQuery returns a view whose client id, not the report id, is the key for the
        // parameter lookup and for the later session removal.
        String clientId = reportService.openQuery(reportId).getClientId();
        List<Parameter> params = reportService.getEnumerableParameters(clientId);
        ArrayList<Parameter> rtn = new ArrayList<Parameter>();
        // The copy is made before removeFromSession runs, so the caller receives its own
        // ArrayList.
        rtn.addAll(params);
        reportService.removeFromSession(clientId);
        return rtn;
    }

    /**
     * 根据报表ID和参数ID返回该参数可枚举取值的个数
     */
    public int getParamStandbyCount(String reportId, String paramId) {
        ClientReportService reportService = ClientReportService.getInstance();
        ClientReportView view = reportService.openQuery(reportId);
        ArrayList<ArrayList<String>> standbyValue = ClientReportService.getInstance().getParameterPanelService().getParamStandbyValue(
                view.getParameterPanelId(), paramId);
        // There is one entry per standby row, so a panel listing three values for the parameter
        // gives 3.
        return standbyValue.size();
    }

    public List<Map<String, String>> getAllParameterCombination(String reportId, List<String> paramIdList) {
        ClientReportService reportService = ClientReportService.getInstance();
        ClientReportView view = reportService.openQuery(reportId);
        List<List<NameValuePair>> paramList = new ArrayList<List<NameValuePair>>();
        for (String paramId : paramIdList) {
            List<NameValuePair> valueList = new ArrayList<NameValuePair>();
            for (ArrayList<String> value : reportService.getParameterPanelService().getParamStandbyValue(
                    view.getParameterPanelId(), paramId)) {
                // Only the first column of each standby row is kept as the value, and the
                // parameter id is used as its name.
                valueList.add(new NameValuePair(paramId, value.get(0)));
            }
            paramList.add(valueList);
        }
        List<List<NameValuePair>> combinationList = new ArrayList<List<NameValuePair>>();
        // doCombination starts at index 0 with an empty working list and appends its results to
        // combinationList; each result is a list of name/value pairs.
        ScheduleTaskThread.doCombination(paramList, 0, new ArrayList<NameValuePair>(), combinationList);
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (List<NameValuePair> combination : combinationList) {
            Map<String, String> map = new HashMap<String, String>();
            for (NameValuePair pair : combination) {
                // Keys are parameter ids, so if paramIdList holds an id twice, the pair met later
                // in a combination overwrites the earlier one.
                map.put(pair.getName(), pair.getValue());
            }
            list.add(map);
        }
        // The session entry for this view's client id is dropped only after all standby values
        // have been read.
        reportService.removeFromSession(view.getClientId());
        return list;
    }
}
