/*
 * Handles lookup, creation, update and deletion of user properties through one lazily created
 * instance. Reads go straight to the user property DAO. Create and update also touch the catalog
 * tree and write an operation log, and update goes through UserPropertyBO so the catalog node's
 * alias and description are refreshed along with the stored entity. Deletion is limited to admin
 * users and is carried out through the catalog tree module by id.
 */
package com.galtanor.client.userproperty;

import bof.BOFException;
import bof.framework.IModule;
import bof.oltp.GaltaNorModule;
import bof.util.UUIDGenerator;
import bof.util.UserLevel;
import bof.util.ValueType;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.basicdata.MetaDataServiceImpl;
import com.galtanor.repository.DataSource;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.UserProperty;
import com.galtanor.repository.UserPropertyDAO;
import com.galtanor.systemmanager.OperationLog;
import com.galtanor.util.CatalogElementType;
import com.galtanor.util.OperationType;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户属性服务类。 此类对外提供获得用户属性信息、修改用户属性信息、创建用户属性信息、删除用户属性等功能。
 * 
 */
public class UserPropertyService implements IModule {
	private static UserPropertyService _instance = null;

	/**
	 * 启动模块。
	 */
	public void activate() {
	};

	/**
	 * 获得用户属性服务类对象实例。
	 * @return 用户属性服务类对象实例。
	 */
	public static UserPropertyService getInstance() {
		// Created on the first call rather than at class load.
		if (_instance == null) {
			_instance = new UserPropertyService();
		}
		return _instance;
	}

	/**
	 * 构造方法。
	 */
	protected UserPropertyService() {

	}

	/**
	 * 获得所有的UserProperty列表。
	 * 
	 * @return 用户属性列表。
	 */
	public List<UserProperty> getAllProperties() {
		// A fresh list is returned, so callers get an empty list rather than null when the DAO
		// finds nothing, and the DAO's name order is kept.
		List<UserProperty> resultList = new ArrayList<UserProperty>();
		List<UserProperty> userPropertyList = GaltaNorDAOFactory.getUserPropertyDAO().findAllOrderByName();
		if (userPropertyList != null && userPropertyList.size() > 0) {
			resultList.addAll(userPropertyList);
		}
		return resultList;
	}

	/**
	 * 根据用户属性ID获得用户属性。
	 * 
	 * @param propertyId
	 *            用户属性的ID。
	 * @return 用户属性。
	 */
	public UserProperty getUserPropertyById(String propertyId) {
		UserProperty userProperty = (UserProperty) GaltaNorDAOFactory.getUserPropertyDAO().load(propertyId);
		return userProperty;
	}

	/**
	 * 根据用户属性name获取用户属性。
	 * @param propertyName 用户属性名字。
	 * @return 用户属性。
	 */
	public UserProperty getUserPropertyByName(String propertyName) {
		UserProperty userProperty = GaltaNorDAOFactory.getUserPropertyDAO().getByName(propertyName);
		return userProperty;
	}

	/**
	 * 创建用户属性。
	 * 
	 * @param name 用户属性名称
	 * @param alias 用户属性别名
	 * @param expression 用户属性表达式
	 * @param describe  用户属性描述
	 * @param dsId 数据源
	 * @param type 用户属性数据类型
	 * @param parentId 父文件夹id
	 * @return String. 创建的用户属性id。
	 */
	public String createUserProperty(String name, String alias,
									 String expression, String describe, String dsId,
									 ValueType type, String parentId) {
		// The name is required and must be unique: a null or empty name, or one already held by
		// another property, is rejected before anything is written.
		if (name == null || name.equals("")) {
			throw new BOFException(GaltaNorErrorCode.USER_PROPERTY_IS_NULL);
		}
		
		// 检查用户属性名称是否存在
		UserPropertyDAO userPropertyDAO = GaltaNorDAOFactory.getUserPropertyDAO();
		if (userPropertyDAO.getByName(name) != null) {
			throw new BOFException(GaltaNorErrorCode.USER_PROPERTY_NAME_EXIST);
		}

		// 创建用户属性实体
		UserProperty userProperty = new UserProperty();
		// The id is generated here and is what the method returns.
		userProperty.setId(UUIDGenerator.generate());
		userProperty.setName(name);
		userProperty.setAlias(alias);
		userProperty.setExpression(expression);
		userProperty.setDesc(describe);
		// The data source is loaded by its id; the type is stored as given.
		userProperty.setDataSource((DataSource) GaltaNorDAOFactory.getDataSourceDAO().load(dsId));
		userProperty.setDataType(type);

		// 调用dao保存用户属性
		userPropertyDAO.save(userProperty);
		
		// 向目录树中添加用户属性元素
		GaltaNorModule.getInstance().getCatalogTreeModule().createResourceNode(parentId, userProperty, CatalogElementType.USER_PROPERTY.name());
		
		//添加操作日志
		OperationLog.getInstance().addOperationLog(CatalogElementType.USER_PROPERTY,userProperty.getId(),userProperty.getAlias(),"",OperationType.ADVANCED_SECURITY_USER_PROPERTY_CREATE);
		
		// The steps run in order: the entity is saved, then placed under parentId in the catalog
		// tree, then logged with its alias, and only then is the new id returned.
		return userProperty.getId();
	}

