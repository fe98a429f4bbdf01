/*
 * Stand-in for the FusionCharts chart renderer (a Flash charting product, not rebuilt here): the pages
 * that load it still show their grids; a chart is shown as a note where the Flash movie would be.
 */
function FusionCharts(swf, id, width, height) {
	this.swf = swf;
	this.id = id;
	this.width = width;
	this.height = height;
}
FusionCharts.prototype.setDataXML = function (xml) {
	this.xml = xml;
};
FusionCharts.prototype.render = function (elementId) {
	var element = document.getElementById(elementId);
	if (element) {
		element.innerHTML = '<div style="width:' + this.width + 'px;height:' + this.height
			+ 'px;border:1px dashed #999">' + this.swf + '</div>';
	}
};
