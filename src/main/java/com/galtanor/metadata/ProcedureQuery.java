/*
 * Represents a query whose rows come from a stored procedure, together with the fields it selects
 * and how the procedure's parameters are bound to the business view's parameters. The XML
 * constructor and getXmlNode write and read the same layout: a "query" element holding a
 * "the-select" list of fields and a "paramMap" list of procParam-to-param pairs. Editing methods
 * change the select list and raise the inherited isSelectFieldsChanged flag, which getSelectFields
 * lowers again. The binding map keeps insertion order, so getExpression emits parameters in the
 * order they were bound or read.
 */
package com.galtanor.metadata;

import bof.BOFException;
import bof.util.JSONFields;
import bof.util.UUIDGenerator;
import bof.util.XmlUtility;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.client.expression.ExpressionService;
import com.galtanor.client.expression.NodeData;
import com.galtanor.expression.Expression;
import com.galtanor.expression.ast.ExpressionNode;
import com.galtanor.expression.ast.ParamNode;
import com.galtanor.repository.BasicProcedure;
import com.galtanor.repository.BasicProcedureParam;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.IField;
import com.galtanor.statemanager.MetaDataRuntimeContext;
import com.galtanor.util.FieldType;
import com.galtanor.util.QueryRelationType;
import com.galtanor.util.QueryType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class ProcedureQuery
 * 源数据之查询对象，存储procedure类型的查询
 *
 */

@JSONFields(fields = { "id", "name", "alias", "desc", "queryRelation", "queryType", "procParams", "procedureId", "selectExprNodeSequence" })
public class ProcedureQuery extends AbstractQuery {
    private static final String ATTR_PROC_ID = "procedureId";

    private static final String EL_PARAM_MAP = "paramMap";
    private static final String EL_PARAM_MAP_ITEM = "map";
    private static final String ATTR_PROC_PARAM_ID = "procParam";
    private static final String ATTR_PARAM_ID = "param";

    /**
     * Field theSelect : SELECT子句
     */
    private List<AbstractFieldBO> theSelect = new ArrayList<AbstractFieldBO>();
    // Changing this through setProcedureId drops every parameter binding, because the bindings
    // belong to one procedure's parameters.
    private String procedureId;
    /**
     * paramMap : procdure的参数Map
     * -KEY: procParamId -- 对应基础数据目录中的参数id
     * -VALUE: paramId -- 对应business view中的参数id
     */
    private Map<String, String> paramMap = new LinkedHashMap<String, String>();

    /**
     * Constructor ProcedureQuery
     * 缺省构造函数，产生一个空的ProcedureQuery
     * @param par :
     *              所属业务视图
     */
    public ProcedureQuery(BusinessViewBO par) {
        // The select list and binding map start empty, and the id is generated on the first getId
        // call.
        this.par = par;
    }

    /**
     * Constructor ProcedureQuery
     * 构建有实义的ProcedureQuery
     * @param par :
     *              所属业务视图
     */
    public ProcedureQuery(Element queryNode, BusinessViewBO par) {
        // id, name, alias, desc, queryRelation
        this.par = par;
        this.id = queryNode.getAttribute("id");
        this.name = queryNode.getAttribute("name");
        this.alias = queryNode.getAttribute("alias");
        this.desc = queryNode.getAttribute("desc");
        // valueOf throws if the attribute is missing or names no QueryRelationType constant.
        this.queryRelation = QueryRelationType.valueOf(queryNode.getAttribute("query-relation"));
        // This has to run before the paramMap is parsed further down, because setProcedureId
        // clears the bindings.
        setProcedureId(queryNode.getAttribute(this.ATTR_PROC_ID));
        if (this.name == null || "".equals(this.name)) {
            // Default names come from the parent's queryIndex: with queryIndex 3, an unnamed query
            // becomes "query3" and its alias "查询3".
            this.name = "query" + this.par.queryIndex;
        }
        if (this.alias == null || "".equals(this.alias)) {
            this.alias = "查询" + this.par.queryIndex;
        }

        // Only the first "the-select" element is read, and the cast or the following call fails if
        // it is absent.
        Element theSelectNode = (Element)queryNode.getElementsByTagName("the-select").item(0);
        NodeList tmpNodeList = theSelectNode.getElementsByTagName("field");
        this.theSelect = this.parseAbstractFieldList(tmpNodeList);

        // When no paramMap child is found, parseParamMap gets null and the query starts with no
        // bindings.
        this.paramMap = this.parseParamMap(XmlUtility.getChildElementByTagName(queryNode, EL_PARAM_MAP));
    }

