/*
 * Stand-in for the chart image server (a FusionCharts renderer), which is not rebuilt here:
 * it draws no image and says so, so that an Excel export goes on without the report's charts.
 */
package bof.chart;

import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * The chart service of the framework's XML file; no renderer stands behind it.
 */
public class ChartService implements IChartService {

	private static final Logger log = Logger.getLogger(ChartService.class);

	private String imageServerUrl;

	public boolean simpleSaveAsImage(OutputStream out, String chartFile, int width, int height, String dataXml) {
		log.info("No chart renderer (image server '" + imageServerUrl + "'): " + chartFile + " is not drawn");
		return false;
	}

	public void setImageServerUrl(String url) {
		this.imageServerUrl = url;
	}
}
