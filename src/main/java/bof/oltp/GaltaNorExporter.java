/*
 * Writes catalog-tree elements of the accepted types to a TransformerHandler as SAX events, so the
 * result is an XML export of their definitions. export converts the element's type string to a
 * CatalogElementType and passes it to one private writer. Most writers load the backing object
 * from a GaltaNorDAOFactory DAO by the element id. They then add its properties to the attributes
 * from the inherited buildAttributes and emit an element named after the catalog type, with long
 * text placed in CDATA children. Data sources, business themes and simple reports also write their
 * nested content: tables, procedures, fields, temp tables, link views, calc fields, links,
 * business objects and macro modules and guides. Many nested writers check READ access through the
 * inherited catalogTreeModule and write permissions through the inherited exportPermission. The
 * methods only emit elements, so starting and ending the document is left to the caller.
 */
package bof.oltp;

import bof.BOFException;
import bof.catalogtree.CatalogTreeErrorCode;
import bof.catalogtree.Exporter;
import bof.catalogtree.ICatalogElement;
import bof.catalogtree.ICatalogTreeModule;
import bof.catalogtree.PurviewType;
import bof.config.ISystemConfig;
import bof.macro.IMacroGuide;
import bof.macro.IMacroModule;
import bof.macro.IMacroService;
import bof.usermanager.IUserManagerModule;
import bof.util.StringUtil;
import bof.util.XmlUtility;