    // Reads each "map" item as a procParam-to-param pair; if a procParam appears twice, the later
    // item overwrites the earlier one.
    private Map<String, String> parseParamMap(Element paramMapNode) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (paramMapNode != null) {
            NodeList nl = paramMapNode.getElementsByTagName(EL_PARAM_MAP_ITEM);
            for (int i = 0; i < nl.getLength(); i++) {
                Element item = (Element)nl.item(i);
                result.put(item.getAttribute(ATTR_PROC_PARAM_ID), item.getAttribute(ATTR_PARAM_ID));
            }
        }
        return result;
    }

    private List<AbstractFieldBO> parseAbstractFieldList(NodeList nodeList) {
        ArrayList<AbstractFieldBO> rtn = new ArrayList<AbstractFieldBO>();
        int count = nodeList.getLength();
        for (int i = 0; i < count; i++) {
            Element tmpNode = (Element)nodeList.item(i);
            // valueOf throws on a type attribute that names no FieldType constant.
            FieldType tmpFieldType = FieldType.valueOf(tmpNode.getAttribute("type"));
            switch(tmpFieldType) {
                case PROC_FIELD:
                    rtn.add(new BasicProcedureFieldBO(tmpNode));
                    break;
                // Fields of any other type are dropped without error, so they do not survive a
                // load-and-save round trip.
                default:
            }

        }
        return rtn;
    }

    /**
     * Method getId: 取得ID
     *
     */
    @Override
    public String getId() {
        // The id is created lazily and then stored, so later calls return the same value, for
        // example "ProcQuery.<view id>.<uuid>", or "ProcQuery.null.<uuid>" when there is no
        // parent.
        if (id == null||"".equals(id.trim())) {
            String bvId = null;
            if (this.par == null)
                bvId = "null";
            else
                bvId = this.par.getId();
            this.id = "ProcQuery." + bvId + "." + UUIDGenerator.generate();
        }
        return this.id;
    }

    /**
     * Method getQueryType:  获得当前query的类型（主要用于前台界面的切换和验证）
     *
     */
    @Override
    public QueryType getQueryType() {
        return QueryType.PROC;
    }


    /**
     * Method getExpression : 由绑定的参数构建表达式
     *
     */
    @Override
    public Expression getExpression() {
        ExpressionNode root = new ExpressionNode();
        // Only the bound view-parameter ids become ParamNode children, in map order; procedure
        // parameters that are not bound do not appear.
        for (String paramId : this.paramMap.values()) {
            ParamNode node = new ParamNode();
            node.setText(paramId);
            root.addChild(node);
        }
        return new Expression(root);
    }


    /**
     * Method getParameterIDList验证查询的参数列表
     *
     */
    @Override
    public Set<String> getParameterIDList() {
        throw new UnsupportedOperationException();
    }


    @Override
    public List<AbstractFieldBO> getSelectFields() {
        // Reading the fields lowers the change flag that the editing methods raise.
        this.isSelectFieldsChanged = false;
        // Callers get a read-only view of the live list, so they cannot change it but will see
        // later edits.
        return Collections.unmodifiableList(this.theSelect);
    }

    public String getSelectPartExpressionText() {
        // Going through getSelectFields here also lowers the change flag as a side effect.
        List<AbstractFieldBO> fields = this.getSelectFields();
        Expression expression = new Expression("");
        for (AbstractFieldBO field : fields) {
            expression.addExpressionItem(field);
        }
        return expression.getExpressionText();
    }

    public List<NodeData> getSelectExprNodeSequence() {
        ExpressionService es = ExpressionService.getInstance();
        return es.getExprNodeSequence(this.getSelectPartExpressionText());
    }

    /**
     * Method getXmlNode  返回子节点
     *
     * @param doc <code>Document</code> XML文档
     * @return Element : DOM Element
     */
    @Override
    public org.w3c.dom.Element getXmlNode(Document doc) {
        Element queryNode = doc.createElement("query");
        // getId is used instead of the field so that a query that never had an id still gets one
        // written.
        queryNode.setAttribute("id", this.getId());
        queryNode.setAttribute("type", QueryType.PROC.toString());
        queryNode.setAttribute("name", this.name);
        queryNode.setAttribute("alias", this.alias);
        queryNode.setAttribute("desc", this.desc);
        queryNode.setAttribute("query-relation", this.queryRelation.toString());
        queryNode.setAttribute(this.ATTR_PROC_ID, this.getProcedureId());

        //the-select节点
        Element theSelectNode = doc.createElement("the-select");
        queryNode.appendChild(theSelectNode);
        AbstractFieldBO tmpField = null;
        int count = this.theSelect.size();
        for (int i = 0; i < count; i++) {
            tmpField = this.theSelect.get(i);
            theSelectNode.appendChild(tmpField.getXmlNode(doc));
        }
        // Written in the same layout that parseParamMap reads, so the bindings survive being saved
        // and loaded again.
        Element paramMapElement = doc.createElement(EL_PARAM_MAP);
        queryNode.appendChild(paramMapElement);
        Iterator<Map.Entry<String, String>> it = this.paramMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> element = it.next();
            Element mapElement = doc.createElement(EL_PARAM_MAP_ITEM);
            mapElement.setAttribute(ATTR_PROC_PARAM_ID, element.getKey());
            mapElement.setAttribute(ATTR_PARAM_ID, element.getValue());
            paramMapElement.appendChild(mapElement);
        }

        return queryNode;
    }

    private AbstractFieldBO searchAbstractFieldInList(List<AbstractFieldBO> fieldList, String fieldID) {
        for (AbstractFieldBO tmp : fieldList) {
            // fieldID must not be null; the first field with an equal id is returned, and null is
            // returned when none matches.
            if (fieldID.equals(tmp.getId()))
                return tmp;
        }
        return null;
    }

    public IField createSelectField(String fieldID) {
        // The flag is raised before the duplicate check, so a call that throws still marks the
        // select list as changed.
        this.isSelectFieldsChanged = true;
        AbstractFieldBO tmp = this.searchAbstractFieldInList(this.theSelect, fieldID);
        if (tmp != null) {
            throw new BOFException(GaltaNorErrorCode.BUSINESSVIEW_RUNTIME_FIELD_EXSIST);
        }
        // Whatever the runtime context returns is appended without a null check.
        AbstractFieldBO rtn = MetaDataRuntimeContext.getMetaDataRuntimeContext().searchAbstractFieldBO(fieldID);
        this.theSelect.add(rtn);
        return rtn;
    }

    public void addSelectField(AbstractFieldBO field) {
        this.isSelectFieldsChanged = true;
        // Unlike createSelectField, this does not check for a field that is already present.
        this.theSelect.add(field);
    }

    public void removeSelectField(String fieldID) {
        this.isSelectFieldsChanged = true;
        AbstractFieldBO tmp = this.searchAbstractFieldInList(this.theSelect, fieldID);
        // Only the first field with a matching id is removed, and a missing id does nothing.
        if (tmp != null)
            this.theSelect.remove(tmp);
    }

    public void removeAllSelectField() {
        this.isSelectFieldsChanged = true;
        this.theSelect.clear();
    }

    public void setSelectFieldInfo(String fieldID, String alias, String format) {
        this.isSelectFieldsChanged = true;
        AbstractFieldBO tmp = this.searchAbstractFieldInList(this.theSelect, fieldID);
        // An unknown fieldID is ignored, even though the change flag has already been raised.
        if (tmp != null) {
            tmp.setAlias(alias);
            tmp.setDataFormat(format);
        }
    }

    public String getProcedureId() {
        return this.procedureId;
    }

    public void setProcedureId(String procId) {
        this.procedureId = procId;
        // Switching procedures discards all existing bindings, so callers must bind again after
        // setting a new id.
        this.paramMap.clear();
    }

    public void bindParamToProcParam(String basicProcParamId, String paramId ) {
        // A binding already held for this procedure parameter is replaced.
        this.paramMap.put(basicProcParamId, paramId);
    }
    
    public Map <String, String>getParamMap(){
    	// Returns the live map, so changes made by the caller affect this query directly.
    	return this.paramMap;
    }

    // Reverse lookup: with bindings {p1→a, p2→b, p3→a}, the id "a" yields [p1, p3] in binding
    // order, and an unbound id yields an empty list.
    public List<String> getBasicProcParamIdByParamId(String paramId) {
        List<String> result = new ArrayList<String>();
        Iterator<Map.Entry<String, String>> it = this.paramMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            if (paramId.equals(entry.getValue())) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    /**
     * 从基础数据目录加载存储过程的参数列表
     */
    public List<BasicProcedureParam> getProcParams() {
        // Loads the procedure from the DAO on every call; procedureId must name a stored
        // BasicProcedure.
        return ((BasicProcedure) GaltaNorDAOFactory.getBasicProcedureDAO().load(this.procedureId)).getParams();
    }

	@Override
	public boolean isReachable(String bizViewId) {
		// A procedure query never reports a path to another business view.
		return false;
	}
}
