/*
 * Gives the client portal page operations for editing, viewing and managing pages. Most methods
 * hand off to the PortalServiceHelper singleton. The view-resolution methods work directly on the
 * catalog tree module and the portal DAO. A catalog element of type SELF_PORTAL_REF keeps, in the
 * content of the Portal record with the same id, the id of another catalog element. These methods
 * follow that one hop to return the target or its children.
 */
package com.galtanor.client.portal;

import bof.catalogtree.ICatalogElement;
import bof.catalogtree.ICatalogTreeModule;
import bof.framework.IModule;
import bof.oltp.GaltaNorModule;
import bof.util.StringUtil;
import bof.util.UUIDGenerator;

import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.Portal;
import com.galtanor.util.CatalogElementType;

import java.util.List;

public class PortalService implements IModule {
	/**
	 * Created by the first getInstance call and returned by every later call.
	 */
	private static PortalService _instance;

	public void activate() {
	}

	public static PortalService getInstance() {
		if (_instance == null)
			_instance = new PortalService();
		return _instance;
	}

	protected PortalService() {
	}
/*-------------------------------------portal edit-------------------------------------------------*/
	public List<? extends ICatalogElement> getEditRootElements() {
		return PortalServiceHelper.getInstance().getPortalEditRootElements();
	}

	public String getLayout(String portalPageId) {
		return PortalServiceHelper.getInstance().getLayout(portalPageId);
	}

	public void updateLayout(String portalPageId, String layout) {
		PortalServiceHelper.getInstance().updateLayout(portalPageId, layout);
	}

	public void addReportToLayout(List<String> portalPageIdList, String reportId, String reportName) {
		PortalServiceHelper.getInstance().addReportToLayout(portalPageIdList, reportId, reportName);
	}

/*------------------------------------portal view--------------------------------------------------*/
	public List<? extends ICatalogElement> getPortalViewRootElements() {

		return PortalServiceHelper.getInstance().getPortalViewRootElements();
	}

	public List<? extends ICatalogElement> getPortalViewChildElements(String nodeID) {
		return PortalServiceHelper.getInstance().getPortalViewChildElements(nodeID);
	}

	/**
	 * Builds the current user's personal page id the same way PortalServiceHelper does when it
	 * creates that page, so the two must stay in step. An empty refPageId makes the helper return
	 * without change. A personal page that has not been created yet makes it throw
	 * PORTALPAGE_NOT_EXIST.
	 */
	public void setSelfPageRootPageToRef(String refPageId) {
		String userId = GaltaNorModule.getInstance().getStateModule().getCurrentUser().getId();
		String selfPortalId = "SELF_PORTAL_" + userId;
		PortalServiceHelper.getInstance().setPageToRef(selfPortalId, refPageId);
	}

/*------------------------------------portal manage------------------------------------------------*/
	public void setPageToRef(String origPageId, String refPageId) {
		PortalServiceHelper.getInstance().setPageToRef(origPageId, refPageId);
	}

	public void removeRef(String id) {
		PortalServiceHelper.getInstance().removeRef(id);
	}

	/**
	 * Deletes the ids one by one in list order. If a deletion throws, the remaining ids are not
	 * processed and the earlier deletions stay done.
	 */
	public void deleteNodes(List<String> idList) {
		ICatalogTreeModule catalogTreeModule = GaltaNorModule.getInstance().getCatalogTreeModule();
		for (String id : idList) {
			catalogTreeModule.deleteCatalogElement(id);
		}
	}

	/**
	 * Only generates an id; nothing is created or stored under it.
	 */
	public String getTempId() {
		return UUIDGenerator.generate();
	}

	public String getCommonLayout() {
		return PortalServiceHelper.getInstance().getCommonLayout();
	}

	public void saveLayout(String layout) {
		PortalServiceHelper.getInstance().saveLayout(layout);
	}

	public void saveCommonLayout(String layout) {
		PortalServiceHelper.getInstance().saveCommonLayout(layout);
	}

	public void deleteUserLayout() {
		PortalServiceHelper.getInstance().deleteUserLayout();
	}

	/**
	 * Returns null for a null or empty id or an unknown element. For a SELF_PORTAL_REF element,
	 * the Portal content is read as a target id and the target is returned instead. For example,
	 * an element of that type whose content is "P7" yields element P7, or null if P7 does not
	 * exist.
	 */
	public ICatalogElement getViewPortalElement(String parentNodeId) {
		if (StringUtil.isNullOrEmpty(parentNodeId))
			return null;

		ICatalogElement catalog = GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementById(
				parentNodeId);
		if (catalog == null)
			return null;

		if (catalog.getType().equals(CatalogElementType.SELF_PORTAL_REF.name())) {
			String refId = (((Portal) GaltaNorDAOFactory.getPortalDAO().load(catalog.getId()))).getContent();//not id
			ICatalogElement refCatalog = GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementById(
					refId);
			if (refCatalog == null)
				return null;
			return refCatalog;
		} else {
			return catalog;
		}
	}

	/**
	 * Resolves the node the same way as getViewPortalElement, then lists the children of the
	 * resolved element. Only one hop is followed, so a reference that points at another reference
	 * yields that second reference's own children.
	 */
	public List<? extends ICatalogElement> getViewPortalChildElements(String parentNodeId) {
		if (StringUtil.isNullOrEmpty(parentNodeId))
			return null;

		ICatalogTreeModule catalogTreeModule = GaltaNorModule.getInstance().getCatalogTreeModule();
		ICatalogElement catalog = catalogTreeModule.getCatalogElementById(parentNodeId);
		if (catalog == null)
			return null;

		if (catalog.getType().equals(CatalogElementType.SELF_PORTAL_REF.name())) {
			String refId = (((Portal) GaltaNorDAOFactory.getPortalDAO().load(catalog.getId()))).getContent();//not id
			ICatalogElement refCatalog = catalogTreeModule.getCatalogElementById(refId);
			if (refCatalog == null)
				return null;
			List<? extends ICatalogElement> refChildren = catalogTreeModule.getChildElements(refCatalog.getId());
			return refChildren;
		} else {
			List<? extends ICatalogElement> children = catalogTreeModule.getChildElements(catalog.getId());
			return children;
		}
	}

    /**
     * The order value goes to the catalog tree ordering. For SELF_PORTAL_REF pages the helper
     * stores layout as the referenced page id, not as layout XML.
     */
    public ICatalogElement createPortalPage(String parentNodeId, String name, String alias, String desc, CatalogElementType type,
			String layout, int order) {
		return PortalServiceHelper.getInstance().createPortalPage(parentNodeId, name, alias, desc, type, layout, order);
	}
}
