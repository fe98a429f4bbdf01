/*
 * Turns a report's first grid into an Excel .xls workbook with Apache POI HSSF and streams it to
 * the HTTP response. export() prepares the report and opens a workbook, either loaded from the
 * report's template stream or created blank. It then calls one of two exportGridData layouts: a
 * template-driven one that places headers and columns at template positions, or a standard one
 * with a parameter block, a header row and data below. Both layouts write typed cells and
 * jump-field columns, then optionally merge equal neighbouring cells. The merge helpers share the
 * cellProps map, so the vertical pass must run before the two horizontal passes that read its
 * marks. Finally, rendered chart images are anchored below or beside the grid.
 */
package com.galtanor.export;

import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.oltp.GaltaNorModule;
import bof.util.StringUtil;

import com.galtanor.metadata.DataFormatBO;
import com.galtanor.querydata.CellData;
import com.galtanor.querydata.GridData;
import com.galtanor.report.Chart;
import com.galtanor.report.GetFusionChartXml;
import com.galtanor.report.JumpStore;
import com.galtanor.report.ReportField;
import com.galtanor.report.ReportParameterBO;
import com.galtanor.report.SimpleReportBO;
import com.galtanor.util.ExportType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

/**
 * Excel implementation of Export; getExportType reports ExportType.EXCEL and export() writes the
 * whole file.
 */
public class ExcelExport extends Export {
	private static final Logger log = Logger.getLogger(ExcelExport.class);
	/**
	 * Merge marks for one cell, written by mergedRegionRow and MergedRegionCol. span is the number
	 * of rows a vertical merge covers, stored on that merge's first cell and 1 elsewhere.
	 * rowSpanChange marks the first cell of any region, and hidder marks the cells a region
	 * covers.
	 */
	class CellProp {
		int span;//行合并长度,或者列合并长度
		boolean rowSpanChange;// 单元格内容是否改变
		boolean hidder;// 是否是隐藏的
		CellProp(int span, boolean rowSpanChange, boolean hidder) {
			this.span = span;
			this.rowSpanChange = rowSpanChange;
			this.hidder = hidder;
		}
	}

	/**
	 * Keyed by the HSSFCell objects that getCell returns. A cell that getCell reports as missing
	 * is stored under the null key, so all missing cells share one entry.
	 */
	private HashMap<HSSFCell, CellProp> cellProps = new HashMap<HSSFCell, CellProp>();

