/*
 * Serves chart XML for a report object kept in the user's session, in one of four layouts: pie,
 * gauge, map or multi-series. service binds the session and request to the state module, and
 * writeChartXml then checks login and finds the report by the clientId parameter. Holding locks on
 * the report and its business view, it takes grid data from the current page or from a temporary
 * re-run capped by a configured row limit. writeXML reads the Y-axis series types and passes the
 * chart definition, field list and grid data to one writer, which writes XML in Java's "Unicode"
 * (UTF-16) charset to the response. Runtime failures produce a small error chart instead of an
 * HTTP error status.
 */
package com.galtanor.report;

import bof.BOFException;
import bof.config.ISystemConfig;
import bof.net.sf.json.JSONObject;
import bof.oltp.GaltaNorModule;
import bof.util.StringUtil;
import bof.util.ValueType;
import bof.util.XmlUtility;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.querydata.CellData;
import com.galtanor.querydata.GridData;
import com.galtanor.repository.DataFormat;
import com.galtanor.repository.DataFormatDAO;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.MapArea;
import com.galtanor.util.SysParams;

import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.sax.TransformerHandler;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import java.util.Base64;

/**
 * 获取FusionChart XML数据
 */
public class GetFusionChartXml extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(GetFusionChartXml.class);
	
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// The state module must hold this request's session and request before writeChartXml runs,
		// because the current-user check and the session-attribute lookup both read from it.
		try {
			GaltaNorModule.getInstance().getStateModule().setSession(request.getSession());
			GaltaNorModule.getInstance().getStateModule().setRequest(request);
			
			writeChartXml(request, response);
		} catch (RuntimeException e) {
			String msg;
			// BOFException must be unchecked, since writeChartXml throws it without declaring it.
			// Login, lookup, parsing and XML errors all reach this handler.
			log.error("Error",e);
			
			// The fallback is still a valid chart document, so the client can render it as usual.
			// The caption holds the exception class, a "&#13;" line break and then the message.
			response.setContentType("text/xml;charset=Unicode");
			// String.valueOf turns a null message into "null". Double quotes become "&#34;" so the
			// message cannot end the caption attribute early.
			msg = "<?xml version=\"1.0\" encoding=\"Unicode\"?><chart caption=\"错误："
					+ e.getClass().getName() + "&#13;" 
					+ String.valueOf(e.getMessage()).replaceAll("\"", "&#34;")
					+ "\" showValues=\"0\" baseFontSize=\"12\" bgColor=\"FFFFFF\" bgAlpha=\"0\" showBorder=\"0\"><categories><category label=\"错误\"/></categories><dataset/></chart>";
			// The body is encoded with the same charset named in the content type and the XML
			// declaration.
			response.getOutputStream().write(msg.getBytes("Unicode"));
		}
	}
	
	private void writeChartXml(HttpServletRequest request
			,HttpServletResponse response) throws IOException
	{
		String clientId = request.getParameter("clientId");
		String chartId = request.getParameter("chartId");
		String pageId = request.getParameter("pageIndex");
		// A missing pageIndex means page 0. A non-numeric value throws NumberFormatException,
		// which service turns into the error chart.
		int pageIndex = pageId == null ? 0 : Integer.valueOf(pageId);
		
		if(GaltaNorModule.getInstance().getStateModule().getCurrentUser() == null)
			throw new BOFException(GaltaNorErrorCode.CLIENT_USER_NOT_LOGIN);
		
		// The session holds one report object under each client-chosen id, and clientId selects
		// it. An unknown or missing id leads to NOT_EXIST_QUERY_OBJECT.
		SimpleReportBO simpleReportBO = (SimpleReportBO)GaltaNorModule.getInstance()
			.getStateModule().getSessionAttribute(clientId);
		if(simpleReportBO == null)
			throw new BOFException(GaltaNorErrorCode.NOT_EXIST_QUERY_OBJECT);
		
		// Both objects are locked for the whole read, the temporary page-size change and the
		// restore. Another request on the same report therefore cannot see or run the report while
		// the capped page size is in effect.
		synchronized(simpleReportBO) {
			synchronized(simpleReportBO.getBusinessView()) {
				Chart chart = simpleReportBO.getChart(chartId);
				if(chart == null)
					throw new BOFException(GaltaNorErrorCode.NOT_EXIST_QUERY_OBJECT);
				// The page size from before this call is kept so the finally block can put it
				// back.
				int currentRow = simpleReportBO.getRowsPerPage();
				
				// The row cap defaults to 100. A configured value replaces it only when it parses
				// as an int, and an unparsable value is silently ignored, so the cap stays at 100.
				int max = 100;
				ISystemConfig config = GaltaNorModule.getInstance()
						.getSystemConfigService()
						.getSystemConfig(SysParams.FUSION_CHART_MAXROW.name());
				if(config != null && !StringUtil.isNullOrEmpty(config.getValue()))
					try{
						max = Integer.parseInt(config.getValue());
					}catch (NumberFormatException e) {}
				
				try {
					
					GridData data;
					// A chart that shows grid data plots exactly the page the user is viewing. Any
					// other chart re-runs the report with up to max rows per page and plots page
					// 0, so it covers the first max rows whatever the grid's paging is.
					if(chart.getDefine().isShowGridData())
						data = simpleReportBO.getGridData(pageIndex);
					else {
						simpleReportBO.setRowsPerPage(max);
						simpleReportBO.execute();
						data = simpleReportBO.getGridData(0);
					}
					
					List<ReportField> fields = simpleReportBO.getAllFields();
					
					response.setContentType("text/xml;charset=Unicode");
					// The response buffer size is 4096 bytes. It is set before the output stream
					// is obtained.
					response.setBufferSize(0x1000);
					writeXML(chart,fields, data, response.getOutputStream());
				} finally {
					// This branch repeats the test above, so only a report that was re-run is
					// restored. It gets its old page size back and runs again, even when writing
					// failed, so later grid requests see the paging they had before.
					if(!chart.getDefine().isShowGridData()) {
						simpleReportBO.setRowsPerPage(currentRow);
						simpleReportBO.execute();
					}
				}
			}
		}
	}
	
	
	/**
	 * Only the first Y series whose type is a pie type, "Gauge" or "Map" decides the layout,
	 * because the loop breaks there. For example, series [Column2D, Pie3D] give a pie chart. If no
	 * series matches, the multi-series writer is used.
	 */
	public void writeXML(Chart chart,List<ReportField> fields, GridData data, OutputStream out) throws IOException 
	{
		//判断chart的Y轴是否为饼图

		boolean pie = false;
		boolean gauge = false;
		boolean map = false;
		ChartDefine define = chart.getDefine();
		
		// Every series type must be non-null, because equals is called on it.
		for(ChartSeriesDefine series : define.getYAxis()) 
		{
			String type = series.getType();
			if(type.equals("Pie2D") || type.equals("Pie3D")) {
				pie = true;
				break;
			} else if(type.equals("Gauge")) {
				gauge = true;
				break;
			} else if(type.equals("Map")){
				map = true;
				break;
			}
		}
		
		if(pie)
			writePie3D(chart, data, out);
		else if(gauge)
			writeGaugeXML(chart,data,out);
		else if(map)
			writeMapXML(chart,fields,data, out);
		else
			writeMultiSeriesXML(chart,fields, data, out);
	}
	
	
	/**
	 * Writes one dial that shows the first data row's value on a scale built from the series'
	 * gauge setting, which is stored as JSON.
	 */
	private void writeGaugeXML(Chart chart,
			GridData data, 
			OutputStream out)
	{
		TransformerHandler handler = XmlUtility.newTransformerHandler(out, "Unicode");
		
		int yIndex = -1;
		
		ChartDefine define = chart.getDefine();
		ChartSeriesGaugeSetting setting = null;
		
		// All Y series are scanned. yIndex ends as the column of the last series found in the
		// headers. setting keeps the last non-null setting among the matched series, because a
		// match without a setting leaves it unchanged.
		for(ChartSeriesDefine series : define.getYAxis()) 
		{
			String yId = series.getId();
			for(int i = 0; i < data.getHeaders().size(); i++) {
				if(yId.equals(data.getHeaders().get(i).getId())) {
					yIndex = i;
					if(series.getSetting() != null) {
						JSONObject obj = JSONObject.fromString(series.getSetting());
						setting = (ChartSeriesGaugeSetting)JSONObject.toBean(obj, ChartSeriesGaugeSetting.class);
					}
					
					break;
				}
			}
		}
		
		// This check also fails when the grid headers contain no Y column at all.
		if(yIndex < 0)
			throw new IllegalArgumentException("数值(Y)轴没有找到");
		
		try
		{
			handler.startDocument();
			
			//第一级: chart
			AttributesImpl attrs = new AttributesImpl();

			// These attributes set the fixed look of the gauge. The limits and geometry are added
			// below, because every attribute must be present before startElement writes the
			// element.
			attrs.addAttribute("", "", "bgColor", "", "FFFFFF");
			attrs.addAttribute("", "", "bgAlpha", "", "0");
			attrs.addAttribute("", "", "gaugeAlpha", "", "0");
			attrs.addAttribute("", "", "showBorder", "", "0");
			attrs.addAttribute("", "", "baseFontColor", "", "FFFFFF");
			attrs.addAttribute("", "", "upperLimitDisplay", "", " ");
			attrs.addAttribute("", "", "majorTMColor", "", "CCCCCC");
			attrs.addAttribute("", "", "toolTipBgColor", "", "333333");
			attrs.addAttribute("", "", "placeValuesInside", "", "1");
			attrs.addAttribute("", "", "annRenderDelay", "", "0");
			attrs.addAttribute("", "", "gaugeFillMix", "", "");
			attrs.addAttribute("", "", "pivotRadius", "", "10");
			attrs.addAttribute("", "", "showPivotBorder", "", "0");
			attrs.addAttribute("", "", "pivotFillMix", "", "{CCCCCC},{333333}");
			attrs.addAttribute("", "", "pivotFillRatio", "", "50,50");
			attrs.addAttribute("", "", "showShadow", "", "0");
			attrs.addAttribute("", "", "adjustTM", "", "0");

			
			
			// The default scale is 0 to 100 over 270 degrees. With ranges, lower comes from the
			// first range and upper from the last, so the ranges are expected in ascending order.
			// The angle is taken from the setting only when at least one range exists.
			double upper = 100;
			double lower = 0;
			int angle = 270, radius = 100;
			if(setting != null && setting.getRanges().size() > 0) {
				upper = setting.getRanges().get(setting.getRanges()
						.size() - 1).getUpper();
				lower = setting.getRanges().get(0).getLower();
				angle = setting.getAngle();
			}
			
			// Width and height must be integer strings. Anything else throws
			// NumberFormatException, which the SAX and IO handlers below do not catch.
			int width = Integer.parseInt(define.getWidth());
			int height = Integer.parseInt(define.getHeight());
			int xPos = width / 2, yPos = height / 2;
			
			// A 180-degree gauge is a half dial, so its radius is limited by half the width and by
			// the full height, and its origin moves down. For width 400 and height 300: radius =
			// min(150, 200) = 150, and yPos = max(200, 125) = 200.
			if(angle == 180) {
				radius = Math.min((width - 100) / 2, height - 100);
				yPos = Math.max(radius + 50, (height - 50) / 2);
			} else {
				// Any other angle gets a centred full dial. For width 400 and height 300: radius =
				// (300 - 100) / 2 = 100, origin (200, 150).
				radius = (Math.min(width, height) - 100) / 2;
			}
			
			//第一级属性
			int decimals = 0;	
			// Without a setting, the gauge uses 0 decimals and 6 major tick marks.
			if(setting != null) {
				decimals = setting.getDecimals();
			}
			
			attrs.addAttribute("", "", "decimals", "", Integer.toString(decimals));
			int majorTMNumber = 6;
			if(setting != null) {
				majorTMNumber = setting.getMajorTMNumber();
			}
			
			attrs.addAttribute("", "", "majorTMNumber", "", Integer.toString(majorTMNumber));
			attrs.addAttribute("", "", "upperLimit", "", Double.toString(upper));
			attrs.addAttribute("", "", "lowerLimit", "", Double.toString(lower));
			attrs.addAttribute("", "", "gaugeOuterRadius", "", Integer.toString(radius));
			attrs.addAttribute("", "", "gaugeOriginX", "", Integer.toString(xPos));
			attrs.addAttribute("", "", "gaugeOriginY", "", Integer.toString(yPos));
			
			
			attrs.addAttribute("", "", "gaugeScaleAngle", "", Integer.toString(angle));
			// The inner radius is 20 less than the outer one. For example, 100 gives a ring from
			// 80 to 100.
			attrs.addAttribute("", "", "gaugeInnerRadius", "", Integer.toString(radius - 20));

			handler.startElement("","","chart", attrs);
			
			//colorRange
			handler.startElement("", "", "colorRange", new AttributesImpl());
			
			//color
			if(setting != null) {
				AttributesImpl attrsTmp = null;
				// Each range becomes one color band with its own bounds and color code, at a fixed
				// alpha of 40. With no setting, colorRange stays empty.
				for(ChartSeriesGaugeSettingRange range : setting.getRanges()) {
					
					/* <color minValue='05' maxValue='07' code='00FF00' alpha='40'/> */
					
					attrsTmp = new AttributesImpl();
					attrsTmp.addAttribute("", "", "minValue", "", 
							Double.toString(range.getLower()));
					attrsTmp.addAttribute("", "", "maxValue", "", 
							Double.toString(range.getUpper()));
					attrsTmp.addAttribute("", "", "code", "", 
							range.getColor());
					attrsTmp.addAttribute("", "", "alpha", "", "40");
					handler.startElement("", "", "color", attrsTmp);
					handler.endElement("", "", "color");
				}
			}
			
			handler.endElement("", "", "colorRange");
			
			//dials
			handler.startElement("", "", "dials", new AttributesImpl());
			
			//dial
			/*<dial value='06' borderColor='FFFFFF' bgColor='000000,CCCCCC,000000' 
			 * borderAlpha='0' baseWidth='10'/>*/
			attrs = new AttributesImpl();
			attrs.addAttribute("", "", "borderColor", "", "FFFFFF");
			attrs.addAttribute("", "", "bgColor", "", "000000,CCCCCC,000000");
			attrs.addAttribute("", "", "borderAlpha", "", "0");
			attrs.addAttribute("", "", "baseWidth", "", "10");
			
			//dial value
			CellData cell = data.get(0, yIndex);
			String yAxisValue = getCellDataValue(cell);
			attrs.addAttribute("", "", "value", "", yAxisValue);
			
			handler.startElement("", "", "dial", attrs);
			
			handler.endElement("", "", "dial");
			
			handler.endElement("", "", "dials");
			
			//注解
			writeGaugeAnnotations(define,xPos,yPos,angle,radius,handler);
			
			handler.endElement("", "", "chart");
			
			handler.endDocument();
			// The response stream is flushed so the whole document is sent before returning.
			out.flush();
		}
		catch(SAXException xmlEx)
		{
			// Both failure kinds are rethrown as BOFException, which service's RuntimeException
			// handler turns into the error chart.
			throw new BOFException(GaltaNorErrorCode.XML_ERROR, xmlEx);
		} catch (IOException ioEx) {
			throw new BOFException(GaltaNorErrorCode.UNKOWN_ERROR, ioEx);
		}
	}


	/**
	 * Draws three circles centred on the gauge origin at radius + 45, radius + 20 and radius + 10.
	 * For radius 100 these are 145, 120 and 110, matching the sample values in the comments below.
	 */
	private void writeGaugeAnnotations(ChartDefine define, int xPos, int yPos,
			int angle, int radius, TransformerHandler handler)
			throws SAXException {
		
		// 第二级节点
		handler.startElement("", "", "annotations", new AttributesImpl());

		// <annotationGroup xPos='180' yPos='180' showBelow='1'>
		AttributesImpl attrs = new AttributesImpl();
		// Annotation positions inside the group are relative to this point, which is why each
		// circle below uses xPos and yPos of 0.
		attrs.addAttribute("", "", "xPos", "", Integer.toString(xPos));
		attrs.addAttribute("", "", "yPos", "", Integer.toString(yPos));
		attrs.addAttribute("", "", "showBelow", "", "1");
		handler.startElement("", "", "annotationGroup", attrs);

		// <!-- 外部圆角 -->
		// <annotation type='circle' xPos='0' yPos='0'
		// startAngle='0' endAngle='360' radius='145' fillColor='CCCCCC,111111'
		// fillPattern='linear' fillAlpha='100,100' fillRatio='50,50'
		// fillAngle='-45'/>
		attrs = new AttributesImpl();
		attrs.addAttribute("", "", "type", "", "circle");
		attrs.addAttribute("", "", "xPos", "", "0");
		attrs.addAttribute("", "", "yPos", "", "0");
		// A 180-degree gauge gets arcs from -3 to 183 degrees, 3 degrees past each end of the half
		// dial. Any other angle gets a full 360-degree circle.
		attrs
				.addAttribute("", "", "startAngle", "",
						angle == 180 ? "-3" : "0");
		attrs.addAttribute("", "", "endAngle", "", angle == 180 ? "183"
				: "360");
		// The outer bezel runs 45 past the dial radius. Its fill is a linear gradient of two
		// colors.
		attrs.addAttribute("", "", "radius", "", Integer.toString(radius + 45));
		// <!-- cc白银色，111111黑金色-->
		attrs.addAttribute("", "", "fillColor", "", "CCCCCC,111111");
		attrs.addAttribute("", "", "fillPattern", "", "linear");
		attrs.addAttribute("", "", "fillAlpha", "", "100,100");
		attrs.addAttribute("", "", "fillRatio", "", "50,50");
		attrs.addAttribute("", "", "fillAngle", "", "-45");
		handler.startElement("", "", "annotation", attrs);
		handler.endElement("", "", "annotation");

		// <!-- 内部圆角 -->
		// <annotation type='circle' xPos='0' yPos='0'
		// startAngle='0' endAngle='360' radius='120' fillColor='111111,cccccc'
		// fillPattern='linear' fillAlpha='100,100' fillRatio='50,50'
		// fillAngle='-45'/>
		attrs = new AttributesImpl();
		attrs.addAttribute("", "", "type", "", "circle");
		attrs.addAttribute("", "", "xPos", "", "0");
		attrs.addAttribute("", "", "yPos", "", "0");
		attrs
				.addAttribute("", "", "startAngle", "",
						angle == 180 ? "-3" : "0");
		attrs.addAttribute("", "", "endAngle", "", angle == 180 ? "183"
				: "360");
		// The inner bezel sits at radius + 20, the same as the dial's inner radius, and reverses
		// the outer bezel's gradient.
		attrs.addAttribute("", "", "radius", "", Integer.toString(radius + 20));
		// <!-- cc白银色，111111黑金色-->
		attrs.addAttribute("", "", "fillColor", "", "111111,cccccc");
		attrs.addAttribute("", "", "fillPattern", "", "linear");
		attrs.addAttribute("", "", "fillAlpha", "", "100,100");
		attrs.addAttribute("", "", "fillRatio", "", "50,50");
		attrs.addAttribute("", "", "fillAngle", "", "-45");
		handler.startElement("", "", "annotation", attrs);
		handler.endElement("", "", "annotation");

		// <!-- 刻度外边线 -->
		// <annotation type='circle' xPos='0' yPos='0'
		// startAngle='0' endAngle='360' radius='110' color='666666' />
		attrs = new AttributesImpl();
		attrs.addAttribute("", "", "type", "", "circle");
		attrs.addAttribute("", "", "xPos", "", "0");
		attrs.addAttribute("", "", "yPos", "", "0");
		attrs
				.addAttribute("", "", "startAngle", "",
						angle == 180 ? "-3" : "0");
		attrs.addAttribute("", "", "endAngle", "", angle == 180 ? "183"
				: "360");
		// This thin outline at radius + 10 is drawn with color only and no fill.
		attrs.addAttribute("", "", "radius", "", Integer.toString(radius + 10));
		attrs.addAttribute("", "", "color", "", "666666");
		handler.startElement("", "", "annotation", attrs);
		handler.endElement("", "", "annotation");

		handler.endElement("", "", "annotationGroup");

		// 第二级节点
		handler.endElement("", "", "annotations");
	}
	
	
	/**
	 * 地理图表数据统一接口
	 */
	public void writeMapXML(Chart chart,List<ReportField> fields, GridData data, OutputStream out) throws IOException 
	{
		// One entry is produced per data row and measure, and each carries the row's area key. The
		// list is not grouped yet.
		List<MapChartData> mapGridData = transGridDataToMapChartData(chart,fields,data);
		
		// Entries are grouped by map area id. Hashtable has no defined iteration order, so the
		// order of entity elements in the output can vary.
		Map<String,List<MapChartData>> catalogs = 
			new Hashtable<String, List<MapChartData>>();
		
		ChartDefine define = chart.getDefine();
		
		//ID是地图配置表里的地图ID
		MapChartDefine mapChartDefine = define.getMapSetting();
		
		// An empty current id means no drill-down yet, so the root map id is used and stored back
		// on the definition.
		if("".equals(mapChartDefine.getCurrentId()))
			mapChartDefine.setCurrentId(mapChartDefine.getId());
		
		// The areas are the current area's children plus its extension children. When the current
		// area does not load, only the direct children are used.
		List<MapArea> areas = GaltaNorDAOFactory.getMapAreaDAO().getChildMapAreas(mapChartDefine.getCurrentId());
		
		//获取extChildMapAreas
		MapArea area = (MapArea)GaltaNorDAOFactory.getMapAreaDAO().load(mapChartDefine.getCurrentId());
		List<MapArea> ecareas = null;
		if(area != null){
			ecareas = area.getExChildAreas();
		}
		if(ecareas != null){
			areas.addAll(ecareas);
		}
		
		// Each entry's inner id is matched against the areas' refId to get the area id. An entry
		// with no match gets the empty string and is skipped, so it adds nothing to the map.
		for(MapChartData mapData : mapGridData){
			String areaID = mapData.getMapInnerId();
			
			String mapID = getMapAreaIDByRefID(areas,areaID);
			List<MapChartData> ls = catalogs.get(mapID);
			if(areas == null || mapID == ""){
				continue;
			}else if(ls == null){
				ls = new ArrayList<MapChartData>();
				ls.add(mapData);
				catalogs.put(mapID, ls);
			}else{
				ls.add(mapData);
			}
		}
		
		// Only the extension color range whose id equals the configured color range adds colors.
		String colorRangeXml = "<colorRange>";
		
		for(MapChartSettingExtColorRange extColorRange : mapChartDefine.getExtColorRanges())
		{
			if(mapChartDefine.getColorRange().equals(extColorRange.getId())){
				String strDefine = extColorRange.getDefine();
				// The definition is a list of entries separated by ';', each with four
				// comma-separated parts: min, max, display text and color. For example,
				// "0,100,Low,FF0000;100,200,High,00FF00" gives two color elements. An entry with
				// any other number of parts is dropped.
				String [] colors = strDefine.split(";");
				
				for(int i = 0 ; i < colors.length; i++){
					String temp = colors[i];
					String [] a = temp.split(",");
					if(a.length == 4){
						colorRangeXml += "<color minValue='" + escapeXml(a[0]) + "' maxValue='" + escapeXml(a[1]) + "' displayValue='" + escapeXml(a[2]) + "' color='" + escapeXml(a[3]) + "' />";
					}
				}				
			}
		}
		colorRangeXml += "</colorRange>";
		//1、拼<data>XML
		String dataXml = "<data>";
		
		//拼属性集
		for(String mapID : catalogs.keySet()){
			List<MapChartData> ls = catalogs.get(mapID);
			String msrXml = "";
			String value = "";
			
			String toolTip = " toolText='";
			for(MapChartData mcd : ls){
				msrXml += "<msr id='" + escapeXml(mcd.getMsrId()) + "' value='" + escapeXml(mcd.getMsrValue()) + "' />";
				toolTip += escapeXml(mcd.getMsrName()) + ":" + escapeXml(mcd.getMsrDisplayValue()) + "\n";
				
				// The color range id also names the measure that colors the area. The area's value
				// attribute is set only when one of its measures has that id.
				if(mcd.getMsrId().equals(mapChartDefine.getColorRange())){
					value = "value='"+escapeXml(mcd.getMsrValue().toString())+"' ";
				}
			}
			toolTip += "' ";
			
			String jsLink = "";
			// Values are escaped for JavaScript first and for XML second. The attribute is parsed
			// as XML first, which turns &quot; back into the quote marks around the JavaScript
			// strings, and the result is then run as script.
			jsLink = "link='javascript:doMapAreaClick(&quot;"+escapeXml(escapeJs(chart.getId()))+"&quot;,&quot;"+escapeXml(escapeJs(mapID))+"&quot;)' ";
			String rollOverLink = "rollOverLink='javascript:doDrillDetailNotDown(&quot;"+escapeXml(escapeJs(chart.getId()))+"&quot;,&quot;"+escapeXml(escapeJs(mapID))+"&quot;)' ";
			
			dataXml += "<entity  id='" + escapeXml(mapID) + "' " + toolTip + jsLink +rollOverLink+ value+ ">";
			//加msr
			dataXml += msrXml;
			dataXml += "</entity>";
		}
		dataXml += "</data>";
		
		// The map document is built by string concatenation rather than through the SAX handler,
		// so every dynamic value must pass through escapeXml.
		String xml = "<map showBevel='0' useHoverColor='1' baseFontSize='13' " +
				"fillAlpha='70' useRollOverLink='1' canvasBorderColor='FFFFFF' " +
				"borderColor='FFFFFF'  " +
				" showLegend='1' legendPosition='RIGHT' " +
				"legendBorderAlpha='0' legendAllowDrag='1' legendShadow='0' connectorColor='000000' " +
				"toolTipBgColor='DEEBED' hoverColor='DEEBED' >";
		
		xml += colorRangeXml;
		//加data
		xml += dataXml;
		
		//加map
		xml += "</map>";
		
		// The document has no XML declaration. It is encoded in the same "Unicode" charset as the
		// other writers.
		out.write(xml.getBytes("Unicode"));
		out.flush();
	}
	
	//判断是否包含ID
	private boolean isExistAreas(List<MapArea> areas,String id){
		// Returns true when any area's id equals the given id. The id must not be null, because
		// equals is called on it.
		for(MapArea area : areas){
			if(id.equals(area.getId())){
				return true;
			}
		}
		
		return false;
	}
	
	//根据唯一编码找ID
	private String getMapAreaIDByRefID(List<MapArea> areas,String id){
		// Returns the id of the first area whose refId equals the given id, or "" when none
		// matches. The id must not be null.
		for(MapArea area : areas){
			if(id.equals(area.getRefId())){
				return area.getId();
			}
		}
		
		return "";
	}
	
	//XML属性值转义
	private static String escapeXml(Object value) {
		// String.valueOf turns null into "null". All five XML-special characters are replaced, so
		// the result can go inside a single-quoted or double-quoted attribute. For example, a<b &
		// 'c' becomes a&lt;b &amp; &apos;c&apos;.
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	//JavaScript字符串转义
	private static String escapeJs(Object value) {
		// Escapes backslash, both quote characters, newline and carriage return, so the value
		// stays inside one JavaScript string literal. For example, O'Neil\x becomes O\'Neil\\x.
		// Other characters pass through unchanged.
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * 将数据转换成mapData数组
	 */
	private List<MapChartData> transGridDataToMapChartData(Chart chart,
			List<ReportField> fields, 
			GridData data)
	{
		// Builds one entry per row per measure. The area key comes from an X column and the
		// measure value from each Y column.
		ChartDefine define = chart.getDefine();
		List<Integer> msrFieldInds = new ArrayList<Integer>();
		// This ends as the column of the last X series found in the headers. At least one X series
		// must match, because rows are read at this index.
		int aFieldInd = -1;
		
		//对于分类轴，一个循环获取一个属性值
		for(ChartSeriesDefine xAxis : define.getXAxis())
		{
			String xId = xAxis.getId();
			for(int i = 0; i < data.getHeaders().size(); i++)
			{
				if(xId.equals(data.getHeaders().get(i).getId())) {
					aFieldInd = i;
					break;
				}
			}
		}
		
		//对于数值型，一个循环获取一个值
		for(ChartSeriesDefine yAxis : define.getYAxis()) 
		{
			String yId = yAxis.getId();
			for(int i = 0; i < data.getHeaders().size(); i++) 
			{
				if(yId.equals(data.getHeaders().get(i).getId()))
				{
					// Measure columns keep the order of the Y series. A series without a matching
					// header is skipped.
					msrFieldInds.add(new Integer(i));
					break;
				}
			}
		}
		
		
		//取值添加到MapChartData对象中
		List<MapChartData> MapChartDatas = new ArrayList<MapChartData>();
		// For example, 10 rows and 2 measures give 20 entries. Each entry repeats its row's area
		// key.
		for(List<CellData> row : data.getData()) 
		{
			for(Integer ind : msrFieldInds) {
				MapChartData mcData = new MapChartData();
				CellData cell = row.get(aFieldInd);
				mcData.setMapInnerId(getCellDataValue(cell).toString());

				mcData.setMsrId(data.getHeaders().get(ind).getId());
				mcData.setMsrName(data.getHeaders().get(ind).getAlias());
				mcData.setMsrValue(getCellDataValue(row.get(ind)).toString());
				
				// The raw value and the display value are both kept: the raw value feeds msr value
				// and the color value, and the display value feeds the tooltip.
				mcData.setMsrDisplayValue(row.get(ind).getDisplayValue());
				
				DataFormat format = null;
				// The field list is indexed by grid column, so it must line up one to one with the
				// headers.
				String dataFormate = fields.get(ind).getDataFormat();
				DataFormatDAO dataFormateDAO = GaltaNorDAOFactory.getDataFormatDAO();

				// With no explicit format, a default format key is picked from the field's value
				// type. Any other type keeps its current key, and an empty key skips the lookup.
				if(StringUtil.isNullOrEmpty(dataFormate)){
					ValueType valueType = fields.get(ind).getDataType();

					switch (valueType) {
						case INTEGER:  dataFormate = "<整型-默认值>";break;              
						case DOUBLE: dataFormate = "<浮点型-默认值>";break;   
						case STRING:  dataFormate = "<字符串-默认值>";break;              
						case DATE: dataFormate = "<日期-默认值>";break;   
						case TIME: dataFormate = "<时间-默认值>";break;              
						case DATETIME: dataFormate = "<日期时间-默认值>";break;
					}
				}
				
				if(!dataFormate.equals("")){
					try{
						// A failed lookup is ignored and leaves format null, so the entry gets no
						// prefix or suffix.
						format = (DataFormat) dataFormateDAO.load(dataFormate);
					}  catch (Exception e) {}
				}
				
				if(format != null){
					mcData.setShowPostfix(StringUtil.nullToEmpty(format.getSuffix()));
					mcData.setShowPrefix(StringUtil.nullToEmpty(format.getPrefix()));
				}
				
				MapChartDatas.add(mcData);
			}
		}
		return MapChartDatas;
	}
	
	
	
	
	/**
	 * Writes a categories block with one label per row, then one dataset per matched Y series,
	 * each with one set per row. Axis limits and number formatting are worked out from the Y data
	 * before the chart element starts.
	 */
	public void writeMultiSeriesXML(Chart chart,List<ReportField> fields, GridData data, OutputStream out) throws IOException
	{
		TransformerHandler handler = XmlUtility.newTransformerHandler(out, "Unicode");
		try
		{
			handler.startDocument();
			AttributesImpl attrs = new AttributesImpl();
					
			ChartDefine define = chart.getDefine();
			
			//一级属性
			attrs.addAttribute("", "", "caption", "", define.getTitle());
			attrs.addAttribute("", "", "showValues", "", define.isShowValues() ? "1" : "0");
			
			attrs.addAttribute("", "", "formatNumber", "", "1");
			attrs.addAttribute("", "", "baseFontSize", "", "12");
			attrs.addAttribute("", "", "bgColor", "", "FFFFFF");
			attrs.addAttribute("", "", "bgAlpha", "", "0");
			attrs.addAttribute("", "", "showBorder", "", "0");

			//处理标签间距
			int width = 600;
			// A width that is not numeric keeps the default of 600.
			try {
				width = Integer.parseInt(define.getWidth());
			} catch (NumberFormatException ex) {
			}
			// Aims for about one label per 30 pixels. For example, 60 rows at width 600 give 60 /
			// 20 = 3, so every third label is shown. The result is never below 1.
			int labelStep = data.getRowsCount() / (width / 30);
			labelStep = Math.max(labelStep, 1);
			attrs.addAttribute("", "", "labelStep", "", Integer.toString(labelStep));
			
			DataFormat format = null;
			boolean formated = false;
			double maxValue = 0;
			double minValue= 0;
			// Scans every matched Y column to find the data range. max and min start at 0, so max
			// is never below 0 and min is never above 0. Values that do not parse as numbers are
			// skipped.
			try {
				for(ChartSeriesDefine yAxis : define.getYAxis()) 
				{
					String yId = yAxis.getId();
					int index = -1;
					for(int i = 0; i < data.getHeaders().size(); i++) 
					{
						if(yId.equals(data.getHeaders().get(i).getId()))
						{
							index = i;
							break;
						}
					}
	
					if(index >= 0) 
					{
						for(List<CellData> row : data.getData()) 
						{
							CellData cell = row.get(index);
							String yAxisValue = getCellDataValue(cell);

							Float yValue = null;
							try{
								yValue = new Float(yAxisValue);
							}catch(Exception e){
								continue;
							}
							if(!yValue.isNaN()){
								//最大值
								if(yValue> maxValue) {
									maxValue = yValue;
								}
	
								//最小值
								if(yValue< minValue) {
									minValue = yValue;
								}
							}
						}
						
						// The number format comes from the first Y column whose format loads.
						// Later columns do not change it.
						if(!formated){
							String dataFormate = fields.get(index).getDataFormat();
							DataFormatDAO dataFormateDAO = GaltaNorDAOFactory.getDataFormatDAO();
	
							if(StringUtil.isNullOrEmpty(dataFormate)){
								ValueType valueType = fields.get(index).getDataType();
	
								switch (valueType) {
									case INTEGER:  dataFormate = "<整型-默认值>";break;              
									case DOUBLE: dataFormate = "<浮点型-默认值>";break;   
									case STRING:  dataFormate = "<字符串-默认值>";break;              
									case DATE: dataFormate = "<日期-默认值>";break;   
									case TIME: dataFormate = "<时间-默认值>";break;              
									case DATETIME: dataFormate = "<日期时间-默认值>";break;
								}
							}
							if(!dataFormate.equals("")){
								try{
									format = (DataFormat) dataFormateDAO.load(dataFormate);
									if(format != null)
										formated = true;
								}  catch (Exception e) {}
							}
						}
					}
				}
			} catch (Exception ex) {
				// Any failure during the scan drops formatting, and the chart then uses
				// formatNumberScale 0.
				format = null;
			}
			
			//只取整数部分
			double tmpMaxValue = Math.round(maxValue*1.4) ;
			if (tmpMaxValue >10)
				tmpMaxValue = Math.round(tmpMaxValue/10) *10;
			double tmpMinValue = Math.ceil(minValue*1.4);
			/* 设置数值轴最大、最小值*/
			if (!define.isYCustomValueRangeEnabled()) {
				// When all data is zero or non-numeric, no limits are sent and the chart picks its
				// own.
				if((tmpMaxValue != 0) || (tmpMinValue != 0)) {
					attrs.addAttribute("", "", "yAxisMaxValue", "", String.valueOf(tmpMaxValue));
					attrs.addAttribute("", "", "yAxisMinValue", "", String.valueOf(tmpMinValue));
				}
			} else {
				// Each custom limit that is set overrides its computed value on its own. An empty
				// custom limit falls back to the computed value when that value is non-zero.
				String strMaxValue = define.getYCustomValueRangeMaxValue();
				if(!StringUtil.isNullOrEmpty(strMaxValue)) {
					attrs.addAttribute("", "", "yAxisMaxValue", "", strMaxValue);
				} else {
					if(tmpMaxValue != 0) {
						attrs.addAttribute("", "", "yAxisMaxValue", "", String.valueOf(tmpMaxValue));
					}
				}
				String strMinValue = define.getYCustomValueRangeMinValue();
				if(!StringUtil.isNullOrEmpty(strMinValue)) {
					attrs.addAttribute("", "", "yAxisMinValue", "", strMinValue);
				} else {
					if(tmpMinValue != 0) {
						attrs.addAttribute("", "", "yAxisMinValue", "", String.valueOf(tmpMinValue));
					}
				}
			}

			//设置主页面小数点后位数等格式信息			
			if(format != null){
				// The scale value is 1 / scale, so a format scale of 1000 gives 0.001. An all-zero
				// chart uses 1.
				if((tmpMaxValue == 0) && (tmpMinValue == 0)) {
					attrs.addAttribute("", "", "numberScaleValue", "", "1");
				} else {
					attrs.addAttribute("", "", "numberScaleValue", "", 
						String.valueOf(1.0/format.getScale()));
				}
				// The format's suffix becomes the scale unit, and numberSuffix is left empty. An
				// empty suffix is sent as a single space instead.
				String suffix = StringUtil.nullToEmpty(format.getSuffix());
				if(suffix.equals("")) {
					suffix = " ";
				}
				attrs.addAttribute("", "", "numberScaleUnit", "", suffix);
				attrs.addAttribute("", "", "yAxisValueDecimals", "", String.valueOf(format.getDecimal()));
				attrs.addAttribute("", "", "decimals", "", String.valueOf(format.getDecimal()));
				attrs.addAttribute("", "", "forceDecimals", "", "1");
				attrs.addAttribute("", "", "numberPrefix", "", StringUtil.nullToEmpty(format.getPrefix()));
				attrs.addAttribute("", "", "numberSuffix", "", "");	
				attrs.addAttribute("", "", "formatNumberScale", "", "1");
			}
			else{
				attrs.addAttribute("", "", "formatNumberScale", "", "0");
			}			
			
			
			handler.startElement("", "", "chart", attrs);
			
			//找到X轴
			List<Integer> xAxisIndex = new ArrayList<Integer>();
			for(ChartSeriesDefine series : define.getXAxis()) 
			{
				for(int i = 0; i < data.getHeaders().size(); i++) 
				{
					if(series.getId().equals(data.getHeaders().get(i).getId())) 
					{
						xAxisIndex.add(new Integer(i));
						break;
					}
				}
			}
			
			// With no matching X column the chart has no categories, so it fails here before any
			// category element is written.
			if(xAxisIndex.size() == 0)
				throw new IllegalArgumentException("分类(X)轴没有找到");
			//在数据中找到整个X轴分类数据
			ArrayList<String> xAxisValueLst = new ArrayList<String>();
			ArrayList<String> xAxisDisValueLst = new ArrayList<String>();
			handler.startElement("", "", "categories", new AttributesImpl());
			// For each row, raw values and display values are joined with '_'. For example, region
			// "N" and year 2020 give "N_2020". A null cell or display value adds an empty segment.
			for(List<CellData> row : data.getData()) 
			{
				StringBuilder buffValue 
					= new StringBuilder();
				StringBuilder buffDisValue 
					= new StringBuilder();
				for(Integer index : xAxisIndex) 
				{
					CellData cell = row.get(index);
					buffValue.append(getCellDataValue(cell)).append('_');
					//加入展示值
					if(cell!=null && cell.getDisplayValue()!=null) {
						buffDisValue.append(cell.getDisplayValue()).append('_');
					} else {
						buffDisValue.append("").append('_');
					}
				}
				
				//去掉末尾的分隔符
				buffValue.setLength(buffValue.length() - 1);
				buffDisValue.setLength(buffDisValue.length() - 1);
				// Both lists are filled in row order. The dataset loop reads them back by row
				// position.
				xAxisValueLst.add(buffValue.toString());
				xAxisDisValueLst.add(buffDisValue.toString());
				
				attrs = new AttributesImpl();
				attrs.addAttribute("", "", "label", "", buffDisValue.toString());
				handler.startElement("", "", "category", attrs);
				handler.endElement("", "", "category");
			}
			
			handler.endElement("", "", "categories");
			
			
			int yCount = 0;
			String xAxisValue = "";
			String xAxisDisplay = "";
			String yAxisValue = "";
			// Base64 output uses only letters, digits, '+', '/' and '=', so the encoded category
			// keys need no escaping inside the quoted JavaScript arguments.
			Base64.Encoder encoder = Base64.getEncoder();
			
			for(ChartSeriesDefine yAxis : define.getYAxis()) 
			{
				String yId = yAxis.getId();
				String yType = yAxis.getType();
				int index = -1;
				for(int i = 0; i < data.getHeaders().size(); i++) 
				{
					if(yId.equals(data.getHeaders().get(i).getId()))
					{
						index = i;
						break;
					}
				}
				
				// A Y series without a matching column adds no dataset. If none match, the chart
				// fails after the categories were written.
				if(index >= 0) 
				{
					yCount++;
					attrs = new AttributesImpl();
					attrs.addAttribute("", "", "seriesName", "", 
							data.getHeaders().get(index).getAlias());
					
					attrs.addAttribute("", "", "renderAs", "",  
							yType);
					// "DYRight" puts the dataset on the secondary axis.
					if("DYRight".equals(yType)) {
						attrs.addAttribute("", "", "parentYAxis", "",  
								"S");
					}
					
					handler.startElement("", "", "dataset", attrs);
					
					int xCount = -1;
					for(List<CellData> row : data.getData()) 
					{
						attrs = new AttributesImpl();
						CellData cell = row.get(index);
						// xCount follows the rows in the same order as the categories loop, so
						// each set is tied to its category's key and label.
						xCount++;
						xAxisValue = encoder.encodeToString(xAxisValueLst.get(xCount).getBytes("Unicode"));
						xAxisDisplay = encoder.encodeToString(xAxisDisValueLst.get(xCount).getBytes("Unicode"));
						yAxisValue = getCellDataValue(cell);
						
						attrs.addAttribute("", "", "value", "", yAxisValue);
						
						String formatValue = "";
						//加入展示值
						try{
							// The tooltip shows field alias, category label and the value
							// formatted for the default locale.
							formatValue = NumberFormat.getInstance().format(new Float(yAxisValue));
							attrs.addAttribute("", "", "toolText", "", 
									fields.get(index).getAlias() + "; " + 
									xAxisDisValueLst.get(xCount) + "; " + 
									formatValue);
						} catch (Exception e) {
							// For a value that is not numeric, the value attribute added just
							// above (index 0) is blanked, and no tooltip is added.
							attrs.setValue(0, "");
						}
						
						//加入点击事件
						if(define.getClickEvent()){
							attrs.addAttribute("", "", "link", "", 
									"javaScript:doChartSeriesClick(" +
									"'"+escapeJs(chart.getId())+"'," +
									"'"+xAxisValue+"'," +
									"'"+xAxisDisplay+"'," +
									"'"+escapeJs(yAxisValue)+"');");
						}
						handler.startElement("", "", "set", attrs);
						handler.endElement("", "", "set");
					}
					handler.endElement("", "", "dataset");
				}
			}
			
			if(yCount == 0)
				throw new IllegalArgumentException("数值(Y)轴没有找到");

			handler.endElement("", "", "chart");
			
			handler.endDocument();
			out.flush();
		}
		catch(SAXException ex)
		{
			throw new BOFException(GaltaNorErrorCode.XML_ERROR, ex);
		}
	}
	
	/**
	 * Writes one set per row, with the joined X display values as label and a single Y column as
	 * value. Percent values are shown in the slices.
	 */
	private void writePie3D(Chart chart, GridData data, OutputStream out) throws IOException
	{
		TransformerHandler handler = XmlUtility.newTransformerHandler(out, "Unicode");
		try
		{
			handler.startDocument();
			
			
			AttributesImpl attrs = new AttributesImpl();
					
			ChartDefine define = chart.getDefine();
			
			//xml 属性
			attrs.addAttribute("", "", "caption", "", define.getTitle());
			attrs.addAttribute("", "", "showValues", "", "1" );
			attrs.addAttribute("", "", "showPercentValues", "",  "1" );
			attrs.addAttribute("", "", "showPercentInToolTip", "", "0" );
			attrs.addAttribute("", "", "formatNumberScale", "", "0");
			attrs.addAttribute("", "", "baseFontSize", "", "12");
			attrs.addAttribute("", "", "bgColor", "", "FFFFFF");
			attrs.addAttribute("", "", "bgAlpha", "", "0");
			attrs.addAttribute("", "", "showBorder", "", "0");

			
			// A pie has no computed axis attributes, so the chart element starts right after its
			// fixed attributes.
			handler.startElement("", "", "chart", attrs);
			
			
			//找到X轴
			List<Integer> xAxisIndex = new ArrayList<Integer>();

			for(ChartSeriesDefine series : define.getXAxis()) 
			{
				for(int i = 0; i < data.getHeaders().size(); i++) 
				{
					if(series.getId().equals(data.getHeaders().get(i).getId())) 
					{
						xAxisIndex.add(new Integer(i));
						break;
					}
				}
			}
			
			if(xAxisIndex.size() == 0)
				throw new IllegalArgumentException("分类(X)轴没有找到");
			
			//找到Y轴
			int yIndex = -1;

			// yIndex ends as the column of the last Y series found in the headers. Other Y series
			// are not plotted.
			for(ChartSeriesDefine yAxis : define.getYAxis()) 
			{
				String yId = yAxis.getId();
				
				for(int i = 0; i < data.getHeaders().size(); i++) 
				{
					if(yId.equals(data.getHeaders().get(i).getId()))
					{
						yIndex = i;
						break;
					}
				}
			}
			
			if(yIndex < 0) 
				throw new IllegalArgumentException("数值(Y)轴没有找到");
			
			
			//在数据中找到整个X轴分类数据
			String xAxisValue = "";
			String xAxisDisplay = "";
			String yAxisValue = "";
			Base64.Encoder encoder = Base64.getEncoder();
			
			for(List<CellData> row : data.getData()) 
			{
				StringBuilder buffValue 
				= new StringBuilder();
				StringBuilder buffDisValue 
				= new StringBuilder();
				for(Integer index : xAxisIndex) 
				{
					CellData cell = row.get(index);
					buffValue.append(getCellDataValue(cell)).append('_');
					//加入展示值
					if(cell!=null && cell.getDisplayValue()!=null) {
						buffDisValue.append(cell.getDisplayValue()).append('_');
					} else {
						buffDisValue.append("").append('_');
					}
				}
				
				//去掉末尾的分隔符
				buffValue.setLength(buffValue.length() - 1);
				buffDisValue.setLength(buffDisValue.length() - 1);
				attrs = new AttributesImpl();
				attrs.addAttribute("", "", "label", "", buffDisValue.toString());
				
				//获取Y轴的值
				CellData cell = row.get(yIndex);
				yAxisValue = getCellDataValue(cell);
				// The category keys are Base64 of the UTF-16 bytes, the same encoding the
				// multi-series writer uses in its click links.
				xAxisValue = encoder.encodeToString(buffValue.toString().getBytes("Unicode"));
				xAxisDisplay = encoder.encodeToString(buffDisValue.toString().getBytes("Unicode"));
				
				attrs.addAttribute("", "", "value", "", yAxisValue);
				//加入点击事件
				if(define.getClickEvent()) {
					attrs.addAttribute("", "", "link", "", 
							"javaScript:doChartSeriesClick(" +
							"'"+escapeJs(chart.getId())+"'," +
							"'"+xAxisValue+"'," +
							"'"+xAxisDisplay+"'," +
							"'"+escapeJs(yAxisValue)+"');");
				}
				
				handler.startElement("", "", "set", attrs);
				handler.endElement("", "", "set");
			}
			
			handler.endElement("", "", "chart");
			
			handler.endDocument();
			out.flush();
		}
		catch(SAXException ex)
		{
			throw new BOFException(GaltaNorErrorCode.XML_ERROR, ex);
		}
	}

	
	/**
	 * Returns the cell's value as text. A null cell or null type gives "". Integers and doubles
	 * are printed with Java's default formatting, so 3.5 gives "3.5" and 10000000.0 gives "1.0E7".
	 * Strings are returned as stored, and every other type uses the display value.
	 */
	private String getCellDataValue(CellData cell){
		String tmpValue = "";
		
		if(cell == null || cell.getType() == null) 
			return tmpValue;

		switch(cell.getType())
		{
			case INTEGER:
				tmpValue = Integer.toString(cell.getIntValue());
				break;
			case DOUBLE:
				tmpValue = Double.toString(cell.getDoubleValue());
				break;
			case STRING:
				tmpValue = cell.getStringValue();
				break;
			default:
				tmpValue = cell.getDisplayValue();
		}
		
		return tmpValue;
	}
}
