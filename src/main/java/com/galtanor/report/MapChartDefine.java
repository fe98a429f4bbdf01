/*
 * Holds map-chart settings that are read from and written to a DOM element. id, currentId, the
 * drill-down flag and the color range are element attributes. Extended color ranges are
 * extColorRange children inside one extColorRanges element. The Element constructor and saveToXml
 * use the same names, so saving and reading back keeps the values. Each range's own attributes are
 * handled by MapChartSettingExtColorRange.
 */
package com.galtanor.report;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MapChartDefine {
    private static final String EL_COLORRANGE = "colorRange";
    private static final String EL_COLOR = "color";
    private static final String ATTR_ID = "id";
    private static final String ATTR_CURRENTID = "currentId";
    private static final String ATTR_DRILLDOWNENABLED = "drillDownEnabled";
    private static final String EL_EXTCOLORRANGES = "extColorRanges";
    private static final String EL_EXTCOLORRANGE = "extColorRange";
    private String id = "";
    private String currentId = "";
    private boolean drillDownEnabled = false;

    /**
     * Although its constant is EL_COLORRANGE, this value is read and written as an attribute, not
     * a child element.
     */
    private String colorRange = "";
    private List<MapChartSettingExtColorRange> extColorRanges = new ArrayList<>();

    public MapChartDefine(){

    }

    public MapChartDefine(Element element){
        // getAttribute returns "" for an absent attribute, so these fields are never null after
        // this constructor.
        this.id = element.getAttribute(ATTR_ID);
        this.currentId = element.getAttribute(ATTR_CURRENTID);
        // Only "true" in any letter case gives true; an absent attribute reads as "" and gives
        // false.
        this.drillDownEnabled = Boolean.valueOf( element.getAttribute(ATTR_DRILLDOWNENABLED));

        this.colorRange = element.getAttribute(EL_COLORRANGE);

        // Requires at least one extColorRanges descendant. Only the first is read, and its
        // extColorRange descendants are added in document order.
        NodeList nodeList = element.getElementsByTagName(EL_EXTCOLORRANGES);
        Element extColorRangesEl = (Element) nodeList.item(0);
        nodeList = extColorRangesEl.getElementsByTagName(EL_EXTCOLORRANGE);
        for (int i = 0; i < nodeList.getLength(); i++){
            this.extColorRanges.add(new MapChartSettingExtColorRange((Element)nodeList.item(i)));
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCurrentId() {
        return currentId;
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public boolean isDrillDownEnabled() {
        return drillDownEnabled;
    }

    public void setDrillDownEnabled(boolean drillDownEnabled) {
        this.drillDownEnabled = drillDownEnabled;
    }

    public String getColorRange() {
        return colorRange;
    }

    public void setColorRange(String colorRange) {
        this.colorRange = colorRange;
    }


    public List<MapChartSettingExtColorRange> getExtColorRanges() {
        return extColorRanges;
    }

    public void setExtColorRanges(List<MapChartSettingExtColorRange> extColorRanges) {
        this.extColorRanges = extColorRanges;
    }
    /**
     * Writes onto parent itself and appends a new extColorRanges element on each call, so saving
     * twice onto the same parent leaves two of them.
     */
    void saveToXml(Element parent){
        Document doc = parent.getOwnerDocument();

        parent.setAttribute(ATTR_ID,this.id);
        parent.setAttribute(ATTR_CURRENTID,this.currentId);
        parent.setAttribute(ATTR_DRILLDOWNENABLED,Boolean.toString(this.drillDownEnabled));

        parent.setAttribute(EL_COLORRANGE, this.colorRange);

        Element extColorRangesEl = doc.createElement(EL_EXTCOLORRANGES);
        parent.appendChild(extColorRangesEl);
        for (MapChartSettingExtColorRange extColorRange: extColorRanges){
            Element extColorRangeEl = doc.createElement(EL_EXTCOLORRANGE);
            // The child's attributes are set before it is attached to the tree.
            extColorRange.saveToXml(extColorRangeEl);
            extColorRangesEl.appendChild(extColorRangeEl);
        }
    }
}
