/*
 * Mutable row and column pair for a template cell; the row is an int and the column a short.
 */
package com.galtanor.export;

/**
 * Excel 模板中单元格的位置
 */
public class Position {

	private int row;

	private short col;

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public short getCol() {
		return col;
	}

	public void setCol(short col) {
		this.col = col;
	}
}
