/*
 * Collects the catalog search results of every resource that a list of catalog elements depends
 * on, following references transitively. getReferencedResource walks the caller's id list with a
 * ListIterator and picks the referenced ids by element type. Two private methods supply the ids
 * referenced by business views and simple reports. A third handles pages together with their
 * ancestor pages. Each new id is added to the result set and inserted into the same id list, so
 * the list acts both as the work queue and as the visited set. All lookups go through the catalog
 * tree module of a shared eagerly created instance.
 */
package com.galtanor.catalogtree;

import bof.BOFException;
import bof.catalogtree.ICatalogElement;
import bof.catalogtree.ICatalogSearchResult;
import bof.catalogtree.ICatalogTreeModule;
import bof.catalogtree.IGetRelyResource;
import bof.oltp.GaltaNorModule;
import bof.util.StringUtil;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.metadata.BusinessViewBO;
import com.galtanor.metadata.BusinessViewCalcFieldBO;
import com.galtanor.metadata.CalcFieldBO;
import com.galtanor.migrate.ExportResources;
import com.galtanor.report.SimpleReportBO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class ExportHelper {
	
	private static final Logger log = Logger.getLogger(ExportHelper.class);
	
	private static ExportHelper instance = new ExportHelper();
	
	private ICatalogTreeModule catalogTreeModule = GaltaNorModule.getInstance()
	.getCatalogTreeModule();
	
	public static ExportHelper getInstance() {
		return instance;
	}
	
	/**
	 * The id list is changed in place, so it must support ListIterator.add. The returned set holds
	 * only resources reached as references, not the starting elements.
	 */
	public Set<ICatalogSearchResult> getReferencedResource(List<String> idList) {
		Set<ICatalogSearchResult> result = new HashSet<ICatalogSearchResult>();
		ListIterator<String> it = idList.listIterator();
		String id;
		ICatalogElement element;
		List<String> refIdList;
		ICatalogSearchResult csr =null;
		while(it.hasNext()){
			id = it.next();
			element = catalogTreeModule.getCatalogElementById(id);
			// Ids with no catalog element are skipped without error.
			if(element==null)
				continue;
			String elementType = element.getType();
			try{
				if("SIMPLE_REPORT".equals(elementType)) {//简单报表
					String bizViewId = getSimpleReportReferenced(id);
					// The contains scan on idList is what stops ids from being revisited,
					// including cycles.
					if (!idList.contains(bizViewId)) {
						csr = catalogTreeModule.getSearchResultByElementId(bizViewId);
						// A reference with no search result is neither returned nor added to
						// idList, so its own references are never walked.
						if(csr==null) continue;
						
						result.add(csr);
						// add inserts before the cursor and previous steps back onto it, so the
						// next loop pass handles the new id. Example: with [R], where report R
						// uses view V, the list becomes [R,V] and the next pass walks V's data
						// source.
						it.add(bizViewId);
						it.previous();
					}
				} else if ("BUSINESS_VIEW".equals(elementType)//查询视图或文本视图
						|| "PROC_BUSINESS_VIEW".equals(
								elementType) || "TEXT_BUSINESS_VIEW"
								 .equals(elementType)
								 || "RAWSQL_BUSINESS_VIEW".equals(
									elementType)) {
					// When several ids are inserted and stepped back one after another, the last
					// one inserted is visited first.
					refIdList = getBusinessViewReferenced(id);
					for (String refId : refIdList) {
						if (!idList.contains(refId)) {
							csr = catalogTreeModule.getSearchResultByElementId(refId);
							if(csr==null) {
								System.out.println(refId);
								continue;
							}
							result.add(csr);
							it.add(refId);
							it.previous();
						}
					}
				} else if ("Dashboard".equals(elementType)
						|| "DashboardMap".equals(elementType)) {  //仪表板
					// 查询所引用的视图id
					String bizViewId = ((IGetRelyResource) ExportResources.getRelyResource().get("Dashboard")).getBusinessViewId(id);
					// DashboardMap also resolves its view through the "Dashboard" provider.
					if (!idList.contains(bizViewId)) {
						csr = catalogTreeModule.getSearchResultByElementId(bizViewId);
						if(csr==null) continue;
						
						result.add(csr);
						it.add(bizViewId);
						it.previous();
					}
					
				} else if ("PAGE".equals(elementType)) {
					// The page method shares the iterator, so the ids it inserts with a step back
					// are walked by this loop too.
					getPageReferencedResource(idList, id, result, csr, it);
				} else if (StringUtil.equals("OLAP_REPORT", elementType) || StringUtil.equals("OLAP_PARAM", elementType)) {  //OLAP报表 || 多维模型
					// The element type is passed on so the "OlapReport" provider can tell a report
					// from a model.
					refIdList = ((IGetRelyResource) ExportResources.getRelyResource().get("OlapReport")).getReferencedIdsById(elementType, id);
					for (String refId : refIdList) {
						if (!idList.contains(refId)) {
							csr = catalogTreeModule.getSearchResultByElementId(refId);
							if(csr==null) continue;
							
							result.add(csr);
							it.add(refId);
							it.previous();
						}
					}
				}
			  
			}catch(Exception e){
				e.printStackTrace();
				// Any failure, a BOFException included, ends the whole walk and is rethrown as
				// CATALOG_ELEMENT_NOT_FOUND, with the element's alias and id in the detail.
				throw new BOFException(
						GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND).setDetail(
						"\n处理资源 "+element.getAlias()+" 时发生异常，原因：\n"
								+ e.getMessage()+"\n"+id);
			}
		}
		return result;
	}
	
	/**
	 * Order is data source id, then parameter ids, then both kinds of calc field ids; repeated ids
	 * are dropped by the caller's contains check.
	 */
	private List<String> getBusinessViewReferenced(String id){
		List<String> result = new ArrayList<String>();
		BusinessViewBO view = new BusinessViewBO(id);
		result.add(view.getDataSourceID());
		result.addAll(view.getParameterIDList());
		for(BusinessViewCalcFieldBO field:view.getBusinessViewCalcFields()){
			result.add(field.getId());
		}
		for (CalcFieldBO field:view.getCalcFields()){
			result.add(field.getId());
		}
		return result;
	}
	
	/**
	 * The report is closed before its view id is returned.
	 */
	private String getSimpleReportReferenced(String id) {
		SimpleReportBO report = new SimpleReportBO(id);
		String resId = report.getBusinessViewId();
		report.close();
		return resId;
	}
	
	private void getPageReferencedResource(List<String> idList, String pageId,
			Set<ICatalogSearchResult> result, ICatalogSearchResult catalog, ListIterator<String> it) {
		// Portlets are inserted with a step back, so the outer loop walks each of them in turn.
		List<String> portletIdList = ((IGetRelyResource) ExportResources.getRelyResource().get("Dashboard")).getAllResIdInPage(pageId);
		// 获取其Portlet
		for (String portletId : portletIdList) {
			if (!idList.contains(portletId)) {//防止重复
			
				// 加入结果集合
				catalog = catalogTreeModule
						.getSearchResultByElementId(portletId);
				if(catalog==null) continue;
				result.add(catalog);
				it.add(portletId);
				it.previous();
			}
		}
		/**
		 * 查找页面的所有交互
		 */
		List<String> interactIdList = ((IGetRelyResource) ExportResources.getRelyResource().get("Dashboard"))
				.getAllInteractByPageId(pageId);
		for (String interactId : interactIdList) {
			if (!idList.contains(interactId)) {//防止重复
				catalog = catalogTreeModule.getSearchResultByElementId(interactId);
				if(catalog==null) continue;
				result.add(catalog);
				// Interactions are inserted without a step back, so the cursor is already past
				// them. They are recorded in idList and returned, but their own references are not
				// walked.
				it.add(interactId);
			}
		}
		/**
		 * 查找上级
		 */
		ICatalogElement parentElemet = catalogTreeModule.getParentCatalogElement(pageId);
		// Recursion climbs while the parent is a PAGE, collecting each ancestor's portlets and
		// interactions, and stops at the first parent of any other type.
		if (null != parentElemet && parentElemet.getType().equals("PAGE") ) {
			String parentId = parentElemet.getId();
			catalog = catalogTreeModule.getSearchResultByElementId(parentId);
			if(catalog != null ){
				result.add(catalog);
			}
			// The parent id is inserted even when it has no search result, and with no idList
			// check.
			it.add(parentId);
			getPageReferencedResource(idList, parentId, result, catalog, it);
		}
	}

}