import com.galtanor.client.relationpane.RelationPaneService;
import com.galtanor.repository.BasicField;
import com.galtanor.repository.BasicProcedure;
import com.galtanor.repository.BasicProcedureField;
import com.galtanor.repository.BasicProcedureParam;
import com.galtanor.repository.BasicTable;
import com.galtanor.repository.BusinessAttribute;
import com.galtanor.repository.BusinessTheme;
import com.galtanor.repository.BusinessView;
import com.galtanor.repository.CalcField;
import com.galtanor.repository.DataFormat;
import com.galtanor.repository.DataSource;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.ITableLink;
import com.galtanor.repository.JumpRule;
import com.galtanor.repository.Parameter;
import com.galtanor.repository.Report;
import com.galtanor.repository.RowPermission;
import com.galtanor.repository.TableLink;
import com.galtanor.repository.TableLinkView;
import com.galtanor.repository.TempTable;
import com.galtanor.repository.TransformRule;
import com.galtanor.repository.UserProperty;
import com.galtanor.util.CatalogElementType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.transform.sax.TransformerHandler;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class GaltaNorExporter extends Exporter
{
    /**
     * Used only by export, to warn about a type that has no case in its switch.
     */
    private static final Logger log = Logger.getLogger(GaltaNorExporter.class);

    /**
     * Holds the exact, case-sensitive names of the CatalogElementType constants this exporter
     * handles. accept tests membership in this set, and export resolves the same string with
     * valueOf, so each entry must match a constant name and should have a case in the export
     * switch.
     */
    private Set<String> acceptableTypes = new HashSet<String>(Arrays.asList(new String[] { "PROC_BUSINESS_VIEW",
            "TEXT_BUSINESS_VIEW", "RAWSQL_BUSINESS_VIEW", "BUSINESS_VIEW", "SIMPLE_REPORT", "BUSINESS_THEME", "PARAM",
            "CALC_FIELD", "DATASOURCE", "UNIONDATASOURCE", "MACRO", "JUMPRULE", "USER_PROPERTY", "TRANSFORMRULE",
            "ROW_PERMISSION", "DATAFORMATS", "OPTIONS" }));

    /**
     * Both modules go to the Exporter superclass; the catalogTreeModule used throughout this class
     * is the inherited one.
     */
    public GaltaNorExporter(IUserManagerModule userManagerModule, ICatalogTreeModule catalogTreeModule)
    {
        super(userManagerModule, catalogTreeModule);
    }

    /**
     * True only when the element's type string is one of acceptableTypes; a type string outside
     * the set, including one with different letter case, is rejected.
     */
    public boolean accept(ICatalogElement element)
    {
        return acceptableTypes.contains(element.getType());
    }

    /**
     * Several types share a writer: the four business-view variants all go to exportBizView,
     * DATASOURCE and UNIONDATASOURCE both go to exportDataSource, and MACRO and JUMPRULE both go
     * to exportMacro. Every type ends with at most one element written to the handler at the top
     * level.
     */
    public void export(ICatalogElement element, TransformerHandler handler) throws SAXException
    {
        // valueOf throws IllegalArgumentException for a string that names no constant, so callers
        // are expected to filter with accept before calling export.
        CatalogElementType type = CatalogElementType.valueOf(element.getType());
        switch (type)
        {
            case PROC_BUSINESS_VIEW:
                exportBizView(element, handler);
                break;
            case TEXT_BUSINESS_VIEW:
                exportBizView(element, handler);
                break;
            case RAWSQL_BUSINESS_VIEW:
                exportBizView(element, handler);
                break;
            case BUSINESS_VIEW:
                exportBizView(element, handler);
                break;
            case SIMPLE_REPORT:
                exportSimpleReport(element, handler);
                break;
            case BUSINESS_THEME:
                exportBizTheme(element, handler);
                break;
            case PARAM:
                exportParam(element, handler);
                break;
            case CALC_FIELD:
                exportCalcField(element, handler);
                break;
            case DATASOURCE:
                exportDataSource(element, handler);
                break;
            case UNIONDATASOURCE:
                exportDataSource(element, handler);
                break;
            case MACRO:
                exportMacro(element, handler);
                break;
            case JUMPRULE:
                exportMacro(element, handler);
                break;
            case USER_PROPERTY:
                exportUserProperty(element, handler);
                break;
            case TRANSFORMRULE:
                exportTransformRule(element, handler);
                break;
            case ROW_PERMISSION:
                exportRowPermission(element, handler);
                break;
            case DATAFORMATS:
                exportDataFormats(element, handler);
                break;
            case OPTIONS:
                exportOptions(element, handler);
                break;
        	// A constant that is valid but has no case here writes nothing; the only trace is this
        	// warning.
        	default:
        		log.warn("Unknown type:" + type.name());
        		break;
        }
    }

    /**
     * Loads a JumpRule by the element id and throws IllegalArgumentException if the DAO returns
     * null, before anything is written. It then adds seven rule properties after the catalog
     * attributes and emits one empty element whose tag is the catalog type.
     */
    private void exportMacro(ICatalogElement element, TransformerHandler handler) throws SAXException
    {
        AttributesImpl attrs = buildAttributes(element);
        JumpRule jumpRule = (JumpRule) GaltaNorDAOFactory.getJumpRuleDAO().load(element.getId());
        if (jumpRule == null)
        {
            throw new IllegalArgumentException("JumpRule '" + element.getId() + "' not exist.");
        }
        XmlUtility.addAttribute(attrs, "id", jumpRule.getId());
        XmlUtility.addAttribute(attrs, "name", jumpRule.getName());
        XmlUtility.addAttribute(attrs, "alias", jumpRule.getAlias());
        XmlUtility.addAttribute(attrs, "desc", jumpRule.getDesc());
        XmlUtility.addAttribute(attrs, "matcherDefine", jumpRule.getMatcherDefine());
        XmlUtility.addAttribute(attrs, "display", jumpRule.getDisplay());
        XmlUtility.addAttribute(attrs, "action", jumpRule.getAction());
        // The tag comes from the element's type, so MACRO and JUMPRULE elements keep their own tag
        // names even though both carry the same attribute set.
        handler.startElement("", "", element.getType(), attrs);
        handler.endElement("", "", element.getType());
    }

    /**
     * Writes one empty element for a user property. The property must have a data source and a
     * data type, because both getters' results are dereferenced. The data source is written only
     * as its id, and the type only as its SQL type value.
     */
    private void exportUserProperty(ICatalogElement element, TransformerHandler handler) throws SAXException
    {
        AttributesImpl attrs = buildAttributes(element);
        UserProperty userProperty = (UserProperty) GaltaNorDAOFactory.getUserPropertyDAO().load(element.getId());
        if (userProperty == null)
        {
            throw new IllegalArgumentException("UserProperty '" + element.getId() + "' not exist.");
        }
        XmlUtility.addAttribute(attrs, "id", userProperty.getId());
        XmlUtility.addAttribute(attrs, "name", userProperty.getName());
        XmlUtility.addAttribute(attrs, "alias", userProperty.getAlias());
        XmlUtility.addAttribute(attrs, "desc", userProperty.getDesc());
        XmlUtility.addAttribute(attrs, "expression", userProperty.getExpression());
        XmlUtility.addAttribute(attrs, "dataSource", userProperty.getDataSource().getId());
        XmlUtility.addAttribute(attrs, "dataType", userProperty.getDataType().getSQLType());
        handler.startElement("", "", element.getType(), attrs);
        handler.endElement("", "", element.getType());
    }

    /**
     * Same pattern as exportUserProperty: load by id, throw IllegalArgumentException on null, then
     * write one empty element. Here the data source is reduced to its id and the rule's type,
     * value and definition are written as plain attributes.
     */
    private void exportTransformRule(ICatalogElement element, TransformerHandler handler) throws SAXException
    {
        AttributesImpl attrs = buildAttributes(element);
        TransformRule transformRule = (TransformRule) GaltaNorDAOFactory.getTransformRuleDAO()
                .load(element.getId());
        if (transformRule == null)
        {
            throw new IllegalArgumentException("TransformRule '" + element.getId() + "' not exist.");
        }
        XmlUtility.addAttribute(attrs, "id", transformRule.getId());
        XmlUtility.addAttribute(attrs, "name", transformRule.getName());
        XmlUtility.addAttribute(attrs, "alias", transformRule.getAlias());
        XmlUtility.addAttribute(attrs, "dataSource", transformRule.getDataSource().getId());
        XmlUtility.addAttribute(attrs, "ruleType", transformRule.getRuleType());
        XmlUtility.addAttribute(attrs, "ruleValue", transformRule.getRuleValue());
        XmlUtility.addAttribute(attrs, "ruleDefine", transformRule.getRuleDefine());
        XmlUtility.addAttribute(attrs, "desc", transformRule.getDesc());
        handler.startElement("", "", element.getType(), attrs);
        handler.endElement("", "", element.getType());
    }

    /**
     * Ignores the element id apart from buildAttributes. Every RowPermission from findAll becomes
     * a row child holding its id, table id and expression. An empty list still produces the empty
     * container element.
     */
    private void exportRowPermission(ICatalogElement element, TransformerHandler handler)
            throws SAXException
    {
        // The list is fetched before startElement, so if the DAO fails, nothing for this element
        // has reached the handler.
        List<RowPermission> lRowPermission = GaltaNorDAOFactory.getRowPermissionDAO().findAll();
        handler.startElement("", "", element.getType(), buildAttributes(element));
        for (RowPermission rowPermission : lRowPermission)
        {
            AttributesImpl attrs = new AttributesImpl();
            attrs.addAttribute("", "", "id", "", rowPermission.getId());
            attrs.addAttribute("", "", "table", "", rowPermission.getTable().getId());
            attrs.addAttribute("", "", "expression", "", rowPermission.getExpression());
            handler.startElement("", "", "row", attrs);
            handler.endElement("", "", "row");
        }
        handler.endElement("", "", element.getType());
    }

    /**
     * Writes every DataFormat as a row child of one container element. Type and viewType are
     * written as enum constant names, and the numeric decimal and scale values go through
     * String.valueOf; for example, a scale of 2 becomes "2".
     */
    private void exportDataFormats(ICatalogElement element, TransformerHandler handler)
            throws SAXException
    {
        List<DataFormat> lDataFormat = GaltaNorDAOFactory.getDataFormatDAO().findAll();
        handler.startElement("", "", element.getType(), buildAttributes(element));
        for (DataFormat dataFormat : lDataFormat)
        {
            AttributesImpl attrs = new AttributesImpl();
            attrs.addAttribute("", "", "name", "", dataFormat.getName());
            attrs.addAttribute("", "", "type", "", dataFormat.getType().name());
            attrs.addAttribute("", "", "prefix", "", dataFormat.getPrefix());
            attrs.addAttribute("", "", "suffix", "", dataFormat.getSuffix());
            attrs.addAttribute("", "", "viewType", "", dataFormat.getViewType().name());
            attrs.addAttribute("", "", "decimal", "", String.valueOf(dataFormat.getDecimal()));
            attrs.addAttribute("", "", "scale", "", String.valueOf(dataFormat.getScale()));
            attrs.addAttribute("", "", "date", "", dataFormat.getDate());
            attrs.addAttribute("", "", "time", "", dataFormat.getTime());
            handler.startElement("", "", "row", attrs);
            handler.endElement("", "", "row");
        }
        handler.endElement("", "", element.getType());
    }

    /**
     * Writes the system configs from the GaltaNorModule singleton's config service as rows of key,
     * value and longValue, with null values written as empty strings.
     */
    private void exportOptions(ICatalogElement element, TransformerHandler handler)
            throws SAXException
    {
        List<ISystemConfig> lSystemConfig = GaltaNorModule.getInstance().getSystemConfigService()
                .getSystemConfigs();
        handler.startElement("", "", element.getType(), buildAttributes(element));
        for (ISystemConfig systemConfig : lSystemConfig)
        {
            AttributesImpl attrs = new AttributesImpl();
            // Keys are skipped on a case-sensitive prefix test, so a key such as "bof.home" is
            // left out while "BOF.home" or "mybof" is written.
            if(systemConfig.getKey().startsWith("bof")){
            	continue;
            }
            attrs.addAttribute("", "", "key", "", systemConfig.getKey());
            attrs.addAttribute("", "", "value", "", StringUtil.nullToEmpty(systemConfig.getValue()));
            attrs.addAttribute("", "", "longValue", "", StringUtil.nullToEmpty(systemConfig.getLongValue()));
            handler.startElement("", "", "row", attrs);
            handler.endElement("", "", "row");
        }
        handler.endElement("", "", element.getType());
    }

    /**
     * Looks up the data source by the element id and throws IllegalArgumentException if it is
     * missing. It writes the connection settings, including the password as returned by
     * getPassword, as attributes, and then writes the nested resources inside the element.
     */
    private void exportDataSource(ICatalogElement element, TransformerHandler handler) throws SAXException
    {
        AttributesImpl attrs = buildAttributes(element);
        DataSource dataSource = (DataSource) GaltaNorDAOFactory.getDataSourceDAO().load(element.getId());
        if (dataSource == null)
        {
            throw new IllegalArgumentException("DataSource '" + element.getId() + "' not exist.");
        }
        XmlUtility.addAttribute(attrs, "dbCharset", dataSource.getDbCharset());
        XmlUtility.addAttribute(attrs, "driver", dataSource.getDriver());
        XmlUtility.addAttribute(attrs, "password", dataSource.getPassword());
        XmlUtility.addAttribute(attrs, "url", dataSource.getUrl());
        XmlUtility.addAttribute(attrs, "user", dataSource.getUser());
        XmlUtility.addAttribute(attrs, "validationQuery", dataSource.getValidationQuery());
        XmlUtility.addAttribute(attrs, "driverType", dataSource.getDriverType());
        // Both integers are written as decimal strings through Integer.toString.
        XmlUtility.addAttribute(attrs, "maxConnection", Integer.toString(dataSource.getMaxConnection()));
        XmlUtility.addAttribute(attrs, "transactionIsolation", Integer.toString(dataSource
                .getTransactionIsolation()));

        handler.startElement("", "", element.getType(), attrs);

        // Called between start and end so that every resource section ends up as a child of the
        // data source element.
        exportDataSourceResources(dataSource, element, handler);

        handler.endElement("", "", element.getType());
    }

    /**
     * Writes sections in a fixed order: tables, procedures, the temp table workspace, link views,
     * calc fields, links, then the data source's permissions. The temp table space is found under
     * the catalog node whose id is dataSource.getId(). Link views and calc fields are found under
     * element.getId(). Both ids must therefore resolve to catalog nodes that hold those children.
     */
    public void exportDataSourceResources(DataSource dataSource, ICatalogElement element,
            TransformerHandler handler) throws SAXException
    {
        // Replaced with a fresh instance for each link, so attributes never carry over from one
        // link to the next.
        AttributesImpl attrs = null;

        // 表
        for (BasicTable table : dataSource.getTables())
        {
            // exportBasicTable skips tables the user cannot read and throws BOFException when a
            // table has no catalog node.
            exportBasicTable(table, handler);
        }
        // 存储过程
        for (BasicProcedure proc : dataSource.getProcedures())
        {
            exportBasicProcedure(proc, handler);
        }

        // 临时表
        ICatalogElement tempTableSpace = catalogTreeModule.getChildElementByName(dataSource.getId(),
        "临时表空间");
        // The workspace is the child of the data source node looked up by its fixed display name;
        // if it is absent, no TEMPTABLEWORKSPACE element is written. If a schema is unreadable,
        // none of its tables are visited, even readable ones.
        if(tempTableSpace != null){
        	handler.startElement("", "", CatalogElementType.TEMPTABLEWORKSPACE.name(), new AttributesImpl());
            for (ICatalogElement schema : catalogTreeModule.getChildElements(tempTableSpace.getId()))
            {
                if (catalogTreeModule.isAccessible(schema.getId(), PurviewType.READ))
                {
                    for (ICatalogElement table : catalogTreeModule.getChildElements(schema.getId()))
                    {
                        if (catalogTreeModule.isAccessible(table.getId(), PurviewType.READ))
                        {
                            // The load may return null for a catalog node with no stored temp
                            // table; exportTempTable writes nothing in that case.
                            TempTable tempTable = (TempTable) GaltaNorDAOFactory.getTempTableDAO()
                                    .load(table.getId());
                            exportTempTable(tempTable, handler);
                        }
                    }
                }
            }
            handler.endElement("", "", CatalogElementType.TEMPTABLEWORKSPACE.name());
        }
        // 逻辑视图
        ICatalogElement views = catalogTreeModule.getChildElementByType(element.getId(),
                CatalogElementType.LINK_VIEWS.name());
        // The views folder is the child typed LINK_VIEWS; each readable view is loaded and
        // written, and exportTableLinkView skips any view the DAO cannot find.
        if (views != null)
        {
            handler.startElement("", "", CatalogElementType.LINK_VIEWS.name(), new AttributesImpl());
            for (ICatalogElement view : catalogTreeModule.getChildElements(views.getId()))
            {
                if (catalogTreeModule.isAccessible(view.getId(), PurviewType.READ))
                {
                    TableLinkView linkView = (TableLinkView) GaltaNorDAOFactory.getTableLinkViewDAO()
                            .load(view.getId());
                    exportTableLinkView(linkView, handler);
                }
            }
            handler.endElement("", "", CatalogElementType.LINK_VIEWS.name());
        }

        // 计算字段
        ICatalogElement calcFields = catalogTreeModule.getChildElementByType(element.getId(),
                CatalogElementType.CALC_FIELDS.name());
        if (calcFields != null)
        {
            handler.startElement("", "", CatalogElementType.CALC_FIELDS.name(), new AttributesImpl());
            for (ICatalogElement field : catalogTreeModule.getChildElements(calcFields.getId()))
            {
                // Only children typed CALC_FIELD that the user can read are written; any other
                // type in the folder is ignored. exportCalcField throws if a listed field has no
                // stored record.
                if (field.getType().equals(CatalogElementType.CALC_FIELD.name())
                        && catalogTreeModule.isAccessible(field.getId(), PurviewType.READ))
                {
                    exportCalcField(field, handler);
                }
            }
            handler.endElement("", "", CatalogElementType.CALC_FIELDS.name());
        }

        // 表关系
        List<TableLink> links = GaltaNorDAOFactory.getTableLinkDAO().getByDataSource(dataSource.getId());
        // The links wrapper is always written, even with no links, and links are not filtered by
        // access. Each link is written by the ids of its source and destination tables and fields.
        handler.startElement("", "", "links", new AttributesImpl());
        for (TableLink link : links)
        {
            attrs = new AttributesImpl();
            XmlUtility.addAttribute(attrs, "id", link.getId());
            XmlUtility.addAttribute(attrs, "linkType", link.getLinkType());
            XmlUtility.addAttribute(attrs, "srcTable", link.getSrcTable().getId());
            XmlUtility.addAttribute(attrs, "srcFieldId", link.getSrcField().getId());
            XmlUtility.addAttribute(attrs, "destTable", link.getDestTable().getId());
            XmlUtility.addAttribute(attrs, "destFieldId", link.getDestField().getId());
            XmlUtility.addAttribute(attrs, "expression", link.getExpression());
            handler.startElement("", "", "link", attrs);
            handler.endElement("", "", "link");
        }
        handler.endElement("", "", "links");

        // Written last, while the caller still has the data source element open, so the
        // permissions sit inside it after all resource sections.
        exportPermission(element, handler);
    }

    /**
     * A procedure with no catalog node aborts the whole export with a NO_PERMISSION BOFException
     * carrying the procedure id. An unreadable one is skipped silently, together with its params
     * and fields. Otherwise the procedure's params are written first, then its fields, then its
     * permissions.
     */
    private void exportBasicProcedure(BasicProcedure proc, TransformerHandler handler)
            throws SAXException
    {
        ICatalogElement node = catalogTreeModule.getCatalogElementById(proc.getId());
        if (node == null)
        {
            throw new BOFException(CatalogTreeErrorCode.NO_PERMISSION).setDetail(proc.getId());
        }
        if (!catalogTreeModule.isAccessible(node.getId(), PurviewType.READ))
        {
            return;
        }
        AttributesImpl attrs = buildAttributes(node);
        XmlUtility.addAttribute(attrs, "schema", proc.getSchema());
        XmlUtility.addAttribute(attrs, "catalog", proc.getCatalog());
        XmlUtility.addAttribute(attrs, "resultIndex", Integer.toString(proc.getResultIndex()));
        XmlUtility.addAttribute(attrs, "tableType", proc.getTableType());
        handler.startElement("", "", node.getType(), attrs);

        // Params are written without any access check, while each field goes through its own READ
        // check in exportBasicProcedureField.
        for (BasicProcedureParam param : proc.getParams())
        {
            exportBasicProcedureParam(param, handler);
        }
        for (BasicProcedureField field : proc.getFields())
        {
            exportBasicProcedureField(field, handler);
        }

        exportPermission(node, handler);
        handler.endElement("", "", node.getType());
    }

    /**
     * Looks up the field's catalog node by the field id and uses it both for the access check and
     * for buildAttributes. An unreadable field writes nothing, while its siblings continue. The
     * index is written as a decimal string.
     */
    private void exportBasicProcedureField(BasicProcedureField field, TransformerHandler handler)
            throws SAXException
    {
        ICatalogElement node = catalogTreeModule.getCatalogElementById(field.getId());
        if (!catalogTreeModule.isAccessible(node.getId(), PurviewType.READ))
        {
            return;
        }
        AttributesImpl attrs = buildAttributes(node);
        XmlUtility.addAttribute(attrs, "dataFormat", field.getDataFormat());
        XmlUtility.addAttribute(attrs, "dataType", field.getDataType());
        XmlUtility.addAttribute(attrs, "index", Integer.toString(field.getIndex()));
        handler.startElement("", "", node.getType(), attrs);

        exportPermission(node, handler);
        handler.endElement("", "", node.getType());
    }

    /**
     * Builds attributes from the param object itself rather than from a catalog node, so no
     * buildAttributes output and no permissions are included. Null alias and desc become empty
     * strings. The tag is PARAM, the same tag as a top-level PARAM export, but with this smaller
     * attribute set.
     */
    private void exportBasicProcedureParam(BasicProcedureParam param, TransformerHandler handler)
            throws SAXException
    {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "", "id", "", param.getId());
        attrs.addAttribute("", "", "name", "", param.getName());
        attrs.addAttribute("", "", "alias", "", StringUtil.nullToEmpty(param.getAlias()));
        attrs.addAttribute("", "", "desc", "", StringUtil.nullToEmpty(param.getDesc()));
        XmlUtility.addAttribute(attrs, "dataFormat", param.getDataFormat());
        XmlUtility.addAttribute(attrs, "dataType", param.getDataType());
        XmlUtility.addAttribute(attrs, "index", Integer.toString(param.getIndex()));
        handler.startElement("", "", CatalogElementType.PARAM.name(), attrs);
        handler.endElement("", "", CatalogElementType.PARAM.name());
    }

    /**
     * Follows the same rules as exportBasicProcedure: a missing catalog node throws BOFException,
     * and an unreadable table is skipped with all its fields. A written table holds its readable
     * fields and then its permissions.
     */
    private void exportBasicTable(BasicTable table, TransformerHandler handler) throws SAXException
    {
        ICatalogElement node = catalogTreeModule.getCatalogElementById(table.getId());
        if (node == null)
        {
            throw new BOFException(CatalogTreeErrorCode.NO_PERMISSION).setDetail(table.getId());
        }
        if (!catalogTreeModule.isAccessible(node.getId(), PurviewType.READ))
        {
            return;
        }
        AttributesImpl attrs = buildAttributes(node);
        XmlUtility.addAttribute(attrs, "schema", table.getSchema());
        handler.startElement("", "", node.getType(), attrs);

        for (BasicField field : table.getFields())
        {
            exportBasicField(field, handler);
        }

        exportPermission(node, handler);
        handler.endElement("", "", node.getType());
    }

    /**
     * An unreadable field is skipped without affecting the other fields of its table; a written
     * field carries its format, its type and its own permissions.
     */
    private void exportBasicField(BasicField field, TransformerHandler handler) throws SAXException
    {
        ICatalogElement node = catalogTreeModule.getCatalogElementById(field.getId());
        if (!catalogTreeModule.isAccessible(node.getId(), PurviewType.READ))
        {
            return;
        }
        AttributesImpl attrs = buildAttributes(node);
        XmlUtility.addAttribute(attrs, "dataFormat", field.getDataFormat());
        XmlUtility.addAttribute(attrs, "dataType", field.getDataType());
        handler.startElement("", "", node.getType(), attrs);

        exportPermission(node, handler);
        handler.endElement("", "", node.getType());
    }

    /**
     * Reached both from export, for a top-level CALC_FIELD, and from exportDataSourceResources. It
     * throws IllegalArgumentException if no record exists. Condition and expression become CDATA
     * children only when non-null; an empty string still yields an empty CDATA section.
     */
    private void exportCalcField(ICatalogElement element, TransformerHandler handler)
            throws SAXException
    {
        AttributesImpl attrs = buildAttributes(element);
        CalcField field = (CalcField) GaltaNorDAOFactory.getCalcFieldDAO().load(element.getId());
        if (field == null)
        {
            throw new IllegalArgumentException("CalcField '" + element.getId() + "' not exist.");
        }

        XmlUtility.addAttribute(attrs, "dataFormat", field.getDataFormat());
        XmlUtility.addAttribute(attrs, "dsID", field.getDataSource().getId());
        XmlUtility.addAttribute(attrs, "dataType", field.getDataType());
        XmlUtility.addAttribute(attrs, "isInGroup", field.getIsInGroup());
        XmlUtility.addAttribute(attrs, "isBuildSql", String.valueOf(field.getIsBuildSql()));
        handler.startElement("", "", element.getType(), attrs);
        if (field.getCondition() != null)
        {
            handler.startElement("", "", "condition", new AttributesImpl());
            handler.startCDATA();
            // The whole string is sent in a single characters call, from offset 0 to its full
            // length.
            char buff[] = field.getCondition().toCharArray();
            handler.characters(buff, 0, buff.length);
            handler.endCDATA();
            handler.endElement("", "", "condition");
        }
        if (field.getExpression() != null)
        {
            handler.startElement("", "", "expression", new AttributesImpl());
            handler.startCDATA();
            char buff[] = field.getExpression().toCharArray();
            handler.characters(buff, 0, buff.length);
            handler.endCDATA();
            handler.endElement("", "", "expression");
        }
        exportPermission(element, handler);
        handler.endElement("", "", element.getType());
    }

    /**
     * Loads the parameter and throws IllegalArgumentException if it is missing. It writes the flag
     * and type attributes, then up to four CDATA children in the order default, standBy,
     * componentDefine, root. Each child is written only when its value is non-null. The parameter
     * must have a data source, because its id is dereferenced for dsID.
     */
    private void exportParam(ICatalogElement element, TransformerHandler handler) throws SAXException
    {
        AttributesImpl attrs = buildAttributes(element);
        Parameter param = (Parameter) GaltaNorDAOFactory.getParameterDAO().load(element.getId());
        if (param == null)
        {
            throw new IllegalArgumentException("Param '" + element.getId() + "' not exist.");
        }
        XmlUtility.addAttribute(attrs, "componentType", param.getComponentType());
        XmlUtility.addAttribute(attrs, "paramType", param.getType());
        XmlUtility.addAttribute(attrs, "defaultType", param.getDefaultType());
        XmlUtility.addAttribute(attrs, "standByType", param.getStandByType());

        // Boolean.toString always yields "true" or "false", so these three attributes are always
        // present even when the flags are false.
        attrs.addAttribute("", "", "isDisplay", "", Boolean.toString(param.isDisplay()));
        attrs.addAttribute("", "", "mulSelect", "", Boolean.toString(param.isMultSelect()));
        attrs.addAttribute("", "", "isManual", "", Boolean.toString(param.isManual()));
        XmlUtility.addAttribute(attrs, "rootType", param.getRootType());
        XmlUtility.addAttribute(attrs, "treeExtType", param.getTreeExtType());
        XmlUtility.addAttribute(attrs, "checkInStandBy", param.getCheckedInStandby());
        attrs.addAttribute("", "", "dsID", "", param.getDataSource().getId());

        handler.startElement("", "", element.getType(), attrs);
        if (param.getDefaultValue() != null)
        {
            handler.startElement("", "", "default", new AttributesImpl());
            handler.startCDATA();
            char buff[] = param.getDefaultValue().toCharArray();
            handler.characters(buff, 0, buff.length);
            handler.endCDATA();
            handler.endElement("", "", "default");
        }
        if (param.getStandByValue() != null)
        {
            handler.startElement("", "", "standBy", new AttributesImpl());
            handler.startCDATA();
            char buff[] = param.getStandByValue().toCharArray();
            handler.characters(buff, 0, buff.length);
            handler.endCDATA();
            handler.endElement("", "", "standBy");
        }
        if (param.getComponentDefine() != null)
        {
            handler.startElement("", "", "componentDefine", new AttributesImpl());
            handler.startCDATA();
            char buff[] = param.getComponentDefine().toCharArray();
            handler.characters(buff, 0, buff.length);
            handler.endCDATA();
            handler.endElement("", "", "componentDefine");
        }
        if (param.getRootValue() != null)
        {
            handler.startElement("", "", "root", new AttributesImpl());
            handler.startCDATA();
            char buff[] = param.getRootValue().toCharArray();
            handler.characters(buff, 0, buff.length);
            handler.endCDATA();
            handler.endElement("", "", "root");
        }
        exportPermission(element, handler);
        handler.endElement("", "", element.getType());
    }

    /**
     * Writes a business theme. It opens the relation pane for the theme's link view to get a
     * client id, and reads that pane's table links. Inside the theme element it writes the
     * permissions, the link view, the links, and then each catalog child as a business object
     * subtree.
     */
    private void exportBizTheme(ICatalogElement element, TransformerHandler handler)
            throws SAXException
    {
        AttributesImpl attrs = buildAttributes(element);
        BusinessTheme theme = (BusinessTheme) GaltaNorDAOFactory.getBusinessThemeDAO()
                .load(element.getId());
        if (theme == null)
        {
            throw new IllegalArgumentException("Theme '" + element.getId() + "' not exist.");
        }
        attrs.addAttribute("", "", "dsID", "", theme.getDataSource().getId());
        attrs.addAttribute("", "", "viewID", "", theme.getTableLinkView().getId());

        // This is the same id written as viewID above.
        String vid = theme.getTableLinkView().getId();
        // The pane is opened before startElement, so a failure here leaves no partial theme
        // element. A null client id leaves tableLinks null, and exportTableLinks then writes an
        // empty TABLE_LINKS element.
        String clientId = RelationPaneService.getInstance().openRelationPane(vid);
        List<ITableLink> tableLinks = null;
        if (clientId != null)
        {
            tableLinks = RelationPaneService.getInstance().getTableLinks(clientId);
        }

        handler.startElement("", "", element.getType(), attrs);
        exportPermission(element, handler);

        exportTableLinkView(theme.getTableLinkView(), handler);
        // 导出表关系
        exportTableLinks(tableLinks, handler);
        // Every catalog child is treated as a business object, with no type or access filter at
        // this level.
        for (ICatalogElement obj : catalogTreeModule.getChildElements(element.getId()))
        {
            exportBizObject(obj, handler);
        }
        handler.endElement("", "", element.getType());
    }

    /**
     * A null temp table writes nothing. Otherwise every string attribute except id and restype is
     * written as an empty string when null; restype is an enum name, so it must be set.
     */
    private void exportTempTable(TempTable tempTable, TransformerHandler handler) throws SAXException
    {
        if (tempTable != null)
        {
            AttributesImpl attrs = new AttributesImpl();
            attrs.addAttribute("", "", "id", "", tempTable.getId());
            attrs.addAttribute("", "", "name", "", StringUtil.nullToEmpty(tempTable.getName()));
            attrs.addAttribute("", "", "alias", "", StringUtil.nullToEmpty(tempTable.getAlias()));
            attrs.addAttribute("", "", "desc", "", StringUtil.nullToEmpty(tempTable.getDesc()));
            attrs.addAttribute("", "", "resid", "", StringUtil.nullToEmpty(tempTable.getResId()));
            attrs.addAttribute("", "", "restype", "", tempTable.getResType().name());
            attrs.addAttribute("", "", "dsid", "", StringUtil.nullToEmpty(tempTable.getDsId()));
            attrs.addAttribute("", "", "schema", "", StringUtil.nullToEmpty(tempTable.getSchema()));
            attrs.addAttribute("", "", "sql", "", StringUtil.nullToEmpty(tempTable.getSql()));
            handler.startElement("", "", CatalogElementType.TEMPTABLE.name(), attrs);

            handler.endElement("", "", CatalogElementType.TEMPTABLE.name());
        }
    }

    /**
     * A null view writes nothing. Otherwise a LINK_VIEW element carries the id, name, alias and
     * desc, plus the table list and layout as optional CDATA children.
     */
    private void exportTableLinkView(TableLinkView view, TransformerHandler handler) throws SAXException
    {
        if (view != null)
        {
            AttributesImpl attrs = new AttributesImpl();
            attrs.addAttribute("", "", "id", "", view.getId());
            attrs.addAttribute("", "", "name", "", StringUtil.nullToEmpty(view.getName()));
            attrs.addAttribute("", "", "alias", "", StringUtil.nullToEmpty(view.getAlias()));
            attrs.addAttribute("", "", "desc", "", StringUtil.nullToEmpty(view.getDesc()));
            handler.startElement("", "", CatalogElementType.LINK_VIEW.name(), attrs);
            // 处理表列表的关系
            if (view.getTableList() != null)
            {
                handler.startElement("", "", "tableList", new AttributesImpl());
                handler.startCDATA();
                char buff[] = view.getTableList().toCharArray();
                handler.characters(buff, 0, buff.length);
                handler.endCDATA();
                handler.endElement("", "", "tableList");
            }
            // 处理布局
            if (view.getLayout() != null)
            {
                // The layout text is written under the tag viewDefine, not under a tag named after
                // the layout.
                handler.startElement("", "", "viewDefine", new AttributesImpl());
                handler.startCDATA();
                char buff[] = view.getLayout().toCharArray();
                handler.characters(buff, 0, buff.length);
                handler.endCDATA();
                handler.endElement("", "", "viewDefine");
            }
            handler.endElement("", "", CatalogElementType.LINK_VIEW.name());
        }
    }

    /**
     * 导出业务主题的表连接关系
     * 
     * @param tableLinks
     * @param handler
     * @throws SAXException
     */
    private void exportTableLinks(List<ITableLink> tableLinks, TransformerHandler handler)
            throws SAXException
    {

        // The TABLE_LINKS wrapper is written even when tableLinks is null or empty. Each link's
        // attribute names are lower-case, such as srctableid, unlike the camel-case names used for
        // data source links, and linkType goes through toString.
        AttributesImpl attrs = new AttributesImpl();
        handler.startElement("", "", "TABLE_LINKS", attrs);
        if (tableLinks != null)
        {
            for (ITableLink link : tableLinks)
            {
                attrs = new AttributesImpl();
                attrs.addAttribute("", "", "id", "", link.getId());
                attrs.addAttribute("", "", "srctableid", "", link.getSrcTable().getId());
                attrs.addAttribute("", "", "srcfieldid", "", link.getSrcField().getId());
                attrs.addAttribute("", "", "desttableid", "", link.getDestTable().getId());
                attrs.addAttribute("", "", "destfieldid", "", link.getDestField().getId());
                attrs.addAttribute("", "", "linktype", "", link.getLinkType().toString());
                attrs.addAttribute("", "", "expression", "", link.getExpression());
                handler.startElement("", "", "tableLink", attrs);
                handler.endElement("", "", "tableLink");
            }
        }
        handler.endElement("", "", "TABLE_LINKS");
    }

    /**
     * 导出业务对象
     * 
     * @param obj
     * @param handler
     * @throws SAXException
     */
    private void exportBizObject(ICatalogElement obj, TransformerHandler handler) throws SAXException
    {
        // Recurses through the catalog subtree: BUSINESS_OBJECT children become nested objects,
        // and every other child is handed to exportBizAttr, which throws if no BusinessAttribute
        // record exists for it. The output nesting matches the catalog nesting, with no access
        // checks and no permissions written.
        AttributesImpl attrs = buildAttributes(obj);
        handler.startElement("", "", obj.getType(), attrs);
        for (ICatalogElement childObj : catalogTreeModule.getChildElements(obj.getId()))
        {
            if (childObj.getType().equals(CatalogElementType.BUSINESS_OBJECT.name()))
            {
                exportBizObject(childObj, handler);
            }
            else
            {
                exportBizAttr(childObj, handler);
            }
        }
        handler.endElement("", "", obj.getType());
    }

    /**
     * Works like exportCalcField but has no data source attribute and writes no permissions. Its
     * expression comes from getExpressionText, and both condition and expression are CDATA
     * children written only when non-null.
     */
    private void exportBizAttr(ICatalogElement attr, TransformerHandler handler) throws SAXException
    {
        AttributesImpl attrs = buildAttributes(attr);
        BusinessAttribute bizAttr = (BusinessAttribute) GaltaNorDAOFactory.getBusinessAttributeDAO()
                .load(attr.getId());
        if (bizAttr == null)
        {
            throw new IllegalArgumentException("BizAttr '" + attr.getId() + "' not exist.");
        }
        XmlUtility.addAttribute(attrs, "dataFormat", bizAttr.getDataFormat());
        XmlUtility.addAttribute(attrs, "dataType", bizAttr.getDataType());
        XmlUtility.addAttribute(attrs, "isInGroup", bizAttr.getIsInGroup());
        XmlUtility.addAttribute(attrs, "isBuildSql", String.valueOf(bizAttr.getIsBuildSql()));
        handler.startElement("", "", attr.getType(), attrs);
        if (bizAttr.getCondition() != null)
        {
            handler.startElement("", "", "condition", new AttributesImpl());
            handler.startCDATA();
            char buff[] = bizAttr.getCondition().toCharArray();
            handler.characters(buff, 0, buff.length);
            handler.endCDATA();
            handler.endElement("", "", "condition");
        }
        if (bizAttr.getExpressionText() != null)
        {
            handler.startElement("", "", "expression", new AttributesImpl());
            handler.startCDATA();
            char buff[] = bizAttr.getExpressionText().toCharArray();
            handler.characters(buff, 0, buff.length);
            handler.endCDATA();
            handler.endElement("", "", "expression");
        }
        handler.endElement("", "", attr.getType());
    }

    /**
     * The opening tag and permissions are written before the view is loaded, so a missing view
     * throws IllegalArgumentException after output for this element has started. The definition
     * XML must be non-null, since it is converted to a char array.
     */
    private void exportBizView(ICatalogElement element, TransformerHandler handler) throws SAXException
    {
        AttributesImpl attrs = buildAttributes(element);
        handler.startElement("", "", element.getType(), attrs);
        exportPermission(element, handler);

        attrs = new AttributesImpl();
        BusinessView view = (BusinessView) GaltaNorDAOFactory.getBusinessViewDAO().load(element.getId());
        if (view == null)
        {
            throw new IllegalArgumentException("View '" + element.getId() + "' not exist.");
        }

        // The define element carries the data source id as an attribute and the view definition as
        // one CDATA section.
        attrs.addAttribute("", "", "dsID", "", view.getDataSource().getId());
        handler.startElement("", "", "define", attrs);
        handler.startCDATA();
        char[] define = view.getDefineXml().toCharArray();
        handler.characters(define, 0, define.length);
        handler.endCDATA();
        handler.endElement("", "", "define");

        // Every catalog child of the view is written as a field, without any type or access
        // filter.
        for (ICatalogElement field : catalogTreeModule.getChildElements(element.getId()))
        {
            exportBizViewField(field, handler);
        }

        handler.endElement("", "", element.getType());
    }

    /**
     * Writes only the catalog attributes and permissions of a view field; no DAO lookup is made.
     */
    private void exportBizViewField(ICatalogElement field, TransformerHandler handler) throws SAXException
    {
        AttributesImpl attrs = buildAttributes(field);
        handler.startElement("", "", field.getType(), attrs);
        exportPermission(field, handler);
        handler.endElement("", "", field.getType());
    }

    /**
     * Writes a simple report in this order: the opening tag, the permissions, a macro block
     * holding the modules and then the guides, and finally a content element. The content element
     * carries the report type and the report content as CDATA. The report is loaded only after the
     * macro block is written, so a missing report throws after partial output.
     */
    private void exportSimpleReport(ICatalogElement element, TransformerHandler handler)
            throws SAXException
    {
        AttributesImpl attrs = buildAttributes(element);
        handler.startElement("", "", element.getType(), attrs);
        exportPermission(element, handler);

        handler.startElement("", "", "macro", new AttributesImpl());
        // The macro wrapper is written even when no macro service is available; both helpers then
        // return without output, leaving an empty macro element.
        exportMacroModule(element, handler);
        exportMacroGuide(element, handler);
        handler.endElement("", "", "macro");

        Report report = (Report) GaltaNorDAOFactory.getReportDAO().load(element.getId());
        if (report == null)
        {
            throw new IllegalArgumentException("Report '" + element.getId() + "' not exist.");
        }
        attrs = new AttributesImpl();
        attrs.addAttribute("", "", "type", "", report.getType());
        handler.startElement("", "", "content", attrs);
        handler.startCDATA();
        char[] buff = report.getContent().toCharArray();
        handler.characters(buff, 0, buff.length);
        handler.endCDATA();
        handler.endElement("", "", "content");
        handler.endElement("", "", element.getType());
    }

    /**
     * Gets the macro service from the GaltaNorModule singleton and writes nothing at all if it is
     * null. Otherwise it writes a modules wrapper and lets the service write each module, for the
     * report id, directly to the same handler.
     */
    private void exportMacroModule(ICatalogElement element, TransformerHandler handler)
            throws SAXException
    {
        IMacroService macroService = GaltaNorModule.getInstance().getMacroService();
        if (macroService == null)
        {
            return;
        }
        List<? extends IMacroModule> macroModules = macroService.getMacroModulesByResId(element
                .getId());
        handler.startElement("", "", "modules", new AttributesImpl());
        for (IMacroModule module : macroModules)
        {
            macroService.createMacroModuleElement(module, handler);
        }
        handler.endElement("", "", "modules");
    }

    /**
     * Mirrors exportMacroModule for guides: a null service writes nothing, and otherwise the
     * service writes each guide for the report id inside a guides wrapper.
     */
    private void exportMacroGuide(ICatalogElement element, TransformerHandler handler)
            throws SAXException
    {
        IMacroService macroService = GaltaNorModule.getInstance().getMacroService();
        if (macroService == null)
        {
            return;
        }
        List<? extends IMacroGuide> macroGuides = macroService.getMacroGuidesByResId(element.getId());
        handler.startElement("", "", "guides", new AttributesImpl());
        for (IMacroGuide guide : macroGuides)
        {
            macroService.createMacroGuideElement(guide, handler);
        }
        handler.endElement("", "", "guides");
    }
}