	/**
	 * Returns the marks stored for this cell, or null when no merge touched it.
	 */
	private CellProp getCellProp(HSSFCell cell) {
		return cellProps.get(cell);
	}
	@Override
	public ExportType getExportType() {
		return ExportType.EXCEL;
	}
	/**
	 * 导出到手工定制的Excel中
	 * @param status
	 * @param report
	 * @param wb
	 * @param sheet
	 * @param template
	 * @throws IOException
	 */
	public void exportGridData(ExportStatus status, SimpleReportBO report, HSSFWorkbook wb,
			HSSFSheet sheet, ExcelTemplateDefine template) throws IOException {
		ReportField field;
		Position pos;
		short index;
		HSSFRow headRow = null;
		HSSFCell cell;
		HSSFCell dataCell;
		status.setMessage(ExportMessage.GET_GRID_DATA.toString());
		// Only grid 0 is exported; jumpStore is null when the report has no column jumps.
		GridData data = report.getGridData(0);
		JumpStore jumpStore = report.getColJumpStore();
		// The headers must reach the template before the getHeaderPosition and getDataColumn
		// lookups below.
		template.setReportFields(data.getHeaders());
		int fromRow = template.getFirstDataRow();
		//填充固定高度的地方(顶部)
		List<AdditionalData> fixedData = template.getFixedData();
		// With startRow 0 and offset 0, each fixed item lands on its own template row.
		fillAddtionalData(sheet, 0, fixedData, report, 0);
		List<AdditionalData> tails = template.getTailData();		
		// Only fields that the template positions get a header cell, and existing cells are reused
		// so the template's formatting stays. After the loop, headRow is the row of the last
		// positioned header.
		for (index = 0; index < data.getHeaders().size(); index++) {
			field = data.getHeaders().get(index);
			pos = template.getHeaderPosition(field);
			if (pos != null) {
				headRow = sheet.getRow(pos.getRow());
				if (headRow == null) {
					headRow = sheet.createRow(pos.getRow());
				}
				cell = headRow.getCell(pos.getCol());
				if (cell == null) {
					cell = headRow.createCell(pos.getCol());
				}
				cell.setCellValue(new HSSFRichTextString(field.getAlias()));
			}
		}
		// add jump field
		if (jumpStore != null && headRow != null) {
			index = (short) data.getHeaders().size();
			for (String alias : jumpStore.getTransmitFieldAliasList()) {
				cell = headRow.createCell(index++, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue(new HSSFRichTextString(alias));
			}
		}
		// lastDataRow is the row just after the data, capped at 65520; for example, fromRow 5 with
		// 100 data rows gives 105.
		int lastDataRow = 0;
		if (((fromRow + data.getData().size()) <= 65520)) {
			lastDataRow = fromRow + data.getData().size();
		} else {
			lastDataRow = 65520;
		}
		
		//如果有设置如果 数据量超出设置值，要上移动单元格
		if (template.getTailStartRow() > 0 && (lastDataRow - template.getTailStartRow()) != 0)
		    sheet.shiftRows(template.getTailStartRow(), template.getTailStartRow()+15, lastDataRow - template.getTailStartRow());
		HSSFCellStyle stringCellStyle = wb.createCellStyle();
		stringCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		// The date, time and datetime styles are created once and shared by every cell of that
		// type, not made per cell.
		HSSFCellStyle dateCellStyle = wb.createCellStyle();
		dateCellStyle.setDataFormat(wb.createDataFormat().getFormat("yyyy-m-d"));
		HSSFCellStyle timeCellStyle = wb.createCellStyle();
		timeCellStyle.setDataFormat(wb.createDataFormat().getFormat("h:mm:ss"));
		HSSFCellStyle datetimeCellStyle = wb.createCellStyle();
		datetimeCellStyle.setDataFormat(wb.createDataFormat().getFormat("yyyy-m-d h:mm"));
		
		//取得列对应地cellStyle
		Map<ReportField, HSSFCellStyle> cellStyles = getFieldDataCellStyles(sheet, template, data.getHeaders(), fromRow);

		// minRow is the number of rows that can be written and is used as the progress divisor.
		// Progress climbs to 0.9, and if there are no rows the loop never divides.
		int minRow = Math.min(data.getData().size(), 65520 - fromRow);
		short c;
		// rowB, rowE and colB bound the merge area. rowE ends as the last row written, and colB is
		// the template column of the first cell placed.
		int rowB = fromRow;
		int rowE = 0;
		int colB = 0;
		boolean colBSet = false;
		status.setMessage(ExportMessage.ADD_TO_FILE.toString());
		// Stops at the end of the data, past row 65520, or as soon as the status is interrupted.
		for (int i = 0; i < data.getData().size() && (fromRow + i <= 65520) && !status.isInterrupted(); i++) {
			List<CellData> row = data.getData().get(i);
			status.setProgress(0.9 * i / minRow);
			HSSFRow dataRow = sheet.createRow(fromRow + i);
			rowE = fromRow + i;
			for (index = 0; index < row.size(); index++) {
				CellData cell0 = row.get(index);
				if (cell0 == null || cell0.getType() == null) {
					continue;
				}
				// A cell is matched to its header by position, and a column of -1 means the
				// template does not place that field.
				field = data.getHeaders().get(index);
				c = template.getDataColumn(field);
				if (c != -1) {
					if (!colBSet) {
						colB = c;
						colBSet = true;
					}
					// A column with no width gets 2048, which is eight characters in POI's
					// 1/256-character units.
					if (sheet.getColumnWidth(c) <= 0) {
						sheet.setColumnWidth(c, (short) 2048);
					}
					dataCell = dataRow.getCell(c);
					if (dataCell == null) {
						dataCell = dataRow.createCell(c);
					}
					//设置对应列的式样
					HSSFCellStyle tmpStyle = cellStyles.get(field);
					if (tmpStyle != null) {
						dataCell.setCellStyle(tmpStyle);
					}
					
					// Date-like cells get their display text, or become blank when the cell has no
					// date value.
					switch (cell0.getType()) {
					case DATE:
						dataCell.setCellStyle(dateCellStyle);
						if (cell0.getDateValue() != null){
							dataCell.setCellValue(cell0.getDisplayValue());
						}
						else
							dataCell.setCellType(HSSFCell.CELL_TYPE_BLANK);
						break;
					case DATETIME:
						dataCell.setCellStyle(datetimeCellStyle);
						if (cell0.getDateValue() != null){
							dataCell.setCellValue(cell0.getDisplayValue());
						}
						else
							dataCell.setCellType(HSSFCell.CELL_TYPE_BLANK);
						break;
					case TIME:
						dataCell.setCellStyle(timeCellStyle);
						if (cell0.getDateValue() != null){
							dataCell.setCellValue(cell0.getDisplayValue());
						}
						else
							dataCell.setCellType(HSSFCell.CELL_TYPE_BLANK);
						break;
					case STRING:
						dataCell.setCellType(HSSFCell.CELL_TYPE_STRING);
						dataCell.setCellValue(new HSSFRichTextString(cell0.getDisplayValue()));
						break;
					// Display text is parsed as a double, so "12.5" becomes the number 12.5. Text
					// that does not parse, such as "1,200", is stored as text instead.
					case DOUBLE:
						dataCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
						if (cell0.getDisplayValue() != null){
							String str = cell0.getDisplayValue();
							try{
								dataCell.setCellValue(Double.parseDouble(str));
							}
							catch(Exception ex)
							{
								dataCell.setCellValue(str);
							}
						}
						else
							dataCell.setCellType(HSSFCell.CELL_TYPE_BLANK);
						break;
					// Same as the double case but parsed with parseInt, so "3.0" fails and is
					// stored as text.
					case INTEGER:
						dataCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
						if (cell0.getDisplayValue() != null){
							String str = cell0.getDisplayValue();
							try{
								dataCell.setCellValue(Integer.parseInt(str));
							}
							catch(Exception ex)
							{
								dataCell.setCellValue(str);
							}
						}
						else
							dataCell.setCellType(HSSFCell.CELL_TYPE_BLANK);
						break;
					}
				}
			}
			
			//输出关联字段到excel中
			if(jumpStore != null && jumpStore.getTransmitFieldList().size() > 0){
				List<String> keyId = new ArrayList<String>();
				List<String> keyVal = new ArrayList<String>();
				List<ReportField> fields = report.getAllFields();
				for(int j = 0; j < fields.size(); j++){
					String tempId = fields.get(j).getId();
					if(jumpStore.getRelatedFieldIdMap().values().contains(tempId)){
						keyId.add(tempId);
						keyVal.add(row.get(j).getDisplayValue());
					}
				}
				List<String> vals = jumpStore.getRowData(keyId,keyVal);
				if(vals != null){
					// index starts one before row.size() and is incremented before use, so the
					// first jump value lands in column row.size(). That is a raw position, not a
					// template column.
					index = (short)(row.size() - 1);
					for(int k = 0; k < vals.size(); k++){
						index++;
						String displayValue = vals.get(k);
						dataCell = dataRow.createCell(index);
						dataCell.setCellType(HSSFCell.CELL_TYPE_STRING);
						dataCell.setCellValue(new HSSFRichTextString(displayValue));
					}
				}
			}
		}
		
		status.setMessage(ExportMessage.MERGE_REGION.toString());
		
		// An empty client config is replaced by "{}" on the report itself so the JSON parse
		// succeeds; the change stays on the report.
		String clientConfig = report.getClientConfig();
		if(StringUtil.isNullOrEmpty(clientConfig))
			report.setClientConfig("{}");
		JSONObject json = new JSONObject(report.getClientConfig());
		// Merging runs only when gridProp has all three keys. mergeMaxCol counts columns from
		// colB, so colB 2 with mergeMaxCol 3 covers columns 2 to 4.
		if(json.has("gridProp")){
			JSONObject gridProp = (JSONObject)json.get("gridProp");
			if(gridProp.has("mergeMaxCol") && gridProp.has("mergeZ") && gridProp.has("mergeH")){
				int mergeMaxCol = gridProp.getInt("mergeMaxCol");
				boolean mergeZ = gridProp.getBoolean("mergeZ");
				boolean mergeH = gridProp.getBoolean("mergeH");
				// The vertical pass goes first because the horizontal passes skip or compare cells
				// using the marks it leaves in cellProps.
				if (mergeZ) {
					addMergedRegionRow(sheet, rowB, rowE, colB, mergeMaxCol - 1+colB);
				}
				if (mergeH) {
					addMergedRegionCol(sheet, rowB, rowE, colB, mergeMaxCol - 1+colB);
					addMergedRegionColG(sheet, rowB, rowE, colB, mergeMaxCol - 1+colB);
				}
			}	
	   }
		
		//填充尾部数据
		if (tails.size()>0)
		{
			// Each tail item is placed relative to lastDataRow. For example, an item at template
			// row tailStartRow+2 lands at lastDataRow+2.
			fillAddtionalData(sheet, lastDataRow, tails, report, template.getTailStartRow());		
		}
	}
	
	
	/**
	 * 取得列的cellStyle
	 * @param sheet
	 * @param template
	 * @param fields
	 * @param dataStartRow
	 * @return
	 */
	private Map<ReportField, HSSFCellStyle> getFieldDataCellStyles(HSSFSheet sheet, ExcelTemplateDefine template
			, List<ReportField> fields, int dataStartRow){
		// A field maps to null when the first data row or its cell is missing, and the caller then
		// keeps the cell's own style.
		Map<ReportField, HSSFCellStyle> rtn = new HashMap<ReportField, HSSFCellStyle>();	
		
		for(ReportField field : fields){
			HSSFRow tmpRow = sheet.getRow(dataStartRow);
			if(tmpRow == null){
				rtn.put(field, null);
				continue;
			}
			short c = template.getDataColumn(field);
			HSSFCell tmpCell = tmpRow.getCell(c);
			if(tmpCell == null){
				rtn.put(field, null);
				continue;
			}			
			rtn.put(field, tmpCell.getCellStyle());					
		}
		
		return rtn;
	}
	
	//填充非表格部分
	private void fillAddtionalData(HSSFSheet sheet, int startRow, List<AdditionalData> dataList,SimpleReportBO report,int offsetRow)
	{		
		// The target row is startRow + item row - offsetRow; for example, 105 + 12 - 10 gives 107.
		for (int i=0;i<dataList.size();i++)
		{
			AdditionalData tmpData = dataList.get(i);
			int toRow =  startRow + tmpData.row - offsetRow;	
			//对于行超过Excel范围之类时跳过
			if (toRow >65535 || toRow < 0)
			{
				// Items outside rows 0 to 65535 are logged and skipped, and the remaining items
				// are still written.
				log.warn("Rows too large " +(startRow + tmpData.row - offsetRow) + ":" +tmpData.value);
				continue;
			}
		    HSSFRow dataRow = sheet.getRow(toRow );
		    if (dataRow == null)
		    	dataRow = sheet.createRow(toRow );
		    HSSFCell dataCell = dataRow.getCell(tmpData.col);
		    if (dataCell == null)
		    {
		    	dataCell =  dataRow.createCell(tmpData.col, HSSFCell.CELL_TYPE_STRING);
		    }
		    
		    // FQ_FORMULA items are evaluated against the report by a new TemplateFunction, and the
		    // result is written as text.
		    if(tmpData.cellDataType == CellDataType.FQ_FORMULA){
		    	TemplateFunction templateFunction = new TemplateFunction();
				templateFunction.setCurrentReport(report);
				String value = templateFunction.execute(tmpData.value);
				// A formula cell is switched to string type first so the text written next
				// replaces the formula.
				if(dataCell.getCellType() == HSSFCell.CELL_TYPE_FORMULA){
					dataCell.setCellType(HSSFCell.CELL_TYPE_STRING);
				}
		    	dataCell.setCellValue(new HSSFRichTextString(value));
		    }
		    else{
		    	//如果该单元格有公式被更新数据则公式消失
		    	if(dataCell.getCellType() == HSSFCell.CELL_TYPE_FORMULA){
		    		dataCell.setCellType(HSSFCell.CELL_TYPE_STRING);
		    	}
		    	dataCell.setCellValue(new HSSFRichTextString(tmpData.value));		    	
		    }
		  
		}
	}
	
	
	/**
	 * 标准方式导出
	 * @param status
	 * @param report
	 * @param wb
	 * @param sheet
	 * @throws IOException
	 */
	public void exportGridData(ExportStatus status, SimpleReportBO report, HSSFWorkbook wb,
			HSSFSheet sheet) throws IOException {
		ReportField field;
		HSSFCell cell;
		short index;
		status.setMessage(ExportMessage.GET_GRID_DATA.toString());
		// formater supplies the Excel number formats and value scales for numeric fields.
		DataFormatBO formater = new DataFormatBO();//用于许处理单个列的多种数据格式的处理
		GridData data = report.getGridData(0);
		JumpStore jumpStore = report.getColJumpStore();
		String paramLayout = report.getBusinessView().getParamLayout();
		// paramLayout is an array of rows, each an array of objects with an id. "EMPTY" entries
		// are skipped and take up no columns.
		JSONArray a = JSONArray.fromString(paramLayout);	
		int fromRow = 0;
		for (int i = 0; i < a.length(); i++) {
			JSONArray b = a.getJSONArray(i);
			int fromCol = 0;
			boolean found = false;
			for (int j = 0; j < b.length(); j++) {
				JSONObject p = b.getJSONObject(j);
				String id = p.getString("id");
				if (id.equals("EMPTY"))
					continue;
				ReportParameterBO param = report.getParamById(id);
				// Each parameter takes a name cell, a value cell and one blank column, so the
				// parameters sit in columns 0-1, 3-4 and so on.
				HSSFRow paramRow = sheet.getRow(fromRow) != null ? sheet.getRow(fromRow) : sheet.createRow(fromRow);
				HSSFCell paramName = paramRow
						.createCell((short) fromCol, HSSFCell.CELL_TYPE_STRING);
				// The alias falls back to the parameter name, and the display value falls back to
				// the raw value.
				String alias = param.getAlias();
				if (StringUtil.isNullOrEmpty(alias))
					alias = param.getName();
				paramName.setCellValue(new HSSFRichTextString(alias));
				HSSFCell paramValue = paramRow.createCell((short) (fromCol + 1),
						HSSFCell.CELL_TYPE_STRING);
				String value = param.getDisplayValue();
				if (StringUtil.isNullOrEmpty(value))
					value = param.getValue();
				paramValue.setCellValue(new HSSFRichTextString(value));
				if (!found)
					found = true;
				fromCol += 3; // two for param , one for space
			}
			// Only layout rows that placed at least one parameter use up a sheet row.
			if (found)
				fromRow++;
		}
		// One blank row follows the parameters. With two parameter rows, the header goes on row 3
		// and the data starts on row 4.
		HSSFRow headRow = sheet.createRow(fromRow + 1);
		for (index = 0; index < data.getHeaders().size(); index++) {
			field = data.getHeaders().get(index);
			cell = headRow.createCell(index, HSSFCell.CELL_TYPE_STRING);
			cell.setCellValue(new HSSFRichTextString(field.getAlias()));
		}
		// add jump field
		if (jumpStore != null) {
			index = (short) data.getHeaders().size();
			for (String alias : jumpStore.getTransmitFieldAliasList()) {
				cell = headRow.createCell(index++, HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue(new HSSFRichTextString(alias));
			}
		}
		HSSFCellStyle stringCellStyle = wb.createCellStyle();
		stringCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		HSSFCellStyle dateCellStyle = wb.createCellStyle();
		dateCellStyle.setDataFormat(wb.createDataFormat().getFormat("yyyy-m-d"));
		HSSFCellStyle timeCellStyle = wb.createCellStyle();
		timeCellStyle.setDataFormat(wb.createDataFormat().getFormat("h:mm:ss"));
		HSSFCellStyle datetimeCellStyle = wb.createCellStyle();
		datetimeCellStyle.setDataFormat(wb.createDataFormat().getFormat("yyyy-m-d h:mm"));
		HSSFCellStyle cellStyleRight = wb.createCellStyle();
		cellStyleRight.setAlignment(HSSFCellStyle.ALIGN_RIGHT);//靠右
		cellStyleRight.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		// Every DOUBLE or INTEGER header gets its own style here, built from the workbook, while
		// other headers map to null.
		Map<ReportField, HSSFCellStyle> cellStyles = getFieldDataCellStyles(wb, data.getHeaders(), formater);

		// Progress divisor: the number of rows that fit below the header within 65535.
		int minRow = Math.min(data.getData().size(), 65535 - fromRow - 2);
		int rowB = fromRow + 2;
		int rowE = 0;
		status.setMessage(ExportMessage.ADD_TO_FILE.toString());
		for (int i = 0; i < data.getData().size() && (fromRow + i + 2 <= 65535) && !status.isInterrupted(); i++) {
			List<CellData> row = data.getData().get(i);
			status.setProgress(0.9 * i / minRow);
			HSSFRow dataRow = sheet.createRow(fromRow + i + 2);
			rowE = fromRow + i + 2;
			for (index = 0; index < row.size(); index++) {
				CellData cell0 = row.get(index);
				if (cell0 == null || cell0.getType() == null) {
					continue;
				}
				// Grid column i is written to sheet column i.
				cell = dataRow.createCell(index);

			switch (cell0.getType()) {
			case DATE:
				cell.setCellStyle(dateCellStyle);
				if (cell0.getDateValue() != null)
					cell.setCellValue(cell0.getDisplayValue());
				else
					cell.setCellType(HSSFCell.CELL_TYPE_BLANK);
				break;
			case DATETIME:
				cell.setCellStyle(datetimeCellStyle);
				if (cell0.getDateValue() != null)
					cell.setCellValue(cell0.getDisplayValue());
				else
					cell.setCellType(HSSFCell.CELL_TYPE_BLANK);
				break;
			case TIME:
				cell.setCellStyle(timeCellStyle);
				if (cell0.getDateValue() != null)
					cell.setCellValue(cell0.getDisplayValue());
				else
					cell.setCellType(HSSFCell.CELL_TYPE_BLANK);
				break;
			case STRING:
				cell.setCellStyle(stringCellStyle);
				cell.setCellType(HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue(new HSSFRichTextString(cell0.getDisplayValue()));
				break;
			// When the header has a numeric style, the raw value is multiplied by the field's
			// scale, so 0.25 with scale 100 becomes 25. The text-parse fallback runs only when the
			// header is not DOUBLE or INTEGER, or the index is past the headers.
			case DOUBLE:{
				HSSFCellStyle tempdouble = null; 
				if(index < data.getHeaders().size())
					tempdouble = cellStyles.get(data.getHeaders().get(index));
				cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
				if (cell0.getDisplayValue() != null){
					if(tempdouble != null){
						double doublevalue = cell0.getDoubleValue();
						//加入小数位数和百分带的逻辑
						double scale = formater.getFieldScale(data.getHeaders().get(index));
						cell.setCellStyle(tempdouble);
						cell.setCellValue(doublevalue * scale);					
					}
					else{
						String str = cell0.getDisplayValue();
						try{
							cell.setCellValue(Double.parseDouble(str));
						}
						catch(Exception ex)
						{
							cell.setCellValue(str);
						}
					}
					
				}
				else
					cell.setCellType(HSSFCell.CELL_TYPE_BLANK);
					}
				break;
			// Same logic as DOUBLE, using the int value times the scale.
			case INTEGER:
				HSSFCellStyle tempint = null; 
				if(index < data.getHeaders().size())
					tempint = cellStyles.get(data.getHeaders().get(index));
				cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
				if (cell0.getDisplayValue() != null){
					if(tempint != null){
						int intvalue = cell0.getIntValue();
						//加入小数位数和百分带的逻辑
						double scale = formater.getFieldScale(data.getHeaders().get(index));
						cell.setCellStyle(tempint);
						cell.setCellValue(intvalue * scale);					
					}
					else{					
						String str = cell0.getDisplayValue();
						try{
							cell.setCellValue(Integer.parseInt(str));
						}
						catch(Exception ex)
						{
							// Text that is not an integer is right-aligned so it sits like the
							// numbers around it.
							cell.setCellStyle(cellStyleRight);
							cell.setCellValue(str);
						}
					}
				}
				else
					cell.setCellType(HSSFCell.CELL_TYPE_BLANK);
				
				break;
			}

			}
			//输出关联字段到excel中
			if(jumpStore != null && jumpStore.getTransmitFieldList().size() > 0){
				List<String> keyId = new ArrayList<String>();
				List<String> keyVal = new ArrayList<String>();
				List<ReportField> fields = report.getAllFields();
				for(int j = 0; j < fields.size(); j++){
					String tempId = fields.get(j).getId();
					if(jumpStore.getRelatedFieldIdMap().values().contains(tempId)){
						keyId.add(tempId);
						keyVal.add(row.get(j).getDisplayValue());
					}
				}
				List<String> vals = jumpStore.getRowData(keyId,keyVal);
				if(vals != null){
					index = (short)(row.size() - 1);
					for(int k = 0; k < vals.size(); k++){
						index++;
						String displayValue = vals.get(k);
						cell = dataRow.createCell(index);
						cell.setCellType(HSSFCell.CELL_TYPE_STRING);
						cell.setCellValue(new HSSFRichTextString(displayValue));
					}
				}
			}
		}
		status.setMessage(ExportMessage.MERGE_REGION.toString());
		
		// Same merge setup as the template layout, but counted from column 0.
		String clientConfig = report.getClientConfig();
		if(StringUtil.isNullOrEmpty(clientConfig))
			report.setClientConfig("{}");
		JSONObject json = new JSONObject(report.getClientConfig());
		if(json.has("gridProp")){
			JSONObject gridProp = (JSONObject)json.get("gridProp");
			if(gridProp.has("mergeMaxCol") && gridProp.has("mergeZ") && gridProp.has("mergeH")){
				int mergeMaxCol = gridProp.getInt("mergeMaxCol");
				boolean mergeZ = gridProp.getBoolean("mergeZ");
				boolean mergeH = gridProp.getBoolean("mergeH");
				if (mergeZ) {
					addMergedRegionRow(sheet, rowB, rowE, 0, mergeMaxCol - 1);
				}
				if (mergeH) {
					addMergedRegionCol(sheet, rowB, rowE, 0, mergeMaxCol - 1);
					addMergedRegionColG(sheet, rowB, rowE, 0, mergeMaxCol - 1);
				}
			}	
	   }
	
	}

	
	
	/**
	 * 取得列的cellStyle
	 * @param wb
	 * @param headers
	 * @param formater
	 * @return
	 */
	private Map<ReportField, HSSFCellStyle> getFieldDataCellStyles(HSSFWorkbook wb, List<ReportField> headers, DataFormatBO formater){
			// For DOUBLE and INTEGER, a style is always created, even when makeExcelFormat returns
			// null; in that case the style simply has no number format.
			Map<ReportField, HSSFCellStyle> rtn = new HashMap<ReportField, HSSFCellStyle>();	
		
		    for(ReportField field : headers){
		    	// double的特殊性，需要变化格式
		    	switch(field.getDataType())
		    	{
		    		case DOUBLE:
				    {
				    	String doubleformatString = formater.makeExcelFormat(field);
						HSSFCellStyle doubleCellStyle = wb.createCellStyle();
						if(doubleformatString != null)
						{
							doubleCellStyle.setDataFormat(wb.createDataFormat().getFormat(doubleformatString));
						}
						rtn.put(field, doubleCellStyle);
						break;
					}
			    	case INTEGER:
				    {
				    	String intformatString = formater.makeExcelFormat(field);
						HSSFCellStyle intCellStyle = wb.createCellStyle();
						if(intformatString != null)
						{
							intCellStyle.setDataFormat(wb.createDataFormat().getFormat(intformatString));
						}
						rtn.put(field, intCellStyle);
						break;
					}

		    		default:
		    			rtn.put(field, null);
				}
			}
			return rtn;
	}
	
	/**
	 * Recursive vertical merge over a column. It walks rows rowB to rowE in colB, comparing cell
	 * text without regard to case, and merges each run of two or more equal values. It then
	 * recurses into the next column limited to that run's rows, so a right-hand column merges only
	 * inside its left neighbour's group. For example, A,A,B in column 0 merges rows 0-1, then
	 * checks column 1 only within rows 0-1.
	 */
	private void addMergedRegionRow(HSSFSheet sheet, int rowB, int rowE, int colB, int colE) {
		if (colB > colE) {
			return;
		}
		int pB = rowB;
		HSSFRow row = sheet.getRow((short) rowB);
		if (row == null) {
			return;
		}
		HSSFCell cell = row.getCell((short) colB);
		String tempValueB = "";
		if (cell != null) {
			tempValueB = cell.toString();
		}
		int count = 0;
		// If rowE equals rowB, the loop never runs and count stays 0, so nothing is merged.
		for (int i = rowB + 1; i <= rowE; i++) {
			count = i;
			row = sheet.getRow((short) i);
			cell = row.getCell((short) colB);

			String tempValue = "";
			if (cell != null) {
				tempValue = cell.toString();
			}
			if (!tempValueB.equalsIgnoreCase(tempValue)) { // 改变了
				if (i > pB + 1) {
					mergedRegionRow(sheet, pB, i - 1, colB);
					addMergedRegionRow(sheet, pB, i - 1, colB + 1, colE);
				}
				pB = i;
				tempValueB = tempValue;
			}
		}
		// Merges the last run, which the loop leaves open because no change follows it.
		if (count >= pB + 1) {
			mergedRegionRow(sheet, pB, count, colB);
			addMergedRegionRow(sheet, pB, count, colB + 1, colE);
		}
	}

	/**
	 * Adds the vertical region, gives its top cell the span and the start mark, and marks the
	 * cells below it as hidden.
	 */
	private void mergedRegionRow(HSSFSheet sheet, int rowB, int rowE, int col) {
		HSSFRow row = sheet.getRow((short) rowB);
		HSSFCell cell = row.getCell((short) col);
		int span = rowE - rowB + 1;
		sheet.addMergedRegion(new Region(rowB, (short) col, rowE, (short) col));
		cellProps.put(cell, new CellProp(span, true, false));
		for (int i = rowB + 1; i <= rowE; i++) {
			row = sheet.getRow((short) i);
			cell = row.getCell((short) col);
			cellProps.put(cell, new CellProp(1, false, true));
		}
	}

	/**
	 * For each row, first skips leading cells that the vertical pass marked as a start or hidden.
	 * tmpColB becomes the first unmarked column, or colE when all are marked. It then merges runs
	 * of equal text across the rest of the row.
	 */
	private void addMergedRegionCol(HSSFSheet sheet, int rowB, int rowE, int colB, int colE) {
		HSSFRow row = null;
		HSSFCell cell = null;
		CellProp cellProp = null;
		for (int i = rowB; i <= rowE; i++) {
			int tmpColB = 0;
			for (int k = colB; k <= colE; k++) {
				tmpColB = k;
				row = sheet.getRow((short) i);
				cell = row.getCell((short) k);
				cellProp = cellProps.get(cell);
				if (cellProp != null && (cellProp.hidder || cellProp.rowSpanChange)) {
					continue;
				} else {
					break;
				}
			}
			if (tmpColB < colE) {
				int pB = tmpColB;
				row = sheet.getRow((short) i);
				cell = row.getCell((short) tmpColB);
				String tempValueB = "";
				if (cell != null) {
					tempValueB = cell.toString();
				}
				int count = 0;
				for (int j = tmpColB + 1; j <= colE; j++) {
					count = j;
					row = sheet.getRow((short) i);
					cell = row.getCell((short) j);
					String tempValue = "";
					if (cell != null) {
						tempValue = cell.toString();
					}
					cellProp = cellProps.get(cell);
					// A run continues while the text matches without regard to case and the next
					// cell carries no start or hidden mark; anything else closes the run.
					if (tempValueB.equalsIgnoreCase(tempValue)
							&& (cellProp == null || (!cellProp.hidder && !cellProp.rowSpanChange))) {
					} else { // 改变了
						if (j > pB + 1) {
							MergedRegionCol(sheet, i, pB, j - 1);
						}
						pB = j;
						tempValueB = tempValue;
					}
				}
				if (count >= pB + 1) {
					MergedRegionCol(sheet, i, pB, count);
				}
			}
		}
	}

	/**
	 * Second horizontal pass from colB. It joins neighbouring cells of one row only while the
	 * run's first cell spans more than one row and the next cell has equal text and an equal span.
	 * A start with a span of 1 or less just moves the start forward.
	 */
	private void addMergedRegionColG(HSSFSheet sheet, int rowB, int rowE, int colB, int colE) {
		HSSFRow row = null;
		HSSFCell cell = null;
		CellProp cellProp = null;
		for (int i = rowB; i <= rowE; i++) {
			int tmpColB = colB;
			int pB = tmpColB;
			row = sheet.getRow((short) i);
			cell = row.getCell((short) tmpColB);
			String tempValueB = "";
			if (cell != null) {
				tempValueB = cell.toString();
			}

			cellProp = cellProps.get(cell);
			int rowSpanB = 1;
			if (cellProp != null) {
				rowSpanB = cellProp.span;
			}
			int count = 0;
			for (int j = tmpColB + 1; j <= colE; j++) {
				count = j;
				row = sheet.getRow((short) i);
				cell = row.getCell((short) j);
				cellProp = cellProps.get(cell);
				String tempValue = "";
				if (cell != null) {
					tempValue = cell.toString();
				}
				int tempRowSpan = 1;
				if (cellProp != null) {
					tempRowSpan = cellProp.span;
				}

				if (rowSpanB <= 1) {
					pB = j;
					tempValueB = tempValue;
					rowSpanB = tempRowSpan;
				} else {
					if (tempValueB.equals(tempValue) && rowSpanB == tempRowSpan) {
					} else { // 改变了
						if (j > pB + 1) {
							MergedRegionCol(sheet, i, pB, j - 1);
						}
						pB = j;
						tempValueB = tempValue;
						rowSpanB = tempRowSpan;
					}
				}
			}
			if (count >= pB + 1) {
				MergedRegionCol(sheet, i, pB, count);
			}
		}
	}

	/**
	 * Merges one row from colB to colE, marks the first cell as a start with span 1, and marks the
	 * rest as hidden.
	 */
	private void MergedRegionCol(HSSFSheet sheet, int rowIndex, int colB, int colE) {
		HSSFRow row = sheet.getRow((short) rowIndex);
		HSSFCell cell = row.getCell((short) colB);
		sheet.addMergedRegion(new Region(rowIndex, (short) colB, rowIndex, (short) colE));
		cellProps.put(cell, new CellProp(1, true, false));
		for (int i = colB + 1; i <= colE; i++) {
			row = sheet.getRow((short) rowIndex);
			cell = row.getCell((short) i);
			cellProps.put(cell, new CellProp(1, false, true));
		}
	}

	@Override
	public void export(HttpServletRequest request, HttpServletResponse response,
			SimpleReportBO report) throws IOException {
		String clientId = request.getParameter("clientId");
		// chartAlign defaults to "bottom"; any other value places the charts to the right of the
		// grid.
		String chartAlign = StringUtil.isNullOrEmpty(request.getParameter("chartAlign")) ? "bottom" : request.getParameter("chartAlign");
		OutputStream os = response.getOutputStream();
		boolean tooMuchRows = report.isTooMuchRows();
		boolean needRefresh = report.isNeedRefresh();
		boolean isNeedAutoDetect = report.getBusinessView().isNeedAutoDetect();
		int rows = report.getRowsPerPage();
		// Raises rows-per-page to 65535 so the grid holds the full result; the saved value is
		// restored after the charts are generated.
		report.setRowsPerPage(65535);
		report.setRowsPerPageToViewState(65535);
		// Expects an ExportStatus to be stored in the session already, where it carries progress,
		// messages and the interrupt flag.
		ExportStatus status = (ExportStatus) GaltaNorModule.getInstance().getStateModule()
				.getSessionAttribute("ExportStatus");
		status.setMessage(ExportMessage.EXECUTE_REPORT.toString());
		// The report is re-executed only when it is flagged as too many rows, as needing a
		// refresh, or as needing auto-detect.
		if (tooMuchRows || needRefresh || isNeedAutoDetect) {
			report.execute();
		}
		ExcelTemplateDefine template = report.getExcelTemplateDefine();
		//判断excel是否由模板生成
		InputStream excelTemplateStream = report.getExcelTemplate();
        
		HSSFWorkbook wb;
		HSSFSheet sheet;
		// A template stream supplies the workbook and its first sheet is used; otherwise a blank
		// workbook with one new sheet is created.
		if(excelTemplateStream != null){
			wb = new HSSFWorkbook(excelTemplateStream);
			sheet = wb.getSheetAt(0);
		}
		else
		{
		     wb = new HSSFWorkbook();
		     sheet = wb.createSheet();
		}
		
		if (template != null) {
			exportGridData(status, report, wb, sheet, template);
		} else {
			// Sets up to 100 of the workbook's fonts to a fixed font name at 12 points. An
			// ArrayIndexOutOfBoundsException from getFontAt ends the loop early and is ignored.
			try {
				for (short index = 0; index < 100; index++) {
					HSSFFont font = wb.getFontAt(index);
					font.setFontName("宋体");
					font.setFontHeightInPoints((short) 12);
				}
			} catch (ArrayIndexOutOfBoundsException e) {

			}
			exportGridData(status, report, wb, sheet);
		}
		generateCharts(report, clientId, wb, sheet, chartAlign);
		report.setRowsPerPage(rows);
		report.setRowsPerPageToViewState(rows);
		status.setProgress(0.99);
		status.setMessage(ExportMessage.DOWNLOAD_FILE.toString());
		// The workbook is written only when the export was not interrupted, but the output stream
		// is closed either way.
		if (!status.isInterrupted()) {
			wb.write(os);
		}
		os.close();
		if(excelTemplateStream != null){
			excelTemplateStream.close();
		}
	}
	
	private void generateCharts(SimpleReportBO report, String clientId, HSSFWorkbook workbook, HSSFSheet sheet, String chartAlign){
		List<Chart> charts = report.getCharts();
		if(charts == null || charts.size() == 0)
			return;
		// With bottom alignment, charts start two rows below the grid's row count in column 0.
		// Otherwise they start at row 0, in the column equal to the number of report fields.
		int returnStartRow = 0;
		GridData data = report.getGridData(0);
		int startRow = data.getRowsCount() + 2;
		int startCol = report.getAllFields().size();
		if(chartAlign.equals("bottom")){
			startCol = 0;
		}else{
			startRow = 0;
		}
		returnStartRow = startRow;
		HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
		for(Chart chart : charts){
			ByteArrayOutputStream os = null;
			try{
				os = new ByteArrayOutputStream();
				String fileName = chart.getDefine().getChartFile();
				// Width and height default to 300 when unset.
				int width = chart.getDefine().getWidth() == null ? 300 : Integer.parseInt(chart.getDefine().getWidth());
				int height = chart.getDefine().getHeight() == null ? 300 : Integer.parseInt(chart.getDefine().getHeight());
				String dataXML = null;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					new GetFusionChartXml().writeXML(chart, report.getAllFields(), data, out);
					// The chart XML is decoded with Java's "Unicode" charset. If writing fails,
					// dataXML stays null and is still passed to the chart service.
					dataXML = out.toString("Unicode");
				} catch (IOException e) {
					log.error(e.getMessage(),e);
				}
				boolean success = GaltaNorModule.getInstance().getChartService().simpleSaveAsImage(os, fileName, width, height, dataXML);
				// A failed save returns at once, so the remaining charts are not added.
				if(!success){
					return;
				}
				// The anchor covers height/20 rows and width/70 columns, each rounded up. For
				// 300x300 that gives 15 rows and 5 columns, since 300/70 leaves 40.
				int fixRow = height % 20 == 0 ? 0 : 1;
				int fixCol = width % 70 == 0 ? 0 : 1;
				int rowL = height / 20 + fixRow;
	            int colL = width / 70 + fixCol; 
				HSSFClientAnchor anchor = new HSSFClientAnchor(0, 0, 0, 0, (short)(0+startCol),returnStartRow,(short)(colL+startCol),returnStartRow + rowL);
			    patriarch.createPicture(anchor,workbook.addPicture(os.toByteArray(), HSSFWorkbook.PICTURE_TYPE_JPEG));
			    // The next chart is stacked directly below this one.
			    returnStartRow = returnStartRow + rowL;
			}catch(Exception e){
				// An exception only skips this chart; the loop goes on with the next one.
				e.printStackTrace();
			}finally{
				if(os != null){
					try{
						os.close();
					}catch(Exception e){
						
					}
				}
			}		
		}
	}


}