	/**
	 * 修改用户属性。
	 * 
	 * @param userPropertyId
	 *            用户属性ID
	 * @param alias
	 *            用户属性别名
	 * @param desc
	 *            用户属性描述
	 * @param expression
	 *            用户属性表达式
	 * @param dsId
	 *            数据源ID
	 * @param type
	 *            用户属性数据类型
	 */
	public void updateUserProperty(String userPropertyId, String alias,
								   String desc, String expression, String dsId,
								   ValueType type) {

		// An unknown id fails with USER_PROPERTY_IS_NULL; the name cannot be changed here, only
		// the alias, description, expression, data source and type.
		UserProperty userProperty = getUserPropertyById(userPropertyId);
		if (userProperty == null) {
			throw new BOFException(GaltaNorErrorCode.USER_PROPERTY_IS_NULL);
		}
		
		// 更新用户属性信息
		UserPropertyBO userPropertyBO = new UserPropertyBO(userProperty);
		userPropertyBO.setAlias(alias);
		userPropertyBO.setDesc(desc);
		userPropertyBO.setExpression(expression);
		// Here the data source is resolved through MetaDataServiceImpl, not through the data
		// source DAO used when creating.
		userPropertyBO.setDataSource(MetaDataServiceImpl.getInstance().getDataSource(dsId));
		userPropertyBO.setDataType(type);
		// update() both saves the entity and rewrites its catalog node's alias and description, so
		// the log entry that follows records the new alias.
		userPropertyBO.update();
		
		// 添加操作日志
		OperationLog.getInstance().addOperationLog(
				CatalogElementType.USER_PROPERTY, 
				userPropertyBO.getId(),
				userPropertyBO.getAlias(),
				"",
				OperationType.ADVANCED_SECURITY_USER_PROPERTY_UPDATE);
	}

	/**
	 * 删除用户属性。
	 * 
	 * @param propertyId
	 *            用户属性ID。
	 */
	public void deleteUserProperty(String propertyId) {
		
		// 对当前用户判断权限
		if (GaltaNorModule.getInstance().getUserManagerModule().getCurUserLevel() != UserLevel.ADMINS) {
			// Only users at the ADMINS level may delete; every other level is refused before the
			// id is even checked.
			throw new BOFException(GaltaNorErrorCode.NO_PERMISSION);
		}

		// A null or empty id, and an id with no stored property, both fail with
		// USER_PROPERTY_NOT_EXIST.
		if (propertyId == null || propertyId.equals("")) {
			throw new BOFException(GaltaNorErrorCode.USER_PROPERTY_NOT_EXIST);
		}
		
		UserProperty userProperty = (UserProperty) GaltaNorDAOFactory.getUserPropertyDAO().load(propertyId);       
		if (userProperty == null) {
			throw new BOFException(GaltaNorErrorCode.USER_PROPERTY_NOT_EXIST);
		}
		// The property is removed by deleting its catalog element by id; no DAO delete is called
		// here.
		GaltaNorModule.getInstance().getCatalogTreeModule().deleteCatalogElement(userProperty.getId());
	}
}
