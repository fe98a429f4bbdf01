package com.galtanor.client.relationpane;

import bof.catalogtree.CatalogElement;
import bof.catalogtree.ResourceTreeNode;
import bof.catalogtree.ResourceTreeNodeDAO;
import bof.framework.IModule;
import bof.oltp.GaltaNorModule;

import com.galtanor.basicdata.MetaDataServiceImpl;
import com.galtanor.client.common.CommonService;
import com.galtanor.metadata.BusinessViewBO;
import com.galtanor.metadata.SQLQuery;
import com.galtanor.repository.ITable;
import com.galtanor.repository.ITableLink;
import com.galtanor.util.ITableLinks;
import com.galtanor.util.TableLinkType;
import com.galtanor.util.TableType;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps ITableLinks business objects as session attributes under generated client ids. Every call
 * after create or open looks the object up by that id and delegates to it.
 */
public class RelationPaneService implements IModule {
	
	private static RelationPaneService instance;
	
	protected RelationPaneService() {
	}
	
	// ========================================================================
	// singleton pattern
	// ========================================================================
	
	public static RelationPaneService getInstance(){
		if(instance == null){
			instance = new RelationPaneService();
		}
		return instance;
	}
	
	// ========================================================================
	// state maintain
	// ========================================================================
	
	/**
	 * 新建表间联系，将新建的ITableLinks BO放到state中，返回BO的ClientId；
	 * 
	 * @param dataSourceId
	 *            数据源ID
	 * @return String 
	 * 				String BO在state中的ClientId
	 */
	public String createRelationPane(String dataSourceId) {
		ITableLinks bo = MetaDataServiceImpl.getInstance().createTableLinkViewBO(dataSourceId);
		// Each call stores a new session entry, even when the same data source or pane is used
		// twice. The returned id is the handle for all later calls.
		String clientId = generateClientId();
		putIntoStateContext(clientId, bo);
		return clientId;
	}
	
	/**
	 * 打开表间联系，将ITableLinks BO放到state中，返回BO的ClientId；
	 * 
	 * @param relationPaneId
	 *            relationPane的视图ID
	 * @return String
	 * 				BO在state中的ClientId
	 */
	public String openRelationPane(String relationPaneId) {
		ITableLinks bo = MetaDataServiceImpl.getInstance().getTableLinkViewBO(relationPaneId);
		String clientId = generateClientId();
		putIntoStateContext(clientId, bo);
		return clientId;
	}
	
	/**
	 * 新建PaneModel对象并返回，供业务视图调用
	 * 
	 * 
	 * @param businessViewClientId
	 * @param sqlQueryId
	 * @return PaneModel
	 * 				返回PaneModel，连边线里面的数据都取出来放到PaneModel里
	 */
	public PaneModel createRelationPaneForBusinessView(String businessViewClientId, String sqlQueryId) {
		// businessViewClientId must name a BusinessViewBO already stored in the session. The
		// object returned by getLinksBO is stored under a new client id.
		BusinessViewBO bvbo= (BusinessViewBO)GaltaNorModule.getInstance().getStateModule().getSessionAttribute(businessViewClientId);
		SQLQuery query = (SQLQuery)bvbo.getQueryById(sqlQueryId);
		
		ITableLinks bo = query.getLinksBO();
		String clientId = generateClientId();
		putIntoStateContext(clientId, bo);
		// The model is filled by reading back through the new client id, so the put above must
		// come first.
		return new PaneModel(clientId, getLayout(clientId), getTables(clientId), getTableLinks(clientId));
	}
	
	/**
	 * 打开业务视图中的表连边对象，同createRelationPaneForBusinessView
	 * 
	 * @param businessViewClientId
	 * @param sqlQueryId
	 * @return PaneModel
	 */
	public PaneModel openRelationPaneForBusinessView(String businessViewClientId, String sqlQueryId) {
		// Opening behaves exactly like creating: every call registers another session entry.
		return createRelationPaneForBusinessView(businessViewClientId, sqlQueryId);
	}
	
	/**
	 * 获取ITableLinks BO的布局信息
	 * 
	 * @param clientId
	 *            state中的BO对象ClientId
	 * @return String BO的布局信息，一个字符串
	 */
	public String getLayout(String clientId) {
		String layout = getFromStateContext(clientId).getLayout();
		return layout;
	}
	
	/**
	 * 获取ITableLinks BO的基本信息，包括name、alias、desc，返回一组JSON字符串
	 * 
	 * @param clientId
	 *            state中的BO对象ClientId
	 * @return String
	 * 				JSON string in format "{\"name\":\"\",\"alias\":\"\",\"desc\":\"\"}"
	 */
	public String getInfo(String clientId) {
		ITableLinks links = getFromStateContext(clientId);
		String ret = "{";
		// Values are escaped so that quotes, backslashes and control characters in name, alias or
		// desc cannot break the JSON object.
		ret += "\"name\":\"" + escapeJson(links.getName());
		ret += "\",\"alias\":\"" + escapeJson(links.getAlias());
		ret += "\",\"desc\":\"" + escapeJson(links.getDesc());
		ret += "\"}";
		return ret;
	}
	
