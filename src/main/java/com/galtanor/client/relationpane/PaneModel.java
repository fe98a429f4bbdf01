/*
 * Holds a client id, a layout string, a table list and a link list, all set in the one
 * constructor, with getters only. The lists are stored as passed, not copied, so later changes by
 * the caller show through getTables and getTableLinks.
 */
package com.galtanor.client.relationpane;

import com.galtanor.repository.ITable;
import com.galtanor.repository.ITableLink;

import java.util.List;

/**
 * 表关系视图的内容：状态中的 ClientId、布局、表和表间联系。
 */
public class PaneModel {

	private String clientId;

	private String layout;

	private List<ITable> tables;

	private List<ITableLink> tableLinks;

	public PaneModel(String clientId, String layout, List<ITable> tables, List<ITableLink> tableLinks) {
		this.clientId = clientId;
		this.layout = layout;
		this.tables = tables;
		this.tableLinks = tableLinks;
	}

	public String getClientId() {
		return clientId;
	}

	public String getLayout() {
		return layout;
	}

	public List<ITable> getTables() {
		return tables;
	}

	public List<ITableLink> getTableLinks() {
		return tableLinks;
	}
}
