/*
 * Serves scheduler reports from a grid built once per execute call rather than from a live query.
 * execute stores the view and view state, creates a grid with the state's output fields and
 * order-bys, passes it to ReportDumpHelper.doUnserial with the initiating report id, and keeps it
 * in gd. getGridDataInternal then slices pages from gd, so execute must run before any page is
 * read.
 */
package com.galtanor.querydata.store;

import bof.util.ValueType;

import com.galtanor.metadata.BusinessViewBO;
import com.galtanor.querydata.CellData;
import com.galtanor.querydata.GridData;
import com.galtanor.report.BusinessViewState;
import com.galtanor.util.ReportDumpHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 服务于调度器的数据存储层.
 * 
 */
public class ScheduledResultStore extends SQLResultStore {

  /**
   * @return NEW OBJECT.
   */
  public static SQLResultStore getInstance() {
    // Each call returns a fresh store, so no grid or view state is shared between callers.
    return new ScheduledResultStore();
  }

  /** 类名加log. */
  private static final Logger logger = Logger.getLogger(ScheduledResultStore.class);

  private static void log(String key) {
    logger.debug(key);
  }
  
  /** 业务视图. */
  private BusinessViewBO businessView;

  /** 结果集. */
  private GridData gd;

  /**
   * 关闭对应的数据库连接.
   */
  public void close() {
    log("close ScheduledResultStore");
  }

  /** {@inheritDoc} */
  @SuppressWarnings("rawtypes")
  public int execute(BusinessViewBO view, BusinessViewState viewState) {
    log("execute ScheduledResultStore");
    this.businessView = view;
    // viewState must be set before createGridData, which reads the output fields and order-bys
    // from it.
    this.viewState = viewState;
    gd = createGridData();

    ReportDumpHelper.doUnserial(gd, viewState.getInitiatingReportId());

    // The row count is read after doUnserial has been given the grid.
    return gd.getRowsCount();
  }

  /** {@inheritDoc} */
  @Override
  public GridData explain(BusinessViewBO businessViewDelegate, BusinessViewState viewState) {
    log("explain ScheduledResultStore");
    // This local grid shadows the field, so explain leaves the grid from execute untouched and
    // returns only headers, order-bys and an empty data list.
    GridData gd = new GridData();
    gd.setData(new ArrayList());
    gd.setHeaders(viewState.getOutputFields());
    gd.setOrderBys(viewState.getOrderBys());
    return gd;
  }

  /**
   * 获取某列的不同值.
   * @param fieldId 列的id标识
   * @param maxNum 最大返回值
   * @return 不同值列表
   */
  public List<CellData> getDistinctValue(String fieldId, int maxNum) {
    log("getDistinctValue ScheduledResultStore");
    return new ArrayList<CellData>();
  }

  /**
   * 取得指定页的数据.
   * @param pageNum 页码
   * @return 指定页的数据
   */
  @SuppressWarnings("rawtypes")
  protected GridData getGridDataInternal(int pageNum) {
    log("getGridDataInternal ScheduledResultStore");
    GridData ret = createGridData();
    List<List<CellData>> findList = new ArrayList<List<CellData>>();
    int rowsPerPage = viewState.getRowsPerPage();
    // Pages are zero-based: with 20 rows per page, pageNum 2 covers indices 40 to 59.
    int beginNum = rowsPerPage * pageNum;
    int endNum = rowsPerPage * pageNum + rowsPerPage;
    for (int i = beginNum; i < endNum; i++) {
      // Indices past the end are skipped, so the last page may be short and a page beyond the data
      // comes back empty.
      if (i < gd.getData().size()) {
        List<CellData> rs = (List<CellData>) gd.getData().get(i);
        findList.add(rs);
      }
    }
    ret.setData(findList);
    return ret;
  }

  /**
   * 生成GridData.
   * @return GridData
   */
  private GridData createGridData() {
    GridData ret = new GridData();
    ret.setHeaders(viewState.getOutputFields());
    ret.setOrderBys(viewState.getOrderBys());
    return ret;
  }

  /**
   * 获取全部的行数.
   * @return 全部的行数
   */
  @Override
  public int getAllDataRowCount() {
    // Always -1, whatever execute has loaded.
    return -1;
  }

  /**
   * 判断是否有太多的行.
   * @return 是否有太多的行
   */
  @Override
  public boolean isTooMuchRows() {
    return false;
  }

  @Override
  public Set<String> getFieldNamesBySql(BusinessViewBO view, BusinessViewState viewState) {
    return null;
  }

   @Override
  public List<ValueType> getFieldTypesBySql(BusinessViewBO view, BusinessViewState viewState) {
    return null;
  }

}
