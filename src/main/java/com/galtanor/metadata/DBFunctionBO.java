/*
 * Wraps a DBFunction repository record and forwards its property getters and setters to it. A
 * record is loaded from the DAO by id, passed in by a caller, or built new from id, name, alias,
 * description, database type and function kind; save writes the current record back through the
 * same DAO.
 */
package com.galtanor.metadata;

import com.galtanor.repository.DBFunction;
import com.galtanor.repository.GaltaNorDAOFactory;

/**

 * 数据库函数逻辑对象
 * 
 */
public class DBFunctionBO {

	private DBFunction dbFunction;

	public DBFunctionBO(String id) {
		dbFunction = (DBFunction) GaltaNorDAOFactory.getDBFunctionDAO()
				.load(id);
	}

	public DBFunctionBO(DBFunction dbFunction) {
		this.dbFunction = dbFunction;
	}

	public DBFunctionBO(String id, String name, String alias, String desc,
			String dbType, String funcKind) {
		dbFunction = new DBFunction();
		dbFunction.setId(id);
		dbFunction.setName(name);
		dbFunction.setAlias(alias);
		dbFunction.setDesc(desc);
		dbFunction.setDbtype(dbType);
		dbFunction.setFunckind(funcKind);
		
		
	}

	public DBFunction getDbFunction() {
		return dbFunction;
	}

	public String getId() {
		return dbFunction.getId();
	}

	public void setId(String id) {
		dbFunction.setId(id);
	}

	public String getAlias() {
		return dbFunction.getAlias();
	}

	public void setAlias(String alias) {
		dbFunction.setAlias(alias);
	}

	public String getName() {
		return dbFunction.getName();
	}

	public void setName(String name) {
		dbFunction.setName(name);
	}

	public String getDesc() {
		return dbFunction.getDesc();
	}

	public void setDesc(String desc) {
		dbFunction.setDesc(desc);
	}

	public String getDbtype() {
		return dbFunction.getDbtype();
	}

	public void setDbtype(String dbType) {
		dbFunction.setDbtype(dbType);
	}
	
	public String getFunckind()
	{
		return dbFunction.getFunckind();
	}
	public void setFunckind(String funcKind)
	{
		dbFunction.setFunckind(funcKind);
	}

	/**
	 * Reads and writes the same desc property as getDesc and setDesc.
	 */
	public String getFuncDesc() {
		return dbFunction.getDesc();
	}

	public void setFuncDesc(String funcDesc) {
		dbFunction.setDesc(funcDesc);
	}

	/**
	 * Setter changes live only on the in-memory record until this call.
	 */
	public void save() {
		GaltaNorDAOFactory.getDBFunctionDAO().save(dbFunction);
	}

}
