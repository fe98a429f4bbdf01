/*
 * Holds a query given as raw SQL text, split into optional preparation statements, one output
 * SELECT and optional clean-up statements. splitExp does the split whenever text arrives from XML
 * or setExpressionText, and it rejects output text that reaches back to the owning business view.
 * getExpressionText joins the three parts again with ";\n", which is also what getXmlNode saves.
 * Select fields are not stored but re-derived from the output statement on every getSelectFields
 * call.
 */
package com.galtanor.metadata;

import bof.BOFException;
import bof.util.StringUtil;
import bof.util.UUIDGenerator;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.client.expression.ExpressionService;
import com.galtanor.client.expression.NodeData;
import com.galtanor.expression.Expression;
import com.galtanor.expression.IExpressionItem;
import com.galtanor.expression.TextQueryColumnParser;
import com.galtanor.util.QueryRelationType;
import com.galtanor.util.QueryType;
import com.galtanor.util.SQLPartType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class RawSqlQuery
 *
 */
public class RawSqlQuery extends AbstractQuery {

    /**
     * Field prepareExp : 前端预处理语句
     */
    private Expression prepareExp;

    /**
     * Field outputExp : 输出语句
     */
    private Expression outputExp;

    /**
     * Field cleanUpExp : 后端清理语句
     */
    private Expression cleanUpExp;

    /**
     * Constructor RawSqlQuery
     * 缺省构造函数，产生一个空的RawSqlQuery
     *
     * @param par :
     *            所属业务视图
     */
    public RawSqlQuery(BusinessViewBO par) {
        // All three parts start null, so getXmlNode throws until text is set.
        this.par = par;
    }

    /**
     * Method getId: 取得ID
     */
    @Override
    public String getId() {
        if (this.id == null || "".equals(this.id.trim())) {
            String bvId = null;
            if (this.par == null)
                bvId = "null";
            else
                bvId = this.par.getId();
            // The id is generated once and stored, in the form "TextQuery.<view id>.<uuid>".
            this.id = "TextQuery." + bvId + "." + UUIDGenerator.generate();
        }
        return this.id;
    }

    /**
     * Method getQueryType:  获得当前query的类型（主要用于前台界面的切换和验证）
     */
    @Override
    public QueryType getQueryType() {
        return QueryType.RAWSQL;
    }

    /**
     * Constructor RawSqlQuery
     * 构建有实义的RawSqlQuery
     *
     * @param qNode <code>Element</code> 一个query的XML节点
     * @param par   :
     *              所属业务视图
     */
    public RawSqlQuery(Element qNode, BusinessViewBO par) {
        this.par = par;
        this.id = qNode.getAttribute("id");
        this.name = qNode.getAttribute("name");
        this.alias = qNode.getAttribute("alias");
        this.desc = qNode.getAttribute("desc");
        // valueOf throws when the attribute is missing or names no QueryRelationType constant.
        this.queryRelation = QueryRelationType.valueOf(qNode.getAttribute("query-relation"));
        Element tmpNode = (Element) qNode.getElementsByTagName("expression").item(0);
        String sql = tmpNode.getAttribute("TextValue");
        // par is assigned above, which matters because splitExp reads par's id when it finds an
        // output statement.
        this.splitExp(sql);
    }

    /**
     * 将文本拆分为预处理语句、输出语句（最后一条查询语句）和清理语句
     */
    private void splitExp(String sql){
        // The split is on ";" optionally followed by spaces and then a newline or carriage return;
        // String.split also drops empty pieces at the end, so "select 1;" gives one piece.
        String[] sqlList = sql.split(";(( )*(\\n|\\r))?");
        int len = sqlList.length - 1;
        String sqlStr = "";
        if (len >= 0) {
            sqlStr = sqlList[len].trim().toLowerCase();
        }
        // Walks backward to the last piece that, once trimmed and lowercased, starts with select,
        // sel or with. For "create t;\nselect a from t;\ndrop t" it skips "drop t" and stops on
        // the select.
        while (len >= 0 && ((StringUtil.isNullOrEmpty(sqlList[len]))
                || !(sqlStr.startsWith("select ")
                || sqlStr.startsWith("select\n")
                || sqlStr.startsWith("sel ")
                || sqlStr.startsWith("sel\n")
                || sqlStr.startsWith("with\n")
                || sqlStr.startsWith("with ")
                ))) {
            if (--len >= 0) {
                sqlStr = sqlList[len].trim().toLowerCase();
            } else {
                sqlStr = "";
            }
        }
        this.prepareExp = null;
        this.cleanUpExp = null;
        if (len < 0) {
            // When no piece qualifies, the output is an empty expression and no preparation or
            // clean-up part is kept.
            this.outputExp = new Expression("");
        } else {
            StringBuilder buff = new StringBuilder();
            for (int i = 0; i < len; i++) {
                // Pieces before the output are joined with ";\n" separators; in the example this
                // gives "create t;\n".
                buff.append(sqlList[i]).append(";\n");
            }
            if (buff.length() > 0) {
                this.prepareExp = new Expression(buff.toString());
            }
            this.outputExp = new Expression(sqlList[len]);
            // Raises an error when the output statement reaches the owning business view, so a
            // view cannot query itself through its own SQL.
            if (this.isReachable(this.par.getId())){
                throw new BOFException(GaltaNorErrorCode.BUSINESSVIEW_REFERENCE_RECURSIVELY);
            }
            buff.setLength(0);
            for (int i = len+1; i < sqlList.length; i++) {
                // Pieces after the output form the clean-up part; in the example this gives "drop
                // t;\n".
                buff.append(sqlList[i]).append(";\n");
            }
            if (buff.length() > 0) {
                this.cleanUpExp = new Expression(buff.toString());
            }
        }
    }

