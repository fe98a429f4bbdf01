/*
 * Client-side facade over several server modules. It resolves a basic table or business view by id
 * into a read-only Table wrapper and passes detection settings and checks to the Detect singleton.
 * It also looks up the resources that catalog ids refer to and reads the BI3 server address from
 * the framework configuration document. The methods do not depend on each other and share only the
 * lazily created singleton.
 */
package com.galtanor.client.common;

import bof.catalogtree.ICatalogSearchResult;
import bof.framework.IModule;
import bof.oltp.GaltaNorModule;

import com.galtanor.catalogtree.ExportHelper;
import com.galtanor.intercept.Detect;
import com.galtanor.intercept.DetectItem;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.IField;
import com.galtanor.repository.ITable;
import com.galtanor.util.TableType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CommonService implements IModule {
	
	private static CommonService instance = null;
	
	public void activate() {
	}
	
	protected CommonService() {
	}
	
	/**
	 * Singleton
	 */
	public static CommonService getInstance() {
		if (null == instance) {
			instance = new CommonService();
		}
		return instance;
	}
	
	/**
	 * @param tableId 表或视图的ID
	 * @param tableType 表或视图
	 * @return ITable实例；在查询后，如果没有找到相应数据，返回的实例是一个已删除的表 
	 */
	public ITable getTableInfo(String tableId, TableType tableType) {
		ITable table = null;
		if (tableType == TableType.BASIC_TABLE) {
			table = (ITable)GaltaNorDAOFactory.getBasicTableDAO().load(tableId);
		}
		else if (tableType == TableType.BUSINESS_VIEW) {
			table = (ITable)GaltaNorDAOFactory.
					getBusinessViewDAO().load(tableId);
		}
		else {
			// Any other table type, including null, tries the basic-table DAO first and falls back
			// to the business-view DAO only when nothing was found.
			table = (ITable)GaltaNorDAOFactory.getBasicTableDAO().load(tableId);
			if (table == null) {
				table = (ITable)GaltaNorDAOFactory.getBusinessViewDAO().load(tableId);
			}
		}
			
		// A missing record never yields null. Callers get a placeholder that keeps only the id and
		// reports itself as deleted.
		if (table == null) {
			return new Table(tableId);
		}
		else {
			return new Table(table);
		}	
	}
	
	/**
	 * Wraps a loaded table, or stands in for one that was not found, and answers every ITable call
	 * according to the deleted flag.
	 */
	public static class Table implements ITable {
		
		private ITable table;
		private String id;
		private boolean deleted;
		
		private List fields;
		
		public Table(ITable table) {
			this.table = table;
			// The field list is copied before it goes to orderResource, so the wrapped table's own
			// list is left alone. When the source has no fields, the list stays null and getFields
			// returns null.
			if (table != null && table.getFields() != null) {
				fields = new ArrayList();
				fields.addAll(table.getFields());
				
				GaltaNorModule.getInstance().getCatalogTreeModule().orderResource(fields);
			}
		}
		
		public Table(String id) {
			this.id = id;
			this.deleted = true;
		}
		

		public String getAlias() {
			return deleted ? "deleted" : table.getAlias();
		}

		public String getDesc() {
			return deleted ? "deleted" : table.getDesc();
		}

		public List<? extends IField> getFields() {
			// A deleted placeholder hands out a new empty list on each call.
			return deleted ? new ArrayList() : fields;
		}

		public String getId() {
			return deleted ? id : table.getId();
		}

		public String getName() {
			return deleted ? "deleted" : table.getName();
		}
		
	}
	
	/**
	 * 返回保存的检测设置
	 */
	public List<DetectItem> loadDetectSettings() {
		return Detect.getInstance().loadSettings();
	}
	
	/**
	 * 返回检测是否通过
	 * @param dsName
	 * @return 检测通过：true，不通过：false
	 */
	public boolean detectDatasource(String dsName) {
		return Detect.getInstance().before(new String[] {dsName});
	}
	
	/**
	 * 保存检测设置
	 * @param list
	 */
	public void saveDetectSettings(ArrayList<DetectItem> list) {
		Detect.getInstance().saveSettings(list);
	}
	
	/**
	 * 返回目录资源依赖
	 * @param idList 要查询的资源ID列表
	 * @return 参照对象
	 */
	public Set<ICatalogSearchResult> getReferencedResources(List<String> idList) {
		return ExportHelper.getInstance().getReferencedResource(idList);
	}
	
	/**
	 * 返回BI3Server的地址，如果没有返回null
	 * @return bi3server的地址
	 */
	public String getBI3ServerAddress() {
		String result = null;
		Document doc = GaltaNorModule.getInstance()
				.getFramework().getFrameworkConfiguraion().getDocument();
		
		// Only the first bi3server element is read. If it is absent, or it has no address child
		// with text, the result stays null.
		Element elemBI3Server = (Element)doc.getElementsByTagName("bi3server").item(0);
		if (elemBI3Server != null) {
			Node node;
			boolean flag = false;
			for (node = elemBI3Server.getFirstChild(); node != null; node = node.getNextSibling()) {
				if ((node.getNodeType() == Node.ELEMENT_NODE) &&
						node.getNodeName().equals("address")) {
					flag = true;
					break;
				}
			}
			if (flag && node.getFirstChild() != null) {
				result = node.getFirstChild().getNodeValue();
				if (result.indexOf("|") != -1) {
					result = result.replaceAll("\\s", "");
					String[] ret = result.split(",");
					String requestName = GaltaNorModule.getInstance()
							.getStateModule().getRequest().getServerName();
					for (int i = 0; i < ret.length; i++) {
						if (ret[i].startsWith(requestName) || i == ret.length - 1) {
							result = ret[i].substring(ret[i].indexOf("|") + 1);
							break;
						}
					}
				}
			}
		}
		
		return result;
	}
}
