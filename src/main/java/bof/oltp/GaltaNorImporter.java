/*
 * Imports exported catalog resources back into the repository: each ImportResourceItem carries a
 * DOM element whose attributes and child elements are copied onto a repository object. accept
 * tells the caller which item types are handled, and importResource dispatches on the
 * CatalogElementType name to a per-type method. Most of these methods upsert the same way: load by
 * id, create a new object if none exists, overwrite its fields from the XML, then either update
 * the record and its catalog node or save it and create a node under the given parent, and finally
 * refresh the custom image and the audit status. Data sources also pull in their nested tables,
 * procedures, link views, calc fields and temp tables, and business themes rebuild their object
 * tree recursively. A separate path, importByType, rebuilds the database-function tree from the
 * first sheet of an .xls workbook.
 */
package bof.oltp;

import bof.BOFException;
import bof.catalogtree.ICatalogElement;
import bof.catalogtree.ICatalogTreeModule;
import bof.catalogtree.ImportResourceItem;
import bof.catalogtree.Importer;
import bof.catalogtree.ResourceStatus;
import bof.config.ISystemConfig;
import bof.connectionpool.ConnectionPool;
import bof.macro.IMacroService;
import bof.util.DBType;
import bof.util.StringUtil;
import bof.util.UUIDGenerator;
import bof.util.ValueType;
import bof.util.XmlUtility;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.basicdata.JDBCTableType;
import com.galtanor.basicdata.MetaDataServiceImpl;
import com.galtanor.catalogtree.GaltaNorCatalogTreeHelper;
import com.galtanor.client.config.ConfigClientService;
import com.galtanor.config.ConfigService;
import com.galtanor.config.ResAuditBO;
import com.galtanor.metadata.DBFunctionBO;
import com.galtanor.repository.BasicField;
import com.galtanor.repository.BasicProcedure;
import com.galtanor.repository.BasicProcedureField;
import com.galtanor.repository.BasicProcedureParam;
import com.galtanor.repository.BasicTable;
import com.galtanor.repository.BusinessAttribute;
import com.galtanor.repository.BusinessObject;
import com.galtanor.repository.BusinessTheme;
import com.galtanor.repository.BusinessView;
import com.galtanor.repository.BusinessViewOutputField;
import com.galtanor.repository.CalcField;
import com.galtanor.repository.DBFunction;
import com.galtanor.repository.DataFormat;
import com.galtanor.repository.DataSource;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.JumpRule;
import com.galtanor.repository.Parameter;
import com.galtanor.repository.Report;
import com.galtanor.repository.RowPermission;
import com.galtanor.repository.TableLink;
import com.galtanor.repository.TableLinkView;
import com.galtanor.repository.TempTable;
import com.galtanor.repository.TransformRule;
import com.galtanor.repository.UserProperty;
import com.galtanor.statemanager.MetaDataRuntimeContext;
import com.galtanor.util.CatalogElementType;
import com.galtanor.util.ComponentType;
import com.galtanor.util.DataFormatViewType;
import com.galtanor.util.DropDownTreeExtendType;
import com.galtanor.util.ParamExprType;
import com.galtanor.util.SysParams;
import com.galtanor.util.TableLinkType;
import com.galtanor.util.TakePartInGroup;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 由导出文件导入资源信息
 */
public class GaltaNorImporter extends Importer {
	private static final Logger log = Logger
			.getLogger(GaltaNorImporter.class);
	private Map<String, DBFunctionBO> dbFunctionMap = new HashMap<String, DBFunctionBO>();

	public GaltaNorImporter(ICatalogTreeModule catalogTreeModule) {
		super(catalogTreeModule);
	}

	/**
	 * Returns true for exactly the seventeen type names that importResource has a case for, so the
	 * two switches must be kept in step. A string that is not a CatalogElementType constant makes
	 * valueOf throw IllegalArgumentException, which is caught so the result is false; e.g. "MACRO"
	 * gives true and "FOO" gives false.
	 */
	public boolean accept(ImportResourceItem item) {
		CatalogElementType type = null;
		try {
			type = CatalogElementType.valueOf(item.getType());
			switch (type) {
			case TEXT_BUSINESS_VIEW:
			case RAWSQL_BUSINESS_VIEW:
			case PROC_BUSINESS_VIEW:
			case BUSINESS_VIEW:
			case SIMPLE_REPORT:
			case PARAM:
			case BUSINESS_THEME:
			case CALC_FIELD:
			case DATASOURCE:
			case UNIONDATASOURCE:
			case MACRO:
			case JUMPRULE: 
			case USER_PROPERTY: 
			case TRANSFORMRULE: 
			case ROW_PERMISSION:
			case DATAFORMATS:
			case OPTIONS: 
				return true;
			}
		} catch (IllegalArgumentException e) {
		}
		return false;
	}

