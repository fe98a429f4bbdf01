/*
 * Reads an XML export template and answers where report fields and extra cells go in the sheet.
 * The constructor parses the XML and locates the body, tail and fixed elements. setReportFields
 * must then supply the field list before any column or header lookup, since FIELD-ORDER headers
 * are matched against positions in that list. getHeaderPosition and getDataColumn cache their
 * result per field and share lastCol, so fields without a header are numbered after the widest
 * template column found so far. getFixedData and getTailData turn formula and normal-data elements
 * into AdditionalData cells.
 */
package com.galtanor.export;

import bof.BOFException;
import bof.util.XmlUtility;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.report.ReportField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Excel模板的定义类。<br/>
 * 解析一个xml文件，把模板信息取出来存起来。<br/>
 * 这个类中应该要有如下信息：<br/>
 * 1、字段的标题出现在那个位置？行数，列数<br/>
 * 2、固定的信息，例如一些标题信息。。。<br/>
 * 3、底部信息（还有一个部分就是底部）<br/>
 * 
 */
public class ExcelTemplateDefine{
	public ExcelTemplateDefine(String defineXML) {
		this.doc = XmlUtility.parse(defineXML);
		init();
	}
	
	/**
	 * Takes the first element of each name anywhere in the document. Only body is required; a
	 * missing tail or fixed element stays null, which the getters treat as empty.
	 */
	private void init(){
		this.body = (Element)doc.getElementsByTagName(ELEM_BODY).item(0);
		if(body == null){
			throw new BOFException(GaltaNorErrorCode.XML_ERROR).setDetail("Excel导出模板中找不到'body'结点");
		}
		this.tail = (Element)doc.getElementsByTagName(ELEM_TAIL).item(0);
		this.fixed = (Element)doc.getElementsByTagName(ELEM_FIXED).item(0);
		// A missing or non-numeric start row keeps the default of 2.
		try{
			firstDataRow = Integer.parseInt(body.getAttribute(ATTR_DATA_START_ROW));
		}catch(Exception e){
			//保留默认值
		}
		try{
			// parseBoolean does not throw; only the text true, in any letter case, turns the flag
			// on.
			ignore_other_field = Boolean.parseBoolean(body.getAttribute(ATTR_IGNORE_OTHER_FIELDS));
		}catch(Exception e){
			this.ignore_other_field = false;
		}
	}
	
	/**
	 * 设置这次Excel导出对应的FreeQuery字段<br/>
	 * 因为不是所有的字段都要放在模板中<br/>
	 * 因此需要知道在这次查询中，有那些字段需要导出。<br/>
	 * TODO 如果不是全部的字段都要导出，序号应当如何处理？
	 * @param fields Report中的字段
	 */
	public void setReportFields(List<ReportField> fields){
		this.fields = fields;
	}
	
	/**
	 * 第一个数据的行号<br/>
	 * 在导出Excel的时候，只能够连续地新增行。因此在这个Excel模板中要设置一个每个字段第一个数据的行号。<br/>
	 * 主表底部的统计行的行号至少要大于或等于最后一个数据的行号。
	 * 
	 * @return 第一个数据的行号
	 */
	public int getFirstDataRow(){
		return this.firstDataRow;
	}
	
	/**
	 * 获取主表最底部的统计行的行号
	 * @return 统计行的开始行号
	 */
	public int getTailStartRow(){
		// Returns 0 when there is no tail element. A tail without a numeric tail-start-row
		// attribute throws NumberFormatException.
		int ret = 0;
		if(tail != null){
			ret = Integer.parseInt(tail.getAttribute(ATTR_TAIL_START_ROW));
		}
		return ret;
	}
	
	/**
	 * 获取字段对应的列<br/>
	 * 如果在模板中找不到这个字段，忽略其他字段时返回-1，否则放在最后一列之后。
	 * 
	 * @param field 对应的字段
	 * @return 对应数据的列
	 */
	
	public short getDataColumn(ReportField field){
		// Results are cached, so a field keeps its first column even if later lookups widen
		// lastCol.
		if(this.columnMap.containsKey(field)){
			return columnMap.get(field);
		}else{
			short ret;
			Position pos = getHeaderPosition(field);
			if(pos != null){
				ret = pos.getCol();
			}else{
			    if(ignore_other_field){
			        ret = -1;
			    }else{
			        // Fields without a header take the next column after lastCol. With template
			        // headers at columns 0 and 3, resolving A (column 0) and then an unmatched B
			        // gives B column 1. Resolving the column-3 field first gives B column 4, so
			        // template fields should be resolved before the others.
			        ret = ++lastCol;
			    }
			}
            columnMap.put(field, new Short(ret));
            return ret;
		}
	}
	
