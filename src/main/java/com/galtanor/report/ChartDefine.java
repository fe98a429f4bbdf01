/*
 * Holds a chart's title, flags, size, click event, custom y range, x and y series lists and map
 * setting, and moves them between these fields and a chart XML element. The element constructor
 * reads attributes and the first xAxis, yAxis and mapSetting elements inside the node. saveToXml
 * builds a new chart element under a parent and remembers it for toChartElement, which Chart uses
 * to detach it later. getChartFile derives a chart file name from the types of the y series.
 */
package com.galtanor.report;

import bof.util.XmlUtility;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChartDefine {
	private static final String EL_CHART = "chart";
	private static final String EL_XAXIS = "xAxis";
	private static final String EL_X = "x";
	private static final String EL_Y = "y";
	private static final String EL_YAXIS = "yAxis";
	private static final String EL_MAPSETTING = "mapSetting";
	private static final String ATTR_TITLE = "title";
	private static final String ATTR_SHOWVALUES = "showValues";
	private static final String ATTR_SHOWGRIDDATA = "showGridData";
	private static final String ATTR_ID = "id";
	private static final String ATTR_ALIAS = "alias";
	private static final String ATTR_WIDTH = "width";
	private static final String ATTR_HEIGHT = "height";
	private static final String ATTR_CLICKEVENT = "clickEvent";
	/**
	 * These attribute names are the exact strings read and written in chart XML; renaming them
	 * would stop existing chart nodes from loading their y range settings.
	 */
	private static final String ATTR_YCUSTOMVALUERANGE_ENABLED = "yCustomVlaueRangeEnabled";
	private static final String ATTR_YCUSTOMVALUERANGE_MINVALUE = "yCustomVlaueMinValue";
	private static final String ATTR_YCUSTOMVALUERANGE_MAXVALUE = "yCustomVlaueRangeMaxValue";
	private List<ChartSeriesDefine> xAxis = new ArrayList<ChartSeriesDefine>();
	private List<ChartSeriesDefine> yAxis = new ArrayList<ChartSeriesDefine>();
	private String title;
	private boolean showValues;
	private boolean showGridData;
	/**
	 * The chart element last read by the constructor or created by saveToXml; null for an instance
	 * built with the no-argument constructor until saveToXml runs.
	 */
	private Element chartElement;
	private String width;
	private String height;
	private boolean clickEvent;
	private boolean yCustomValueRangeEnabled;
	private String yCustomValueRangeMinValue;
	private String yCustomValueRangeMaxValue;

	//自定义地图的设置
	private MapChartDefine mapSetting = new MapChartDefine();

	public MapChartDefine getMapSetting() {
		return mapSetting;
	}

	public void setMapSetting(MapChartDefine mapSetting) {
		this.mapSetting = mapSetting;
	}

	public ChartDefine() {}

	/**
	 * DOM getAttribute yields an empty string for a missing attribute, and Boolean.valueOf on it
	 * gives false, so absent flags read as false; Boolean.valueOf accepts "true" in any letter
	 * case.
	 */
	public ChartDefine(Element node) {
		this.title = node.getAttribute(ATTR_TITLE);
		this.showValues = Boolean.valueOf(node.getAttribute(ATTR_SHOWVALUES));
		yCustomValueRangeMinValue = node.getAttribute(ATTR_YCUSTOMVALUERANGE_MINVALUE);
		yCustomValueRangeMaxValue = node.getAttribute(ATTR_YCUSTOMVALUERANGE_MAXVALUE);
		yCustomValueRangeEnabled = Boolean.valueOf(node.getAttribute(ATTR_YCUSTOMVALUERANGE_ENABLED));
		width = node.getAttribute(ATTR_WIDTH);
		height = node.getAttribute(ATTR_HEIGHT);
		clickEvent = Boolean.valueOf(node.getAttribute(ATTR_CLICKEVENT));
		showGridData = Boolean.valueOf(node.getAttribute(ATTR_SHOWGRIDDATA));
		this.chartElement = node;

		// The node must contain xAxis and yAxis elements, or the cast null is dereferenced on the
		// next call; getElementsByTagName searches all descendants, so x and y elements are
		// collected at any depth under the first axis element.
		NodeList nodeList = node.getElementsByTagName(EL_XAXIS);
		Element xEl = (Element)nodeList.item(0);
		nodeList = xEl.getElementsByTagName(EL_X);
		for(int i = 0; i < nodeList.getLength(); i++){
			xAxis.add(new ChartSeriesDefine((Element)nodeList.item(i)));
		}

		Element yEl = (Element)node.getElementsByTagName(EL_YAXIS).item(0);
		nodeList = yEl.getElementsByTagName(EL_Y);
		for(int i = 0; i < nodeList.getLength(); i++){
			yAxis.add(new ChartSeriesDefine((Element)nodeList.item(i)));
		}

		//自定义地图的设置
		Element mapSettingEl = (Element)node.getElementsByTagName(EL_MAPSETTING).item(0);
		// A chart node without a mapSetting element still gets an empty MapChartDefine, so later
		// code can rely on mapSetting being non-null after loading.
		if(mapSettingEl!=null){
			this.mapSetting = new MapChartDefine(mapSettingEl);
		}else{
			this.mapSetting = new MapChartDefine();
		}

		System.out.print(XmlUtility.getTextContent(node));
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * The live list is returned, so callers' additions and removals show up in the next saveToXml.
	 */
	public List<ChartSeriesDefine> getXAxis() {
		return xAxis;
	}

	public void setXAxis(List<ChartSeriesDefine> axis) {
		this.xAxis = axis;
	}

	public boolean isShowValues()
	{
		return this.showValues;
	}

	public void setShowValues(boolean showValues)
	{
		this.showValues = showValues;
	}

	public boolean isShowGridData() {
		return showGridData;
	}

	public void setShowGridData(boolean showGridData) {
		this.showGridData = showGridData;
	}

	public List<ChartSeriesDefine> getYAxis() {
		return yAxis;
	}

	public void setYAxis(List<ChartSeriesDefine> axis) {
		this.yAxis = axis;
	}

	/**
	 * Each call creates and appends a new chart element and repoints chartElement to it; the
	 * previously saved element is not removed here, which is why Chart.setDefine detaches it
	 * first.
	 */
	void saveToXml(Element parent) {
		Document doc = parent.getOwnerDocument();

		chartElement = doc.createElement(EL_CHART);
		chartElement.setAttribute(ATTR_TITLE, title);
		chartElement.setAttribute(ATTR_SHOWVALUES, Boolean.toString(showValues));
		chartElement.setAttribute(ATTR_SHOWGRIDDATA, Boolean.toString(showGridData));
		chartElement.setAttribute(ATTR_WIDTH, width);
		chartElement.setAttribute(ATTR_HEIGHT, height);
		chartElement.setAttribute(ATTR_CLICKEVENT, Boolean.toString(clickEvent));
		chartElement.setAttribute(ATTR_YCUSTOMVALUERANGE_ENABLED, Boolean.toString(yCustomValueRangeEnabled));
		chartElement.setAttribute(ATTR_YCUSTOMVALUERANGE_MINVALUE, yCustomValueRangeMinValue);
		chartElement.setAttribute(ATTR_YCUSTOMVALUERANGE_MAXVALUE, yCustomValueRangeMaxValue);
		parent.appendChild(chartElement);

		Element xAxisEl = doc.createElement(EL_XAXIS);
		chartElement.appendChild(xAxisEl);
		// X series are written with only id and alias, while y series go through
		// ChartSeriesDefine.saveToXml, which also writes type and setting.
		for(ChartSeriesDefine series : xAxis){
			Element xEl = doc.createElement(EL_X);
			xEl.setAttribute(ATTR_ID, series.getId());
			xEl.setAttribute(ATTR_ALIAS, series.getAlias());
			xAxisEl.appendChild(xEl);
		}

		Element yAxisEl = doc.createElement(EL_YAXIS);
		chartElement.appendChild(yAxisEl);
		for(ChartSeriesDefine series : yAxis){
			series.saveToXml(yAxisEl);
		}
		//添加mapChartSetting节点
		Element mapsettingEl = doc.createElement(EL_MAPSETTING);
		chartElement.appendChild(mapsettingEl);
		if(mapSetting!=null){
			mapSetting.saveToXml(mapsettingEl);
		}
	}

	Element toChartElement(){
		return chartElement;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public boolean getClickEvent() {
		return clickEvent;
	}

	public void setClickEvent(boolean clickEvent) {
		this.clickEvent = clickEvent;
	}

	public boolean isYCustomValueRangeEnabled() {
		return yCustomValueRangeEnabled;
	}

	public void setYCustomValueRangeEnabled(boolean customValueRangeEnabled) {
		yCustomValueRangeEnabled = customValueRangeEnabled;
	}

	public String getYCustomValueRangeMinValue() {
		return yCustomValueRangeMinValue;
	}

	public void setYCustomValueRangeMinValue(
			String customValueRangeMinValue) {
		yCustomValueRangeMinValue = customValueRangeMinValue;
	}

	public String getYCustomValueRangeMaxValue() {
		return yCustomValueRangeMaxValue;
	}

	public void setYCustomValueRangeMaxValue(
			String customValueRangeMaxValue) {
		yCustomValueRangeMaxValue = customValueRangeMaxValue;
	}

	/**
	 * The chart file name is always derived by getChartFile from the y series, so the argument
	 * here is ignored.
	 */
	public void setChartFile(String chartFile) {}

	/**
	 * Sets flags from each y series type, then tests them in a fixed precedence: StackColumn, then
	 * pie, then DYLeft or DYRight, then all Line, then Gauge, else the column-line default.
	 * Example: types Line and Gauge clear allLine and set gauge, giving AngularGauge.swf; types
	 * Line and StackColumn give StackedColumn3D.swf. An empty yAxis leaves allLine true and
	 * returns MSLine.swf. Each series must have a non-null type, since type.equals is called on
	 * it.
	 */
	public String getChartFile(){
		boolean stack = false;
		boolean pie = false;
		boolean pie2D = false;
		boolean allLine = true;
		boolean dy = false;
		boolean gauge = false;
		for(ChartSeriesDefine axis : yAxis){
			axis.getId();
			String type = axis.getType();
			if(type.equals("Pie2D") || type.equals("Pie3D")){
				pie = true;
				if (type.equals("Pie2D")) {
					pie2D = true;
				}
			}
			if(type.equals("Gauge"))
			{
				gauge = true;
			}
			if(type.equals("StackColumn"))
				stack = true;
			if(!type.equals("Line")) {
				allLine = false;
			}
			if(type.equals("DYLeft") || type.equals("DYRight")){
				dy = true;
			}
		}

		if(stack)
			return "StackedColumn3D.swf";
		if(pie){
			// If Pie2D and Pie3D series are mixed, pie2D wins and Pie2D.swf is returned.
			return pie2D ? "Pie2D.swf" : "Pie3D.swf";
		}
		if(dy)
			return "MSColumn3DLineDY.swf";
		if (allLine)
			return "MSLine.swf";
		if(gauge)
			return "AngularGauge.swf";

		return "MSColumnLine3D.swf";
	}
}
