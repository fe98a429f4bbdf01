/*
 * Holds an editable set of tables from one data source and the join links between them, and tracks
 * link edits in three lists until they are written to the store. existLinks holds stored links,
 * addedLinks holds new links not yet saved, and removedLinks holds stored links marked for
 * deletion. addTableLink routes every candidate link through these lists: it rejects a second link
 * between the same two tables and revives a removed link rather than adding a copy. Links come
 * from addLink, from matching field names or aliases, or from JDBC foreign-key metadata. save and
 * update both call saveLinks before writing the view record, and update needs viewId, which comes
 * from the loading constructor or a prior save.
 */
package com.galtanor.basicdata;

import bof.BOFException;
import bof.catalogtree.ICatalogElement;
import bof.catalogtree.PurviewType;
import bof.connectionpool.ConnectionPool;
import bof.oltp.GaltaNorModule;
import bof.util.StringUtil;
import bof.util.UUIDGenerator;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.repository.BasicField;
import com.galtanor.repository.BasicTable;
import com.galtanor.repository.DataSource;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.ITable;
import com.galtanor.repository.ITableLink;
import com.galtanor.repository.TableLink;
import com.galtanor.repository.TableLinkDAO;
import com.galtanor.repository.TableLinkView;
import com.galtanor.util.CatalogElementType;
import com.galtanor.util.ITableLinks;
import com.galtanor.util.TableLinkType;
import com.galtanor.util.TableType;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class TableLinksViewBO implements ITableLinks {

	private static final Logger log = Logger.getLogger(TableLinksViewBO.class);

	private DataSource dataSource;
	private List<BasicTable> tables = new ArrayList<BasicTable>();
	/**
	 * Stored links touching the tables in the set; entries marked for deletion stay here until
	 * saveLinks runs.
	 */
	private List<TableLink> existLinks = new ArrayList<TableLink>();
	/**
	 * New links not yet written; saveLinks inserts them and then moves them into existLinks.
	 */
	private List<TableLink> addedLinks = new ArrayList<TableLink>();
	/**
	 * Stored links queued for deletion; getTableLinks subtracts them and addTableLink can revive
	 * them.
	 */
	private List<TableLink> removedLinks = new ArrayList<TableLink>();
	private String layout;
	private String name = "";
	private String alias = "";
	private String desc = "";
	/**
	 * Id of the persisted view record; it is null for a view built from a data source until save
	 * assigns it.
	 */
	private String viewId;

	TableLinksViewBO(DataSource ds) {
		this.dataSource = ds;
		dataSource.getDriver();
	}

	/**
	 * Rebuilds a stored view, throwing META_LINK_VIEW_NOT_EXIST if the record is missing. Each id
	 * in the comma-separated table list goes through addTable, which also collects stored links
	 * among those tables. For "a,b," StringTokenizer yields only a and b, so the trailing comma
	 * written by getTableListStr adds no empty id.
	 */
	TableLinksViewBO(String viewId) {
		this.viewId = viewId;

		TableLinkView view = GaltaNorDAOFactory.getTableLinkViewDAO().load(viewId);
		if (view == null) {
			throw new BOFException(GaltaNorErrorCode.META_LINK_VIEW_NOT_EXIST);
		}
		this.dataSource = view.getDataSource();
		dataSource.getDriver();

		if (view.getTableList() != null) {
			StringTokenizer st = new StringTokenizer(view.getTableList(), ",");
			while (st.hasMoreTokens()) {
				addTable(st.nextToken(), TableType.BASIC_TABLE);
			}
		}
		this.layout = view.getLayout();
		this.name = view.getName();
		this.alias = view.getAlias();
		this.desc = view.getDesc();
	}

	/**
	 * Returns the internal list itself rather than a copy, so a caller's changes alter this view's
	 * table set.
	 */
	public List<ITable> getTables() {
		return (List) tables;
	}

	/**
	 * Adds a table and returns the stored links that join it to tables already in the set. Returns
	 * null if the id is unknown or the table is already present.
	 */
	public List<ITableLink> addTable(String tableId, TableType type) {
		BasicTable table = GaltaNorDAOFactory.getBasicTableDAO().load(tableId);
		if (table == null) {
			return null;
		}
		// Keeps only the fields that also appear as child catalog elements of the table, in
		// catalog order; fields with no matching child are dropped.
		List<? extends ICatalogElement> lst=GaltaNorModule.getInstance().getCatalogTreeModule().getChildElements(tableId);
		List<BasicField> tmpFields = table.getFields();
		List<BasicField> fields = new ArrayList<BasicField>();
		for(int i=0;i<lst.size();i++){
			for(int j=0;j<tmpFields.size();j++){
				if(tmpFields.get(j).getId().equals(lst.get(i).getId())){
					fields.add(tmpFields.get(j));
					break;
				}
				
			}
		}
		table.setFields(fields);
		
		
		boolean exist = false;
		for (Iterator<BasicTable> tablesIt = tables.iterator(); tablesIt.hasNext();) {
			if (table.getId().equals(tablesIt.next().getId())) {
				exist = true;
			}
		}
		if (exist) {
			return null;
		}
		table = GaltaNorDAOFactory.getBasicTableDAO().load(table.getId());
		List<TableLink> list = GaltaNorDAOFactory.getTableLinkDAO().getByTable(table.getId());
		List<TableLink> result = new ArrayList<TableLink>();
		// A link is kept once for each table already in the set that it names as source or
		// destination. The new table is appended only after this loop, so it does not count toward
		// the match.
		for (TableLink link : list) {
			for (BasicTable tmpTable : tables) {
				if (tmpTable.getId().equals(link.getSrcTable().getId())
						|| tmpTable.getId().equals(link.getDestTable().getId())) {
					result.add(link);
				}
			}
		}
		if (table.getFields() != null) {
			table.getFields().size();
		}
		tables.add(table);
		// These links count as stored, not pending, so saveLinks updates them rather than
		// inserting them.
		existLinks.addAll(result);

		return (List) result;

	}

	/**
	 * Two links are the same when they join the same pair of tables in either direction. Fields
	 * are not compared, so a second A–B link on other columns still counts as a duplicate.
	 */
	private boolean tableLinkEquals(TableLink srcLink, TableLink destLink) {

		if (srcLink.getSrcTable().equals(destLink.getSrcTable())
				&& srcLink.getDestTable().equals(destLink.getDestTable())) {
			return true;
		}
		if (srcLink.getSrcTable().equals(destLink.getDestTable())
				&& srcLink.getDestTable().equals(destLink.getSrcTable())) {
			return true;
		}

		return false;
	}

	/**
	 * Links each field to the first earlier field with the same name, scanning tables in list
	 * order. With tables A, B and C that each have an id field, both B.id and C.id link from A.id
	 * as inner joins. Links that addTableLink rejects are left out of the result.
	 */
	public List<ITableLink> autoAddLinksByColumnsName() {

		Map<String, BasicField> columnNameMapping = new HashMap<String, BasicField>();
		List<TableLink> result = new ArrayList<TableLink>();
		for (BasicTable table : tables) {
			for (BasicField field : table.getFields()) {
				String name = field.getName();

				BasicField sameNameField = columnNameMapping.get(name);
				if (sameNameField == null) {
					columnNameMapping.put(name, field);
					continue;
				}

				TableLink link = new TableLink();
				link.setId(UUIDGenerator.generate());
				link.setSrcTable(sameNameField.getTable());
				link.setSrcField(sameNameField);
				link.setDestTable(field.getTable());
				link.setDestField(field);
				link.setLinkType(TableLinkType.InnerJoin);
				if (addTableLink(link)) {
					result.add(link);
				}
			}
		}

		return (List) result;
	}

	/**
	 * Works like autoAddLinksByColumnsName but keys on the field alias, falling back to the name
	 * when the alias is null or empty, so fields with different names but equal aliases get
	 * joined.
	 */
	public List<ITableLink> autoAddLinksByColumnsAlias() {

		Map<String, BasicField> columnNameMapping = new HashMap<String, BasicField>();
		List<TableLink> result = new ArrayList<TableLink>();
		for (BasicTable table : tables) {
			for (BasicField field : table.getFields()) {
				String alias = field.getAlias();
				if(StringUtil.isNullOrEmpty(alias)){
					alias = field.getName();
				}
				BasicField sameNameField = columnNameMapping.get(alias);
				if (sameNameField == null) {
					columnNameMapping.put(alias, field);
					continue;
				}

				TableLink link = new TableLink();
				link.setId(UUIDGenerator.generate());
				link.setSrcTable(sameNameField.getTable());
				link.setSrcField(sameNameField);
				link.setDestTable(field.getTable());
				link.setDestField(field);
				link.setLinkType(TableLinkType.InnerJoin);
				if (addTableLink(link)) {
					result.add(link);
				}
			}
		}

		return (List) result;
	}

	/**
	 * For each table, reads its imported keys from JDBC metadata. When the referenced table is
	 * also in the set, matched by schema and name, it adds a link from the foreign-key field to
	 * the primary-key field. BOFException passes through unchanged, any other failure becomes
	 * META_GET_FOREIGN_KEY_ERROR, and the pooled connection is closed in finally.
	 */
	public List<ITableLink> autoAddLinksByForeignKey() {
		List<TableLink> result = new ArrayList<TableLink>();

		Connection conn = null;
		try {
			conn = ConnectionPool.getInstance().getConnection(dataSource);
			DatabaseMetaData meta = conn.getMetaData();

			for (BasicTable fkTable : tables) {
				ResultSet rs = meta.getImportedKeys(conn.getCatalog(), fkTable.getSchema(), fkTable.getName());
				while (rs.next()) {
					String schema = rs.getString("PKTABLE_SCHEM");
					String name = rs.getString("PKTABLE_NAME");
					for (BasicTable pkTable : tables) {
						if (StringUtil.equals(schema, pkTable.getSchema())
								&& StringUtil.equals(name, pkTable.getName())) {
							String pkColumnName = rs.getString("PKCOLUMN_NAME");
							String fkColumnName = rs.getString("FKCOLUMN_NAME");
							TableLink link = addForeignLink(fkTable, pkTable, pkColumnName, fkColumnName);
							if (link != null) {
								result.add(link);
							}
						}
					}
				}
				rs.close();
			}
		} catch (BOFException e) {
			throw e;
		} catch (Exception e) {
			throw new BOFException(GaltaNorErrorCode.META_GET_FOREIGN_KEY_ERROR, e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					log.error("Close connection fail.", e);
				}
			}
		}

		return (List) result;
	}

	/**
	 * Finds both columns by exact name among the tables' filtered fields. Returns null when either
	 * column is absent or when addTableLink rejects the link as a duplicate.
	 */
	private TableLink addForeignLink(BasicTable fkTable, BasicTable pkTable, String pkColumnName, String fkColumnName) {
		BasicField pkField = null;

		for (BasicField field : pkTable.getFields()) {
			if (field.getName().equals(pkColumnName)) {
				pkField = field;
				break;
			}
		}

		BasicField fkField = null;
		for (BasicField field : fkTable.getFields()) {
			if (field.getName().equals(fkColumnName)) {
				fkField = field;
				break;
			}
		}

		if ((pkField == null) || (fkField == null)) {
			return null;
		}

		TableLink link = new TableLink();
		link.setId(UUIDGenerator.generate());
		link.setSrcTable(fkTable);
		link.setSrcField(fkField);
		link.setDestTable(pkTable);
		link.setDestField(pkField);
		link.setLinkType(TableLinkType.InnerJoin);
		if (addTableLink(link)) {
			return link;
		}

		return null;
	}

	/**
	 * Builds a link from ids and throws if any table or field does not load. Throws
	 * META_DUPLICATE_LINK when the two tables are already linked. Returns the new id, or the old
	 * id when the link revives one marked for deletion.
	 */
	public String addLink(String srcTableId, String srcFieldId, String destTableId, String destFieldId,
			TableLinkType linkType, String expression) {
		TableLink link = new TableLink();
		link.setId(UUIDGenerator.generate());

		BasicTable table = GaltaNorDAOFactory.getBasicTableDAO().load(srcTableId);
		if (table == null) {
			throw new BOFException(GaltaNorErrorCode.META_BASE_TABLE_NOT_EXIST);
		}
		link.setSrcTable(table);

		BasicField field = GaltaNorDAOFactory.getBasicFieldDAO().load(srcFieldId);
		if (field == null) {
			throw new BOFException(GaltaNorErrorCode.META_BASE_FIELD_NOT_EXIST);
		}
		link.setSrcField(field);

		table = GaltaNorDAOFactory.getBasicTableDAO().load(destTableId);
		if (table == null) {
			throw new BOFException(GaltaNorErrorCode.META_BASE_TABLE_NOT_EXIST);
		}
		link.setDestTable(table);

		field = GaltaNorDAOFactory.getBasicFieldDAO().load(destFieldId);
		if (field == null) {
			throw new BOFException(GaltaNorErrorCode.META_BASE_FIELD_NOT_EXIST);
		}
		link.setDestField(field);

		link.setLinkType(linkType);
		link.setExpression(expression);

		if (addTableLink(link)) {
			return link.getId();
		} else {
			throw new BOFException(GaltaNorErrorCode.META_DUPLICATE_LINK);
		}
	}

	/**
	 * A link that matches one pending deletion cancels the deletion and takes over its id. It also
	 * copies its tables, fields, type and expression into the matching existLinks entry. For
	 * example, deleting A→B and then adding B→A reuses the old id and reverses the stored link.
	 * Otherwise the link is rejected if it matches any pending or stored link, and queued if not.
	 */
	private boolean addTableLink(TableLink link) {
		for (Iterator<TableLink> it = removedLinks.iterator(); it.hasNext();) {
			TableLink removedLink = it.next();
			if (tableLinkEquals(removedLink, link)) {
				it.remove();

				link.setId(removedLink.getId());
				for (TableLink existLink : existLinks) {
					if (existLink.getId().equals(link.getId())) {
						existLink.setSrcField(link.getSrcField());
						existLink.setSrcTable(link.getSrcTable());
						existLink.setDestField(link.getDestField());
						existLink.setDestTable(link.getDestTable());
						existLink.setExpression(link.getExpression());
						existLink.setLinkType(link.getLinkType());
						break;
					}
				}

				return true;
			}
		}

		for (Iterator<TableLink> it = addedLinks.iterator(); it.hasNext();) {
			if (tableLinkEquals(it.next(), link)) {
				return false;
			}
		}

		for (Iterator<TableLink> it = existLinks.iterator(); it.hasNext();) {
			if (tableLinkEquals(it.next(), link)) {
				return false;
			}
		}

		addedLinks.add(link);

		return true;
	}

	/**
	 * A pending link is dropped outright, while a stored one is queued in removedLinks and stays
	 * in existLinks until saveLinks.
	 */
	public void deleteLink(String linkId) {
		for (Iterator<TableLink> it = addedLinks.iterator(); it.hasNext();) {
			TableLink link = it.next();
			if (link.getId().equals(linkId)) {
				it.remove();
			}
		}

		for (Iterator<TableLink> it = removedLinks.iterator(); it.hasNext();) {
			TableLink link = it.next();
			if (link.getId().equals(linkId)) {
			}
		}
		for (Iterator<TableLink> it = existLinks.iterator(); it.hasNext();) {
			TableLink link = it.next();
			if (link.getId().equals(linkId)) {
				removedLinks.add(link);
			}
		}
	}

	/**
	 * Removes the table and strips every link naming it from all three lists, returning those
	 * links, or null if the table was not in the set. A stored link already marked for deletion
	 * sits in both existLinks and removedLinks, so it appears twice in the result.
	 */
	public List<ITableLink> deleteTable(String tableId) {
		boolean removed = false;
		for (Iterator<BasicTable> it = tables.iterator(); it.hasNext();) {
			if (tableId.equals(it.next().getId())) {
				it.remove();
				removed = true;
			}
		}
		if (!removed) {
			return null;
		}

		List<TableLink> result = new ArrayList<TableLink>();
		for (Iterator<TableLink> it = existLinks.iterator(); it.hasNext();) {
			TableLink link = it.next();
			if (link.getSrcTable().getId().equals(tableId) || link.getDestTable().getId().equals(tableId)) {
				it.remove();
				result.add(link);
			}
		}
		for (Iterator<TableLink> it = addedLinks.iterator(); it.hasNext();) {
			TableLink link = it.next();
			if (link.getSrcTable().getId().equals(tableId) || link.getDestTable().getId().equals(tableId)) {
				it.remove();
				result.add(link);
			}
		}
		for (Iterator<TableLink> it = removedLinks.iterator(); it.hasNext();) {
			TableLink link = it.next();
			if (link.getSrcTable().getId().equals(tableId) || link.getDestTable().getId().equals(tableId)) {
				it.remove();
				result.add(link);
			}
		}

		return (List) result;
	}

	public String getLayout() {
		return layout;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		// Falls back to the name only when alias is null; an empty alias is returned as is.
		if (null == alias) {
			return getName();
		}
		return alias;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * Merges stored and pending links, then drops those marked for deletion; removeAll compares
	 * entries with TableLink's equals method.
	 */
	public List<ITableLink> getTableLinks() {
		List<TableLink> result = new ArrayList<TableLink>();
		result.addAll(existLinks);
		result.addAll(addedLinks);
		result.removeAll(removedLinks);
		return (List) result;
	}

	/**
	 * Sets the type and expression on every pending or stored link with this id, including one
	 * marked for deletion. An unknown id changes nothing and is still returned.
	 */
	public String updateLink(String linkId, TableLinkType linkType, String expression) {
		for (Iterator<TableLink> it = addedLinks.iterator(); it.hasNext();) {
			TableLink link = it.next();
			if (link.getId().equals(linkId)) {
				link.setLinkType(linkType);
				link.setExpression(expression);
			}
		}

		for (Iterator<TableLink> it = existLinks.iterator(); it.hasNext();) {
			TableLink link = it.next();
			if (link.getId().equals(linkId)) {
				link.setLinkType(linkType);
				link.setExpression(expression);
			}
		}

		return linkId;
	}

	/**
	 * Throws CATALOG_ELEMENT_NOT_FOUND when the record is gone. It checks write access on the
	 * catalog node, if there is one, before anything is written. Links are saved before the table
	 * list and layout.
	 */
	public void update(String layout) {

		TableLinkView view = GaltaNorDAOFactory.getTableLinkViewDAO().load(viewId);
		if (view == null) {
			throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
		}
		ICatalogElement viewElement = GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementById(viewId);
		if (viewElement != null) {
			GaltaNorModule.getInstance().getCatalogTreeModule().assertAccessible(viewElement.getId(), PurviewType.WRITE);
		}
		this.layout = layout;

		saveLinks();
		view.setTableList(getTableListStr());
		view.setLayout(layout);
		GaltaNorDAOFactory.getTableLinkViewDAO().update(view);
	}

	/**
	 * Always stores a new view record with a fresh id, even if viewId already names one. With
	 * showInTree, the LINK_VIEWS child of the data source's catalog node is resolved first, so a
	 * missing node aborts before any link is written. The view node is created under it only after
	 * the record is saved.
	 */
	public String save(String layout, String name, String alias ,String desc, boolean showInTree) {
		ICatalogElement catalog = null;
		if (showInTree) {
			catalog = GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementById(dataSource.getId());
			if (catalog == null) {
				throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
			}
			catalog = GaltaNorModule.getInstance().getCatalogTreeModule()
					.getChildElementByType(catalog.getId(), CatalogElementType.LINK_VIEWS.name());
			if (catalog == null) {
				throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
			}
		}

		saveLinks();
		TableLinkView view = new TableLinkView();
		view.setId(UUIDGenerator.generate());
		view.setName(name);
		view.setAlias(alias);
		view.setDesc(desc);
		view.setDataSource(dataSource);
		view.setLayout(layout);
		view.setTableList(getTableListStr());
		GaltaNorDAOFactory.getTableLinkViewDAO().save(view);
		if (showInTree) {
			GaltaNorModule.getInstance().getCatalogTreeModule()
					.createResourceNode(catalog.getId(), view, CatalogElementType.LINK_VIEW.name());
		}
		// Later update calls write to this new record.
		viewId = view.getId();

		return view.getId();
	}

	/**
	 * Puts a comma after every id, so ids a and b give "a,b," and an empty set gives an empty
	 * string.
	 */
	private String getTableListStr() {
		StringBuilder buff = new StringBuilder();
		for (BasicTable table : tables) {
			buff.append(table.getId());
			buff.append(',');
		}

		return buff.toString();
	}

	/**
	 * Deletes removed links by id, then inserts added links and updates all remaining stored ones.
	 * Added links are then moved into existLinks, so a second call inserts and deletes nothing.
	 */
	private void saveLinks() {

		TableLinkDAO linkDAO = GaltaNorDAOFactory.getTableLinkDAO();

		for (TableLink link : removedLinks) {
			linkDAO.deleteById(link.getId());

			// Because tableLinkEquals compares table pairs, every stored entry joining the same
			// two tables is dropped, not only the one with the deleted id.
			for (Iterator<TableLink> it = existLinks.iterator(); it.hasNext();) {
				TableLink existLink = it.next();
				if (tableLinkEquals(link, existLink)) {
					it.remove();
				}
			}
		}
		removedLinks.clear();

		for (TableLink link : addedLinks) {
			linkDAO.save(link);
		}
		linkDAO.update(existLinks);

		existLinks.addAll(addedLinks);
		addedLinks.clear();
	}

	/**
	 * Searches pending links before stored ones and returns null when neither holds the id. A link
	 * marked for deletion is still found.
	 */
	public ITableLink getTableLinkById(String linkId) {
		for (Iterator<TableLink> it = addedLinks.iterator(); it.hasNext();) {
			TableLink link = it.next();
			if (link.getId().equals(linkId)) {
				return link;
			}
		}

		for (Iterator<TableLink> it = existLinks.iterator(); it.hasNext();) {
			TableLink link = it.next();
			if (link.getId().equals(linkId)) {
				return link;
			}
		}
		return null;
	}

}
