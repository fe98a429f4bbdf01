package com.galtanor.querydata.store;

import bof.catalogtree.ICatalogElement;
import bof.catalogtree.ICatalogTreeModule;
import bof.catalogtree.PurviewType;
import bof.oltp.GaltaNorModule;
import bof.state.IStateModule;
import bof.usermanager.IUserManagerModule;
import bof.util.ValueType;

import com.galtanor.metadata.BusinessViewBO;
import com.galtanor.querydata.CellData;
import com.galtanor.querydata.GridData;
import com.galtanor.report.BusinessViewState;
import com.galtanor.report.ReportField;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Set;

/**
 * Store the result by JDBC execution, the record set may be stored in memory or disk depended on the
 * size of result.
 * 
 */
public abstract class SQLResultStore {
  /** 当前的业务视图状态. */
  protected BusinessViewState viewState;

  /** 业务视图. */
  private BusinessViewBO view;

  protected int dataRows;

  /** 当前需要执行的statement. */
  protected Statement runningStat;

  /**
   * Returned by getRowsCount. TOTALROWS treats Integer.MAX_VALUE as unknown.
   */
  protected int rowsCount;

  /**
   * 获取业务视图状态.
   * @return 业务视图状态
   */
  public BusinessViewState getBusinessViewState() {
    return this.viewState;
  }

  /**
   * 设置业务视图的状态.
   * @param viewState 业务视图的状态
   */
  public void setBusinessViewState(BusinessViewState viewState) {
    this.viewState = viewState;
  }

  /**
   * 获取业务视图.
   * @return 业务视图
   */
  public BusinessViewBO getView() {
    return view;
  }

  /**
   * 设置业务视图的状态.
   * 
   * @param view 业务视图
   */
  public void setView(BusinessViewBO view) {
    if (this.view != view) {
      this.view = view;
    }
  }

  /**
   * 获取每页显示的行数.
   * 
   * @return 每页显示的行数
   */
  public int getRowsPerPage() {
    // Throws NullPointerException if no view state is set, unlike setRowsPerPage, which ignores
    // that case.
    return viewState.getRowsPerPage();
  }

  /**
   * 设置每页显示行数.
   * 
   * @param rowsPerPage 每页显示的行数
   */
  public void setRowsPerPage(int rowsPerPage) {
    if (viewState != null)
      viewState.setRowsPerPage(rowsPerPage);
  }

  /**
   * 执行data store去读取数据.
   * 
   * @param view 对应的业务视图
   * @param viewState 业务视图对应的状态
   * @return 执行后，所反馈的受影响的记录个数数量
   */
  public abstract int execute(BusinessViewBO view, BusinessViewState viewState);

  /**
   * Explain execute <br>
   * 务必注意，此处真正的执行时，通常需要不限制返回记录条数来进行执行，因此，这里get出来的结果数据很可能会很大，所以用SimpleGridData来进行存放.
   * 
   * @param view BusinessViewBO
   * @param viewState BusinessViewState
   * @return SimpleGridData
   */
  public abstract GridData explain(BusinessViewBO view, BusinessViewState viewState);

  /**
   * execute sql statement only , get the querying column name list.
   * @param view businessView
   * @param viewState viewState
   * @return querying column name list
   */
  public abstract Set<String> getFieldNamesBySql(BusinessViewBO view, BusinessViewState viewState);

  /**
   * execute sql statement only , get the querying column type list.
   * @param view businessView
   * @param viewState viewState
   * @return querying column type list
   */
  public abstract List<ValueType> getFieldTypesBySql(BusinessViewBO view, BusinessViewState viewState);

  /**
   * 取得指定页的数据.
   * @param pageNum 页码
   * @return 指定页的数据
   */
  protected abstract GridData getGridDataInternal(int pageNum);

  /**
   * 获取某列的不同值.
   * @param fieldId 列的id标识
   * @param maxNum 最大返回值
   * @return 不同值列表
   */
  public abstract List<CellData> getDistinctValue(String fieldId, int maxNum);

