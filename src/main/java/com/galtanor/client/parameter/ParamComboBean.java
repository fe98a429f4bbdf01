/*
 * Plain holder for a drop-down tree's extension settings: alias, value and parent strings for a
 * default and a standby source, alias and value for a root, and a width. All of them are strings
 * read and written through getters and setters, with no checks and no defaults, so every field is
 * null until it is set.
 */
package com.galtanor.client.parameter;

/**
 * 下拉树可扩展数据元素
 * 
 */
public class ParamComboBean{

    /**
     * Only the default and standby sources carry a parent field; the root has an alias and a value
     * but no parent.
     */
    private String default_parent;
    
    private String standby_alias;
    
    private String standby_value;
    
    private String standby_parent;
    
    private String default_alias;
    
    private String default_value;
    
    private String root_alias;
    
    private String root_value;
    
	/**
	 * The width is kept as text rather than a number, so whoever reads it must parse it.
	 */
	private String width;
    
	public String getDefault_parent() {
		return default_parent;
	}

	public void setDefault_parent(String default_parent) {
		this.default_parent = default_parent;
	}
	
	public String getRoot_alias() {
		return root_alias;
	}

	public void setRoot_alias(String root_alias) {
		this.root_alias = root_alias;
	}
	
	public String getRoot_value() {
		return root_value;
	}

	public void setRoot_value(String root_value) {
		this.root_value = root_value;
	}
	
	public String getDefault_alias() {
		return default_alias;
	}

	public void setDefault_alias(String default_alias) {
		this.default_alias = default_alias;
	}
		
	public String getDefault_value() {
		return default_value;
	}

	public void setDefault_value(String default_value) {
		this.default_value = default_value;
	}
	
	public String getStandby_alias() {
		return standby_alias;
	}

	public void setStandby_alias(String standby_alias) {
		this.standby_alias = standby_alias;
	}
	
	public String getStandby_value() {
		return standby_value;
	}

	public void setStandby_value(String standby_value) {
		this.standby_value = standby_value;
	}

	public String getStandby_parent() {
		return standby_parent;
	}

	public void setStandby_parent(String standby_parent) {
		this.standby_parent = standby_parent;
	}
	
	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}
}