	// 转义JSON字符串值中的特殊字符，null原样返回
	private static String escapeJson(String value) {
		if(value == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			// Only quote and backslash get a backslash prefix. Other printable characters,
			// including non-ASCII, pass through unchanged.
			if(c == '"' || c == '\\'){
				sb.append('\\').append(c);
			}else if(c < 0x20){
				sb.append(String.format("\\u%04x", (int) c));
			}else{
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 获取表间联系BO中的所有ITable，API层返回的Table实际上是在CommonService中定义的
	 * 
	 * @param clientId
	 *            state中的BO对象ClientId
	 * @return List<CommonService.Table>
	 * 				List of CommonService.Table
	 */
	public List<ITable> getTables(String clientId) {
		List<ITable> result = new ArrayList<ITable>();
		List<ITable> tableList = getFromStateContext(clientId).getTables();
		for(ITable table : tableList){
			// The list holds CommonService.Table wrappers, not the business object's own ITable
			// instances.
			result.add(new CommonService.Table(table));
		}
		return result;
	}
	
	/**
	 * 打开nodeId对应的表间联系，返回其中各表对应的CatalogElement列表
	 * 
	 * @param nodeId
	 * @return List<CatalogElement> 与原list不同的是,此list只是将ITable转换成CatalogElement
	 * 				特定Table组成的List of CatalogElement
	 * 
	 * FIXME 
	 * (1)单元测试(2)根据业务逻辑完善，方法名待改(3)refine,不需要创建临时对象，不需要打开表间联系
	 */
	public List<CatalogElement> getTablesByElementType(String nodeId) {
		List<CatalogElement> result = new ArrayList<CatalogElement>();
		// Opens the pane only to read its tables, so each call adds a session entry.
		String clientId = openRelationPane(nodeId);
		List<ITable> tableList = getTables(clientId);
		for(ITable table : tableList){
			//FIXME 这里是转换成treenode来显示到树，但其实所谓的treenode放到state中就是数据表对象，与树无关。
			//树上的菜单因为有了CatalogElement就不再需要为此专门有个ResourceTreeNode出现，
			ResourceTreeNode tableNode = (ResourceTreeNode) ResourceTreeNodeDAO.getInstance().load(table.getId());
			// Tables with no resource tree node are skipped, so the result can be shorter than the
			// table list.
			if(tableNode != null)
				result.add(new CatalogElement(tableNode));
		}
		return result;
	}
	
	/**
	 * 获取表间联系BO中的所有ITableLink
	 * 
	 * @param clientId
	 *            state中的BO对象ClientId
	 * @return List<ITableLink>
	 * 				List of ITableLink
	 */
	public List<ITableLink> getTableLinks(String clientId) {
		return getFromStateContext(clientId).getTableLinks();
	}
	
	/**
	 * 获取单个的ITableLink
	 * 
	 * @param clientId
	 *            state中的BO对象ClientId
	 * @param linkId
	 *            Link的id
	 * @return ITableLink
	 */
	public ITableLink getTableLinkById(String clientId, String linkId) {
		return getFromStateContext(clientId).getTableLinkById(linkId);
	}
	
	/**
	 * 新增表到表间联系中，返回新加的Link列表
	 * 
	 * @param clientId
	 *            state中的BO对象ClientId
	 * @param tableId
	 *            要添加的table id
	 * @param tableType
	 *            要添加的table 类型
	 * @return List<ITableLink>
	 * 				添加table后新生成的link
	 */
	public List<ITableLink> addTable(String clientId, String tableId, TableType tableType){
		return getFromStateContext(clientId).addTable(tableId, tableType);
	}
	
	/**
	 * 从表间联系中删除Table，返回删除的Link列表
	 * 
	 * @param clientId
	 *            state中的BO对象ClientId
	 * @param tableId
	 *            要删除的table id
	 * @return List<ITableLink>
	 * 				要删除的link列表
	 */
	public List<ITableLink> deleteTable(String clientId, String tableId) {
		return getFromStateContext(clientId).deleteTable(tableId);
	}
	
	/**
	 * 创建两个表之间新的Link
	 * 
	 * @param clientId
	 *            state中的BO对象ClientId
	 * @param srcTableId
	 *            连边结束时，拖拽的源头table id
	 * @param srcFieldId
	 *            源头table中连边的源头Field Id
	 * @param destTableId
	 *            连边指向的table id
	 * @param destFieldId
	 *            连边指向的Field Id
	 * @param linkType
	 *            Link类型
	 * @param expression
	 *            Link 表达式
	 * @return String 新建Link的Id
	 */
	public String addLink(String clientId, String srcTableId, String srcFieldId, String destTableId, String destFieldId, TableLinkType linkType, String expression) {
		return getFromStateContext(clientId).addLink(srcTableId, srcFieldId, destTableId, destFieldId, linkType, expression);
	}
	
	/**
	 * 更新Link，主要会更新link的类型和join表达式
	 * 
	 * @param clientId
	 *            state中的BO对象ClientId
	 * @param linkId
	 *            link id
	 * @param linkType
	 *            Link类型
	 * @param expression
	 *            Link的表达式
	 * @return String String
	 * 				更新后的link的id
	 */
	public String updateLink(String clientId, String linkId, TableLinkType linkType, String expression) {
		return getFromStateContext(clientId).updateLink(linkId, linkType, expression);
	}
	
	/**
	 * 删除Link
	 * 
	 * @param clientId
	 *             state中的BO对象ClientId
	 * @param linkId
	 * 				link id
	 */
	public void deleteLink(String clientId, String linkId){
		getFromStateContext(clientId).deleteLink(linkId);
	}
	
	/**
	 * 保存新建表间联系
	 * 
	 * @param clientId
	 *            state中的BO对象ClientId
	 * @param layout
	 * 			表间联系布局
	 * @param name
	 * 			表间联系名
	 * @param alias
	 * 			表间联系别名
	 * @param desc
	 * 			表间联系描述
	 * @param showInTree 是否在树上显示
	 * 			
	 * @return String
	 * 				表间联系Id,后续更新表间联系时根据此Id更新BO
	 */
	public String save(String clientId, String layout, String name, String alias, String desc, boolean showInTree) {
		return getFromStateContext(clientId).save(layout, name, alias, desc, showInTree);
	}
	
	/**
	 * 更新表间联系的布局layout
	 * 
	 * @param clientId
	 *            state中的BO对象ClientId
	 * @param layout
	 * 			表间联系布局
	 */
	public void update(String clientId, String layout) {
		getFromStateContext(clientId).update(layout);
	}

	/**
	 * 根据外键自动增加连边，返回新增的连边列表
	 * 
	 * @param clientId
	 *            state中的BO对象ClientId
	 * @return List<ITableLink>
	 * 				新增的连边列表
	 */
	public List<ITableLink> autoAddLinksByForeignKey(String clientId) {
		return getFromStateContext(clientId).autoAddLinksByForeignKey();
	}
	
	/**
	 * 根据名称相同自动增加连边，返回新增的连边列表
	 * 
	 * @param clientId
	 *            state中的BO对象ClientId
	 * @return List<ITableLink>
	 * 				新增的连边列表
	 */
	public List<ITableLink> autoAddLinksByColumnsName(String clientId) {
		return getFromStateContext(clientId).autoAddLinksByColumnsName();
	}
	
	/**
	 * 根据别名相同自动增加连边，返回新增的连边列表
	 * 
	 * @param clientId
	 *            state中的BO对象ClientId
	 * @return List<ITableLink>
	 * 				新增的连边列表
	 */
	public List<ITableLink> autoAddLinksByColumnsAlias(String clientId) {
		return getFromStateContext(clientId).autoAddLinksByColumnsAlias();
	}
	
	// ------------------------------------------------------------------------
	// manage states in galtanor state context
	// ------------------------------------------------------------------------
	
	private static int clientIdIndex = 0;
	private static final String CLIENT_ID_PREFIX = "RelationPane_";
	private String generateClientId() {
		// Produces ids such as "RelationPane_0", then "RelationPane_1". The counter is static,
		// shared across all sessions, and never reset while the class stays loaded.
		return CLIENT_ID_PREFIX + (clientIdIndex++);
	}
	
	private void putIntoStateContext(String clientId, ITableLinks tableLinks) {
		GaltaNorModule.getInstance().getStateModule().setSessionAttribute(clientId, tableLinks);
	}
	
	private ITableLinks getFromStateContext(String clientId) {
		// Every delegating method dereferences this result, so clientId must name an ITableLinks
		// stored earlier in the same session.
		return (ITableLinks)GaltaNorModule.getInstance().getStateModule().getSessionAttribute(clientId);
	}
	
	// ------------------------------------------------------------------------
	// methods for test only
	// ------------------------------------------------------------------------
	
	// package access
	String createOrOpenRelationPaneForTest(ITableLinks bo) {
		// Registers a caller-supplied business object the same way create and open do, without
		// going through MetaDataServiceImpl.
		String clientId = generateClientId();
		putIntoStateContext(clientId, bo);
		return clientId;
	}

	public void activate() {
	}
	
}
