/*
 * Formats integers, doubles, dates, times, timestamps and strings for display, and builds Excel
 * number formats, from named DataFormat records loaded through the DAO factory. Each public number
 * or date method substitutes a per-type default name when none is given. A shared private path
 * then loads the record, falling back to the type's default record if it is missing, and builds a
 * DecimalFormat or SimpleDateFormat. Both are cached per instance under the requested name. Each
 * formatted result is wrapped in the record's prefix and suffix.
 */
package com.galtanor.metadata;

import bof.util.StringUtil;
import bof.util.ValueType;

import com.galtanor.report.ReportField;
import com.galtanor.repository.DataFormat;
import com.galtanor.repository.GaltaNorDAOFactory;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 格式化数据显示，提供了单独格式化整形、浮点型、日期(date、time、timestamp)型和字符串型的接口，
 * 并且根据不同数据格式名称自动缓存DecimalFormat类实例和SimpleDateFormat类实例
 *
 */
public class DataFormatBO {
	private static final Logger log=Logger.getLogger(DataFormatBO.class);

	/**
	 * Records keyed by the name the caller asked for, so a missing name that fell back to a
	 * default record is cached under the missing name; shared by the number, date and Excel paths.
	 */
	private Map<String, DataFormat> loadedDataFormat=
			new HashMap<String, DataFormat>();

	/**
	 * One DecimalFormat per format name, built in formatNumber from the record's view type and
	 * decimal count.
	 */
	private Map<String,DecimalFormat> loadedDecimalFormat=
			new HashMap<String,DecimalFormat>();
	private Map<String,SimpleDateFormat> loadedDateFormat=
			new HashMap<String,SimpleDateFormat>();

	public String formatInteger(int value,String formatName){
		return
			formatNumber(value,
					StringUtil.isNullOrEmpty(formatName)?"<整型-默认值>":formatName,
					ValueType.INTEGER);
	}

	public String formatDouble(double value,String formatName){
		return formatNumber(value,
				StringUtil.isNullOrEmpty(formatName)?"<浮点型-默认值>":formatName,
				ValueType.DOUBLE);
	}

	public String formatDate(Date value,String formatName){
		return
			formatDateTime(value,StringUtil.isNullOrEmpty(formatName)?"<日期-默认值>":formatName,ValueType.DATE);
	}

	public String formatTime(Date value,String formatName){
		return
			formatDateTime(value, StringUtil.isNullOrEmpty(formatName)?"<时间-默认值>":formatName,ValueType.TIME);
	}

	public String formatTimestamp(Date value,String formatName){
		return
			formatDateTime(value, StringUtil.isNullOrEmpty(formatName)?"<日期时间-默认值>":formatName,ValueType.DATETIME);
	}

	/**
	 * Adds prefix and suffix only when non-empty: prefix P, value 1.5 and suffix S give P1.5S;
	 * dataFormat must not be null.
	 */
	private String makeDisplayValueString(String value,DataFormat dataFormat){
		StringBuilder buff=new StringBuilder();
		if (!StringUtil.isNullOrEmpty(dataFormat.getPrefix()))
			buff.append(dataFormat.getPrefix());
		buff.append(value);
		if (!StringUtil.isNullOrEmpty(dataFormat.getSuffix()))
			buff.append(dataFormat.getSuffix());
		return buff.toString();
	}
	/**
	 * If the name is not found, logs a warning and reloads using the default name for valueType,
	 * so the result is null only when that default record is also missing.
	 */
	private DataFormat getDataFormatFromDB(String formatName, ValueType valueType) {
		DataFormat dataFormat=(DataFormat)GaltaNorDAOFactory.getDataFormatDAO().load(formatName);
		if (dataFormat==null){
			log.warn("数据格式："+formatName+" 未找到,将使用默认格式输出！");
			//如果未找到相应的数据格式，则使用默认数据格式
			switch (valueType) {
			case INTEGER:
				formatName="<整型-默认值>";
				break;
			case DOUBLE:
				formatName="<浮点型-默认值>";
				break;
			case DATE:
				formatName="<日期-默认值>";
				break;
			case TIME:
				formatName="<时间-默认值>";
				break;
			case DATETIME:
				formatName="<日期时间-默认值>";
				break;
			case STRING:
				formatName="<字符串-默认值>";
				break;
			default:
				break;
			}
			dataFormat=(DataFormat)GaltaNorDAOFactory.getDataFormatDAO().load(formatName);

		}
		return dataFormat;
	}
	private String formatNumber(double value,String formatName,ValueType valueType){
		DataFormat dataFormat= loadedDataFormat.get(formatName);
		DecimalFormat decimalFormat=loadedDecimalFormat.get(formatName);
		// The two caches can be filled independently, because makeExcelFormat and formatDateTime
		// also store records; a cached record with no DecimalFormat still gets one built here.
		if (dataFormat==null || decimalFormat==null){
			if (dataFormat==null){
				dataFormat=getDataFormatFromDB(formatName, valueType);
				loadedDataFormat.put(formatName, dataFormat);
			}

			StringBuilder buff=new StringBuilder();
			makeNumberPatternString(dataFormat, buff,false);
			decimalFormat=new DecimalFormat(buff.toString());
			loadedDecimalFormat.put(formatName, decimalFormat);
		}
		//按数据格式的缩放比例换算数值
		double formatValue=dataFormat.getScale()*value;
		return
			makeDisplayValueString(decimalFormat.format(formatValue),dataFormat);
	}

