/*
 * Implements portal page operations over two stores that share ids. Catalog tree elements carry
 * hierarchy, type, order and access checks. Portal records carry content: layout XML, or the
 * target page id for a SELF_PORTAL_REF page. Each user's personal root "SELF_PORTAL_<userId>" is
 * created on demand when edit roots are requested. View roots fall back to the shared children of
 * "PORTAL_PAGE" when that personal root is absent or empty. Switching a page to or from a
 * reference, and creating a page, write both the element type and the Portal content.
 */
package com.galtanor.client.portal;

import bof.BOFException;
import bof.catalogtree.ICatalogElement;
import bof.catalogtree.ICatalogTreeModule;
import bof.catalogtree.PurviewType;
import bof.oltp.GaltaNorModule;
import bof.util.CommonErrorCode;
import bof.util.StringUtil;
import bof.util.XmlUtility;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.Portal;
import com.galtanor.repository.PortalDAO;
import com.galtanor.util.CatalogElementType;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PortalServiceHelper {
	/**
	 * Created eagerly when the class loads; with the private constructor this is the only
	 * instance.
	 */
	private static PortalServiceHelper instance = new PortalServiceHelper();

	/** 新页面的布局：一个主面板，一列 */
	private static final String EMPTY_LAYOUT = "<?xml version=\"1.0\" encoding=\"GBK\"?><layout><tags name=\"MainBoard\" state=\"default\"><cols isFirstCol=\"true\"/></tags></layout>";

	private PortalServiceHelper() {
	}

	public static PortalServiceHelper getInstance() {
		return instance;
	}

	/*----------------------edit-----------------*/
	/** 返回门户根节点和当前用户的个人主页节点，个人主页不存在时先创建 */
	public List<ICatalogElement> getPortalEditRootElements() {
		return getPortalEditRootElements(true);
	}

	/**
	 * The list always holds two entries: whatever the "PORTAL_PAGE" lookup returns (null is added
	 * as is), then the current user's personal page, created first when absent.
	 */
	public List<ICatalogElement> getPortalEditRootElements(boolean createSelf) {
		ICatalogTreeModule catalogTreeModule = GaltaNorModule.getInstance().getCatalogTreeModule();
		List<ICatalogElement> result = new ArrayList<ICatalogElement>();

		ICatalogElement root = catalogTreeModule.getCatalogElementById("PORTAL_PAGE");
		result.add(root);

		String userId = GaltaNorModule.getInstance().getStateModule().getCurrentUser().getId();
		ICatalogElement catalog = catalogTreeModule.getCatalogElementById("SELF_PORTAL_"
				+ userId);
		if (catalog == null) {//没有创建个人主页
			catalog = createSelfPortalTreeNode(GaltaNorModule.getInstance().getStateModule().getCurrentUser().getId());
			result.add(catalog);
		} else {
			result.add(catalog);
		}
		return result;
	}

	/**
	 * Saves the Portal record with empty content before creating the catalog element. The element
	 * gets no parent, order 1, type SELF_PORTAL_PAGE, and the same text as name, alias and
	 * description. The id must match the "SELF_PORTAL_" + userId lookups elsewhere.
	 */
	private ICatalogElement createSelfPortalTreeNode(String userId) {
		String id = "SELF_PORTAL_" + userId;
		Portal p = new Portal();
		p.setId(id);
		p.setContent("");
		GaltaNorDAOFactory.getPortalDAO().save(p);
		ICatalogElement result = GaltaNorModule.getInstance().getCatalogTreeModule().createCatalogElement(null, id,
				"个人主页", "个人主页", "个人主页", 1, CatalogElementType.SELF_PORTAL_PAGE.name());
		return result;
	}

	/*---------------------------view-----------------*/
	public List<ICatalogElement> getPortalViewRootElements() {
		List<ICatalogElement> result = new ArrayList<ICatalogElement>();
		String userId = GaltaNorModule.getInstance().getStateModule().getCurrentUser().getId();
		
		ICatalogTreeModule catalogTreeModule = GaltaNorModule.getInstance().getCatalogTreeModule();
		String selfPortalId = "SELF_PORTAL_" + userId;
		ICatalogElement selfRoot = catalogTreeModule.getCatalogElementById(selfPortalId);
		if (selfRoot == null) {
			result.addAll(catalogTreeModule.getChildElements("PORTAL_PAGE"));
		} else if (selfRoot.getType().equals(CatalogElementType.SELF_PORTAL_REF.name())) {
			PortalDAO pdao = GaltaNorDAOFactory.getPortalDAO();
			Portal selfP = (Portal) pdao.load(selfPortalId);
			result.addAll(catalogTreeModule.getChildElements(selfP.getContent()));
			result.addAll(catalogTreeModule.getChildElements(selfPortalId));
		} else {
			List<? extends ICatalogElement> selfChild = catalogTreeModule.getChildElements(selfPortalId);
			if (selfChild.size() < 1) {
				result.addAll(catalogTreeModule.getChildElements("PORTAL_PAGE"));
			} else {
				result.addAll(selfChild);
			}
		}
		return result;
	}


	/**
	 * Returns the raw content, so for a reference page this is the target id rather than XML; null
	 * when no Portal record exists.
	 */
	public String getLayout(String portalPageId) {
		Portal p = (Portal) GaltaNorDAOFactory.getPortalDAO().load(portalPageId);
		if (p == null)
			return null;
		return p.getContent();
	}

	/**
	 * Checks REF access on the page before loading it, then replaces the whole content. A missing
	 * record raises PORTALPAGE_NOT_EXIST with the id in the detail.
	 */
	public void updateLayout(String portalPageId, String layout) {
		GaltaNorModule.getInstance().getCatalogTreeModule().assertAccessible(portalPageId, PurviewType.REF);

		PortalDAO pdao = GaltaNorDAOFactory.getPortalDAO();
		Portal p = (Portal) pdao.load(portalPageId);
		if (p == null) {
			throw new BOFException(GaltaNorErrorCode.PORTALPAGE_NOT_EXIST).setDetail("; 页面ID=\"" + portalPageId + "\"");
		}
		p.setContent(layout);
		pdao.update(p);
	}

	/**
	 * Does nothing for a null or empty reportId. Each page is checked for WRITE access, loaded,
	 * edited and saved before the next one. If a later page fails, the earlier pages keep the new
	 * portlet.
	 */
	public void addReportToLayout(List<String> portalPageIdList, String reportId, String reportName) {
		if (reportId == null || reportId.equals(""))
			return;
		PortalDAO pdao = GaltaNorDAOFactory.getPortalDAO();
		for (String portalPageId : portalPageIdList) {
			GaltaNorModule.getInstance().getCatalogTreeModule().assertAccessible(portalPageId, PurviewType.WRITE);
			Portal p = (Portal) pdao.load(portalPageId);
			if (p == null) {
				throw new BOFException(GaltaNorErrorCode.PORTALPAGE_NOT_EXIST).setDetail("; 页面ID=\"" + portalPageId + "\"");
			}
			String layout = p.getContent();
			Document doc;
			try {
				doc = XmlUtility.parse(layout);
				// Walks down from the document's first node through two more first children. For a
				// layout shaped like EMPTY_LAYOUT, that ends at the cols element marked isFirstCol
				// inside the MainBoard tags. The new portlet becomes the last entry of that
				// column.
				Element firstCol = (Element) doc.getFirstChild().getFirstChild().getFirstChild();
	
				Element addToPortal = doc.createElement("portlet");
				addToPortal.setAttribute("name", reportName);
				addToPortal.setAttribute("height", "200px");
				addToPortal.setAttribute("type", "report");
	
				Element report = doc.createElement("report");
				report.setAttribute("id", reportId);
				report.setAttribute("autorefresh", "true");
				report.setAttribute("ishidetoolbar", "true");
				
				addToPortal.appendChild(report);
				firstCol.appendChild(addToPortal);
	
				p.setContent(XmlUtility.save(doc));
				pdao.update(p);
			} catch (Exception e) {
				throw new BOFException(CommonErrorCode.XML_ERROR).setDetail("处理id= " + portalPageId + " 相关的layout出错！");
			}
		}
	}

	/**
	 * Returns null for an empty id, an unknown element, a reference page without a Portal record,
	 * or a reference whose target does not exist. Otherwise it returns the children of the
	 * element, or of its target for a reference.
	 */
	public List<? extends ICatalogElement> getPortalViewChildElements(String parentNodeId) {
		if (StringUtil.isNullOrEmpty(parentNodeId))
			return null;

		ICatalogElement catalog = GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementById(
				parentNodeId);
		if (catalog == null)
			return null;

		if (catalog.getType().equals(CatalogElementType.SELF_PORTAL_REF.name())) {
			Portal p = (Portal) GaltaNorDAOFactory.getPortalDAO().load(parentNodeId);
			if (p == null)
				return null;
			ICatalogElement refC = GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementById(
					p.getContent());
			if (refC == null)
				return null;
			return GaltaNorModule.getInstance().getCatalogTreeModule().getChildElements(refC.getId());
		} else {
			return GaltaNorModule.getInstance().getCatalogTreeModule().getChildElements(catalog.getId());
		}
	}

	/*---------------------------------portal manage-----------------*/
	public void setPageToRef(String origPageId, String refPageId) {
		if (StringUtil.isNullOrEmpty(origPageId) || StringUtil.isNullOrEmpty(refPageId))
			return;

		ICatalogTreeModule catalogTreeModule = GaltaNorModule.getInstance().getCatalogTreeModule();
		ICatalogElement catalog = catalogTreeModule.getCatalogElementById(origPageId);
		if (catalog == null)
			throw new BOFException(GaltaNorErrorCode.PORTALPAGE_NOT_EXIST);
		if (!catalog.getType().equals(CatalogElementType.SELF_PORTAL_REF.name()))
			catalogTreeModule.changeCatalogElementType(catalog.getId(), CatalogElementType.SELF_PORTAL_REF.name());

		Portal p = (Portal) GaltaNorDAOFactory.getPortalDAO().load(origPageId);
		if (p == null)
			throw new BOFException(GaltaNorErrorCode.PORTALPAGE_NOT_EXIST);

		p.setContent(refPageId);
		GaltaNorDAOFactory.getPortalDAO().update(p);

	}

	/**
	 * An unknown id raises CATALOG_ELEMENT_NOT_FOUND. The content is reset to EMPTY_LAYOUT only
	 * when the element is currently a reference and has a Portal record, so an ordinary page keeps
	 * its layout. The type is set to SELF_PORTAL_PAGE in every case where the element exists.
	 */
	public void removeRef(String id) {
		ICatalogElement catalog = GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementById(id);
		if (catalog == null)
			throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND).setDetail(id);
		Portal p = (Portal) GaltaNorDAOFactory.getPortalDAO().load(catalog.getId());
		if (p != null && catalog.getType().equals(CatalogElementType.SELF_PORTAL_REF.name())) {
			p.setContent(EMPTY_LAYOUT);
			GaltaNorDAOFactory.getPortalDAO().update(p);
		}
		GaltaNorModule.getInstance().getCatalogTreeModule().changeCatalogElementType(catalog.getId(),
				CatalogElementType.SELF_PORTAL_PAGE.name());
	}

	public String getCommonLayout() {
		return "";
	}

	public void saveLayout(String layout) {
		throw new UnsupportedOperationException();
	}

	public void saveCommonLayout(String layout) {
		throw new UnsupportedOperationException();
	}

	public void deleteUserLayout() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The parent must exist or PORTALPAGE_NOT_EXIST is thrown. The new element is a folder of the
	 * given type, and order is applied right after creation. Its Portal record uses the same id. A
	 * SELF_PORTAL_REF page stores the layout argument as its target id. Every other type starts
	 * from EMPTY_LAYOUT and ignores that argument.
	 */
	public ICatalogElement createPortalPage(String parentNodeId, String name, String alias, String desc,
			CatalogElementType type, String layout, int order) {
		ICatalogTreeModule catalogTreeModule = GaltaNorModule.getInstance().getCatalogTreeModule();
		ICatalogElement catalog = catalogTreeModule.getCatalogElementById(parentNodeId);
		if (catalog == null)
			throw new BOFException(GaltaNorErrorCode.PORTALPAGE_NOT_EXIST);
		
		ICatalogElement newPage = catalogTreeModule.createFolder(parentNodeId, name, alias, desc, type.name(), false);
		catalogTreeModule.changeOrder(newPage.getId(), order);
		Portal p = new Portal();
		p.setId(newPage.getId());
		if (type == CatalogElementType.SELF_PORTAL_REF) {
			p.setContent(layout);
		} else
			p.setContent(EMPTY_LAYOUT);
		
		GaltaNorDAOFactory.getPortalDAO().save(p);
		return newPage;
	}

}
