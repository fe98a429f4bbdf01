/*
 * Turns the rows of a JDBC ResultSet into a GridData grid of typed cells, each with a display
 * string, for the report fields given. Each row is built by walking the result set columns in
 * order. A column whose label starts with 'A' adds no cell; it is read as a flag that marks a
 * warning on the current row. Every other column is read as the type its report field declares,
 * then given a display value from its transform rule if one exists, or else from its data format.
 * Warnings, headers and rows all go to the GridData, which is returned.
 */
package com.galtanor.util;

import bof.BOFException;
import bof.util.StringUtil;
import bof.util.ValueType;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.metadata.DataFormatBO;
import com.galtanor.metadata.TransformRuleBO;
import com.galtanor.querydata.CellData;
import com.galtanor.querydata.GridData;
import com.galtanor.report.ReportField;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class GridDataUtil
{
  /**
   * 将结果集转换为GridData对象
   * 
   * @param rs 结果集
   * @param reportFields 明细字段
   * @param charset 字符集
   * @return GridData对象
   * @throws SQLException 数据库访问操作失败
   */
  public static GridData resultSetToGridData(ResultSet rs, List<ReportField> reportFields, String charset)
      throws SQLException
  {
    // Passing Integer.MAX_VALUE lets the row count never stop the read, so every row of the result
    // set is converted.
    return resultSetToGridData(rs, reportFields, charset, Integer.MAX_VALUE);
  }

  /**
   * 将结果集转换为GridData对象
   * 
   * @param rs 结果集
   * @param reportFields 明细字段
   * @param charset 字符集
   * @param maxRow 最大返回行数
   * @return GridData对象
   * @throws SQLException 数据库访问操作失败
   */
  public static GridData resultSetToGridData(ResultSet rs, List<ReportField> reportFields, String charset, int maxRow)
      throws SQLException
  {
    GridData result = new GridData();

    // The headers are the report field list as passed in, flag columns included in no way.
    result.setHeaders(reportFields);

    ResultSetMetaData meta = rs.getMetaData();
    List<List<CellData>> data = new ArrayList<List<CellData>>();

    // One formatter and one rule object are made per call and reused for every cell; ruleId is a
    // scratch variable that is reset before each use.
    DataFormatBO format = new DataFormatBO();

    TransformRuleBO ruleBO = new TransformRuleBO();
    String ruleId = null;

    int rows = 0;
    // rs.next() runs before the count test, so reaching the limit still moves the cursor one row
    // on. With maxRow 2 and five rows, rows 1 and 2 are kept, then next() moves to row 3, 2 < 2
    // fails and the loop ends. A maxRow of zero or less keeps no rows.
    while (rs.next() && (rows++) < maxRow)
    {
      // The row is added to data before its cells are filled, so data.size() - 1 is this row's
      // index during the column loop.
      List<CellData> row = new ArrayList<CellData>(reportFields.size());
      data.add(row);

      for (int i = 1; i <= meta.getColumnCount(); i++)
      {
        String colName = meta.getColumnLabel(i);

        // Flag columns give no cell, so a row holds only data cells. A column labelled "APRICE"
        // whose value is positive or true marks a warning on "PRICE" for this row.
        if (!StringUtil.isNullOrEmpty(colName) && colName.charAt(0) == 'A')
        {
          switch (meta.getColumnType(i))
          {
            case Types.BOOLEAN:
              // A SQL NULL reads as false here, and as zero for the numeric types below, so it
              // never marks a warning; flag columns of any other SQL type are ignored.
              if (rs.getBoolean(i))
                result.setWarning(data.size() - 1, colName.substring(1));

              break;
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
              if (rs.getInt(i) > 0)
                result.setWarning(data.size() - 1, colName.substring(1));

              break;
            case Types.REAL:
              if (rs.getFloat(i) > 0)
                result.setWarning(data.size() - 1, colName.substring(1));

              break;
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.NUMERIC:
              if (rs.getDouble(i) > 0)
                result.setWarning(data.size() - 1, colName.substring(1));

              break;
          }
        }
        else
        {
          CellData cell = new CellData();

          ValueType dataType = null;
          // 如果是聚集计数的话，强制为整型
          switch (reportFields.get(i - 1).getAggregateMethod())
          {
            case DISTINCT_COUNT:
            case COUNT:
              dataType = ValueType.INTEGER;
              break;
            default:
              dataType = reportFields.get(i - 1).getDataType();
          }

          switch (dataType)
          {
            case INTEGER:
              switch (meta.getColumnType(i))
              {
                /*
                 * 作为整型数据，该属性的数据库字段类型可能为: 1. BigInt, Int, TinyInt,
                 * SmallInt 这些通过一般处理即可
                 * 
                 * 2. VarChar|Char 等字符串类型，这里必须进行显式的类型转换
                 */
                case Types.BIGINT:
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.TINYINT:
                default:
                  // Every SQL type not listed below, as well as the integer types, is read with
                  // getInt.
                  cell.setIntValue(rs.getInt(i));
                  break;
                case Types.VARCHAR:
                case Types.CHAR:
                case Types.LONGVARCHAR:
                  try
                  {
                    // A NULL string leaves the cell's int value unset. Text that is not an
                    // integer, such as "12a", throws a BOFException with SQL_TYPE_ERROR that names
                    // the field's alias.
                    String str = rs.getString(i);
                    if (str != null)
                      cell.setIntValue(Integer.parseInt(rs.getString(i)));
                  }
                  catch (NumberFormatException ex)
                  {
                    throw new BOFException(GaltaNorErrorCode.SQL_TYPE_ERROR)
                        .setDetail("把 '" + reportFields.get(i - 1).getAlias() + "' 从字符串型转换成整型");
                  }
                  break;
              }
              // wasNull refers to the last getter called. When the string was NULL, the first
              // getString was that last call, so the display value is not set.
              if (!rs.wasNull())
              {
                ruleId = reportFields.get(i - 1).getTransformRule();
                // A transform rule, if present, takes priority over the field's data format.
                if (ruleBO.hasTransformRule(ruleId))
                {
                  cell.setDisplayValue(ruleBO.transformInteger(cell.getIntValue(), ruleId));
                }
                else
                  cell.setDisplayValue(format.formatInteger(cell.getIntValue(), reportFields.get(i - 1).getDataFormat()));
              }
              break;
            case DOUBLE:
              switch (meta.getColumnType(i))
              {
                case Types.BIGINT:
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.TINYINT:
                default:
                  cell.setDoubleValue(rs.getDouble(i));
                  break;
                case Types.VARCHAR:
                case Types.CHAR:
                case Types.LONGVARCHAR:
                  try
                  {
                    String str = rs.getString(i);
                    if (str != null)
                      cell.setDoubleValue(Double.parseDouble(rs.getString(i)));
                  }
                  catch (NumberFormatException ex)
                  {
                    throw new BOFException(GaltaNorErrorCode.SQL_TYPE_ERROR)
                        .setDetail("把 '" + reportFields.get(i - 1).getAlias() + "' 从字符串型转换成整型");
                  }
                  break;
                case Types.FLOAT:
                case Types.REAL:
                {
                  // 先取成float，再经Float.toString转成double，
                  // 使double值与float的十进制表示一致
                  float floatValue = rs.getFloat(i);
                  // from float to double string
                  double doubleValue = Double.valueOf(Float.toString(floatValue));
                  // Widening 0.1f straight to double gives 0.10000000149011612, but going through
                  // Float.toString gives 0.1.
                  cell.setDoubleValue(doubleValue);
                  break;
                }
              }
              if (!rs.wasNull())
              {
                ruleId = reportFields.get(i - 1).getTransformRule();
                if (ruleBO.hasTransformRule(ruleId))
                {
                  cell.setDisplayValue(ruleBO.transformDouble(cell.getDoubleValue(), ruleId));
                }
                else
                  cell.setDisplayValue(format.formatDouble(cell.getDoubleValue(), reportFields.get(i - 1)
                      .getDataFormat()));
              }
              break;
            case STRING:
              // When charset is null the text is kept as read, with no conversion.
              String oldStr = rs.getString(i);
              String newStr = oldStr;
              // 针对字符集做数据库本地字符集和系统字符集的转换
              if (charset != null)
                newStr = StringUtil.changeCharsetFrom(oldStr, charset);
              cell.setStringValue(newStr);

              // Unlike the numeric and date cases, the display value is set here even when the
              // column is NULL.
              ruleId = reportFields.get(i - 1).getTransformRule();
              if (ruleBO.hasTransformRule(ruleId))
              {
                cell.setDisplayValue(ruleBO.transformString(newStr, ruleId));
              }
              else
                cell.setDisplayValue(format.formatString(newStr, reportFields.get(i - 1).getDataFormat()));
              break;
            case DATE:
              // A NULL date leaves the display value unset. TIME and DATETIME below follow the
              // same rule, using getTime and getTimestamp.
              cell.setDateValue(ValueType.DATE, rs.getDate(i));
              if (cell.getDateValue() != null)
              {
                ruleId = reportFields.get(i - 1).getTransformRule();
                if (ruleBO.hasTransformRule(ruleId))
                {
                  cell.setDisplayValue(ruleBO.transformDate(cell.getDateValue(), ruleId));
                }
                else
                  cell.setDisplayValue(format.formatDate(cell.getDateValue(), reportFields.get(i - 1).getDataFormat()));
              }
              break;
            case TIME:
              cell.setDateValue(ValueType.TIME, rs.getTime(i));
              if (cell.getDateValue() != null)
              {
                ruleId = reportFields.get(i - 1).getTransformRule();
                if (ruleBO.hasTransformRule(ruleId))
                {
                  cell.setDisplayValue(ruleBO.transformTime(cell.getDateValue(), ruleId));
                }
                else
                  cell.setDisplayValue(format.formatTime(cell.getDateValue(), reportFields.get(i - 1).getDataFormat()));
              }
              break;
            case DATETIME:
              cell.setDateValue(ValueType.DATETIME, rs.getTimestamp(i));
              if (cell.getDateValue() != null)
              {
                ruleId = reportFields.get(i - 1).getTransformRule();
                if (ruleBO.hasTransformRule(ruleId))
                {
                  cell.setDisplayValue(ruleBO.transformTimestamp(cell.getDateValue(), ruleId));
                }
                else
                  cell.setDisplayValue(format
                      .formatTimestamp(cell.getDateValue(), reportFields.get(i - 1).getDataFormat()));
              }
              break;
            default:
              // This is for field types with no case above. The cell gets an empty value and shows
              // the field's declared type name in angle brackets.
              cell.setStringValue("");
              cell.setDisplayValue("<" + reportFields.get(i - 1).getDataType().name() + ">");
              break;
          }
          row.add(cell);
        }
      }
    }
    // The rows are attached only once the loop ends. A SQLException or BOFException thrown part
    // way through therefore returns no partial grid.
    result.setData(data);

    return result;
  }
}
