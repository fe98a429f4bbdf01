/*
 * Fills computed columns of a result grid by parsing each column's expression once per row with
 * the ANTLR-generated CalcExprParser. calculate walks the output fields and takes the expression
 * of calculated or attribute fields that are not marked for SQL building. It writes each result
 * into the matching cell. The parser calls back into executeFunction for function calls, and
 * functions receive this Calculator, so they can read the current row, column, page number and
 * result store from its fields. Function instances are cached by upper-cased name for the life of
 * the object.
 */
package com.galtanor.querydata;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import bof.BOFException;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.metadata.BusinessAttributeBO;
import com.galtanor.metadata.BusinessViewCalcFieldBO;
import com.galtanor.metadata.BusinessViewOutputFieldBO;
import com.galtanor.metadata.CalcFieldBO;
import com.galtanor.querydata.calc.CalcExprLexer;
import com.galtanor.querydata.calc.CalcExprParser;
import com.galtanor.querydata.calc.func.CalcFunction;
import com.galtanor.querydata.store.DBSQLResultStore;
import com.galtanor.report.ReportField;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Calculator
{
	/**
	 * Loop counters of calculate; they hold the cell being evaluated so functions can read it
	 * through getRow and getColumn.
	 */
	private int row;
	private int column;
	private int pageNum;
	private DBSQLResultStore resultStore;
	/**
	 * Function instances keyed by upper-cased name; filled lazily by executeFunction and kept
	 * across calls.
	 */
	private Map<String, CalcFunction> funcs = new HashMap<String, CalcFunction>();

	public void calculate(DBSQLResultStore resultStore, int pageNum,
			GridData data)
	{
		try
		{
			this.pageNum = pageNum;
			this.resultStore = resultStore;
			List<ReportField> outputs = resultStore.getBusinessViewState()
					.getOutputFields();
			for (column = 0; column < outputs.size(); column++)
			{
				BusinessViewOutputFieldBO output = outputs.get(column)
						.getBusinessViewField();
				//获取表达式 若有 则计算
				if (output.getReferencedField() instanceof BusinessViewCalcFieldBO
						|| output.getReferencedField() instanceof CalcFieldBO
						|| output.getReferencedField() instanceof BusinessAttributeBO)
				{
					String expr = "";
					if (output.getReferencedField() instanceof BusinessViewCalcFieldBO)
					{
						BusinessViewCalcFieldBO calcField = (BusinessViewCalcFieldBO) output
								.getReferencedField();
						// Fields marked to be built into SQL are skipped here, and their cells are
						// left untouched.
						if (calcField.isBuildSql())
							continue;
						expr = calcField.getExpression().getPreviewText();
					} else if (output.getReferencedField() instanceof CalcFieldBO)
					{
						CalcFieldBO calcField = (CalcFieldBO) output
								.getReferencedField();
						if (calcField.getIsBuildSql())
							continue;
						expr = calcField.getExpression().getPreviewText();
					} else if (output.getReferencedField() instanceof BusinessAttributeBO)
					{
						BusinessAttributeBO attField = (BusinessAttributeBO) output
								.getReferencedField();
						if (attField.getIsBuildSql())
							continue;
						expr = attField.getExpression().getPreviewText();
					}
					// A new lexer and parser is built for each row, and functions see which row it
					// is through this Calculator's row field. A parse error aborts the whole run,
					// and cells written before it keep their new values.
					for (row = 0; row < data.getRowsCount(); row++)
					{
						expr = expr.trim();
						CalcExprLexer lexer = new CalcExprLexer(
								new StringReader(expr));
						CalcExprParser parser = new CalcExprParser(lexer);
						parser.setCalculator(this);
						parser.setExpr(expr);
						Object value = parser.expr();
						List<CellData> rowData = data.getData().get(row);
						// Only StringBuilder, Integer and Double results set a typed value; any
						// other result sets only the display text, and null sets the display text
						// to null.
						if (value instanceof StringBuilder)
							rowData.get(column).setStringValue(value.toString());
						else if (value instanceof java.lang.Integer)
						{
							rowData.get(column).setIntValue((Integer) value);
						} else if (value instanceof java.lang.Double)
						{
							rowData.get(column)
									.setDoubleValue((Double) value);
						}

						rowData.get(column).setDisplayValue(value == null ? null : value.toString());
					}
				}
			}
		} catch (RecognitionException e)
		{
			// The failing line and column go into the detail, for example "1:7".
			throw new BOFException(GaltaNorErrorCode.EXPR_PARSE_ERROR)
					.setDetail(e.getLine() + ":" + e.getColumn());
		} catch (TokenStreamException e)
		{
			throw new BOFException(GaltaNorErrorCode.EXPR_PARSE_ERROR);
		}
	}

	public Object executeFunction(String text, List<Object> args)
	{
		// Names are matched case-insensitively: "sum" becomes "SUM" and loads
		// com.galtanor.querydata.calc.func.SUM through its no-argument constructor. Any failure to
		// load, create or cast it is reported as EXPR_PARSE_ERROR.
		text = text.toUpperCase();
		CalcFunction func = funcs.get(text);
		if (func == null)
		{
			try
			{
				func = (CalcFunction) Class.forName(
						"com.galtanor.querydata.calc.func." + text)
						.newInstance();
			} catch (Exception e)
			{
				throw new BOFException(GaltaNorErrorCode.EXPR_PARSE_ERROR);
			}
			funcs.put(text, func);
		}
		return func.execute(this, args);
	}

	public int getRow()
	{
		return row;
	}

	public void setRow(int row)
	{
		this.row = row;
	}

	public int getColumn()
	{
		return column;
	}

	public void setColumn(int column)
	{
		this.column = column;
	}

	public int getPageNum()
	{
		return pageNum;
	}

	public void setPageNum(int pageNum)
	{
		this.pageNum = pageNum;
	}

	public DBSQLResultStore getResultStore()
	{
		return resultStore;
	}

	public void setResultStore(DBSQLResultStore resultStore)
	{
		this.resultStore = resultStore;
	}
}
