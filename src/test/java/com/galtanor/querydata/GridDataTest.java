package com.galtanor.querydata;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class GridDataTest {

	/** rows x cols 的表格，单元格的字符串值为 "行,列". */
	private static GridData grid(int rows, int cols) {
		GridData data = new GridData();
		List<String> headers = new ArrayList<String>();
		for (int c = 0; c < cols; c++) {
			headers.add("C" + c);
		}
		data.setStringHeaders(headers);
		for (int r = 0; r < rows; r++) {
			List<CellData> row = new ArrayList<CellData>();
			for (int c = 0; c < cols; c++) {
				CellData cell = new CellData();
				cell.setStringValue(r + "," + c);
				row.add(cell);
			}
			data.getData().add(row);
		}
		return data;
	}

	@Test
	public void subGridTakesCountsFromTheStartAndStopsAtTheEnd() {
		GridData data = grid(5, 4);
		// Two warnings on row 3 are joined as "W1,W2"; in a grid from row 2, row 3 is index 1.
		data.setWarning(3, "W1");
		data.setWarning(3, "W2");

		// 去掉首列（行号列）：从第1列起取 列数-1 列
		GridData sub = data.getSubGridData(2, data.getRowsCount(), 1, data.getColumnsCount() - 1);
		// Arguments are start row, row count, start column, column count; 5 rows asked from row 2
		// stop at the end, giving rows 2 to 4 and columns 1 to 3.
		assertEquals(3, sub.getRowsCount());
		assertEquals(3, sub.getColumnsCount());
		assertEquals(Arrays.asList("C1", "C2", "C3"), sub.getStringHeaders());
		assertEquals("2,1", sub.get(0, 0).getStringValue());
		assertEquals("4,3", sub.get(2, 2).getStringValue());
		assertEquals("W1,W2", sub.getWarnings().get(1));

		// 10 rows from row 3 give only rows 3 and 4, with all columns.
		GridData page = data.getSubGridData(3, 10);
		assertEquals(2, page.getRowsCount());
		assertEquals("3,0", page.get(0, 0).getStringValue());
	}
}
