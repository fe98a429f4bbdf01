/*
 * Keeps the table-relation graph of one business view: the ids of the tables placed in it and the
 * links between them. The links in effect are the data source's global links, loaded once through
 * the DAO, plus links added locally, minus global links marked deleted. The global store itself is
 * never changed. The editing methods (addTable, deleteTable, addLink, updateLink, deleteLink)
 * change only the local lists, which getXmlNode and the XML constructor persist. execute compares
 * the stored tables with those a TableLinksGraphBO computes from a set of fields.
 */
package com.galtanor.metadata;

import bof.BOFException;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.client.common.CommonService;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.ITable;
import com.galtanor.repository.ITableLink;
import com.galtanor.repository.TableLink;
import com.galtanor.util.ITableLinks;
import com.galtanor.util.TableLinkType;
import com.galtanor.util.TableType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BusinessViewTableLinksBO implements ITableLinks {
    public static final String ATTR_LAYOUT = "layout";
    public static final String EL_RELATION_GRAPH = "relation-graph";
    public static final String EL_ADDED_LINK = "added-link";
    public static final String EL_DELETED_LINK = "deleted-link";
    public static final String EL_TABLES = "tables";
    public static final String EL_TABLE = "table";
    public static final String ATTR_ID = "id";
    public static final String ATTR_TYPE = "type";

    private List<String> tables = new ArrayList<String>();
    /**
     * Null until first needed, then cached for this object's lifetime.
     */
    private List<TableLink> globalLinks = null;
    private List<BusinessViewLinkBO> addedLinks = new ArrayList<BusinessViewLinkBO>();
    /**
     * Holds only global links. A changed global link is recorded here and re-added as a local
     * copy.
     */
    private List<TableLink> deletedLinks = new ArrayList<TableLink>();
    private String layout = null;
    private SQLQuery parentQuery;
    private String dataSourceId = null;
    private HashMap<String, ITable> tempViews = new HashMap<String, ITable>();

	private List<TableLink> getGlobalLinks() {
		if(globalLinks == null){
			globalLinks = GaltaNorDAOFactory.getTableLinkDAO().getByDataSource(dataSourceId);
		}
		return globalLinks;
	}

	/**
	 * Built fresh on each call: global links, then added links, and deleted entries are removed
	 * using TableLink equality.
	 */
	public List<ITableLink> getAllLinks(){
        List<ITableLink> rtn = new ArrayList<ITableLink>();
		rtn.addAll(getGlobalLinks());
		
		rtn.addAll(addedLinks);
		rtn.removeAll(deletedLinks);

		return rtn;
    }

    /**
     * The data source id decides which global links getGlobalLinks loads.
     */
    public BusinessViewTableLinksBO(SQLQuery query) {
        this.parentQuery = query;
        this.dataSourceId = this.parentQuery.par.getDataSourceID();
    }
    
    /**
     * Reads the element that getXmlNode writes. The added-link and tables children must be
     * present, while deleted-link may be absent. Deleted links are stored as table-id pairs and
     * resolved again through getExistLink, and pairs with no matching stored link are dropped.
     */
    public BusinessViewTableLinksBO(Element node, SQLQuery query){
    	this.parentQuery = query;
        this.dataSourceId = this.parentQuery.par.getDataSourceID();

        // A null node leaves empty lists and a null layout.
        if(node == null)
            return;

        //for added link
        Element addedEls = (Element)node.getElementsByTagName(EL_ADDED_LINK).item(0);
        
        NodeList addedNodeList = addedEls.getElementsByTagName("link");
        for (int i=0;i<addedNodeList.getLength();i++){
        	  Element tmpNode = (Element)addedNodeList.item(i);
              addedLinks.add(new BusinessViewLinkBO(tmpNode));
        }
        
        //for deleted link
        Element deletedEls = (Element)node.getElementsByTagName(EL_DELETED_LINK).item(0);
        if(deletedEls != null){
            NodeList deletedNodeList = deletedEls.getElementsByTagName("link");
            for (int i=0;i < deletedNodeList.getLength();i++){
            	  Element tmpNode = (Element)deletedNodeList.item(i);
            	  String srcTableId = tmpNode.getAttribute("src-table-id");
            	  String destTableId = tmpNode.getAttribute("dest-table-id");
            	  TableLink tmpTableLink = GaltaNorDAOFactory.getTableLinkDAO().getExistLink(srcTableId, destTableId);
            	  if(tmpTableLink != null){
            		  this.deletedLinks.add(tmpTableLink);
            	  }      	  
            }
        }
        
        //for tables
        Element tablesEl = (Element)node.getElementsByTagName(EL_TABLES).item(0);
        NodeList tablesNodes = tablesEl.getElementsByTagName(EL_TABLE);
        for(int i=0;i<tablesNodes.getLength();i++){        	
        	 this.tables.add(((Element)tablesNodes.item(i)).getAttribute(ATTR_ID));
        }

       //for layout
        this.layout = node.getAttribute(ATTR_LAYOUT);
    }

    public Element getXmlNode(Document doc){
        Element rtn = doc.createElement(EL_RELATION_GRAPH);
        Element added = doc.createElement(EL_ADDED_LINK);
        rtn.appendChild(added);
        Element deleted = doc.createElement(EL_DELETED_LINK);
        rtn.appendChild(deleted);
        Element tables = doc.createElement(EL_TABLES);
        rtn.appendChild(tables);

        for(BusinessViewLinkBO tmpAdded:addedLinks){
            added.appendChild(tmpAdded.getXmlNode(doc));
        }

        // Deleted links are written as source and destination table ids, not link ids, matching
        // how the constructor resolves them.
        for(TableLink tmpDelLink:deletedLinks){
            Element delEl = doc.createElement("link");
            delEl.setAttribute("src-table-id", tmpDelLink.getSrcTable().getId());
            delEl.setAttribute("dest-table-id", tmpDelLink.getDestTable().getId());
            deleted.appendChild(delEl);
        }

        for(String tmpTableId:this.tables){
            Element tabEl = doc.createElement(EL_TABLE);
            tabEl.setAttribute(ATTR_ID, tmpTableId);
            tables.appendChild(tabEl);
        }

        rtn.setAttribute(ATTR_LAYOUT, layout);
        return rtn;
    }
    
    /**
     * Local links are passed through as-is, while each global link is wrapped in a TableLinkBO.
     */
    private void setAllRelations(TableLinksGraphBO graph){
    	List<ITableLink> tmpLinks = this.getAllLinks();
    	List<AbstractLinkBO> allRelations = new ArrayList<AbstractLinkBO>();
    	for(ITableLink tmpLink:tmpLinks){
    		if(tmpLink instanceof BusinessViewLinkBO){
    			allRelations.add((BusinessViewLinkBO)tmpLink);
    		} else 
    			allRelations.add(new TableLinkBO((TableLink)tmpLink));
    	}
    	graph.setAllRelations(allRelations);
    }

    /**
     * For Web Client
     * List    List of added Table IDs
     *         List of deleted Table IDs
     */
    public List execute(HashSet<AbstractFieldBO> fields){
        // Returns two lists: related tables not yet stored, then stored tables no longer related.
        // For example, stored {A,B} and related {B,C} give [[C],[A]]. tables itself is not
        // changed.
        TableLinksGraphBO graph = new TableLinksGraphBO();
        this.setAllRelations(graph);
        graph.setRelatedField(fields);        
        graph.execute();
        List rtn = new ArrayList();
        Set<String> curTableIDs = graph.getAllRelatedTableID();
        Set<String> tmpIDs = new HashSet<String>();
        tmpIDs.addAll(curTableIDs);
        tmpIDs.removeAll(tables);        
        List<String> addedTablesIDList = new ArrayList<String>();
        addedTablesIDList.addAll(tmpIDs);
        rtn.add(addedTablesIDList);
        
        tmpIDs = new HashSet<String>();
        tmpIDs.addAll(tables);
        tmpIDs.removeAll(curTableIDs);
        List<String> deletedTablesIDList = new ArrayList<String>();
        deletedTablesIDList.addAll(tmpIDs);
        rtn.add(deletedTablesIDList);   
        
        return rtn;
    }
    
    // 根据指定的表ID，获取相关所有的连接
    private List<ITableLink> getLinksByTableId(String tableID){
    	List<ITableLink> rtn = new ArrayList<ITableLink>();
    	for(ITableLink tmpLink:this.getAllLinks()){
    		// A link counts only when it touches tableID and both of its ends are in tables, so
    		// callers must run this while tableID is in the list.
    		if((tableID.equals(tmpLink.getSrcTable().getId()) ||
    				tableID.equals(tmpLink.getDestTable().getId())) &&
    				tables.contains(tmpLink.getSrcTable().getId()) &&
    				tables.contains(tmpLink.getDestTable().getId())
    				){
    			rtn.add(tmpLink);
    		}
    	}
    	return rtn;
    }
    
    // 根据指定的表ID，移除相关所有的连接
    private List<ITableLink> removeLinksByTableId(String tableID){
    	// Only local links are removed. Global links touching the table stay, but getTableLinks
    	// hides them once the table is gone.
    	List<ITableLink> rtn = new ArrayList<ITableLink>();
    	Iterator<BusinessViewLinkBO> it = addedLinks.iterator();
    	while(it.hasNext()){
    		ITableLink tmpLink = it.next();
    		if(tableID.equals(tmpLink.getSrcTable().getId()) ||
    				tableID.equals(tmpLink.getDestTable().getId())){
    			it.remove();
    			rtn.add(tmpLink);
    		}
    	}    	
    	return rtn;
    }

    public String addLink(String srcTableId, String srcFieldId, String destTableId, String destFieldId, TableLinkType linkType, String expression){
        BusinessViewLinkBO tmpLink = new BusinessViewLinkBO(srcTableId, srcFieldId, destTableId, destFieldId, 
        		linkType, expression);
        
        // Duplicates are checked only against local links and in either direction. A global link
        // between the same tables does not block the add.
        if(!this.exsistLink((List)this.addedLinks, srcTableId, destTableId)){
        	addedLinks.add(tmpLink);
        	return tmpLink.getId();
        }else{
        	throw new BOFException(GaltaNorErrorCode.TABLE_LINK_DUPLICATED);
        }
		
	}
    
    public boolean exsistLink(List<ITableLink> links, String srcTableId, String destTableId){
    	for(ITableLink tmpLink : links){
    		String tmpSrcTableId = tmpLink.getSrcTable().getId();
    		String tmpDestTableId = tmpLink.getDestTable().getId();
    		// Direction is ignored: (A,B) matches an existing (B,A).
    		if((srcTableId.equals(tmpSrcTableId) && destTableId.equals(tmpDestTableId)) || (srcTableId.equals(tmpDestTableId) && destTableId.equals(tmpSrcTableId)) ){
    			return true;
    		}
    	}
    	return false;
    }

    public List<ITable> getTables(){
        List<ITable> rtn = new ArrayList<ITable>();
        for(String tableID:tables){
            rtn.add(CommonService.getInstance().getTableInfo(tableID,null));
        }
        return rtn;
    }

    public List<ITableLink> getTableLinks(){
    	List<ITableLink> rtn = new ArrayList<ITableLink>();
    	for(ITableLink tmpLink:getAllLinks()){
    		// Keeps only links whose two ends are both tables of this view.
    		if(!this.tables.contains(tmpLink.getSrcTable().getId()) || !this.tables.contains(tmpLink.getDestTable().getId()))
    			continue;
    		rtn.add(tmpLink);
    	}
        return rtn;
    }

    public List<ITableLink> addTable(String tableId, TableType tableType){
        List<ITableLink> rtn = new ArrayList<ITableLink>();

        // An existing table returns an empty list. Otherwise the result holds the links now
        // joining the new table to tables already present.
        if(tables.contains(tableId))
            return rtn;

        tables.add(tableId);
        return this.getLinksByTableId(tableId);
    }

    public List<ITableLink> deleteTable(String tableId){

        // Links are collected before the table is removed, because getLinksByTableId needs both
        // ends still in tables.
        List<ITableLink> rtn = this.getLinksByTableId(tableId);
        tables.remove(tableId);
        this.removeLinksByTableId(tableId);
        return rtn;
    }

    /**
     * A local link is changed in place and keeps its id. A global link is marked deleted and
     * replaced by a local copy with a new id, which is returned, so callers must switch to that
     * id. An unknown id throws.
     */
    public String updateLink(String linkId, TableLinkType linkType, String expression){
        BusinessViewLinkBO tmp = (BusinessViewLinkBO)getAddedLinkById(linkId);
        if(tmp != null){
            tmp.setLinkType(linkType);
            tmp.setExpression(expression);
            return linkId;
        }else {
        	if(getGlobalLinkById(linkId) != null){
                TableLink tmpLink = getGlobalLinkById(linkId);
                this.deleteLink(linkId);
                return this.addLink(tmpLink.getSrcTable().getId(), tmpLink.getSrcField().getId(), tmpLink.getDestTable().getId(), tmpLink.getDestField().getId(), linkType, expression);
            }else{
            	throw new BOFException(GaltaNorErrorCode.TABLE_LINK_NOT_EXIST);
            }
        }
    }

    public ITableLink getAddedLinkById(java.lang.String linkId){
    	for(BusinessViewLinkBO tableLink : addedLinks){
    		if(tableLink.getId().equals(linkId))
    			return tableLink;
    	}
    	return null;
    }

    public TableLink getGlobalLinkById(java.lang.String linkId){
    	for(TableLink tableLink : getGlobalLinks()){
    		if(tableLink.getId().equals(linkId))
    			return tableLink;
    	}
    	return null;
    }

    /**
     * An unknown id changes nothing. A global id is recorded as deleted even if it was already
     * recorded.
     */
    public void deleteLink(java.lang.String linkId){
        ITableLink tmpLink = getAddedLinkById(linkId);
        if(tmpLink != null){
            addedLinks.remove(tmpLink);
        }

        tmpLink = getGlobalLinkById(linkId);
        if(tmpLink != null){
            deletedLinks.add((TableLink)tmpLink);
        }
    }

    /**
     * 只保存布局信息
     */
    public String save(String layout, String name, String alias, String desc, boolean showInTree){
        this.layout = layout;

        return null;
    }

    /**
     * Update layout
     */
    public void update(String layout){
        this.layout = layout;
    }

    public List<ITableLink> autoAddLinksByForeignKey(){
        // None of the three automatic link builders is supported for a business view, and each
        // throws.
        throw new UnsupportedOperationException();
    }
    public List<ITableLink> autoAddLinksByColumnsName(){
        throw new UnsupportedOperationException();
    }
    public List<ITableLink> autoAddLinksByColumnsAlias(){
        throw new UnsupportedOperationException();
    }

    public java.lang.String getLayout(){
        return this.layout;
    }

    public java.lang.String getAlias(){
        return null;
    }

    public java.lang.String getDesc(){
       return null;
    }

    public java.lang.String getName(){
        return null;
    }
    

	public ITableLink getTableLinkById(String linkId) {
		// Local links are searched first, so a local id takes precedence over a global one.
		ITableLink rtn = this.getAddedLinkById(linkId);
		if(rtn != null)
			return rtn;
		rtn = this.getGlobalLinkById(linkId);
		if(rtn != null)
			return rtn;
		return null;
	}
}
