/*
 * Bean for one colored band of a gauge chart, running from lower to upper. Both bounds are stored
 * as given, without checks.
 */
package com.galtanor.report;

/**
 * 仪表盘图的一段颜色范围
 */
public class ChartSeriesGaugeSettingRange {

	private double lower;

	private double upper;

	private String color;

	public double getLower() {
		return lower;
	}

	public void setLower(double lower) {
		this.lower = lower;
	}

	public double getUpper() {
		return upper;
	}

	public void setUpper(double upper) {
		this.upper = upper;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
