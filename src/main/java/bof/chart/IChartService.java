package bof.chart;

import java.io.OutputStream;

/**
 * 图形服务：把 FusionCharts 图形按数据XML绘成图片.
 */
public interface IChartService {

	/**
	 * 绘成图片写到输出流.
	 * @param out 图片的输出
	 * @param chartFile 图形文件（swf）名
	 * @param width 宽
	 * @param height 高
	 * @param dataXml 图形的数据XML
	 * @return 是否成功
	 */
	boolean simpleSaveAsImage(OutputStream out, String chartFile, int width, int height, String dataXml);

	/**
	 * 设置绘图服务器的地址.
	 */
	void setImageServerUrl(String url);
}