	/**
	 * 根据资源文件导入资源
	 * 
	 * @param item
	 * @param parent
	 */
	public void importResource(ImportResourceItem item, ICatalogElement parent) {
		// The catch also covers IllegalArgumentException thrown inside the called importer,
		// including NumberFormatException from Integer.parseInt and failed enum valueOf lookups on
		// attributes. Such input ends that item's import quietly at the failing step, and any DAO
		// writes made before that step stay in place.
		CatalogElementType type = null;
		try {
			type = CatalogElementType.valueOf(item.getType());
			// The four business-view types share one importer, which later passes item.getType()
			// to createBusinessView so the node keeps its subtype. DATASOURCE and UNIONDATASOURCE
			// both go to importDataSource, which passes the type on when it creates the node.
			switch (type) {
			case TEXT_BUSINESS_VIEW:
			case RAWSQL_BUSINESS_VIEW:
			case PROC_BUSINESS_VIEW:
			case BUSINESS_VIEW:
				importBizView(item, parent);
				break;
			case SIMPLE_REPORT:
				importSimpleReport(item, parent);
				break;
			case PARAM:
				importParam(item, parent);
				break;
			case BUSINESS_THEME:
				importBizTheme(item, parent);
				break;
			case CALC_FIELD:
				importCalcField(item, parent);
				break;
			case DATASOURCE:
				importDataSource(item, parent);
				break;
			case UNIONDATASOURCE:
				importDataSource(item, parent);
				break;
			case MACRO:
				importMacro(item, parent);
				break;
			case JUMPRULE:
				importJumpRule(item, parent);
				break;
			case USER_PROPERTY:
		        importUserProperty(item, parent);
		        break;
		    case  TRANSFORMRULE:
		    	importTransformRule(item, parent);
		    	break;
		    case  ROW_PERMISSION:
		    	importRowPermission(item, parent);
		    	break; 
			case DATAFORMATS:
				importDataFormats(item , parent);
				break;
			case OPTIONS:
				importOptions(item , parent);
				break;
			}
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * 导入指定id的宏规则
	 * @param item
	 * @param parent
	 */
	private void importMacro(ImportResourceItem item, ICatalogElement parent) {
		// Macros are loaded and stored through the jump-rule DAO as JumpRule records with the same
		// attributes that importJumpRule copies; they differ only in that a new tree node is made
		// with createMacro.
		JumpRule jumpRule = (JumpRule) GaltaNorDAOFactory.getJumpRuleDAO().load(item.getId());
		// exists is decided before a new object gets its id, and it later picks update plus node
		// refresh versus save plus node creation.
		boolean exists = (jumpRule != null);
		if (jumpRule == null) {
			jumpRule = new JumpRule();
			jumpRule.setId(item.getId());
		}

		Element element = item.getElement();
		jumpRule.setName(item.getName());
		jumpRule.setAlias(item.getAlias());
		// getAttribute returns the empty string, not null, for an absent attribute, so a missing
		// desc, matcherDefine, display or action is stored as "".
		jumpRule.setDesc(element.getAttribute("desc"));
		jumpRule.setMatcherDefine(element.getAttribute("matcherDefine"));
		jumpRule.setDisplay(element.getAttribute("display"));
		jumpRule.setAction(element.getAttribute("action"));
		if (exists) {
			// 修改存在的资源
			GaltaNorDAOFactory.getJumpRuleDAO().update(jumpRule);
			this.catalogTreeModule.updateCatalogElement(jumpRule.getId(),
					jumpRule.getAlias(), jumpRule.getDesc());
		} else {
			// The record is saved before the order attribute is parsed. order must be a decimal
			// int: an absent attribute gives "" and parseInt throws, which leaves a saved record
			// without a catalog node.
			GaltaNorDAOFactory.getJumpRuleDAO().save(jumpRule);
			GaltaNorCatalogTreeHelper.getInstance().createMacro(
					parent.getId(), jumpRule, Integer.parseInt(element.getAttribute("order")));
		}
		// 修改自定义图标
		this.catalogTreeModule.updateCatalogElementImage(item.getId(),
				item.getCustomImage());
		// Audit status is updated last, once the record and its node exist.
		updateResourceAuditStatus(jumpRule.getId());
	}
	
	/**
	 * 导入指定id的跳转规则
	 * @param item
	 * @param parent
	 */
	private void importJumpRule(ImportResourceItem item, ICatalogElement parent) {
		// Same upsert as importMacro, but a new node is created with createJumpRule. The record id
		// comes from item.getId(), not from an element attribute.
		JumpRule jumpRule = (JumpRule) GaltaNorDAOFactory.getJumpRuleDAO().load(item.getId());
		boolean exists = (jumpRule != null);
		if (jumpRule == null) {
			jumpRule = new JumpRule();
			jumpRule.setId(item.getId());
		}

		Element element = item.getElement();
		jumpRule.setName(item.getName());
		jumpRule.setAlias(item.getAlias());
		jumpRule.setDesc(element.getAttribute("desc"));
		jumpRule.setMatcherDefine(element.getAttribute("matcherDefine"));
		jumpRule.setDisplay(element.getAttribute("display"));
		jumpRule.setAction(element.getAttribute("action"));
		if (exists) {
			// 修改存在的资源
			GaltaNorDAOFactory.getJumpRuleDAO().update(jumpRule);
			this.catalogTreeModule.updateCatalogElement(jumpRule.getId(),
					jumpRule.getAlias(), jumpRule.getDesc());
		} else {
			GaltaNorDAOFactory.getJumpRuleDAO().save(jumpRule);
			GaltaNorCatalogTreeHelper.getInstance().createJumpRule(
					parent.getId(), jumpRule, Integer.parseInt(element.getAttribute("order")));
		}
		// 修改自定义图标
		this.catalogTreeModule.updateCatalogElementImage(item.getId(),
				item.getCustomImage());
		updateResourceAuditStatus(jumpRule.getId());
	}
	
	/**
	 * Upserts a user property by item id. Besides name, alias and desc it stores an expression, a
	 * data source reference and a value type.
	 */
	private void importUserProperty(ImportResourceItem item, ICatalogElement parent) {
	    UserProperty userProperty = (UserProperty) GaltaNorDAOFactory.getUserPropertyDAO().load(item.getId());
	    boolean exists = (userProperty != null);
	    if (userProperty == null) {
	        userProperty = new UserProperty();
	        userProperty.setId(item.getId());
	    }
	    
	    Element element = item.getElement();
	    userProperty.setName(item.getName());
	    userProperty.setAlias(item.getAlias());
	    userProperty.setDesc(element.getAttribute("desc"));
	    userProperty.setExpression(element.getAttribute("expression"));
	    // The data source is a new object with only its id set from the dataSource attribute. It
	    // is not loaded or checked here, unlike importBizView and importParam, which throw when
	    // their data source is missing.
	    DataSource dataSource = new DataSource();
	    dataSource.setId(element.getAttribute("dataSource"));
	    userProperty.setDataSource(dataSource);
	    // The exported type VARCHAR is renamed to STRING before the enum lookup. Any other value
	    // must equal a ValueType constant name exactly; e.g. "VARCHAR" gives STRING, and an absent
	    // attribute ("") makes valueOf throw before anything is saved.
	    String valueType = element.getAttribute("dataType");
	    if(valueType.equals("VARCHAR"))
	        valueType = "STRING";
	    userProperty.setDataType(ValueType.valueOf(valueType));
	    // On update the catalog node takes the new alias and desc; on insert a node is created
	    // under parent at the exported order.
	    if (exists) {
            // 修改存在的资源
            GaltaNorDAOFactory.getUserPropertyDAO().update(userProperty);
            this.catalogTreeModule.updateCatalogElement(userProperty.getId(),
                    userProperty.getAlias(), userProperty.getDesc());
        } else {
            GaltaNorDAOFactory.getUserPropertyDAO().save(userProperty);
            GaltaNorCatalogTreeHelper.getInstance().createUserProperty(
                    parent.getId(), userProperty, Integer.parseInt(element.getAttribute("order")));
        }
        // 修改自定义图标
        this.catalogTreeModule.updateCatalogElementImage(item.getId(),
                item.getCustomImage());
        updateResourceAuditStatus(userProperty.getId());
	}
	
	/**
	 * Upserts a transform rule by item id, copying ruleValue and ruleDefine as raw strings.
	 */
	private void importTransformRule(ImportResourceItem item, ICatalogElement parent) {
	    TransformRule transformRule = (TransformRule) GaltaNorDAOFactory.getTransformRuleDAO().load(item.getId());
	    boolean exists = (transformRule != null);
	    if (transformRule == null) {
	        transformRule = new TransformRule();
	        transformRule.setId(item.getId());
	    }
	    
	    Element element = item.getElement();
	    transformRule.setName(item.getName());
	    transformRule.setAlias(item.getAlias());
	    transformRule.setDesc(element.getAttribute("desc"));
	    transformRule.setRuleValue(element.getAttribute("ruleValue"));
	    transformRule.setRuleDefine(element.getAttribute("ruleDefine"));
	    // Same id-only data source reference as in importUserProperty.
	    DataSource dataSource = new DataSource();
	    dataSource.setId(element.getAttribute("dataSource"));
	    transformRule.setDataSource(dataSource);
	    // ruleType must name a ParamExprType constant. Otherwise valueOf throws
	    // IllegalArgumentException, which importResource catches before any save happens.
	    String paramExprType = element.getAttribute("ruleType");
	    transformRule.setRuleType(ParamExprType.valueOf(paramExprType));
	    
	    if (exists) {
            // 修改存在的资源
            GaltaNorDAOFactory.getTransformRuleDAO().update(transformRule);
            this.catalogTreeModule.updateCatalogElement(transformRule.getId(),
                    transformRule.getAlias(), transformRule.getDesc());
        } else {
            GaltaNorDAOFactory.getTransformRuleDAO().save(transformRule);
            GaltaNorCatalogTreeHelper.getInstance().createTransformRule(
                    parent.getId(), transformRule, Integer.parseInt(element.getAttribute("order")));
        }
        // 修改自定义图标
        this.catalogTreeModule.updateCatalogElementImage(item.getId(),
                item.getCustomImage());

        updateResourceAuditStatus(transformRule.getId());
	}
	
	
	/**
	 * Each child element of the item is a separate row permission keyed by its own id attribute,
	 * not by item.getId(). Text and comment nodes between the elements are skipped. Only the DAO
	 * record is written: no catalog node, image or audit status is touched.
	 */
	private void importRowPermission(ImportResourceItem item, ICatalogElement parent) {
	    
	    Element element = item.getElement();
	    
	    NodeList nodeList = element.getChildNodes() ;
	    for(int i=0 ; i < nodeList.getLength() ; i++)
	    {
	        if (nodeList.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
	        Element ele= (Element) nodeList.item(i);
	        
	        // Each permission is looked up by the child's id, so permissions already present are
	        // overwritten in place.
	        RowPermission rowPermission = (RowPermission) GaltaNorDAOFactory.getRowPermissionDAO().load(ele.getAttribute("id"));
	        boolean exists = (rowPermission != null);
	        if (rowPermission == null) {
	            rowPermission = new RowPermission();
	            rowPermission.setId(ele.getAttribute("id"));
	        }
	        // The table is referenced by a BasicTable carrying only the id from the table
	        // attribute.
	        BasicTable table = new BasicTable();
	        table.setId(ele.getAttribute("table"));
	        rowPermission.setTable(table);
	        rowPermission.setExpression(ele.getAttribute("expression"));
	        if (exists) {
                // 修改存在的资源
                GaltaNorDAOFactory.getRowPermissionDAO().update(rowPermission);
            } else {
                GaltaNorDAOFactory.getRowPermissionDAO().save(rowPermission);
            }
	    }
	    
	}
	
	/**
	 * Each child element is one data format, keyed by its name attribute rather than an id, and
	 * upserted through the DAO alone.
	 */
	private void importDataFormats(ImportResourceItem item, ICatalogElement parent) {
		
	    Element element = item.getElement();
	    
	    NodeList nodeList = element.getChildNodes();
	    for(int i=0; i < nodeList.getLength(); i++) 
	    {
	        if (nodeList.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
	        Element ele= (Element) nodeList.item(i);
	        // The name doubles as the lookup key and, for new formats, as the stored name.
	        DataFormat dataFormat = (DataFormat) GaltaNorDAOFactory.getDataFormatDAO().load(ele.getAttribute("name"));
	        boolean exists = (dataFormat != null);
	        if (dataFormat == null) {
	            dataFormat = new DataFormat();
	            dataFormat.setName(ele.getAttribute("name"));
	        }
	        
	        // type and viewType must be enum constant names, decimal an int and scale a double. A
	        // missing attribute yields "" and the parse throws, so the element where it fails and
	        // all later siblings are not imported, while earlier siblings are already saved.
	        dataFormat.setType(ValueType.valueOf(ele.getAttribute("type")));
	        dataFormat.setPrefix(ele.getAttribute("prefix"));
	        dataFormat.setSuffix(ele.getAttribute("suffix"));
	        dataFormat.setViewType(DataFormatViewType.valueOf(ele.getAttribute("viewType")));
	        dataFormat.setDecimal(Integer.parseInt(ele.getAttribute("decimal")));
	        dataFormat.setScale(Double.parseDouble(ele.getAttribute("scale")));
	        dataFormat.setDate(ele.getAttribute("date"));
	        dataFormat.setTime(ele.getAttribute("time"));
	        
	        if (exists) {
                GaltaNorDAOFactory.getDataFormatDAO().update(dataFormat);
            } else {
                GaltaNorDAOFactory.getDataFormatDAO().save(dataFormat);
            }
	    }
	    
	   
	}
	/**
	 * Each child element is a system configuration entry addressed by its key attribute. An
	 * existing key gets its value and longValue overwritten, and a new key is created with both.
	 * Nothing is written to the catalog tree.
	 */
	private void importOptions(ImportResourceItem item, ICatalogElement parent){
		Element element = item.getElement();
		NodeList nodeList = element.getChildNodes();
		for(int i=0; i < nodeList.getLength(); i++)
		{
			if (nodeList.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
			Element ele = (Element) nodeList.item(i);
			//查询
			ISystemConfig systemConfig = GaltaNorModule.getInstance().getSystemConfigService()
					.getSystemConfig(ele.getAttribute("key"));
			// Existence is decided by whether getSystemConfig returns an entry for the key.
			boolean exists = (systemConfig!=null);
			if(exists){
				//修改
				GaltaNorModule.getInstance().getSystemConfigService().updateSystemConfig(ele.getAttribute("key"), 
						ele.getAttribute("value"), ele.getAttribute("longValue"));
			}else{
				//插入
				GaltaNorModule.getInstance().getSystemConfigService().createSystemConfig(ele.getAttribute("key"), 
						ele.getAttribute("value"), ele.getAttribute("longValue"));
			}
		}
	}
	
	/**
	 * 导入指定id的业务视图
	 * 
	 * @param item
	 */
	private void importBizView(ImportResourceItem item, ICatalogElement parent) {
		// Upserts a business view by item id. The define child supplies the data source id and the
		// view definition text, and every BUSINESS_VIEW_FIELD element below the item becomes an
		// output field.
		BusinessView view = (BusinessView) GaltaNorDAOFactory
				.getBusinessViewDAO().load(item.getId());
		boolean exists = (view != null);
		if (view == null) {
			view = new BusinessView();
			view.setId(item.getId());
		}

		Element element = item.getElement();
		// The define child must exist, because getAttribute is called on it without a null check.
		Element define = XmlUtility.getChildElementByTagName(element, "define");
		view.setName(item.getName());
		view.setAlias(item.getAlias());
		view.setDesc(element.getAttribute("desc"));
		// The referenced data source must already be in the repository. Otherwise BOFException
		// with BUSINESSVIEW_DATASOURCE_DELETED is thrown before anything is written, so data
		// sources have to be imported before the views that use them.
		DataSource ds = (DataSource) GaltaNorDAOFactory.getDataSourceDAO()
				.load(define.getAttribute("dsID"));
		if (ds == null) {
			throw new BOFException(
					GaltaNorErrorCode.BUSINESSVIEW_DATASOURCE_DELETED);
		}
		view.setDataSource(ds);
		String defineXml = XmlUtility.getTextContent(define);
		view.setDefineXml(defineXml);

		// 输出字段
		NodeList fieldList = element.getElementsByTagName(CatalogElementType.BUSINESS_VIEW_FIELD.name());
		List<BusinessViewOutputField> fields = new ArrayList<BusinessViewOutputField>();
		for (int i=0; i<fieldList.getLength(); i++) {
			Element fieldElement = (Element)fieldList.item(i);
			BusinessViewOutputField field = new BusinessViewOutputField();
			field.setId(fieldElement.getAttribute("id"));
			field.setName(fieldElement.getAttribute("name"));
			field.setAlias(fieldElement.getAttribute("alias"));
			field.setDesc(fieldElement.getAttribute("desc"));
			field.setView(view);
			fields.add(field);
		}
		// The field list is replaced wholesale by the imported fields, and each field points back
		// to this view.
		view.setFields(fields);
		// Existing views refresh both the helper's view node and the catalog element's alias and
		// desc. New ones get a node of the item's own view subtype at the exported order. After
		// either branch, the entry under this id is removed from the runtime businessViewPool, so
		// the pool no longer holds the definition from before the import.
		if (exists) {
			// 修改存在的资源
			GaltaNorDAOFactory.getBusinessViewDAO().update(view);
			GaltaNorCatalogTreeHelper.getInstance().updateBusinessView(view);
			// 修改检索树中的业务视图
			GaltaNorModule.getInstance().getCatalogTreeModule()
					.updateCatalogElement(
							view.getId(),
							view.getAlias(), 
							view.getDesc());
		} else {
			GaltaNorDAOFactory.getBusinessViewDAO().save(view);
			GaltaNorCatalogTreeHelper.getInstance().createBusinessView(
					parent.getId(), view,
					CatalogElementType.valueOf(item.getType()), Integer.parseInt(element.getAttribute("order")));
		}
		// 修改自定义图标
		this.catalogTreeModule.updateCatalogElementImage(item.getId(),
				item.getCustomImage());
		// 从业务视图池中移除该业务视图
		MetaDataRuntimeContext.getMetaDataRuntimeContext().businessViewPool
				.remove(view.getId());
		updateResourceAuditStatus(view.getId());
	}

	/**
	 * 如果资源审核功能为启用则修改同步节点为待审核状态
	 */
	private void updateResourceAuditStatus(String id) {
		// Audit is active only when RESOURCES_AUDIT equals "true" exactly. The comparison is
		// case-sensitive, so "TRUE" or a missing value skips it. When active, the resource's node
		// in the audit tree is set to IMPORTWAITING and an audit record is inserted for the id.
		String value = ConfigService.getInstance().getConfigValue(SysParams.RESOURCES_AUDIT);
		if ("true".equals(value)) {
			// 修改审核树中节点状态为审核中
			catalogTreeModule.updateResourceTreeNodeStatus(id,
					ResourceStatus.IMPORTWAITING);
			
			//修改状态为待审核
			ResAuditBO.getInstance().insertAudit(id); 
		}
	}

	/**
	 * 导入指定id的简单报表
	 * 
	 * @param item
	 * @param parent
	 */
	private void importSimpleReport(ImportResourceItem item,
			ICatalogElement parent) {
		// Upserts a simple report by item id. The content child supplies its type attribute and
		// its text, and it must be present because it is read without a null check.
		Report report = (Report) GaltaNorDAOFactory.getReportDAO().load(
				item.getId());
		boolean exists = (report != null);
		if (report == null) {
			report = new Report();
			report.setId(item.getId());
		}

		Element element = item.getElement();
		Element content = XmlUtility.getChildElementByTagName(element,
				"content");
		report.setName(item.getName());
		report.setAlias(item.getAlias());
		report.setDesc(element.getAttribute("desc"));
		report.setType(content.getAttribute("type"));
		report.setContent(XmlUtility.getTextContent(content));
		if (exists) {
			// 修改存在的资源
			GaltaNorDAOFactory.getReportDAO().update(report);
			this.catalogTreeModule.updateCatalogElement(report.getId(),
					report.getAlias(), report.getDesc());
		} else {
			GaltaNorDAOFactory.getReportDAO().save(report);
			GaltaNorCatalogTreeHelper.getInstance().createSimpleReport(
					parent.getId(), report, Integer.parseInt(element.getAttribute("order")));
		}
		// 修改自定义图标
		this.catalogTreeModule.updateCatalogElementImage(item.getId(),
				item.getCustomImage());
		// The optional macro child carries the macro modules and guides exported with the report.
		// importMacro(Element) returns at once when it is absent.
		Element macroElement = XmlUtility.getChildElementByTagName(element, "macro");

        importMacro(macroElement);
        updateResourceAuditStatus(report.getId());
	}

    /**
     * Passes each element child of modules to importMacroModule, then each element child of guides
     * to importMacroGuide, modules first. Does nothing when the element is null or no macro
     * service is registered, and either section may be missing on its own.
     */
    private void importMacro(Element element) {
        if(element == null) {
            return;
        }
        
        Element modulesElement = XmlUtility.getChildElementByTagName(element, "modules");
        Element guidessElement = XmlUtility.getChildElementByTagName(element, "guides");
        
        IMacroService macroService = GaltaNorModule.getInstance().getMacroService();
        if(macroService == null) {
            return;
        }
        
        if(modulesElement != null) {
            NodeList children = modulesElement.getChildNodes();
            for(int i=0;i<children.getLength();i++) {
                if (children.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
                Element child = (Element) children.item(i);
                macroService.importMacroModule(child);
            }
        }
        
        if(guidessElement != null) {
            NodeList children = guidessElement.getChildNodes();
            for(int i=0;i<children.getLength();i++) {
                if (children.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
                Element child = (Element) children.item(i);
                macroService.importMacroGuide(child);
            }
        }
    }

	/**
	 * 导入指定id的参数
	 * 
	 * @param item
	 */
	private void importParam(ImportResourceItem item, ICatalogElement parent) {
		// Upserts a parameter by item id. Enum-valued attributes are optional: when absent the
		// property is set to null, but a value that is present must match a constant name or
		// valueOf throws.
		Parameter param = (Parameter) GaltaNorDAOFactory.getParameterDAO()
				.load(item.getId());
		boolean exists = (param != null);
		if (param == null) {
			param = new Parameter();
			param.setId(item.getId());
		}

		Element element = item.getElement();
		param.setName(item.getName());
		param.setAlias(item.getAlias());
		param.setDesc(element.getAttribute("desc"));
		// hasAttribute is checked first because getAttribute would return "" and valueOf("") would
		// throw.
		param.setComponentType(element.hasAttribute("componentType") ? ComponentType
				.valueOf(element.getAttribute("componentType")) : null);
		param.setType(element.hasAttribute("paramType") ? ValueType
				.valueOf(element.getAttribute("paramType")) : null);
		param.setDefaultType(element.hasAttribute("defaultType") ? ParamExprType
				.valueOf(element.getAttribute("defaultType")) : null);
		param.setStandByType(element.hasAttribute("standByType") ? ParamExprType
				.valueOf(element.getAttribute("standByType")) : null);
		// Boolean flags use Boolean.parseBoolean, so "true" in any case gives true, while an
		// absent attribute ("") or any other text gives false.
		String attr = element.getAttribute("isDisplay");
		param.setDisplay(Boolean.parseBoolean(attr));
		attr = element.getAttribute("mulSelect");
		param.setMultSelect(Boolean.parseBoolean(attr));
		attr = element.getAttribute("isManual");
		param.setManual(Boolean.parseBoolean(attr));
		param.setRootType(element.hasAttribute("rootType") ? ParamExprType
				.valueOf(element.getAttribute("rootType")) : null);
		param.setTreeExtType(element.hasAttribute("treeExtType") ? DropDownTreeExtendType
				.valueOf(element.getAttribute("treeExtType")) : null);
		// checkInStandBy is stored as the raw string, which is "" when the attribute is absent.
		attr = element.getAttribute("checkInStandBy");
		param.setCheckedInStandby(attr);
		// Unlike the enum attributes, dsID is mandatory: an unknown or missing id throws
		// BOFException before the parameter is written.
		DataSource ds = (DataSource) GaltaNorDAOFactory.getDataSourceDAO()
				.load(element.getAttribute("dsID"));
		if (ds == null) {
			throw new BOFException(
					GaltaNorErrorCode.BUSINESSVIEW_DATASOURCE_DELETED);
		}
		param.setDataSource(ds);
		// The default, standBy, componentDefine and root children are optional, and each missing
		// one sets its property to null rather than "".
		Element defaultElement = XmlUtility.getChildElementByTagName(element,
				"default");
		param.setDefaultValue(defaultElement == null ? null : XmlUtility
				.getTextContent(defaultElement));
		Element standByElement = XmlUtility.getChildElementByTagName(element,
				"standBy");
		param.setStandByValue(standByElement == null ? null : XmlUtility
				.getTextContent(standByElement));
		Element componentDefineElement = XmlUtility.getChildElementByTagName(
				element, "componentDefine");
		param.setComponentDefine(componentDefineElement == null ? null
				: XmlUtility.getTextContent(componentDefineElement));
		Element rootElement = XmlUtility.getChildElementByTagName(element,
				"root");
		param.setRootValue(rootElement == null ? null : XmlUtility
				.getTextContent(rootElement));
		if (exists) {
			// 修改存在的资源
			GaltaNorDAOFactory.getParameterDAO().update(param);
			this.catalogTreeModule.updateCatalogElement(param.getId(),
					param.getAlias(), param.getDesc());
		} else {
			// New parameters get a generic PARAM resource node from the catalog tree module rather
			// than a helper-built node.
			GaltaNorDAOFactory.getParameterDAO().save(param);
			this.catalogTreeModule.createResourceNode(parent.getId(), param,
					CatalogElementType.PARAM.name(), Integer.parseInt(element.getAttribute("order")));
		}
		// 修改自定义图标
		this.catalogTreeModule.updateCatalogElementImage(item.getId(),
				item.getCustomImage());
		updateResourceAuditStatus(param.getId());
	}

	/**
	 * 导入指定id的多维业务主题
	 * 
	 * @param item
	 */
	private void importBizTheme(ImportResourceItem item, ICatalogElement parent) {
		// The theme is rebuilt from scratch on each call, with its id taken from the element's id
		// attribute. The loaded dbTheme is used only to choose between update and save and to
		// decide how the link view is imported.
		BusinessTheme theme = new BusinessTheme();
		Element element = item.getElement();
		theme.setId(element.getAttribute("id"));
		theme.setName(item.getName());
		theme.setAlias(item.getAlias());
		theme.setDesc(element.getAttribute("desc"));
		BusinessTheme dbTheme = (BusinessTheme) GaltaNorDAOFactory
				.getBusinessThemeDAO().load(theme.getId());
		DataSource ds = (DataSource) GaltaNorDAOFactory.getDataSourceDAO()
				.load(element.getAttribute("dsID"));
		if (ds == null) {
			throw new BOFException(
					GaltaNorErrorCode.BUSINESSVIEW_DATASOURCE_DELETED);
		}
		// The data source must be set on the theme before the objects are imported below, because
		// importBizObject and importBizAttr copy theme.getDataSource() into every object and
		// attribute.
		theme.setDataSource(ds);
		Element linkView = XmlUtility.getChildElementByTagName(element,
				"LINK_VIEW");
		// With a LINK_VIEW child, an existing theme upserts the view under its exported id. A new
		// theme instead gets a copy with a freshly generated id and also has its TABLE_LINKS
		// imported. Without LINK_VIEW, neither step runs.
		if (linkView != null) {
			// 存在视图
			if (dbTheme != null) {
				TableLinkView view = importTableLinkView(ds, linkView);
				theme.setTableLinkView(view);
			} else {
				TableLinkView view = createImportTableLinkView(ds, linkView);
				theme.setTableLinkView(view);
				// 创建视图成功，导入视图的参数
				Element tableLinks = XmlUtility.getChildElementByTagName(
						element, "TABLE_LINKS");
				if (tableLinks != null) {
					createImportTableLinks(ds, tableLinks);
				}
			}
		}
		// Only direct children named BUSINESS_OBJECT become root objects. Deeper ones are handled
		// recursively by importBizObject, and other child elements such as LINK_VIEW are ignored
		// here.
		Node child = element.getFirstChild();
		List<BusinessObject> root = new ArrayList<BusinessObject>();
		theme.setRootObjects(root);
		for (; child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().equals(
						CatalogElementType.BUSINESS_OBJECT.name())) {
					root.add(importBizObject((Element) child, theme, null));
				}
			}
		}
		// Persistence goes through MetaDataServiceImpl rather than a DAO, and new themes are saved
		// under the parent's id.
		if (dbTheme != null) {
			MetaDataServiceImpl.getInstance().updateBizTheme(theme);
		} else {
			MetaDataServiceImpl.getInstance().saveBizTheme(parent.getId(),
					theme);
		}
		// 修改自定义图标
		this.catalogTreeModule.updateCatalogElementImage(item.getId(),
				item.getCustomImage());
		updateResourceAuditStatus(theme.getId());
	}

	/**
	 * 导入视图数据
	 * 
	 * @param ds
	 * @param linkView
	 * @return TableLinkView
	 */
	private TableLinkView importTableLinkView(DataSource ds, Element linkView) {
		// Upserts a link view keyed by the element's id attribute. The tableList and viewDefine
		// children are optional and give null when missing, and viewDefine's text is stored as the
		// layout. Returns the persisted view so callers can attach it or look up its node.
		TableLinkView view = (TableLinkView) GaltaNorDAOFactory
				.getTableLinkViewDAO().load(linkView.getAttribute("id"));
		boolean viewExist = (view != null);
		if (!viewExist) {
			view = new TableLinkView();
		}
		view.setId(linkView.getAttribute("id"));
		view.setName(linkView.getAttribute("name"));
		view.setAlias(linkView.getAttribute("alias"));
		view.setDesc(linkView.getAttribute("desc"));
		Element tableList = XmlUtility.getChildElementByTagName(linkView,
				"tableList");
		view.setTableList(tableList == null ? null : XmlUtility
				.getTextContent(tableList));
		Element viewDefine = XmlUtility.getChildElementByTagName(linkView,
				"viewDefine");
		view.setLayout(viewDefine == null ? null : XmlUtility
				.getTextContent(viewDefine));
		view.setDataSource(ds);
		if (viewExist) {
			GaltaNorDAOFactory.getTableLinkViewDAO().update(view);
		} else {
			GaltaNorDAOFactory.getTableLinkViewDAO().save(view);
		}
		return view;
	}

	/**
	 * 根据导入的数据建立视图
	 * 
	 * @param ds
	 * @param linkView
	 * @return TableLinkView 返回建立的tableLinkView
	 */
	private TableLinkView createImportTableLinkView(DataSource ds,
			Element linkView) {
		// Creates a new view under a freshly generated UUID, so the saved view never takes the
		// exported view's id. The other fields are copied as in importTableLinkView.
		TableLinkView view = new TableLinkView();
		view.setId(UUIDGenerator.generate());
		view.setName(linkView.getAttribute("name"));
		view.setAlias(linkView.getAttribute("alias"));
		view.setDesc(linkView.getAttribute("desc"));
		Element tableList = XmlUtility.getChildElementByTagName(linkView,
				"tableList");
		view.setTableList(tableList == null ? null : XmlUtility
				.getTextContent(tableList));
		Element viewDefine = XmlUtility.getChildElementByTagName(linkView,
				"viewDefine");
		view.setLayout(viewDefine == null ? null : XmlUtility
				.getTextContent(viewDefine));
		view.setDataSource(ds);
		GaltaNorDAOFactory.getTableLinkViewDAO().save(view);
		return view;
	}

	/**
	 * 导入数据主题中的参数
	 * 
	 * @param ds
	 * @param tableLinks
	 */
	private void createImportTableLinks(DataSource ds, Element tableLinks) {
		// Each element child describes a link by source and destination table and field ids. A
		// link is skipped when any of the four referenced tables or fields is not in the
		// repository. Otherwise it is saved under a new UUID, but only when getExistLink finds no
		// link between the same source and destination tables; the field pair is not compared.
		Node node = tableLinks.getFirstChild();
		for (; node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element childElement = (Element) node;
			TableLink tableLink = new TableLink();

			String srcTableId = childElement.getAttribute("srctableid");
			BasicTable srcTable = (BasicTable) GaltaNorDAOFactory
					.getBasicTableDAO().load(srcTableId);
			String srcFieldId = childElement.getAttribute("srcfieldid");
			BasicField srcField = (BasicField) GaltaNorDAOFactory
					.getBasicFieldDAO().load(srcFieldId);
			String destTableId = childElement.getAttribute("desttableid");
			BasicTable destTable = (BasicTable) GaltaNorDAOFactory
					.getBasicTableDAO().load(destTableId);
			String destFieldId = childElement.getAttribute("destfieldid");
			BasicField destField = (BasicField) GaltaNorDAOFactory
					.getBasicFieldDAO().load(destFieldId);
			String linkType = childElement.getAttribute("linktype");
			String expression = childElement.getAttribute("expression");
			if (srcTable == null || srcField == null || destTable == null
					|| destField == null || linkType == null) {
				continue;
			}
			TableLink tmpLink = GaltaNorDAOFactory.getTableLinkDAO()
					.getExistLink(srcTableId, destTableId);
			if (tmpLink == null) {
				tableLink.setId(UUIDGenerator.generate());
				tableLink.setSrcTable(srcTable);
				tableLink.setSrcField(srcField);
				tableLink.setDestTable(destTable);
				tableLink.setDestField(destField);
				// linktype must name a TableLinkType constant or valueOf throws.
				tableLink.setLinkType(TableLinkType.valueOf(linkType));
				tableLink.setExpression(expression);
				GaltaNorDAOFactory.getTableLinkDAO().save(tableLink);
			}
		}
	}

	/**
	 * 
	 * 利用 Depth First Search Algorithm 递归导入业务对象
	 * 
	 * @param element
	 * @return BusinessObject
	 */
	private BusinessObject importBizObject(Element element,
			BusinessTheme theme, BusinessObject parent) {
		// Builds a business object depth-first: each BUSINESS_OBJECT child is built recursively
		// with this object as its parent and added to childObjects, each BUSINESS_ATTRIBUTE child
		// becomes an attribute, and other child elements are ignored. Nothing is saved here, since
		// the whole tree is persisted with the theme. Example: object A holding object B and
		// attribute x gives A.childObjects [B], A.attributes [x] and B.parentObject A.
		BusinessObject obj = new BusinessObject();
		obj.setId(element.getAttribute("id"));
		obj.setName(element.getAttribute("name"));
		obj.setAlias(element.getAttribute("alias"));
		obj.setDesc(element.getAttribute("desc"));
		obj.setParentObject(parent);
		obj.setTheme(theme);
		obj.setDataSource(theme.getDataSource());
		Node child = element.getFirstChild();
		List<BusinessObject> childObj = new ArrayList<BusinessObject>();
		obj.setChildObjects(childObj);
		List<BusinessAttribute> childAttr = new ArrayList<BusinessAttribute>();
		obj.setAttributes(childAttr);
		for (; child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().equals(
						CatalogElementType.BUSINESS_OBJECT.name())) {
					childObj.add(importBizObject((Element) child, theme, obj));
				} else if (child.getNodeName().equals(
						CatalogElementType.BUSINESS_ATTRIBUTE.name())) {
					childAttr.add(importBizAttr((Element) child, theme, obj));
				}
			}
		}
		return obj;
	}

	/**
	 * 导入业务属性
	 * 
	 * @param element
	 * @param theme
	 * @param obj
	 * @return BusinessAttribute
	 */
	private BusinessAttribute importBizAttr(Element element,
			BusinessTheme theme, BusinessObject obj) {
		// Builds an attribute bound to its object and theme, sharing the theme's data source.
		// isBuildSql defaults to true when absent and is otherwise true only for "true" ignoring
		// case; e.g. "TRUE" gives true and "no" gives false. The condition and expression children
		// are optional and give null when missing.
		BusinessAttribute attr = new BusinessAttribute();
		attr.setId(element.getAttribute("id"));
		attr.setName(element.getAttribute("name"));
		attr.setAlias(element.getAttribute("alias"));
		attr.setDesc(element.getAttribute("desc"));
		attr.setObject(obj);
		attr.setTheme(theme);
		attr.setDataSource(theme.getDataSource());
		attr.setDataFormat(element.hasAttribute("dataFormat") ? element
				.getAttribute("dataFormat") : null);
		attr.setDataType(element.hasAttribute("dataType") ? ValueType
				.valueOf(element.getAttribute("dataType")) : null);
		attr.setIsInGroup(element.hasAttribute("isInGroup") ? TakePartInGroup
				.valueOf(element.getAttribute("isInGroup")) : null);
		attr
				.setIsBuildSql(element.hasAttribute("isBuildSql") ? element
						.getAttribute("isBuildSql").equalsIgnoreCase("true")
						: true);
		Element condition = XmlUtility
				.getChildElementByTagName(element, "condition");
		attr.setCondition(condition == null ? null : XmlUtility
				.getTextContent(condition));
		Element expression = XmlUtility.getChildElementByTagName(element,
				"expression");
		attr.setExpressionText(expression == null ? null : XmlUtility
				.getTextContent(expression));
		return attr;
	}

	/**
	 * 导入指定id的计算字段
	 * 
	 * @param item
	 */
	private void importCalcField(ImportResourceItem item, ICatalogElement parent) {
		// Upserts a calc field by item id. Optional attributes and children are handled as in
		// importBizAttr, including isBuildSql defaulting to true, but dsID must name an existing
		// data source or BOFException is thrown before anything is written. importCalcFields also
		// calls it for calc fields nested in a data source export.
		CalcField field = (CalcField) GaltaNorDAOFactory.getCalcFieldDAO()
				.load(item.getId());
		boolean exists = (field != null);
		if (field == null) {
			field = new CalcField();
			field.setId(item.getId());
		}

		Element element = item.getElement();
		field.setName(item.getName());
		field.setAlias(item.getAlias());
		field.setDesc(element.getAttribute("desc"));
		field.setDataFormat(element.hasAttribute("dataFormat") ? element
				.getAttribute("dataFormat") : null);
		field.setDataType(element.hasAttribute("dataType") ? ValueType
				.valueOf(element.getAttribute("dataType")) : null);
		field.setIsInGroup(element.hasAttribute("isInGroup") ? TakePartInGroup
				.valueOf(element.getAttribute("isInGroup")) : null);
		field
				.setIsBuildSql(element.hasAttribute("isBuildSql") ? element
						.getAttribute("isBuildSql").equalsIgnoreCase("true")
						: true);
		DataSource ds = (DataSource) GaltaNorDAOFactory.getDataSourceDAO()
				.load(element.getAttribute("dsID"));
		if (ds == null) {
			throw new BOFException(
					GaltaNorErrorCode.BUSINESSVIEW_DATASOURCE_DELETED);
		}
		field.setDataSource(ds);
		Element conditionElement = XmlUtility.getChildElementByTagName(element,
				"condition");
		field.setCondition(conditionElement == null ? null : XmlUtility
				.getTextContent(conditionElement));
		Element expressionElement = XmlUtility.getChildElementByTagName(
				element, "expression");
		field.setExpression(expressionElement == null ? null : XmlUtility
				.getTextContent(expressionElement));

		if (exists) {
			// 修改存在的资源
			GaltaNorDAOFactory.getCalcFieldDAO().update(field);
			this.catalogTreeModule.updateCatalogElement(field.getId(),
					field.getAlias(), field.getDesc());
		} else {
			GaltaNorDAOFactory.getCalcFieldDAO().save(field);
			this.catalogTreeModule.createResourceNode(parent.getId(), field,
					CatalogElementType.CALC_FIELD.name(), Integer.parseInt(element.getAttribute("order")));
		}
		// 修改自定义图标
		this.catalogTreeModule.updateCatalogElementImage(item.getId(),
				item.getCustomImage());
		updateResourceAuditStatus(field.getId());
	}

	/**
	 * 导入数据源信息
	 * 
	 * @param item
	 */
	public void importDataSource(ImportResourceItem item,
			ICatalogElement parent) {
		// Upserts a data source by item id and then imports the resources nested in its element.
		// Optional attributes left out become null, except maxConnection, which defaults to 0, and
		// transactionIsolation, which defaults to -1. Numeric attributes that are present must
		// parse as int.
		DataSource dataSource = (DataSource) GaltaNorDAOFactory
				.getDataSourceDAO().load(item.getId());
		boolean exists = (dataSource != null);
		if (dataSource == null) {
			dataSource = new DataSource();
			dataSource.setId(item.getId());
		}
		Element element = item.getElement();
		dataSource.setName(item.getName());
		dataSource.setAlias(item.getAlias());
		dataSource.setDesc(element.getAttribute("desc"));
		// Each hasAttribute check keeps an absent attribute as null instead of the "" that
		// getAttribute would return.
		dataSource.setDbCharset(element.hasAttribute("dbCharset") ? element
				.getAttribute("dbCharset") : null);
		dataSource
				.setDriver(element.hasAttribute("driver") ? element
						.getAttribute("driver") : null);
		dataSource.setDriverType(element.hasAttribute("driverType") ? DBType
				.valueOf(element.getAttribute("driverType")) : null);
		dataSource
				.setMaxConnection(element.hasAttribute("maxConnection") ? Integer
						.parseInt(element.getAttribute("maxConnection"))
						: 0);
		dataSource.setUser(element.hasAttribute("user") ? element
				.getAttribute("user") : null);
		dataSource.setPassword(element.hasAttribute("password") ? element
				.getAttribute("password") : null);
		dataSource.setUrl(element.hasAttribute("url") ? element
				.getAttribute("url") : null);
		dataSource.setValidationQuery(element
				.hasAttribute("validationQuery") ? element
				.getAttribute("validationQuery") : null);
		dataSource.setTransactionIsolation(element.hasAttribute("transactionIsolation")
		                    ? Integer.parseInt(element.getAttribute("transactionIsolation")) : -1);

		if (exists) {
			// 修改存在的资源
			GaltaNorDAOFactory.getDataSourceDAO().update(dataSource);
			this.catalogTreeModule.updateCatalogElement(dataSource.getId(),
					dataSource.getAlias(), dataSource.getDesc());
		} else {
			// New data sources get their node from createDataSource with the item type, so
			// DATASOURCE and UNIONDATASOURCE keep their kind. No parent id is passed here.
			GaltaNorDAOFactory.getDataSourceDAO().save(dataSource);
			GaltaNorCatalogTreeHelper.getInstance().createDataSource(
					dataSource, item.getType(), Integer.parseInt(element.getAttribute("order")));
		}

		// The catalog node is looked up only after the save or update above, so the nested imports
		// can hang schema, view and table nodes under it.
		ICatalogElement dsCatalog = this.catalogTreeModule.getCatalogElementById(dataSource.getId());
		// Children are processed in document order. links replaces the data source's table links
		// and permissions is skipped. Any other element name must be a CatalogElementType
		// constant: an unknown name throws IllegalArgumentException, which ends the import of this
		// data source before its later children and its audit status. Known constants without a
		// case here are passed over.
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String nodeName = node.getNodeName();
				if (nodeName.equals("links")) {
					importLinks(node, dataSource);
				} else if (nodeName.equals("permissions")) {
					// 权限不导入
				} else {
					CatalogElementType type = CatalogElementType
							.valueOf(nodeName);
					switch (type) {
					// The four table and view kinds share importBasicTable, which receives the
					// type and uses it as the catalog node type.
					case BASETABLE:
					case BASETABLE_REF:
					case BASEVIEW:
					case BASEVIEW_REF:			
						importBasicTable(dsCatalog, type, (Element) node,
								dataSource);
						break;
					case BASEPROCEDURE:
						importBasicProcedure(dsCatalog, (Element) node, dataSource);
						break;
					case LINK_VIEWS:
						importLinkViews(dsCatalog, node, dataSource);
						break;
					case CALC_FIELDS:
						importCalcFields(node, dataSource);
						break;
					case TEMPTABLEWORKSPACE:
						importTempTable(node, dataSource);
						break;
					}
				}
			}
		}
		// 修改审核树中节点状态为审核中
		updateResourceAuditStatus(dataSource.getId());
	}

	/**
	 * 导入数据源下的关联视图
	 * 
	 * @param dsCatalog
	 * @param linkViewsNode
	 * @param dataSource
	 */
	private void importLinkViews(ICatalogElement dsCatalog, Node linkViewsNode, DataSource dataSource) {
		// Upserts each element child as a link view and adds a LINK_VIEW node under the data
		// source's LINK_VIEWS node when no child with the view's id is already there. The
		// LINK_VIEWS node must already exist under the data source node, because its id is read
		// without a null check.
		TableLinkView view ;
		ICatalogElement viewCatalog ;

		Node node = linkViewsNode.getFirstChild();
		ICatalogElement viewsCatalog = this.catalogTreeModule.getChildElementByType(dsCatalog.getId(), CatalogElementType.LINK_VIEWS.name());
		for (; node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) node;
				view = importTableLinkView(dataSource, element);
				// The view is looked up by the id importTableLinkView returned, which is the
				// exported id, so re-importing finds the node created the first time.
				viewCatalog = this.catalogTreeModule.getChildElementById(viewsCatalog.getId(), view.getId());
				if (viewCatalog == null) {
					this.catalogTreeModule.createResourceNode(viewsCatalog.getId(), view, CatalogElementType.LINK_VIEW.name());
				}
			}
		}
	}

	/**
	 * 导入存储过程及其输出字段和参数
	 * 
	 * @param dsCatalog
	 * @param procElement
	 * @param dataSource
	 */
	private void importBasicProcedure(ICatalogElement dsCatalog, Element procElement, DataSource dataSource) {
		// Upserts a stored procedure with its fields and parameters. The procedure's node is found
		// or created under a schema node before the children are processed, so field nodes can be
		// created under it. The procedure record itself is written last, after all fields and
		// parameters. resultIndex is required and must parse as an int.
		String id = procElement.getAttribute("id");
		BasicProcedure proc = (BasicProcedure) GaltaNorDAOFactory.getBasicProcedureDAO().load(id);
		boolean exist = true;
		if (proc == null) {
			exist = false;
			proc = new BasicProcedure();
			proc.setId(id);
		}
		proc.setName(procElement.getAttribute("name"));
		proc.setAlias(procElement.getAttribute("alias"));
		proc.setDesc(procElement.getAttribute("desc"));
		if (procElement.hasAttribute("schema")) {
			proc.setSchema(procElement.getAttribute("schema"));
		}
		if (procElement.hasAttribute("catalog")) {
			proc.setCatalog(procElement.getAttribute("catalog"));
		}
		if (procElement.hasAttribute("tableType")) {
			proc.setTableType(JDBCTableType.valueOf(procElement.getAttribute("tableType")));
		}
		proc.setResultIndex(Integer.parseInt(procElement.getAttribute("resultIndex")));
		proc.setDataSource(dataSource);

		Node node = procElement.getFirstChild();
		List<BasicProcedureField> fields = new ArrayList<BasicProcedureField>();
		List<BasicProcedureParam> params = new ArrayList<BasicProcedureParam>();
		proc.setFields(fields);
		proc.setParams(params);

		ICatalogElement schemaCatalog;
		// A missing or empty schema maps to the schema node named DEFAULT. A schema node that does
		// not exist yet is created at order 10000, with an id built from the data source name and
		// the schema; e.g. data source "sales" and schema "dbo" give id "SCHEMA.sales.dbo" and
		// name "dbo".
		String schemaName = StringUtil.isNullOrEmpty(proc.getSchema()) ? "DEFAULT" : proc.getSchema();
		schemaCatalog = this.catalogTreeModule.getChildElementByName(dsCatalog.getId(), schemaName);
		if (schemaCatalog == null) {
			GaltaNorCatalogTreeHelper.Schema schema = new GaltaNorCatalogTreeHelper.Schema("SCHEMA." + dataSource.getName() + "." + proc.getSchema(), schemaName);
			schemaCatalog = this.catalogTreeModule.createResourceNode(dsCatalog.getId(), schema, CatalogElementType.SCHEMA.name(), 10000);
		}

		// A procedure node already under the schema has its alias and desc refreshed; otherwise a
		// BASEPROCEDURE node is created.
		ICatalogElement procNode = this.catalogTreeModule.getChildElementById(schemaCatalog.getId(), proc.getId());
		if (procNode == null) {
			procNode = this.catalogTreeModule.createResourceNode(schemaCatalog.getId(), proc, CatalogElementType.BASEPROCEDURE.name());
		} else {
			this.catalogTreeModule.updateCatalogElement(proc.getId(), proc.getAlias(), proc.getDesc());
		}

		Element childElement;
		for (; node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				childElement = (Element) node;
				// PROC_FIELD children are upserted by their own id, and new ones get a catalog
				// node under the procedure at their order attribute. index and order must parse as
				// ints, and dataType is left unchanged when absent.
				if (childElement.getNodeName().equals(CatalogElementType.PROC_FIELD.name())) {
					String fieldId = childElement.getAttribute("id");
					BasicProcedureField field = (BasicProcedureField) GaltaNorDAOFactory.getBasicProcedureFieldDAO().load(fieldId);
					boolean fieldExist = true;
					if (field == null) {
						fieldExist = false;
						field = new BasicProcedureField();
						field.setId(fieldId);
					}
					fields.add(field);
					field.setName(childElement.getAttribute("name"));
					field.setAlias(childElement.getAttribute("alias"));
					field.setDesc(childElement.getAttribute("desc"));
					field.setDataFormat(childElement.getAttribute("dataFormat"));
					field.setIndex(Integer.parseInt(childElement.getAttribute("index")));
					if (childElement.hasAttribute("dataType")) {
						field.setDataType(ValueType.valueOf(childElement.getAttribute("dataType")));
					}
					field.setProcedure(proc);
					if (fieldExist) {
						GaltaNorDAOFactory.getBasicProcedureFieldDAO().update(field);
						this.catalogTreeModule.updateCatalogElement(fieldId,field.getAlias(), field.getDesc());
					} else {
						GaltaNorDAOFactory.getBasicProcedureFieldDAO().save(field);
						this.catalogTreeModule.createResourceNode(procNode.getId(),field,CatalogElementType.PROC_FIELD.name(),
								Integer.parseInt(childElement.getAttribute("order")));
					}
				} else if (childElement.getNodeName().equals(CatalogElementType.PARAM.name())) {
					// PARAM children are upserted the same way but get no catalog node. Every
					// field and parameter is also added to the procedure's lists.
					String paramId = childElement.getAttribute("id");
					BasicProcedureParam param = (BasicProcedureParam) GaltaNorDAOFactory.getBasicProcedureParamDAO().load(paramId);
					boolean fieldExist = true;
					if (param == null) {
						fieldExist = false;
						param = new BasicProcedureParam();
						param.setId(paramId);
					}
					params.add(param);
					param.setName(childElement.getAttribute("name"));
					param.setAlias(childElement.getAttribute("alias"));
					param.setDesc(childElement.getAttribute("desc"));
					param.setIndex(Integer.parseInt(childElement.getAttribute("index")));
					if (childElement.hasAttribute("dataType")) {
						param.setDataType(ValueType.valueOf(childElement.getAttribute("dataType")));
					}
					param.setProcedure(proc);
					if (fieldExist) {
						GaltaNorDAOFactory.getBasicProcedureParamDAO().update(param);
					} else {
						GaltaNorDAOFactory.getBasicProcedureParamDAO().save(param);
					}
				}
			}
		}
		// Only an existing procedure is updated here together with its catalog element. A new one
		// is saved, and its node was already created above.
		if (exist) {
			GaltaNorDAOFactory.getBasicProcedureDAO().update(proc);
			this.catalogTreeModule.updateCatalogElement(proc.getId(), proc.getAlias(), proc.getDesc());
		} else {
			GaltaNorDAOFactory.getBasicProcedureDAO().save(proc);
		}
	}

	/**
	 * Upserts a table or view with its FIELD children and places its node under a schema node. An
	 * id containing ".TEMP." marks a temporary table, whose schema node lives under the data
	 * source's temporary-table-space child, found by its fixed name, instead of directly under the
	 * data source node; e.g. an id such as "ds.TEMP.t1" takes the temporary branch.
	 */
	private void importBasicTable(ICatalogElement dsCatalog, CatalogElementType type, Element tableElement,
			DataSource dataSource) {
		String id = tableElement.getAttribute("id");

		boolean isTempTable = id.indexOf(".TEMP.") != -1;

		BasicTable table = (BasicTable) GaltaNorDAOFactory.getBasicTableDAO().load(id);
		boolean exist = true;
		if (table == null) {
			exist = false;
			table = new BasicTable();
			table.setId(id);
		}
		table.setName(tableElement.getAttribute("name"));
		table.setAlias(tableElement.getAttribute("alias"));
		table.setDesc(tableElement.getAttribute("desc"));
		if (tableElement.hasAttribute("schema")) {
			table.setSchema(tableElement.getAttribute("schema"));
		}
		table.setDataSource(dataSource);

		Node node = tableElement.getFirstChild();
		List<BasicField> fields = new ArrayList<BasicField>();
		table.setFields(fields);

		ICatalogElement schemaCatalog;
		String schemaName = StringUtil.isNullOrEmpty(table.getSchema()) ? "DEFAULT": table.getSchema();
		if (isTempTable) {
			// The temporary-table-space node must already exist under the data source id, because
			// its id is read without a null check. Schema ids created there carry a TEMP segment,
			// e.g. "SCHEMA.TEMP.sales.dbo".
			ICatalogElement tempTableSpace = this.catalogTreeModule.getChildElementByName(dataSource.getId(), "临时表空间");
			schemaCatalog = this.catalogTreeModule.getChildElementByName(tempTableSpace.getId(), schemaName);
			if (schemaCatalog == null) {
				GaltaNorCatalogTreeHelper.Schema schema = new GaltaNorCatalogTreeHelper.Schema("SCHEMA.TEMP." + dataSource.getName() + "."+ table.getSchema(), schemaName);
				schemaCatalog = this.catalogTreeModule.createResourceNode(tempTableSpace.getId(), schema, CatalogElementType.SCHEMA.name(), 10000);
			}
		} else {
			schemaCatalog = this.catalogTreeModule.getChildElementByName(dsCatalog.getId(), schemaName);
			if (schemaCatalog == null) {
				// Non-temporary schema nodes follow the same naming and order 10000 as in
				// importBasicProcedure.
				GaltaNorCatalogTreeHelper.Schema schema = new GaltaNorCatalogTreeHelper.Schema("SCHEMA." + dataSource.getName() + "."+ table.getSchema(), schemaName);
				schemaCatalog = this.catalogTreeModule.createResourceNode(dsCatalog.getId(), schema, CatalogElementType.SCHEMA.name(), 10000);
			}
		}
		// A table node already under the schema has its alias and desc refreshed; otherwise a node
		// of the passed type is created.
		ICatalogElement tableNode = this.catalogTreeModule.getChildElementById(schemaCatalog.getId(), table.getId());
		if (tableNode == null) {
			tableNode = this.catalogTreeModule.createResourceNode(schemaCatalog.getId(), table, type.name());
		} else {
			this.catalogTreeModule.updateCatalogElement(table.getId(), table.getAlias(), table.getDesc());
		}

		Element fieldElement;
		for (; node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				fieldElement = (Element) node;
				// Only FIELD children are imported. Each is upserted by its id, and new ones get a
				// node under the table at their order attribute, which must parse as an int.
				if (fieldElement.getNodeName().equals(CatalogElementType.FIELD.name())) {
					String fieldId = fieldElement.getAttribute("id");
					BasicField field = (BasicField) GaltaNorDAOFactory.getBasicFieldDAO().load(fieldId);
					boolean fieldExist = true;
					if (field == null) {
						fieldExist = false;
						field = new BasicField();
						field.setId(fieldId);
					}
					fields.add(field);
					field.setName(fieldElement.getAttribute("name"));
					field.setAlias(fieldElement.getAttribute("alias"));
					field.setDesc(fieldElement.getAttribute("desc"));
					field.setDataFormat(fieldElement.getAttribute("dataFormat"));
					if (fieldElement.hasAttribute("dataType")) {
						field.setDataType(ValueType.valueOf(fieldElement.getAttribute("dataType")));
					}
					field.setTable(table);
					if (fieldExist) {
						GaltaNorDAOFactory.getBasicFieldDAO().update(field);
						this.catalogTreeModule.updateCatalogElement(fieldId, field.getAlias(), field.getDesc());
					} else {
						GaltaNorDAOFactory.getBasicFieldDAO().save(field);
						this.catalogTreeModule.createResourceNode(
								tableNode.getId(), field,
								CatalogElementType.FIELD.name(), Integer.parseInt(fieldElement.getAttribute("order")));
					}
				}
			}
		}
		// The table record is written after its fields, as in importBasicProcedure.
		if (exist) {
			GaltaNorDAOFactory.getBasicTableDAO().update(table);
			this.catalogTreeModule.updateCatalogElement(table.getId(), table.getAlias(), table.getDesc());
		} else {
			GaltaNorDAOFactory.getBasicTableDAO().save(table);
		}
	}

	/**
	 * Inserts temp table records that are not yet in the repository, while an id already present
	 * is left as it is, with no update. The data source id is taken from each element's dsid
	 * attribute, and restype must name a CatalogElementType constant.
	 */
	private void importTempTable(Node tempTablesNode, DataSource dataSource) {
		for (Node node = tempTablesNode.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) node;
				String id = element.getAttribute("id");

				TempTable tempTable = (TempTable) GaltaNorDAOFactory.getTempTableDAO().load(id);
				if (tempTable == null) {
					tempTable = new TempTable();
					tempTable.setId(element.getAttribute("id"));
					tempTable.setName(element.getAttribute("name"));
					tempTable.setAlias(element.getAttribute("alias"));
					tempTable.setDesc(element.getAttribute("desc"));
					tempTable.setDsId(element.getAttribute("dsid"));
					tempTable.setSchema(element.getAttribute("schema"));
					tempTable.setResId(element.getAttribute("resid"));
					tempTable.setResType(CatalogElementType.valueOf(element.getAttribute("restype")));
					tempTable.setSql(element.getAttribute("sql"));
					GaltaNorDAOFactory.getTempTableDAO().save(tempTable);
				}
			}
		}
	}

	/**
	 * Wraps each element child in an ImportResourceItem built from its id, its element name as the
	 * type, and its path, path2, name, alias and customImage attributes. The parent node comes
	 * from the inherited mkdirs, and the item then goes through importCalcField, so nested calc
	 * fields get the same upsert and audit steps as top-level ones.
	 */
	private void importCalcFields(Node calcFieldsNode, DataSource dataSource) {
		ICatalogElement parent;
		ImportResourceItem item;
		for (Node node = calcFieldsNode.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) node;
				item = new ImportResourceItem(element.getAttribute("id"),
						element.getNodeName(), element.getAttribute("path"), element.getAttribute("path2"), element.getAttribute("name"),
						element.getAttribute("alias"), element.getAttribute("customImage"));
				item.setElement(element);
				parent = mkdirs(item);
				importCalcField(item, parent);
			}
		}
	}

	/**
	 * Replaces the data source's links: all links stored for the data source id are deleted first,
	 * then each element child is saved as a new link under its exported id. Tables and fields are
	 * loaded by id and set as returned, and linkType must name a TableLinkType constant.
	 */
	private void importLinks(Node linksNode, DataSource dataSource) {
		GaltaNorDAOFactory.getTableLinkDAO().deleteByDataSource(dataSource.getId());

		for (Node node = linksNode.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element element = (Element) node;
			TableLink link = new TableLink();
			link.setId(element.getAttribute("id"));
			link.setLinkType(TableLinkType.valueOf(element.getAttribute("linkType")));
			link.setSrcTable((BasicTable) GaltaNorDAOFactory.getBasicTableDAO().load(element.getAttribute("srcTable")));
			link.setSrcField((BasicField) GaltaNorDAOFactory.getBasicFieldDAO().load(element.getAttribute("srcFieldId")));
			link.setDestTable((BasicTable) GaltaNorDAOFactory.getBasicTableDAO().load(element.getAttribute("destTable")));
			link.setDestField((BasicField) GaltaNorDAOFactory.getBasicFieldDAO().load(element.getAttribute("destFieldId")));
			link.setExpression(element.getAttribute("expression"));
			GaltaNorDAOFactory.getTableLinkDAO().save(link);
		}
	}

	/**
	 * Handles imports selected by a type name rather than a catalog item. The config client cache
	 * is cleared first on every call; only "importFunction" (in any case) with a FileItem as the
	 * first parameter does anything further.
	 */
	public void importByType(String type, Object[] params) {
		ConfigClientService.getInstance().clearCache();
		if ("importFunction".equalsIgnoreCase(type)) {
			if (params != null && params.length > 0 && params[0] instanceof FileItem) {
				FileItem file = (FileItem) params[0];
				importFunction(file);
			}
		}

	}

	/**
	 * Rebuilds the database function catalog from the first sheet of an .xls workbook, checking
	 * the file name ignoring case; other files are ignored. Existing functions are wiped after the
	 * sheet is opened and before any row is read. Row 0 is skipped as a header, and reading stops
	 * at the first missing row, at the first row with an empty function-name cell, or at row
	 * 65000. Columns are 0 type, 1 kind, 2 name, 3 alias, 4 description.
	 */
	private void importFunction(FileItem file) {
		if (file != null && file.getName().toLowerCase().endsWith(".xls")) {
			try {
				String rootId = "DB_FUNCTIONS";
				// Holds every tree id created during this import, so a shared type or kind node is
				// created once; e.g. many rows with type T create DB_FUNCTIONS.T only for the
				// first.
				Set<String> addedIdSet = new HashSet<String>();
				HSSFSheet sheet = new HSSFWorkbook(file.getInputStream())
						.getSheetAt(0);
				this.cleanDbFunctionData();
				for (int i = 1; i < 65000; i++) {
					HSSFRow row = sheet.getRow(i);
					if (row == null) {
						break;
					}
					HSSFCell cell = row.getCell((short) 2);
					if (cell == null || "".equals(cell.toString().trim())) {
						break;
					}
					String funcName = cell.toString().trim();

					cell = row.getCell((short) 0);
					String dbType = (cell == null || ""
							.equals(cell.toString().trim())) ? null : cell
							.toString().trim();
					cell = row.getCell((short) 1);
					String funcKind = (cell == null || ""
							.equals(cell.toString().trim())) ? null : cell
							.toString().trim();
					cell = row.getCell((short) 3);
					String alias = (cell == null) ? null : cell.toString()
							.trim();
					// An empty alias becomes the function name followed by "()"; e.g. name "ABS"
					// with no alias gives "ABS()".
					String funcAlias = (alias == null || "".equals(alias)) ? funcName + "()"
							: alias;
					cell = row.getCell((short) 4);
					String desc = (cell == null) ? null : cell.toString()
							.trim();
					// The tree description is the display alias, followed by a carriage return and
					// the description when column 4 has a cell; e.g. "ABS()\rabsolute value". The
					// record saved below gets the raw alias and desc instead.
					String funcDesc = funcAlias;
					if (desc != null) {
						funcDesc += "\r" + desc;
					}
					// The node path nests under DB_FUNCTIONS by type and then kind, each level
					// present only when its cell is filled. Type T, kind K and name F give
					// DB_FUNCTIONS.T, DB_FUNCTIONS.T.K and DB_FUNCTIONS.T.K.F; with no type, the
					// kind node hangs directly from DB_FUNCTIONS.
					String parentId = rootId;
					if (dbType != null) {
						String tempId = parentId + "." + dbType;
						this.addDBFunctionTreeNode(tempId, dbType, dbType,
								null, dbType, funcKind, parentId,
								"DB_FUNCTIONS", addedIdSet);
						parentId = tempId;
					}
					if (funcKind != null) {
						String tempId = parentId + "." + funcKind;
						this.addDBFunctionTreeNode(tempId, funcKind, funcKind,
								null, dbType, funcKind, parentId,
								"DB_FUNCTIONS", addedIdSet);
						parentId = tempId;
					}
					{
						String tempId = parentId + "." + funcName;
						boolean ret = this.addDBFunctionTreeNode(tempId,
								funcName, funcAlias, funcDesc, dbType,
								funcKind, parentId, "DB_FUNCTION", addedIdSet);
						// A DBFunctionBO record is saved only when the leaf node was new, so a row
						// repeating the same type, kind and name is stored once.
						if (ret) {
							DBFunctionBO dbFunctionBO = new DBFunctionBO(
									tempId, funcName, alias, desc, dbType,
									funcKind);
							dbFunctionBO.save();
						}
					}
				}
			} catch (IOException e1) {
				// An IOException while reading the workbook is logged and not rethrown.
				log.error(e1.getMessage(), e1);
			}
			return;
		}

	}

	/**
	 * Creates a catalog node for a function tree id unless that id was already added in this
	 * import, and returns whether it did. Group nodes (type DB_FUNCTIONS) get order 100 and
	 * function leaves get order 0. The node's resource is the DBFunction that DBFunctionBO builds
	 * from the same values.
	 */
	private boolean addDBFunctionTreeNode(String id, String name, String alias,
			String desc, String dbType, String funcKind, String parentId,
			String nodeType, Set<String> addedIdSet) {
		if (addedIdSet.contains(id)) {
			return false;
		}
		addedIdSet.add(id);

		int order = "DB_FUNCTIONS".equals(nodeType) ? 100 : 0;
		DBFunction nodeRes = (new DBFunctionBO(id, name, alias, desc, dbType,
				funcKind)).getDbFunction();
		GaltaNorModule
				.getInstance()
				.getCatalogTreeModule()
				.createResourceNode(parentId, nodeRes, nodeType,
						order);
		return true;
	}
		
	private void cleanDbFunctionData(){
		// Empties the database function store before a workbook import: every row of t_dbfunction
		// is deleted through the "res" pool connection, then each direct child of the DB_FUNCTIONS
		// catalog node is deleted. Exceptions from the SQL delete are caught and ignored, so the
		// tree cleanup runs either way. The statement and then the connection are closed in the
		// finally block.
		Connection respConn = null;
		Statement stmt = null;
		try {
			ConnectionPool.getInstance();
			String dsId = "res";
			respConn = ConnectionPool.getInstance().getConnection(dsId);
			stmt = respConn.createStatement();
			String sql = "delete from t_dbfunction";
			
			stmt.executeUpdate(sql);
		}catch( Exception e ) {
			
		}finally {    
			try {
				if (stmt != null)
					stmt.close();
			}catch( SQLException e ) {
			}
			
			try {
				if (respConn != null)
					respConn.close();
			}catch(SQLException e) {
			}
		}
		
		// Only direct children of DB_FUNCTIONS are deleted; the DB_FUNCTIONS node itself stays, so
		// importFunction can create the new group nodes under it.
		ICatalogTreeModule catalogTreeModule = GaltaNorModule.getInstance().getCatalogTreeModule();
		List<ICatalogElement> childs = catalogTreeModule.getChildElements("DB_FUNCTIONS");
		for(ICatalogElement child : childs) {
			catalogTreeModule.deleteCatalogElement(child.getId());
		}
	}
}