	/**
	 * 获取字段对应的标题位置
	 * @param field
	 * @return 位置
	 */
	public Position getHeaderPosition(ReportField field){
		// containsKey is used because a field with no matching header is cached as null, which
		// avoids rescanning the headers.
		if(positionMap.containsKey(field)){
			return positionMap.get(field);
		}else{
			Position ret = null;
			NodeList headers = body.getElementsByTagName(ELEM_FIELD_HEADER);
			// Zero-based index in the list from setReportFields; a FIELD-ORDER header matches when
			// its value equals this index. The list must be set first or this call fails.
			int order = fields.indexOf(field);
			// Headers are checked in document order and the first match wins; headers of any other
			// type are skipped.
			for(int i=0; i<headers.getLength(); i++){
				Element header = (Element)headers.item(i);
				if("FIELD-NAME".equals(header.getAttribute(ATTR_TYPE))){
					if(field.getAlias().equals(header.getAttribute(ATTR_VALUE))){
						ret = new Position();
						ret.setRow(Integer.parseInt(header.getAttribute(ATTR_ROW)));
						ret.setCol(Short.parseShort(header.getAttribute(ATTR_COL)));
						break;
					}
				}else if("FIELD-ORDER".equals(header.getAttribute(ATTR_TYPE))){
					if(Integer.parseInt(header.getAttribute(ATTR_VALUE)) == order){
						ret = new Position();
						ret.setRow(Integer.parseInt(header.getAttribute(ATTR_ROW)));
						ret.setCol(Short.parseShort(header.getAttribute(ATTR_COL)));
						break;
					}
				}
			}
			
			if(ret != null){
				// Tracks the widest template column so getDataColumn can place unmatched fields
				// after it.
				lastCol = ret.getCol() > lastCol ? ret.getCol() : lastCol;
			}
			positionMap.put(field, ret);
			return ret;
		}
	}
	
	
	/**
	 * 获取固定的信息
	 *  
	 * @return 固定的信息
	 */
	public List<AdditionalData> getFixedData(){
		// A new list is built on each call, rereading the template every time.
		List<AdditionalData> ret = new ArrayList<AdditionalData>();
		fillData(ret, fixed);
		return ret;
	}
	
	/**
	 * 获取底部信息
	 * 
	 * @return 底部信息
	 */
	public List<AdditionalData> getTailData(){
		List<AdditionalData> ret = new ArrayList<AdditionalData>();
		fillData(ret, tail);
		return ret;
	}
	
	/**
	 * Adds every formula element below root, then every normal-data element, each group in
	 * document order and including nested elements. A null root adds nothing.
	 */
	private void fillData(List<AdditionalData> ret, Element root) {
		if(root != null){
			NodeList formulaNodes = root.getElementsByTagName(ELEM_FORMULA);
			for(int i=0; i<formulaNodes.getLength(); i++){
				Element formula = (Element)formulaNodes.item(i);
				AdditionalData data = new AdditionalData();
				data.row = Integer.parseInt(formula.getAttribute(ATTR_ROW));
				data.col = Short.parseShort(formula.getAttribute(ATTR_COL));
				data.cellDataType = CellDataType.FQ_FORMULA;
				data.value = formula.getAttribute(ATTR_VALUE);
				ret.add(data);
			}
			
			NodeList normalNodes = root.getElementsByTagName(ELEM_NORMAL_DATA);
			for(int i=0; i<normalNodes.getLength(); i++){
				Element normal = (Element)normalNodes.item(i);
				AdditionalData data = new AdditionalData();
				data.row = Integer.parseInt(normal.getAttribute(ATTR_ROW));
				data.col = Short.parseShort(normal.getAttribute(ATTR_COL));
				data.cellDataType = CellDataType.FQ_NORMAL;
				data.value = normal.getAttribute(ATTR_VALUE);
				ret.add(data);
			}
		}
	}

	private List<ReportField> fields;
	private int firstDataRow = 2;//第一个数据的行数，因为第一行都是一些标题，因此默认从第二行开始
	/**
	 * Starts at -1 so that, before any template column is found, the first unmatched field gets
	 * column 0.
	 */
	private short lastCol = -1; //最后一列。
	private Map<ReportField, Position> positionMap = new HashMap<ReportField, Position>();//保存字段与位置的对应
	private Map<ReportField, Short> columnMap = new HashMap<ReportField, Short>();//保存字段与列号的对应
	private Document doc;
	private Element body;
	private Element tail;
	private Element fixed;
	/**
	 * When true, getDataColumn returns -1 for fields without a template header instead of
	 * appending a column.
	 */
	private boolean ignore_other_field = false;
	
	//各节点名称
	/**
	 * 主体对应的节点
	 */
	public static final String ELEM_BODY = "body";
	/**
	 * 固定内容对应的节点
	 */
	public static final String ELEM_FIXED = "fixed";
	/**
	 * 附加内容对应的节点
	 */
	public static final String ELEM_TAIL = "tail";
	/**
	 * 公式内容对应的节点
	 */
	public static final String ELEM_FORMULA = "formula";
	/**
	 * 普通数据对应的节点
	 */
	public static final String ELEM_NORMAL_DATA = "normal-data";
	
	public static final String ELEM_EXCEL_FORMULA = "excel-formula";
	
	/**
	 * 字段标题对应的节点
	 */
	public static final String ELEM_FIELD_HEADER = "field-header";
	
	public static final String ATTR_ROW = "row";
	
	public static final String ATTR_COL = "col";
	
	public static final String ATTR_VALUE = "value";
	
	/**
	 * Header match kind: FIELD-NAME compares value with the field alias, FIELD-ORDER compares it
	 * with the field's index.
	 */
	public static final String ATTR_TYPE = "type";
	
	/**
	 * Attribute of body that sets firstDataRow.
	 */
	public static final String ATTR_DATA_START_ROW = "field-data-start-row";
	
	/**
	 * Attribute of tail read by getTailStartRow.
	 */
	public static final String ATTR_TAIL_START_ROW = "tail-start-row";
	
	/**
	 * 是否忽略除模板中包含的字段列以外的列
	 */
	public static final String ATTR_IGNORE_OTHER_FIELDS = "ignore-other-fields";
	
}
