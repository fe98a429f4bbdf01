/*
 * Exposes a repository TableLink through the AbstractLinkBO interface by reading the wrapped link
 * on every call. Table and field getters wrap the link's tables and fields in fresh BasicTableBO
 * and BasicFieldBO objects, while ids, link type and expression pass straight through.
 */
package com.galtanor.metadata;

import com.galtanor.repository.IField;
import com.galtanor.repository.TableLink;
import com.galtanor.util.TableLinkType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TableLinkBO extends AbstractLinkBO {
    /**
     * Set only by the constructor and never replaced; nothing is cached from it.
     */
    private TableLink tableLink;

    public TableLinkBO(TableLink tableLink) {
    	this.tableLink = tableLink;
    }

	@Override
	public String getSrcTableID() {
		return tableLink.getSrcTable().getId();
	}

	@Override
	public String getDestTableID() {
		return tableLink.getDestTable().getId();
	}

	@Override
	public BasicFieldBO getSrcField() {
		IField tmp = tableLink.getSrcField();
		// An absent field yields null, not an empty wrapper.
		if (tmp == null) return null;
		// The wrapper is built from the field's id alone.
		BasicFieldBO rtn = new BasicFieldBO(tmp.getId());
		return rtn;
	}

	@Override
	public BasicFieldBO getDestField() {
		IField tmp = tableLink.getDestField();
		if (tmp == null) return null;
		BasicFieldBO rtn = new BasicFieldBO(tmp.getId());
		return rtn;
	}

	@Override
	public BasicTableBO getSrcTable() {
		// Each call builds a new wrapper, so two calls return distinct objects.
		BasicTableBO rtn = new BasicTableBO(tableLink.getSrcTable());
		return rtn;
	}

	@Override
	public BasicTableBO getDestTable() {
		BasicTableBO rtn = new BasicTableBO(tableLink.getDestTable());
		return rtn;
	}

	@Override
	public Element getXmlNode(Document doc) {
		return null;  
	}

	public TableLinkType getLinkType() {
		TableLinkType rtn = tableLink.getLinkType();
		return rtn;
	}

	public String getId() {
		return tableLink.getId();
	}
	
	public String getExpression() {
		return tableLink.getExpression();
	}
}