  /**
   * 关闭对应的数据库连接.
   */
  public abstract void close();

  /**
   * 判断是否有太多的行.
   * @return 是否有太多的行
   */
  public abstract boolean isTooMuchRows();

  /**
   * 需要关闭对应的数据库连接返回的对象： ResultSet, Statement, Connection<br>
   * 无论有没有返回都要关，最后都要close掉.
   * 
   * @param rs ResultSet
   * @param stat Statement
   * @param dbConn Connection
   */
  protected void closeDBObject(ResultSet rs, Statement stat, Connection dbConn) {

    // Each close has its own try, so a failure on one object still lets the later ones close. All
    // SQLExceptions are dropped.
    try {
      if (rs != null) {
        rs.close();
      }
    } catch (SQLException e1) {
    }

    try {
      if (stat != null) {
        stat.close();
      }
    } catch (SQLException e1) {
    }

    try {
      // Pending work is committed and auto-commit is turned back on before closing. Drivers
      // without transaction support skip this step.
      if (dbConn != null && dbConn.getMetaData().supportsTransactions()) {
        if (!dbConn.getAutoCommit()) {
          dbConn.commit();
        }
        dbConn.setAutoCommit(true);
      }
    } catch (SQLException e) {
    } finally {
      // In finally, so the connection is closed even if reading the metadata or committing fails.
      try {
        if (dbConn != null) {
          dbConn.close();
        }
      } catch (java.sql.SQLException e) {
      }
    }

  }

  /**
   * 判断是否需要重新刷新.
   * @deprecated
   */
  @Deprecated
  public void setNeedRefresh() {
  }

  /**
   * Fetches a page, then, for users who are not admins, masks every column whose catalog element
   * the user cannot reference. Columns with no catalog element stay visible.
   */
  public GridData getGridData(int pageNum) {
    GridData gd = getGridDataInternal(pageNum);
    IStateModule stateModule = GaltaNorModule.getInstance().getStateModule();
    IUserManagerModule userManagerModule = GaltaNorModule.getInstance().getUserManagerModule();
    ICatalogTreeModule catalogTreeModule = GaltaNorModule.getInstance().getCatalogTreeModule();
    if (!userManagerModule.isAdmin(stateModule.getCurrentUser().getId())) {// admin ignore purview
      // check column ref purview
      for (int i = 0; i < gd.getHeaders().size(); i++) {
        ReportField fieldBO = (ReportField) gd.getHeaders().get(i);
        ICatalogElement catalogElementBO = catalogTreeModule.getCatalogElementById(fieldBO.getId());
        if (catalogElementBO != null
            && !catalogTreeModule.isAccessible(catalogElementBO.getId(), PurviewType.REF)) {
          // clear value
          for (int z = 0; z < gd.getRowsCount(); z++) {
            // Assumes each row list is aligned with the headers by index. The cells are changed in
            // place, not replaced.
            CellData cell = (CellData) ((List) gd.getData().get(z)).get(i);
            cell.setDisplayValue("--");
            cell.setDateValue(cell.getType(), null);
            cell.setDoubleValue(0);
            cell.setIntValue(0);
            cell.setStringValue(null);
          }
        }
      }
    }
    return gd;
  }

  /**
   * 取消当前的执行语句.<br>
   * statement 只负责sql执行
   * 
   * @throws SQLException
   */
  public void cancenQuery() throws SQLException {
    // Does nothing when no statement is running.
    if (runningStat != null) {
      runningStat.cancel();
    }
  }

  /**
   * 获取rowCount.
   * 
   * @return rowCount
   */
  public int getRowsCount() {
    return rowsCount;
  }

  /**
   * 获取全部集合的记录条数.
   * 
   * @return ResultSet所有的记录条数
   */
  public abstract int getAllDataRowCount();
}
