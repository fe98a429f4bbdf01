/*
 * Holds gauge display settings as plain mutable fields: angle, majorTMNumber and decimals
 * integers, and a list of ChartSeriesGaugeSettingRange entries. Nothing here reads or writes XML;
 * the ints default to zero and ranges stays null until setRanges is called.
 */
package com.galtanor.report;

import java.util.ArrayList;

public class ChartSeriesGaugeSetting {
	private int angle;
	private int majorTMNumber;
	private int decimals;
	private ArrayList<ChartSeriesGaugeSettingRange> ranges;
	public ChartSeriesGaugeSetting() {
		super();
	}
	public int getAngle() {
		return angle;
	}
	public void setAngle(int angle) {
		this.angle = angle;
	}
	public ArrayList<ChartSeriesGaugeSettingRange> getRanges() {
		return ranges;
	}
	public void setRanges(ArrayList<ChartSeriesGaugeSettingRange> ranges) {
		this.ranges = ranges;
	}
	public int getMajorTMNumber() {
		return majorTMNumber;
	}
	public void setMajorTMNumber(int majorTMNumber) {
		this.majorTMNumber = majorTMNumber;
	}
	public int getDecimals() {
		return decimals;
	}
	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}
}
