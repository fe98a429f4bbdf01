<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><%!
	/** 作为 JavaScript 字符串的内容. */
	static String js(Object value) {
		return value == null ? "" : value.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\x3c")
				.replace("\r", "\\r").replace("\n", "\\n");
	}
%><%--
	Excel 分析（ExcelAnalysisServlet 转来）：Excel 以 Web 查询取报表数据（url，范围 range 为 R行C列），
	有行、列、数据字段时在新工作表上建数据透视表。页面在浏览器的隐藏框架里运行，出错时提示。
--%>
<html>
<head><title><%= String.valueOf(request.getAttribute("reportAlias")).replace("&", "&amp;").replace("<", "&lt;") %></title></head>
<body>
<script type="text/javascript">
var url = "<%= js(request.getAttribute("url")) %>";
var range = "<%= js(request.getAttribute("range")) %>";
var rowField = "<%= js(request.getAttribute("rowField")) %>";
var colField = "<%= js(request.getAttribute("colField")) %>";
var dataField = "<%= js(request.getAttribute("dataField")) %>";
try {
	var excel = new ActiveXObject("Excel.Application");
	var book = excel.Workbooks.Add();
	var sheet = book.Worksheets(1);
	var query = sheet.QueryTables.Add("URL;" + url, sheet.Range("A1"));
	query.WebSelectionType = 3;
	query.Refresh(false);
	if (rowField != "") {
		var pivotSheet = book.Worksheets.Add();
		var pivot = book.PivotCaches().Add(1, sheet.Name + "!R1C1:" + range)
				.CreatePivotTable(pivotSheet.Range("A3"), "ExcelAnalysis");
		pivot.PivotFields(rowField).Orientation = 1;
		if (colField != "") pivot.PivotFields(colField).Orientation = 2;
		pivot.AddDataField(pivot.PivotFields(dataField));
	}
	excel.Visible = true;
} catch (e) {
	parent.alert("Excel分析失败：" + (e.message || e) + "\n" + url, "Excel分析失败");
}
</script>
</body>
</html>