	private String formatDateTime(Date value,String formatName,ValueType valueType){
		DataFormat dataFormat= loadedDataFormat.get(formatName);
		SimpleDateFormat dateFormat=loadedDateFormat.get(formatName);
		if (dataFormat==null || dateFormat==null){
			if (dataFormat==null){
				dataFormat=getDataFormatFromDB(formatName, valueType);
				loadedDataFormat.put(formatName, dataFormat);
			}
			String date=dataFormat.getDate();
			String time=dataFormat.getTime();
			String pattern=null;
			// Date yyyy-MM-dd with time HH:mm:ss gives yyyy-MM-dd HH:mm:ss; if only one is
			// non-empty it is used alone, and if both are empty the time value becomes the
			// pattern.
			if (!StringUtil.isNullOrEmpty(date)
					&& !StringUtil.isNullOrEmpty(time))
				pattern=date+" "+time;
			else
				pattern=StringUtil.isNullOrEmpty(date)?time:date;
			dateFormat=new SimpleDateFormat(pattern);
			loadedDateFormat.put(formatName,dateFormat);
		}
		return
			makeDisplayValueString(dateFormat.format(value),dataFormat);
	}

	/**
	 * A null or empty name returns the value untouched; otherwise the record is loaded from the
	 * DAO on each call and not cached.
	 */
	public String formatString(String value,String formatName){
		if (formatName==null || formatName.length()==0)
			return value;
		DataFormat dataFormat=getDataFormatFromDB(formatName, ValueType.STRING);
		return
			makeDisplayValueString(value,dataFormat);
	}

	/**
	 * Returns 1 when the field has no format name or no record exists; a record loaded here is not
	 * added to the cache.
	 */
	public double getFieldScale(ReportField field){
		String formatName=field.getDataFormat();
		if (StringUtil.isNullOrEmpty(formatName))
			return 1;
		DataFormat dataFormat= loadedDataFormat.get(formatName);
		if (dataFormat==null){
			dataFormat=(DataFormat)GaltaNorDAOFactory.getDataFormatDAO().load(formatName);
		}
		if (dataFormat==null) return 1.0;
		return dataFormat.getScale();
	}

	/**
	 * Quotes prefix and suffix so Excel shows them as literal text, e.g. prefix P, pattern
	 * #,##0.00 and suffix S give "P"#,##0.00"S"; returns null for an empty name or unknown record,
	 * with no default fallback.
	 */
	public String makeExcelFormat(String formatName){
		if (StringUtil.isNullOrEmpty(formatName)) return null;
		DataFormat dataFormat= loadedDataFormat.get(formatName);
		if (dataFormat==null){
			dataFormat=(DataFormat)GaltaNorDAOFactory.getDataFormatDAO().load(formatName);
		}
		if(dataFormat==null)return null;
		loadedDataFormat.put(formatName, dataFormat);
		StringBuilder rowbuff=new StringBuilder();
		makeNumberPatternString(dataFormat,rowbuff,true) ;

		StringBuilder buff=new StringBuilder();

		if (!StringUtil.isNullOrEmpty(dataFormat.getPrefix()))
			buff.append("\""+dataFormat.getPrefix()+"\"");
		buff.append(rowbuff);
		if (!StringUtil.isNullOrEmpty(dataFormat.getSuffix()))
			buff.append("\""+dataFormat.getSuffix()+"\"");
		return buff.toString();
	}
	public String makeExcelFormat(ReportField field){
		String formatName=field.getDataFormat();
		return makeExcelFormat(formatName);
	}
	/**
	 * Appends a pattern from view type and decimal count; any other view type appends nothing,
	 * leaving an empty pattern.
	 */
	private void makeNumberPatternString(DataFormat dataFormat,StringBuilder rowbuff,boolean forExcel){
		switch (dataFormat.getViewType()) {
		// Grouped digits: decimal 2 gives #,##0.00, decimal 0 gives #,##0 with no point.
		case TNUMBER:
			rowbuff.append("#,##0");
			if (dataFormat.getDecimal()>0)
				rowbuff.append('.');
			for(int i=0;i<dataFormat.getDecimal();i++)
				rowbuff.append('0');
			break;
		case ENUMBER:
			rowbuff.append('0');
			if (dataFormat.getDecimal()>0)
				rowbuff.append('.');
			for(int i=0;i<dataFormat.getDecimal();i++)
				rowbuff.append('0');
			// Scientific form: decimal 1 gives 0.0E0 for DecimalFormat and 0.0E-0 for Excel.
			if (forExcel)
				rowbuff.append("E-0");
			else
				rowbuff.append("E0");
			break;
		case NONE:
			rowbuff.append('0');
			if (dataFormat.getDecimal()>0)
				rowbuff.append('.');
			for(int i=0;i<dataFormat.getDecimal();i++)
				rowbuff.append('0');
			break;
		default:
			break;
		}
	}

}
