/*
 * Creates, opens, updates and deletes URL links while keeping the matching catalog tree node and
 * the operation log in step. Creation checks the parent folder, saves and flushes the link, then
 * adds the tree node. Reads and updates first check the caller's access on the tree, and deletion
 * goes only through the tree module.
 */
package com.galtanor.repository;

import bof.BOFException;
import bof.catalogtree.ICatalogElement;
import bof.catalogtree.PurviewType;
import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;
import bof.util.UUIDGenerator;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.systemmanager.OperationLog;
import com.galtanor.util.CatalogElementType;
import com.galtanor.util.OperationType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLLinkDAO extends AbstractDAO<URLLink, String>{

	public URLLinkDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}
	/**
	 * Eagerly built shared instance handed out by getInstance; the public constructor still allows
	 * other instances.
	 */
	private static URLLinkDAO urlLinkDAO = new URLLinkDAO();
	
	public static URLLinkDAO getInstance()
	{
		return urlLinkDAO;
	}
	
	/**创建一个URLLink,并往CatalogElement树中添加一个节点。
	 * @param parentFolderId Folder的id, 新创建的URLLink挂在这个Folder下
	 * @param urlName  	URLLink的名称
	 * @param urlAlias URLLink的别名
	 * @param urlDesc URLLink的描述
	 * @param url URLLink的URL
	 * @param setting URLLink的设置
	 * @return 新创建的URLLink的id
	 */
	public String createURLLink(String parentFolderId, String urlName, String urlAlias, String urlDesc, 
			String url, String setting)
	{
		// 1. 查询父Folder
		ICatalogElement catalog = GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementById(parentFolderId);
		
		// 2. 判断有效性
		if (catalog == null)
			throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);

		// 3. 创建URLLink
		URLLink link = new URLLink();
		link.setId(UUIDGenerator.generate());
		link.setName(urlName);
		link.setAlias(urlAlias);
		link.setDesc(urlDesc);
		link.setUrl(url);
		link.setSetting(setting);
		// 指向analysisReport.jsp的URL作为OLAP报表节点
		Pattern pattern = Pattern.compile("analysisReport\\.jsp");
		Matcher matcher = pattern.matcher(url);
		String type;
		// Any URL containing analysisReport.jsp becomes an OLAP report node, e.g.
		// "bi/analysisReport.jsp?id=7" gives BI3OLAP_REPORT while "home/index.html" gives URL;
		// only the tree node type differs, and the saved entity is the same.
		if(matcher.find())
		type = CatalogElementType.BI3OLAP_REPORT.name();
		else
		type = CatalogElementType.URL.name();
		// The link is saved and flushed before the tree node that refers to it is created, so its
		// insert is issued first.
		GaltaNorDAOFactory.getUrlLinkDAO().save(link);
        GaltaNorDAOFactory.getUrlLinkDAO().flush();   
		
        // 4. 在目录树下创建一个Node
		GaltaNorModule.getInstance().getCatalogTreeModule().createResourceNode(parentFolderId, link,type);

		// 5. 写操作日志
		OperationLog.getInstance().addOperationLog(CatalogElementType.URL, link.getId(), link.getAlias(),
				link.getDesc(), OperationType.URL_CREATE);

		return link.getId();
	}
	
	/**  查询URLLink
	 * @param urlID URLLink的id
	 * @return 返回URLLink
	 */
	public URLLink getURLLink(String urlID) 
	{
		// 0. 查询访问权限是否满足
		GaltaNorModule.getInstance().getCatalogTreeModule().assertAccessible(urlID, PurviewType.REF);
			
		// Access is asserted with REF permission before loading, so a caller lacking it never
		// reaches the load or the URL_OPEN log entry.
		URLLink link = (URLLink) GaltaNorDAOFactory.getUrlLinkDAO().load(urlID);		
		// 写操作日志
		OperationLog.getInstance().addOperationLog(CatalogElementType.URL, link.getId(), link.getAlias(),
				link.getDesc(), OperationType.URL_OPEN);
		return link;	
	}
	
	/**  删除URLLink
	 * @param urlID URLLink的id
	 */
	public void deleteURLLink(String urlID){
		//0.删除CatalogElement
		GaltaNorModule.getInstance().getCatalogTreeModule().deleteCatalogElement(urlID);
	}
	
	/**修改URLLink,并修改CatalogElement树中对应节点的属性，如：alias、desc。
	 * @param urlID 要修改的URLLink的id
	 * @param urlAlias URLLink的别名
	 * @param urlDesc URLLink的描述
	 * @param url URLLink的URL
	 * @param setting URLLink的设置
	 */
	public void updateURLLink(String urlID, String urlAlias, String urlDesc, 
			String url, String setting) 
	{
		//1. 是否存在
		ICatalogElement catalog = GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementById(urlID);
		// The link id doubles as the catalog element id here; a missing element stops the update
		// before any permission check or load.
		if (catalog == null)
			throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);

		//2. 判断权限
		GaltaNorModule.getInstance().getCatalogTreeModule().assertAccessible(catalog.getId(), PurviewType.WRITE);

		//3. 修改
		URLLink link = (URLLink) GaltaNorDAOFactory.getUrlLinkDAO().load(urlID);
		System.out.println();
		// Only alias, description, URL and settings change; the name and id are kept, and the tree
		// node receives only the new alias and description.
		link.setAlias(urlAlias);
		link.setDesc(urlDesc);
		link.setUrl(url);
		link.setSetting(setting);
		
		GaltaNorDAOFactory.getUrlLinkDAO().update(link);

		// 同时也修改CatalogElement中的属性
		GaltaNorModule.getInstance().getCatalogTreeModule().updateCatalogElement(urlID, urlAlias, urlDesc);
		
		// 写操作日志
		OperationLog.getInstance().addOperationLog(CatalogElementType.URL, link.getId(), link.getAlias(),
				link.getDesc(), OperationType.URL_UPDATE);
	}

}
