/*
 * Turns a simple report held in the session into a standalone HTML page. The page holds a grid
 * header (one row or several), paged data bodies with merged cells and warning colours, a
 * parameter table, header and tail text with template functions expanded, and chart placeholders.
 * generateGridHeader calls setView, which loads the view, the session report object, the parsed
 * client config and the warnings that every later generator reads; generate therefore calls it
 * first. During the page loop the chart markup is gathered in chartMap and written out as script
 * calls after all pages. Grid data filters are instantiated once per generator instance and
 * applied to each page's data before it is rendered.
 */
package com.galtanor.client.simplereport;

import bof.config.ISystemConfig;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONNull;
import bof.net.sf.json.JSONObject;
import bof.oltp.GaltaNorModule;
import bof.util.StringUtil;
import bof.util.ValueType;

import com.galtanor.client.businessview.WarningBean;
import com.galtanor.export.TemplateFunction;
import com.galtanor.extension.ISDKGridDataFilter;
import com.galtanor.querydata.CellData;
import com.galtanor.querydata.GridData;
import com.galtanor.report.Chart;
import com.galtanor.report.ChartDefine;
import com.galtanor.report.ChartSeriesDefine;
import com.galtanor.report.GetFusionChartXml;
import com.galtanor.report.OrderByType;
import com.galtanor.report.ReportField;
import com.galtanor.report.ReportParameterBO;
import com.galtanor.report.SimpleReportBO;
import com.galtanor.util.AggregateMethod;
import com.galtanor.util.CatalogElementType;
import com.galtanor.util.SysParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class SimpleReportHTMLGenerator {
	private final static Logger log = Logger.getLogger(SimpleReportHTMLGenerator.class);
	/**
	 * Null until the first doFilter call, which builds it from the configured class names; a class
	 * that fails to load or construct is logged and left out, so the list can be shorter than the
	 * configuration.
	 */
	private List<ISDKGridDataFilter> gridDataFilterChain;
	private ClientReportView view;
	private SimpleReportBO simpleReportBO;
	/**
	 * Maps a chart span id (chart id, "_", page index) to its object markup; generate recreates it
	 * before the page loop, generateCharts fills it, and generate emits one script call per entry
	 * afterwards.
	 */
	private Map<String, String> chartMap;
	/**
	 * Parsed from the report bean's client config; the keys read here are gridProp, header and
	 * tail.
	 */
	private JSONObject clientConfig;
	/**
	 * Searched in order by getWarningById with a case-insensitive id match.
	 */
	List<WarningBean> allWarnings;
	
	/**
	 * Must run before any other private generator, since they all read simpleReportBO and
	 * clientConfig; the report object is the session attribute stored under the view's client id.
	 */
	private void setView(ClientReportView clientReportView){
		this.view = clientReportView;
		this.simpleReportBO =
			 (SimpleReportBO) GaltaNorModule.getInstance().getStateModule().getSessionAttribute(view.getClientId());
		clientConfig = JSONObject.fromString(view.getReportBean().getClientConfig());
		this.allWarnings = view.getWarnings();
	}
	
	/**
	 * Emits a single header row when the view has no multi-header JSON, otherwise one row per
	 * header level; the result always ends with the closing TABLE tag, which generate relies on
	 * when it strips it.
	 */
	public String generateGridHeader(ClientReportView clientReportView){
		setView(clientReportView);
		StringBuilder buff = new StringBuilder();
		// When present this is a JSON array of columns, each an array of header cells from top to
		// bottom, and the bottom cell of a column carries the fieldid.
		String multiHeadersStr = view.getMultiHeaders();
		JSONArray multiHeaders = null;
		int headerRowIndex = 0;
		
		if (multiHeadersStr != null) {
			multiHeaders = JSONArray.fromString(multiHeadersStr);
		}
		
		// 构建数据表头
		buff.append("<TABLE id='_baseGrid' class='table-grid _query_grid' cellSpacing=0 cellpadding='1' _headerRowIndex='")
			.append(headerRowIndex).append("'>");
		
		JSONObject gridProp = null;
		JSONObject fieldProps = null;
		// When fieldProps exists, every field is later looked up in it by id and its width is
		// read, so it is expected to hold an entry per field.
		if (clientConfig.has("gridProp")) {
			gridProp = clientConfig.getJSONObject("gridProp");
			if(gridProp.has("fieldProps")) {
				fieldProps = gridProp.getJSONObject("fieldProps");
			}
		}
		boolean tableWidthAuto = false;
		if (gridProp != null && gridProp.has("tableWidthAuto")) {
			tableWidthAuto = gridProp.getBoolean("tableWidthAuto");
		}
		if (multiHeaders == null) {
			// 只有一行表头
			buff.append("<TR isHeader=true class=table-grid-top>");
			
			// One header cell per report field, in field order; the cell id is the field id.
			for (ReportField field : view.getReportBean().getFields()) {
				JSONObject prop = null;
				String width = "";
				if (fieldProps != null) {
					prop = fieldProps.getJSONObject(field.getId());
					width = prop.get("width").toString();
				}
				buff.append("<TD nowrap class='table-grid-top-cell' id='").append(field.getId()).
					append("' isHeader=true _drag_=true ");
				// Hidden fields are still emitted with display:none, so header cells stay aligned
				// with the body cells, which are hidden the same way.
				if(prop != null && prop.has("visible") && !prop.getBoolean("visible")) {
					buff.append("style='display:none'");
				}
				buff.append("><SPAN class='table-grid-top-span' style='width:");
				buff.append(width).append("px");
				// The appended text closes the style quote and opens a title attribute, so the
				// closing quote written next ends either the style or the title, depending on
				// whether the field has an aggregate.
				boolean hasFormula = !AggregateMethod.NULL.equals(field.getAggregateMethod());
				if(hasFormula){
					buff.append("; FONT-WEIGHT:bold' isAggregate=true title='");
					buff.append(field.getAggregateMethod().getDesc());
				}
				buff.append("'>");
				buff.append("<FONT class='" + (tableWidthAuto ? "table-grid-top-noResizeDivClass" : "table-grid-top-resizeDivClass") +
						"' size='+0'></FONT>");
				
				// A filter icon is shown whenever the report holds at least one automatic
				// condition for this field.
				boolean hasFilter = simpleReportBO.getAutoConditon(field.getId()).size() > 0;
				buff.append("<SPAN class='table-grid-top-span-sp' style='");
				if(hasFilter){
					buff.append( "PADDING-LEFT: 20px; LEFT: 4px; BACKGROUND-IMAGE: url(img/querygrid/opFilter2.gif); BACKGROUND-REPEAT: no-repeat");
				}
				buff.append("'>");
				buff.append(field.getAlias());
				buff.append("</SPAN></SPAN>");
				
				buff.append("<DIV>");
				// Sort, formula and filter buttons are left out for procedure and raw SQL views;
				// property and delete buttons are left out only for raw SQL views.
				if (view.getReportBean().getBusinessViewType() != CatalogElementType.PROC_BUSINESS_VIEW &&
						view.getReportBean().getBusinessViewType() != CatalogElementType.RAWSQL_BUSINESS_VIEW) {
					OrderByType orderby = simpleReportBO.getOrderBy(field.getId());
					String sortButtonClass;
					if (OrderByType.ASC.equals(orderby)){
						// The class value carries its own closing quote plus a sort attribute, so
						// with the quote appended below the markup reads class='...
						// table-grid-button-sort-asc' sort='ASC'.
						sortButtonClass = "table-grid-button-sort-asc' sort='ASC";
					} else if (OrderByType.DESC.equals(orderby)){
						sortButtonClass = "table-grid-button-sort-desc' sort='DESC";
					} else {
						sortButtonClass = "table-grid-button-sort";
					}
					buff.append("<input type=button title='排序' buttonname='sort' class='table-grid-button ").
					append(sortButtonClass).append("'>");
				}
				if (view.getReportBean().getBusinessViewType() != CatalogElementType.RAWSQL_BUSINESS_VIEW)
					buff.append("<input type=button title='属性' class='table-grid-button table-grid-button-prop'>");
				if (view.getReportBean().getBusinessViewType() != CatalogElementType.PROC_BUSINESS_VIEW &&
						view.getReportBean().getBusinessViewType() != CatalogElementType.RAWSQL_BUSINESS_VIEW) { 
					buff.append("<input type=button title='公式' class='table-grid-button table-grid-button-formula'>");
					buff.append("<input type=button title='过滤' class='table-grid-button table-grid-button-filter'>");
				}
				if (view.getReportBean().getBusinessViewType() != CatalogElementType.RAWSQL_BUSINESS_VIEW)
					buff.append("<input type=button title='删除' class='table-grid-button table-grid-button-del'>");
				buff.append("</DIV>");
				
				buff.append("</TD>");
			}
			buff.append("</TR>");
		} else {
			// 生成多行表头
			JSONArray firstCol = multiHeaders.getJSONArray(0);
			int rowCount = firstCol.length();
			int colCount = multiHeaders.length();
			
			// 按simpleReport.fields中顺序重新置列顺序
			JSONArray newMultiHeaders = new JSONArray();
			for(ReportField field : view.getReportBean().getFields()){
				for (int j = 0; j < colCount; j++) { 
					JSONArray colArray = multiHeaders.getJSONArray(j);
					JSONObject jobj = colArray.getJSONObject(rowCount-1);
					String fieldId = jobj.getString("fieldid");
					if(field.getId().equals(fieldId)){
						newMultiHeaders.put(colArray);
						break;
					}
				}
			}
			multiHeaders = newMultiHeaders;
			
			firstCol = multiHeaders.getJSONArray(0);
			rowCount = firstCol.length();
			colCount = multiHeaders.length();
			
			// colIndex is also advanced inside the loop when cells merge horizontally, so merged
			// columns are emitted only once.
			for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
				buff.append("<TR isHeader=true class=table-grid-top>");
	
				for (int colIndex = 0; colIndex < colCount; colIndex++) {
					JSONObject cell = multiHeaders.getJSONArray(colIndex).getJSONObject(rowIndex);
					String cellId = cell.getString("id");
	
					// No rowSpan is used for vertical runs; a cell that continues into the next
					// row gets no bottom border, and its label is printed in only one row of the
					// run.
					boolean nextRowIsSameId = rowIndex + 1 < rowCount
							&& cellId.equals(multiHeaders.getJSONArray(colIndex).getJSONObject(rowIndex + 1).get("id"));
	
					// Visibility is taken from the bottom cell's field, so a whole column is
					// hidden when its field is hidden.
					JSONObject tCell = multiHeaders.getJSONArray(colIndex).getJSONObject(rowCount - 1);
					JSONObject prop = null;
					if (tCell.has("fieldid") && !(tCell.get("fieldid") instanceof JSONNull)) {
						if (fieldProps != null)
							prop = fieldProps.getJSONObject(tCell.getString("fieldid"));
					}
					buff.append("<TD class=table-grid-top-cell ");
					if (prop != null && prop.has("visible") && !prop.getBoolean("visible")) {
						buff.append("style='display:none;");
					} else {
						buff.append("style='");
					}
					// The top row also gets a top border; in every row the bottom border is
					// dropped when the same id continues below.
					if (rowIndex == 0) {
						if (nextRowIsSameId) {
							buff.append("border-top-color: #CBC7B8; border-top-style: solid; border-top-width: 1px;border-bottom-width:0px'");
						} else {
							buff.append("border-top-color: #CBC7B8; border-top-style: solid; border-top-width: 1px'");
						}
					} else if (nextRowIsSameId) {
						buff.append("border-bottom-width:0px'");
					} else {
						buff.append("'");
					}
	
					// 检测是否有相同的节点可以合并
					int colSpan = 1;
					for (int z = colIndex + 1; z < multiHeaders.length(); z++) {
						JSONObject nextCell = multiHeaders.getJSONArray(z).getJSONObject(rowIndex);
						if (nextCell.get("id").equals(cellId)) {
							colSpan++;
							colIndex++;
						} else {
							break;
						}
					}
					// Only unmerged cells that carry a fieldid get the field id and the drag
					// attributes.
					if (colSpan != 1) {
						buff.append("colSpan='").append(colSpan).append('\'');
					} else {
						if (cell.has("fieldid") && !(cell.get("fieldid") instanceof JSONNull)) {
							buff.append("id='").append(cell.getString("fieldid")).append("' isHeader=true _drag_=true");
						}
					}
	
					// 取得相同内容的行范围
					int startRow = rowIndex;
					int endRow = rowIndex;
					for (int z = rowIndex - 1; z >= 0; z--) {
						if (multiHeaders.getJSONArray(colIndex).getJSONObject(z).get("id").equals(cellId)) {
							startRow--;
						} else
							break;
					}
					for (int z = rowIndex + 1; z < rowCount; z++) {
						if (multiHeaders.getJSONArray(colIndex).getJSONObject(z).get("id").equals(cellId)) {
							endRow++;
						} else
							break;
					}
					// Centering applies only above the bottom row and only in the row that shows
					// the label.
					if (rowIndex != rowCount - 1) {
						if ((startRow + endRow + 1) / 2 == rowIndex) {
							buff.append(" align='center'");
						}
					}
					buff.append(">");
	
					String fieldId = null;
					// Only the bottom row gets the field-level span with width, aggregate styling,
					// the resize marker and the filter icon.
					if (rowIndex == rowCount - 1) {
						buff.append("<SPAN class='table-grid-top-span' "); 
						if (cell.has("fieldid") && !(cell.get("fieldid") instanceof JSONNull)) {
							fieldId = cell.getString("fieldid");
							String width = "";
							if (fieldProps != null) {
								width = fieldProps.getJSONObject(cell.getString("fieldid")).get("width").toString();
							}
							buff.append("style='WIDTH: ").append(width).append("px");
							// The field is read directly from the report by id, so any fieldid in
							// the header JSON has to exist among the report's fields.
							ReportField field = simpleReportBO.getReportFieldById(fieldId);
							boolean hasFormula = !AggregateMethod.NULL.equals(field.getAggregateMethod());
							if(hasFormula){
								buff.append("; FONT-WEIGHT:bold' isAggregate=true title='");
								buff.append(field.getAggregateMethod().getDesc());
							}
							buff.append("'");
						} 
						buff.append('>');
						buff.append("<FONT class='" + (tableWidthAuto ? "table-grid-top-noResizeDivClass" : "table-grid-top-resizeDivClass") +
									"' size='+0'></FONT>");
						buff.append("<SPAN class='table-grid-top-span-sp' ");
						if ((startRow + endRow + 1) / 2 == rowIndex) {
							buff.append(" style='");
							if ((endRow - startRow) % 2 == 1) {
								buff.append("position: relative; top : -7px;");
							}
							boolean hasFilter = fieldId != null && simpleReportBO.getAutoConditon(fieldId).size() > 0;
							if(hasFilter){
								buff.append( "PADDING-LEFT: 20px; LEFT: 4px; BACKGROUND-IMAGE: url(img/querygrid/opFilter2.gif); BACKGROUND-REPEAT: no-repeat");
							}
							buff.append("'>");
							// An empty label is rendered as a non-breaking space so the span keeps
							// its height.
							buff.append(StringUtil.isNullOrEmpty(cell.get("label").toString()) ? "&nbsp;" : cell.get("label"));
						} else {
							buff.append(">&nbsp;");
						}
						buff.append("</SPAN></SPAN>");
					} else {
						buff.append("<SPAN");
						if ((startRow + endRow + 1) / 2 == rowIndex) {
							if ((endRow - startRow) % 2 == 1) {
								buff.append(" style='position: relative; top : -7px;'");
							}
							buff.append(">");
							buff.append(StringUtil.isNullOrEmpty(cell.get("label").toString()) ? "&nbsp;" : cell.get("label"));
						} else {
							buff.append(">&nbsp");
						}
						buff.append("</SPAN>");
					}
					// The buttons follow the single-row rules, but the sort state is looked up
					// only when the bottom cell carries a fieldid.
					if (rowIndex == rowCount - 1) {
						buff.append("<DIV>");
						if (view.getReportBean().getBusinessViewType() != CatalogElementType.PROC_BUSINESS_VIEW &&
								view.getReportBean().getBusinessViewType() != CatalogElementType.RAWSQL_BUSINESS_VIEW) {
							String sortButtonClass = "table-grid-button-sort";
							if(fieldId != null){
								OrderByType orderby = simpleReportBO.getOrderBy(fieldId);
								if (OrderByType.ASC.equals(orderby)){
									sortButtonClass = "table-grid-button-sort-asc' sort='ASC";
								} else if (OrderByType.DESC.equals(orderby)){
									sortButtonClass = "table-grid-button-sort-desc' sort='DESC";
								}
							}
							buff.append("<input type=button title='排序' class='table-grid-button ").
							append(sortButtonClass).append("'>");
						}
						if (view.getReportBean().getBusinessViewType() != CatalogElementType.RAWSQL_BUSINESS_VIEW)
							buff.append("<input type=button title='属性' class='table-grid-button table-grid-button-prop'>");
						if (view.getReportBean().getBusinessViewType() != CatalogElementType.PROC_BUSINESS_VIEW && 
								view.getReportBean().getBusinessViewType() != CatalogElementType.RAWSQL_BUSINESS_VIEW) {
							buff.append("<input type=button title='公式' class='table-grid-button table-grid-button-formula'>");
							buff.append("<input type=button title='过滤' class='table-grid-button table-grid-button-filter'>");
						}
						if (view.getReportBean().getBusinessViewType() != CatalogElementType.RAWSQL_BUSINESS_VIEW)
							buff.append("<input type=button title='删除' class='table-grid-button table-grid-button-del'>");
						buff.append("</DIV>");
					}
	
					buff.append("</TD>");
				}
				buff.append("</TR>");
			}
		}
		buff.append("</TABLE>");

		return buff.toString();
	}
	
	/**
	 * Builds the whole page. generateGridHeader runs first because it loads the state every later
	 * step needs.
	 */
	public String generate(ClientReportView clientReportView) {
		String gridHeader = generateGridHeader(clientReportView);
		// The header ends in upper-case TABLE, but only the tag's length matters here. Removing it
		// lets each page append its body rows and then close the table itself.
		gridHeader = gridHeader.substring(0, gridHeader.length() - "</table>".length());
		int totalRows = simpleReportBO.getTotalRows();
		int rowsPerPage = simpleReportBO.getRowsPerPage();
		// Ceiling division: 45 rows at 20 per page give (45+19)/20 = 3 pages; 0 rows give 0 pages,
		// and then no content div is emitted.
		int totalPages = (totalRows + rowsPerPage - 1) / rowsPerPage;
	
		// Header, parameters and tail are rendered once and repeated on every page.
		String reportHeader = generateReportHeader();
		String parameters = generateParameters();
		String reportTail = generateReportTail();
		
		StringBuilder buff = new StringBuilder();
		buff.append(generateHTMLHeader());
		buff.append("<div id='container'>");
		chartMap = new HashMap<String, String>();
		for (int pageNum = 0; pageNum < totalPages; pageNum++) { 
			// A PageNext div separates pages, starting from the second.
			if (pageNum > 0) {
				buff.append("<div class='PageNext'></div>");
			}
			buff.append("<div class='_contentDiv searchResult' style='overflow:auto'>");
			buff.append("<table width='100%' border='0'><tbody>");
			buff.append("<tr class='_trHeader'><td colSpan='2'><div class='_reportHeader'>");
			buff.append(reportHeader);
			buff.append("</div></td></tr>");
			buff.append("<tr class='_trParam'><td colSpan='2'><div class='_param'>");
			buff.append(parameters);
			buff.append("</div></td></tr>");
			buff.append("<tr class='_trGrid'><td colSpan='2'><div class='_grid'>");
			buff.append(gridHeader);
			// Each page's body is fetched and filtered separately, and the table is closed after
			// it.
			buff.append(generateGridBody(pageNum));
			buff.append("</table>");
			buff.append("</div></td></tr>");
			buff.append("<tr class='_trGraph'><td colSpan='2'><div class='_graph'>");
			buff.append(generateCharts(pageNum));
			buff.append("</div></td></tr>");
			buff.append("<tr class='_trTail'><td colSpan='2'><div class='_reportTail'>");
			buff.append(reportTail);
			buff.append("</div></td></tr>");
			buff.append("</tbody></table>");
			buff.append("</div>");
		}
		buff.append("</div>");
		buff.append("<script type='text/javascript'>");
		// The scripts run after every placeholder span exists; each call fills a span by id with
		// markup placed inside a single-quoted script string, which is why the chart markup
		// escapes its inner single quotes.
		for (String key: chartMap.keySet()) {
			buff.append("setCtrlInnerHTML(document.getElementById('").append(key).append("'), '").append(chartMap.get(key)).append("');");
		}
		buff.append("</script>");
		buff.append(generateHTMLTail());
		return buff.toString();
	}
	
	/**
	 * Builds the rows of one page. It fetches and filters the data, wraps each cell, applies
	 * warning colours and then vertical and horizontal merging, and writes the result. An empty
	 * page returns an empty string, and the column count comes from the first row.
	 */
	private String generateGridBody(int pageNum) {
		StringBuilder buff = new StringBuilder();
		GridData gdata = simpleReportBO.getGridData(pageNum);
		doFilter(gdata, simpleReportBO.getBusinessView().getDataSourceID(), simpleReportBO.getBusinessViewId(), simpleReportBO.getId(), simpleReportBO.getAlias());
		List<List<CellData>> gridData = gdata.getData();
		Map<Integer, String> warnings = gdata.getWarnings();
		
		int rowCount = gridData.size();
		if (rowCount == 0) return buff.toString();

		int colCount = gridData.get(0).size();
		int mergeMaxCol = 0;
		boolean mergeZ = false;
		boolean mergeH = false;
		String bgColor = null;
		String spColor = null;
		JSONObject fieldProps = null;
		if (clientConfig.has("gridProp")) {
			JSONObject gridProp = clientConfig.getJSONObject("gridProp");
			if (gridProp != null) {
				if (gridProp.has("mergeMaxCol")) 
					mergeMaxCol = gridProp.getInt("mergeMaxCol");
				// mergeMaxCol is capped at the column count; vertical merging needs at least one
				// merge column and horizontal merging at least two.
				if (mergeMaxCol > colCount) mergeMaxCol = colCount;
				if (mergeMaxCol > 0 && gridProp.has("mergeZ")) 
					mergeZ = gridProp.getBoolean("mergeZ");
				if (mergeMaxCol > 1 && gridProp.has("mergeH")) 
					mergeH = gridProp.getBoolean("mergeH");
				if (gridProp.has("bgColor")) 
					bgColor = gridProp.getString("bgColor");
				if (gridProp.has("spColor")) 
					spColor = gridProp.getString("spColor"); 
				if (gridProp.has("fieldProps")){
					fieldProps = gridProp.getJSONObject("fieldProps"); 
				}
			}
		}
		CellWrapper[][] cells = new CellWrapper[rowCount][colCount];
	
		// 初始化单元格的颜色
		for (int i = 0; i < rowCount; i++) {
			List<CellData> rowData = gridData.get(i);
			for (int j = 0; j < colCount; j++) {
				cells[i][j] = new CellWrapper(rowData.get(j));
				// Merge columns get the header background, and that colour is also what makes the
				// cell's show flag get written as display later.
				if ((mergeZ || mergeH) && j < mergeMaxCol) {
					cells[i][j].setHeaderBackColor("#ebeadb");
				}
			}
		}
	
		// 用设定的颜色更新单元格
		updateWarningColors(cells, warnings);
	
		// 设置单元格的合并和不合并显示
		if (mergeZ) {
			for (int j = 0; j < mergeMaxCol; j++) {
				int firstShowRowIndex = 0;
				for (int i = 1; i < rowCount; i++) {
					if (cells[i][j].getCellData().getDisplayValue().equals(cells[i - 1][j].getCellData().getDisplayValue())) {
						boolean hide = true;
						for (int k = firstShowRowIndex + 1; k <= i && j > 0; k++) {
							if (cells[k][j - 1].isShow()) {
								hide = false;
								break;
							}
						}
						if (hide) {
							cells[firstShowRowIndex][j].incRowSpan();
							cells[i][j].setShow(false);
						} else {
							firstShowRowIndex = i;
						}
					} else {
						firstShowRowIndex = i;
					}
				}
			}
		}
		// Within a row, a shown cell joins the current anchor when the anchor is shown, both have
		// the same rowSpan and their values match; otherwise it becomes the new anchor.
		if (mergeH) {
			for (int i = 0; i < rowCount; i++) {
				int firstShowColIndex = 0;
				for (int j = 1; j < mergeMaxCol; j++) {
					CellWrapper cwa = cells[i][j];
					if (cwa.isShow()) {
						CellWrapper cwb = cells[i][firstShowColIndex];
						if (cwb.isShow() && cwa.getRowSpan() == cwb.getRowSpan()
								&& cwa.getCellData().getDisplayValue().equals(cwb.getCellData().getDisplayValue())) {
							cwb.incColSpan();
							cwa.setShow(false);
						} else {
							firstShowColIndex = j;
						}
					}
				}
			}
		}
	
		// Caches column index to field id so the field list is scanned only once per column.
		Map<Integer, String> index2FieldIdMap = new HashMap<Integer, String>();
		for (int i = 0; i < rowCount; i++) {
			String rowClassName;
			if (i%2 == 0) {
				rowClassName = "table-grid-row-green table-grid-row";
			} else {
				rowClassName = "talbe-grid-row-blue table-grid-row";
			}
			buff.append("<tr class='").append(rowClassName).append("'>");
			for (int j = 0; j < colCount; j++) {
				CellWrapper cell = cells[i][j];
				String fieldId;
				if(index2FieldIdMap.containsKey(j)){
					fieldId = index2FieldIdMap.get(j);
				} else {
					fieldId = getFieldIdByColumnIndex(j);
					index2FieldIdMap.put(j, fieldId);
				}
				JSONObject prop = null;
				String align = null;
				// With fieldProps present, align is read from the field's entry; if none is set,
				// numeric cells are right-aligned and all others left-aligned.
				if (fieldProps != null) {
					prop = fieldProps.getJSONObject(fieldId);
					align = prop.getString("align");
				}
				
				buff.append("<td");
				if(align == null){
					ValueType vt = cell.getCellData().getType();
					if(ValueType.INTEGER.equals(vt) || ValueType.DOUBLE.equals(vt)){
						align = "right";
					} else {
						align = "left";
					}
				}
				buff.append(" align='").append(align).append("'");
				if (cell.getRowSpan() > 1) {
					buff.append(" rowSpan='");
					buff.append(cell.getRowSpan());
					buff.append("'");
				}
				if (cell.getColSpan() > 1) {
					buff.append(" colSpan='");
					buff.append(cell.getColSpan());
					buff.append("'");
				}
				buff.append(" style='");
				// Hidden cells only come from merging, and merging only touches merge columns,
				// which all carry the header colour, so only this branch writes display; a warning
				// background takes precedence over the header colour.
				if (cell.getHeaderBackColor() != null) {
					buff.append("display:");
					if (cell.isShow()) {
						buff.append("block");
					} else {
						buff.append("none");
					}
					buff.append(";");
					
					if (cell.getWarningFontColor() != null) {
						buff.append("color:").append(cell.getWarningFontColor()).append(";");
					}
	
					buff.append("background-color:");
					if (cell.getWarningBackColor() != null) {
						buff.append(cell.getWarningBackColor());
					} else {
						buff.append(cell.getHeaderBackColor());
					}
					buff.append(";");
				} else {
					if (cell.getWarningFontColor() != null) {
						buff.append("color:").append(cell.getWarningFontColor()).append(";");
					}
					
					if (cell.getWarningBackColor() != null) {
						buff.append("background-color:").append(cell.getWarningBackColor()).append(";");
					} else {
						// Even rows use bgColor and odd rows spColor, but no colour is written
						// when the setting equals the literal compared here, so the row's CSS
						// class colour applies.
						String tempColor = null;
						if (i % 2 == 0) {
							if (!"#fcfaf6".equalsIgnoreCase(bgColor)) {
								tempColor = bgColor;
							}
						} else {
							if (!("#e6ebff".equalsIgnoreCase(spColor))) {
								tempColor = spColor;
							}
						}
						if (tempColor != null) {
							buff.append("background-color:").append(tempColor).append(";");
						}
					}
				}
				// Because this comes after any display:block, the later declaration wins and
				// hidden fields stay hidden.
				if(prop != null && prop.has("visible") && !prop.getBoolean("visible")) {
					buff.append("display:none");
				}
				buff.append("'>");
				buff.append(StringUtil.replaceHTML(cell.getCellData().getDisplayValue()));
				buff.append("</td>");
			}
			buff.append("</tr>");
		}
	
		return buff.toString();
	}
	
	/**
	 * Renders the business view's parameter layout, a JSON array of rows of cells with ids. EMPTY
	 * cells are skipped, and a row with no real parameter is dropped. The caption falls back from
	 * alias to name, and the value from display value to raw value.
	 */
	private String generateParameters() {
		StringBuilder buff = new StringBuilder();
		String paramLayout = simpleReportBO.getBusinessView().getParamLayout();
		JSONArray rows = JSONArray.fromString(paramLayout);
		buff.append("<table class='layoutTable' cellSpacing='0' cellPadding='0' border='0'><tbody>");
		for (int i = 0, ii = rows.length(); i< ii; i++) {
			boolean isBlankRow = true;
			JSONArray cols = rows.getJSONArray(i);
			StringBuffer sb = new StringBuffer();
			for (int j = 0, jj = cols.length(); j< jj; j++) {
				JSONObject cell = cols.getJSONObject(j);
				String paramId = cell.getString("id");
				if (!"EMPTY".equals(paramId)) {
					ReportParameterBO param = simpleReportBO.getParamById(paramId);
					String caption = param.getAlias();
					if (StringUtil.isNullOrEmpty(caption)) caption = param.getName();
					String value = param.getDisplayValue();
					if (StringUtil.isNullOrEmpty(value)) value = param.getValue();
					if (isBlankRow) isBlankRow = false;
					sb.append("<td class=' _mt_cell'").append("><table class='cellTable' style='width:100%'><tbody><tr>");
					sb.append("<td class='cellAlias' style='width:50%'><span class='aliasSpan'>");
					sb.append(caption).append("</span></td>");
					sb.append("<td class='cellControl'><div class='combobox-panel' style='width:150px;height:16px'>");
					sb.append("<input class='combobox-edit' style='width:133px;height:16px' readOnly=true value='").append(StringUtil.replaceHTML(value)).append("'/></div></td>");
					sb.append("</tr></tbody></table></td>");
				}
			}
			if (!isBlankRow) {
				buff.append("<tr>").append(sb).append("</tr>");
			}
		}
		buff.append("</tbody></table>");
		return buff.toString();
	}
	
	/**
	 * Returns only sized placeholder spans, with a line break after every second chart; the object
	 * markup goes into chartMap under an id suffixed with the page number, so each page's
	 * placeholders are distinct.
	 */
	private String generateCharts(int pageNum) {
		StringBuilder buff = new StringBuilder();
		String order = Integer.toString(pageNum);
		int count = 0;
		for (Chart chart : simpleReportBO.getCharts()) {
			String chardId = chart.getId() + "_" + order;
			
			buff.append("<span id='").append(chardId).append("' style='width:")
				.append(chart.getDefine().getWidth()).append("px;height:")
				.append(chart.getDefine().getHeight()).append("px'>");
			buff.append("</span>");
			
			count++;
			if (count % 2 == 0) {
				buff.append("<br>");
			}
			
			StringBuffer sb = new StringBuffer();
			sb.append("<object class=\"_fusionChartClass\" codeBase=\"flash/swflash.cab#version=8,0,0,0\"");
			sb.append(" height=\"100%\" width=\"100%\" classid=\"clsid:D27CDB6E-AE6D-11cf-96B8-444553540000\">");
			sb.append("<param value=\"charts/");
			sb.append(getChartFile(chart)).append("\" name=\"movie\"/>");
			sb.append("<param value=\\'&PBarLoadingText=加载图形中…&XMLLoadingText=获取数据中…");
			sb.append("&ParsingDataText=读取数据中…&ChartNoDataText=没有数据…");
			sb.append("&RenderingChartText=正在绘图中…&LoadDataErrorText=读取数据错误…");
			sb.append("&InvalidXMLText=数据格式错误&chartWidth=").append(chart.getDefine().getWidth());
			sb.append("&chartHeight=").append(chart.getDefine().getHeight());
			// The chart data XML is built per page and embedded in FlashVars.
			sb.append("&dataXML=").append(getChartXml(chart, pageNum)).append("\\' name=\"FlashVars\"/>");
			sb.append("<param value=\"Transparent\" name=\"WMode\"/>");
			sb.append("</object>");
			String text = sb.toString();
			chartMap.put(chardId, text);
		}		
		return buff.toString();
	}
	
	private String generateReportHeader() {
		StringBuilder buff = new StringBuilder();
		if (clientConfig.has("header")) {
			String header = (String)clientConfig.get("header");
			if (header != null) {
				buff.append(replaceAllFunc(header));
			}
		}
		return buff.toString();
	}

	private String generateReportTail() {
		StringBuilder buff = new StringBuilder();
		if (clientConfig.has("tail")) {
			String tail = (String)clientConfig.get("tail");
			if (tail != null) {
				buff.append(replaceAllFunc(tail));
			}
		}
		return buff.toString();
	}
	
	/**
	 * The title is the report alias, and the charset is declared as GBK.
	 */
	private String generateHTMLHeader() {
		StringBuilder buff = new StringBuilder();
		buff.append("<html>");
		buff.append("<head>");		
		buff.append("<title>").append(view.getReportBean().getAlias()).append("</title>");
		buff.append("<link href='css/base.css' type=text/css rel=stylesheet>");
		buff.append("<link href='css/querygrid.css' type=text/css rel=stylesheet>");
		buff.append("<link href='css/dropdowncontrol.css' type=text/css rel=stylesheet>");
		buff.append("<link href='css/dragTable.css' type=text/css rel=stylesheet>");
		buff.append("<link href='css/popupmenu.css' type=text/css rel=stylesheet>");
		buff.append("<meta http-equiv=Content-Type content='text/html; charset=GBK'>");
		buff.append("<style>body,td{font-size:12px;}</style>");
		buff.append("<script src='js/galtanor/chart/FusionCharts.js' type=text/javascript></script>");

		buff.append("</head>");
		buff.append("<body>");
		return buff.toString();
	}

	private String generateHTMLTail() {
		StringBuilder buff = new StringBuilder();
		buff.append("</body>");
		buff.append("</html>");
		return buff.toString();
	}
	
	/**
	 * Each filter that accepts this data source, business view and report is applied in configured
	 * order; nothing is returned, so filters act on gdata itself.
	 */
	private void doFilter(GridData gdata, String dataSourceId, String bizViewId, String reportId, String reportName){
		if (null == this.gridDataFilterChain) {
			this.gridDataFilterChain = new ArrayList<ISDKGridDataFilter>();
			List<String> classNames = GaltaNorModule.getInstance().getConfiguration().getGridDataFilterChain();
			if (classNames != null) {
				Iterator<String> iter = classNames.iterator();
				while (iter.hasNext()) {
					try {
						Class cls = Class.forName(iter.next());
						Constructor constructor = cls.getConstructor();
						ISDKGridDataFilter filter = (ISDKGridDataFilter)constructor.newInstance();
						gridDataFilterChain.add(filter);
					} catch (Exception e) {
						log.error("创建报表数据过滤器出错", e);
					}
				}
			}
		}
		Iterator<ISDKGridDataFilter> iter = this.gridDataFilterChain.iterator();
		while (iter.hasNext()) { 
			ISDKGridDataFilter filter = iter.next();
			if (filter.accept(dataSourceId, bizViewId, reportId, reportName)) {
				filter.doFilter(gdata);
			}
		}
	}

	/**
	 * Chooses a chart movie by precedence over the series types: any StackColumn, then any pie (2D
	 * if any series is Pie2D), then dual Y, then all Line, then gauge, else the default. For
	 * example, Line plus Column gives MSColumnLine3D, and an empty series list counts as all Line.
	 */
	private String getChartFile(Chart chart) {
		boolean stack = false;
		boolean pie = false;
		boolean pie2D = false;
		boolean allLine = true;
		boolean dy = false;
		boolean gauge = false;
		ChartDefine define = chart.getDefine();
		for (ChartSeriesDefine seriesDefine : define.getYAxis()) {
			String type = seriesDefine.getType();
			if ("Pie2D".equals(type) || "Pie3D".equals(type)) {
				pie = true;
				if ("Pie2D".equals(type))
					pie2D = true;
			}
			if ("Gauge".equals(type)) {
				gauge = true;
			}
			if ("StackColumn".equals(type)) {
				stack = true;
			}
			if (!"Line".equals(type)) {
				allLine = false;
			}
			if ("DYLeft".equals(type) || "DYRight".equals(type)) {
				dy = true;
			}
		}
		if (stack) {
			return "StackedColumn3D.swf";
		}
		if (pie) {
			return pie2D ? "Pie2D.swf" : "Pie3D.swf";
		}
		if (dy) {
			return "MSColumn3DLineDY.swf";
		}
		if (allLine) {
			return "MSLine.swf";
		}
		if (gauge) {
			return "AngularGauge.swf";		}
		return "MSColumnLine3D.swf";
	}
	
	/**
	 * A chart that shows grid data uses the current page. Otherwise the query is rerun with a page
	 * size of 100, or the configured maximum if that parses as an integer, and the first page is
	 * taken. The finally block restores the page size and re-executes, so the pages rendered
	 * afterwards keep their original paging.
	 */
	private String getChartXml(Chart chart, int pageIndex) {
		int currentRow = simpleReportBO.getRowsPerPage();
		int max = 100;
		ISystemConfig config = GaltaNorModule.getInstance().getSystemConfigService().
		getSystemConfig(SysParams.FUSION_CHART_MAXROW.name());
		if(config != null && !StringUtil.isNullOrEmpty(config.getValue())){
			try{
				max = Integer.parseInt(config.getValue());
			} catch (NumberFormatException e){
			}
		}
		GridData data;
		if (chart.getDefine().isShowGridData()) {
			data = simpleReportBO.getGridData(pageIndex);
		} else {
			try {
				simpleReportBO.setRowsPerPage(max);
				simpleReportBO.execute();
				data = simpleReportBO.getGridData(0);
			} finally {
				simpleReportBO.setRowsPerPage(currentRow);
				simpleReportBO.execute();
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			new GetFusionChartXml().writeXML(chart, simpleReportBO.getAllFields(), data, out);
			// The stream is decoded with Java's "Unicode" charset; an IOException is logged and an
			// empty string is returned.
			return out.toString("Unicode");
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
		return "";
	}
	
	/**
	 * For each function name, finds calls of the form Name(...) up to the first closing
	 * parenthesis and replaces every identical occurrence with the TemplateFunction result; only
	 * GetParamValue output passes through replaceHTML. An argument containing ')' ends the match
	 * early.
	 */
	private String replaceAllFunc(String text) {
		String result = text;
		String[] funcList = new String[] {
			"CurrentUserAlias",
			"CurrentUserName",
			"CurrentReportName",
			"CurrentUserGroupName",
			"CurrentUserID",
			"CurrentTime",
			"GetParamValue"};
		
		TemplateFunction template = new TemplateFunction();
		template.setCurrentReport(simpleReportBO);

		for (String func : funcList) {
			Pattern pat = Pattern.compile(func + "\\s*\\(.*?\\)");
			Matcher mat = pat.matcher(result);
			// The matcher keeps scanning the text as it was before the replacement; a repeated
			// call text finds nothing left to replace, so it does no harm.
			while (mat.find()) {
				String oldText = mat.group();
				String newText = template.execute(oldText);
				result = result.replace(oldText, "GetParamValue".equals(func) ? StringUtil.replaceHTML(newText) : newText);
			}
		}

		return result;
	}
	
	/**
	 * The warnings map a row index to comma-separated warning ids. Each known warning colours the
	 * cells of its listed fields that resolve to a column; if the columns object is absent or none
	 * of its fields resolve, the whole row is coloured. A later warning overwrites an earlier
	 * one's colours on the same cell.
	 */
	private void updateWarningColors(CellWrapper[][] cells, Map<Integer, String> warnings) {
		int rows = cells.length;
		Map<String, Integer> fieldId2IndexMap = new HashMap<String, Integer>(); 
		for (int i = 0; i < rows; i++) {
			if (warnings.containsKey(i)) {
				String[] warningIds = warnings.get(i).split(",");
				for (String id : warningIds) {
					WarningBean warning = getWarningById(id);
					if (warning != null) {
						JSONObject format = JSONObject.fromString(warning.getFormat());
						JSONObject columns = format.getJSONObject("columns");
						String backColor = format.getString("backColor");
						String fontColor = format.getString("frontColor");
						
						if (columns != null) {
							boolean isEmpty = true;
							Iterator it = columns.keys();
							while(it.hasNext()) {
								String key = (String)it.next();
								String fieldId = columns.getJSONObject(key).getString("id");
								int colIndex;
								if(fieldId2IndexMap.containsKey(fieldId)) {
									colIndex = fieldId2IndexMap.get(fieldId);
								} else {
									// The column index is the field's position in getAllFields, so
									// grid columns are expected to follow that order; misses are
									// cached as -1 too.
									colIndex = getColumnIndexByFieldId(fieldId);
									fieldId2IndexMap.put(fieldId, colIndex);
								}
								if (colIndex  != -1) {
									CellWrapper cell = cells[i][colIndex];
									cell.setWarningBackColor(backColor);
									cell.setWarningFontColor(fontColor);
									isEmpty = false;
								}
							}
							if (!isEmpty) continue;
						}
						
						// columns is empty, find all cells
						for (int col = 0; col < cells[i].length; col++) {
							CellWrapper cell = cells[i][col];
							cell.setWarningBackColor(backColor);
							cell.setWarningFontColor(fontColor);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the first warning whose id matches ignoring case, or null.
	 */
	private WarningBean getWarningById(String id) {
		for (WarningBean warn : allWarnings) {
			if (warn.getId().equalsIgnoreCase(id)) {
				return warn;
			}
		}
		return null;
	}
	
	/**
	 * Returns the field's position in the report's full field list, or -1 when absent.
	 */
	private int getColumnIndexByFieldId(String fieldId){
		List<ReportField> allFields = simpleReportBO.getAllFields();
		for (int i = 0; i < allFields.size(); i++) {
			if (allFields.get(i).getId().equals(fieldId)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns null for an index outside the field list, and the caller caches that null.
	 */
	private String getFieldIdByColumnIndex(int colIndex){
		List<ReportField> allFields = simpleReportBO.getAllFields();
		if(colIndex > -1 && colIndex < allFields.size()){
			return allFields.get(colIndex).getId();
		}
		return null;
	}
}