    /**
     * Method getXmlNode  返回子节点
     *
     * @param doc <code>Document</code> XML文档
     * @return Element : DOM Element
     */
    @Override
    public org.w3c.dom.Element getXmlNode(Document doc) {
        Element rtn = doc.createElement("query");
        //设置节点属性
        rtn.setAttribute("id", this.getId());
        rtn.setAttribute("name", this.name);
        rtn.setAttribute("alias", this.alias);
        rtn.setAttribute("desc", this.desc);
        rtn.setAttribute("type", QueryType.RAWSQL.toString());
        rtn.setAttribute("query-relation", this.queryRelation.toString());
        // The check comes after the attributes are set, but the element is thrown away with the
        // exception.
        if (this.outputExp == null) {
            throw new BOFException(GaltaNorErrorCode.BUSINESSVIEW_SQL_EMPTY);
        }

        //expression节点
        Element exprElement = doc.createElement("expression");
        // Saves the joined text, so loading it again runs splitExp and rebuilds the same three
        // parts.
        exprElement.setAttribute("TextValue", this.getExpressionText());
        rtn.appendChild(exprElement);
        return rtn;
    }

    /**
     * Method getSQLPart : 获取当前SQL的SQLPart
     */
    public SQLPart getSQLPart() {
        if (this.outputExp == null) {
            return new SQLPart(SQLPartType.SQLQUERY, "");
        }
        StringBuilder buff = new StringBuilder();
        if (this.prepareExp != null) {
            buff.append(this.prepareExp.getSQLPart().getSqlStr());
        }
        // The preparation SQL already ends in its own separators, while ";\n" is added after the
        // output only when a clean-up part follows.
        buff.append(this.outputExp.getSQLPart().getSqlStr());
        if (this.cleanUpExp != null) {
            buff.append(";\n");
            buff.append(this.cleanUpExp.getSQLPart().getSqlStr());
        }
        SQLPart rtn = new SQLPart(SQLPartType.SQLQUERY, buff.toString());
        return rtn;
    }

    /**
     * Method getParameterIDList验证查询的参数列表
     */
    @Override
    public Set<String> getParameterIDList() {
        // Parameter ids from all three parts are merged, and an id used in more than one part is
        // counted once.
        Set<String> all = new HashSet<String>();
        if(this.prepareExp!=null){
            all.addAll(this.prepareExp.getParameterIDs());
        }
        if(this.outputExp!=null){
            all.addAll(this.outputExp.getParameterIDs());
        }
        if(this.cleanUpExp!=null){
            all.addAll(this.cleanUpExp.getParameterIDs());
        }

        return all;
    }

    /**
     * 设置查询文本
     */
    public void setExpressionText(String expText) {
        this.isSelectFieldsChanged = true;
        if (expText == null || "".equals(expText.trim())) {
            // Blank text clears only the output; preparation and clean-up keep their previous
            // values.
            this.outputExp = null;
        } else {
            this.splitExp(expText);
        }
    }

    public String getExpressionText() {
        StringBuilder buff = new StringBuilder();
        if (this.prepareExp != null) {
            buff.append(this.prepareExp.getExpressionText());
        }
        if (this.outputExp != null) {
            // The output's terminating ";\n" is added here because splitExp removed it when
            // splitting.
            buff.append(this.outputExp.getExpressionText()).append(";\n");
        }
        if (this.cleanUpExp != null) {
            buff.append(this.cleanUpExp.getExpressionText());
        }
        return buff.toString();
    }

    @Override
    public Expression getExpression() {
        Expression exp = new Expression("");
        if (this.prepareExp != null) {
            exp.addExpressionItem(this.prepareExp);
        }
        exp.addExpressionItem(this.outputExp);
        if (this.cleanUpExp != null) {
            exp.addExpressionItem(this.cleanUpExp);
        }
        return exp;
    }

    /**
     * 获取自动绑定后的查询列字段
     */
    @Override
    public List<AbstractFieldBO> getSelectFields() {
        this.isSelectFieldsChanged = false;
        if (this.outputExp == null) {
            return new ArrayList<AbstractFieldBO>();
        }
        // The columns are parsed fresh from the output text on each call rather than cached.
        List<String[]> tmpList = TextQueryColumnParser.parseExpression(this.outputExp.getExpressionText());
        List<AbstractFieldBO> rtn = new ArrayList<AbstractFieldBO>();
        if (tmpList == null) {
            return rtn;
        }
        for (String[] tmp : tmpList) {
            // The first element of each parsed pair goes to the TextFieldBO constructor and the
            // second becomes the alias.
            TextFieldBO tmpField = new TextFieldBO(tmp[0]);
            tmpField.setAlias(tmp[1]);
            rtn.add(tmpField);
        }
        return rtn;
    }

    public Expression getPrepareExp() {
        return this.prepareExp;
    }

    public Expression getOutputExp() {
        return this.outputExp;
    }

    public Expression getCleanUpExp() {
        return this.cleanUpExp;
    }

    @Override
    public boolean isReachable(String bizViewId) {
        if (this.outputExp == null) {
            return false;
        }
        // Only the output statement is checked; business views used in the preparation or clean-up
        // parts are not followed.
        for(IExpressionItem  exprItem : this.outputExp.getExpressionItems()){
            if(exprItem instanceof BusinessViewBO){
                BusinessViewBO bizViewBO = (BusinessViewBO)exprItem;
                if(bizViewBO.isReachable(bizViewId)){
                    return true;
                }
            }

        }
        return false;
    }

    public List<NodeData> getExprNodeSequence() {
        ExpressionService es = ExpressionService.getInstance();
        return es.getExprNodeSequence(this.getExpressionText());
    }
}
