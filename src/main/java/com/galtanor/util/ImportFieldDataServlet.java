/*
 * Handles a multipart upload of an Excel file for a report held in the session, and turns the
 * file's values into SQL that loads them into a pooled temporary table. After checking that a user
 * is logged in, it finds the report by the clientId field and the file by the excelFile field. The
 * first cell of the first sheet must equal the alias of one of the report's fields. Column A of
 * the following rows supplies the values, with duplicates removed. The SQL, the matched field and
 * the table name go to the report, and the response is a script calling
 * parent.dialog.finishedUpLoad.
 */
package com.galtanor.util;

import bof.BOFException;
import bof.oltp.GaltaNorModule;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.client.simplereport.TempTablePool;
import com.galtanor.report.ReportField;
import com.galtanor.report.SimpleReportBO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 导入数据的servlet
 * 
 */
public class ImportFieldDataServlet extends HttpServlet
{
  private static final Logger log = Logger.getLogger(ImportFieldDataServlet.class);
  private static final long serialVersionUID = 1L;

  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    ServletOutputStream sos = response.getOutputStream();

    FileItemFactory factory = new DiskFileItemFactory();
    ServletFileUpload upload = new ServletFileUpload(factory);
    upload.setHeaderEncoding("GBK");

    // 报表数据实例
    SimpleReportBO report = null;
    // Excel文件句柄
    FileItem excelFile = null;
    try
    {
      // The session and request are set on the state module before the login check and the
      // clientId lookup, which both go through it.
      GaltaNorModule.getInstance().getStateModule().setSession(request.getSession());
      GaltaNorModule.getInstance().getStateModule().setRequest(request);
      if (GaltaNorModule.getInstance().getStateModule().getCurrentUser() == null)
        throw new BOFException(GaltaNorErrorCode.CLIENT_USER_NOT_LOGIN);

      @SuppressWarnings("unchecked")
      List<FileItem> items = upload.parseRequest(request);

      // 逐个取参数
      for (FileItem item : items)
      {
        String fieldName = item.getFieldName();
        // Items may arrive in any order. Both are collected before use, and a repeated field name
        // keeps its last occurrence.
        if (fieldName.equals("clientId"))
        {
          String clientId = item.getString();
          report = (SimpleReportBO) GaltaNorModule.getInstance().getStateModule().getSessionAttribute(clientId);
        }
        else if (fieldName.equals("excelFile"))
        {
          excelFile = item;
        }
      }

      if (report == null || excelFile == null)
        throw new IllegalArgumentException("错误的参数");

      ReportField destRelatedField = null;
      Map<String, String> dataMap = new HashMap<String, String>();

      @SuppressWarnings("unused")
      int rowsPerSheet = 65536;
      // finished stops both loops, so a missing row or a blank first cell ends reading entirely,
      // not just the current sheet.
      boolean finished = false;

      // 用POI库的API打开文件
      HSSFWorkbook workBook = new HSSFWorkbook(excelFile.getInputStream());
      int nums = workBook.getNumberOfSheets();
      for (int i = 0; i < nums && !finished; i++)
      {
        HSSFSheet sheet = workBook.getSheetAt(i);
        // 65536 is the row limit of an .xls sheet. Reading moves on to the next sheet only when a
        // sheet is filled to that limit, and that sheet's row 0 is then neither header nor data.
        for (int j = 0; j < 65536; j++)
        {
          HSSFRow row = sheet.getRow(j);
          // 没有行了
          if (row == null)
          {
            finished = true;
            break;
          }

          HSSFCell cell = row.getCell((short) 0);
          if (cell == null || "".equals(cell.toString().trim()))
          {
            finished = true;
            break;
          }
          else
          {
            String text = cell.toString().trim();

            // Alias matching is exact against the trimmed cell text. If no field matches, the
            // upload fails with that text as the detail.
            if (i == 0 && j == 0)
            {
              // 第一行要检查第一列内容和目标字段名是否相同
              for (ReportField field : report.getAllFields())
              {
                String alias = field.getAlias();
                if (alias.equals(text))
                {
                  destRelatedField = field;
                  break;
                }
              }

              if (destRelatedField == null)
              {
                // 字段不存在
                throw new BOFException(GaltaNorErrorCode.BUSINESSVIEW_RUNTIME_FIELD_NOT_EXSIST).setDetail(text);
              }
            }
            else if (j != 0)
            {
              // The map serves only as a set of keys, so repeated values are stored once and the
              // row order is lost.
              dataMap.put(text, null);
            }
          }
        }
      }
      // 存到临时数据表中去
      if (dataMap.size() > 0)
      {
        List<String> dataList = new ArrayList<String>();
        for (String key : dataMap.keySet())
        {
          dataList.add(key);
        }

        int rowsPerInsert = 500;
        int totalRows = dataList.size();
        // The number of 500-row batches, rounded up: 1201 values give (1200 / 500) + 1 = 3
        // statements holding 500, 500 and 201 selects.
        int insertCount = (((totalRows - 1) / 500) + 1);
        int index = 0;
        StringBuilder sbSql = new StringBuilder();
        String dsid = report.getBusinessView().getDataSourceID();
        String tempTableName = TempTablePool.getPool(dsid).getNext();

        for (int i = 0; i < insertCount; i++)
        {
          if (i > 0)
            sbSql.append(";");

          // Each batch is one insert whose rows come from single-row selects against dual, joined
          // by union and separated from other batches by semicolons.
          sbSql.append("insert into " + tempTableName + " (col1) ");

          for (int j = 0; j < rowsPerInsert; j++)
          {
            index = (i * rowsPerInsert) + j;
            if (index < totalRows)
            {
              if (j > 0)
                sbSql.append(" union ");
              // 单引号转义，避免单元格内容破坏SQL
              sbSql.append("select '").append(dataList.get(index).replace("'", "''")).append("' from dual");
            }
          }
        }
        // The SQL is only built here, not run. If no values follow the header, nothing is passed
        // and the upload still reports success.
        report.setTransmitInfo(sbSql.toString(), destRelatedField, tempTableName, dsid);
      }

      // 显示成功
      sos.write("<script>parent.dialog.finishedUpLoad(true,'导入成功')</script>".getBytes());
    }
    catch (Exception e)
    {
      log.error("Error", e);
      response.setHeader("Content-Disposition", "");
      response.setContentType("text/html; charset=GBK");

      // 转义后再放入脚本字符串中
      String message = String.valueOf(e.getMessage()).replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
      String text = "<script>parent.dialog.finishedUpLoad(true,'" + message + "');</script>";
      sos.write(text.getBytes("GBK"));
    }
  }
}
