package com.galtanor.util;

import com.galtanor.repository.ITable;
import com.galtanor.repository.ITableLink;

import java.util.List;

/**
 * Edits a set of tables and the links between them. addTable and deleteTable return a list of
 * links, and save reports clashes according to its overwrite flag.
 */
public interface ITableLinks
{

  /**
   * 新增或更新表关联
   * 
   * @param fromTableName
   *          主表
   * @param fromColumn
   *          主表列
   * @param toTableName
   *          副表
   * @param toColumn
   *          副表列
   * @param linkType
   *          连接类型
   * @param linkName
   *          关联名称
   * @return 关联名称
   */
  String addLink(String fromTableName, String fromColumn, String toTableName, String toColumn, TableLinkType linkType,
      String linkName);

  /**
   * 获得表关联布局
   * 
   */
  String getLayout();

  /**
   * 获取表集
   * 
   */
  List<ITable> getTables();

  /**
   * 获取连接信息
   */
  List<ITableLink> getTableLinks();

  /**
   * Links are identified by String ids, the same kind of value updateLink and deleteLink take.
   */
  ITableLink getTableLinkById(String cid);

  /**
   * 增加一个关联表
   * 
   * @param tableName
   *          表名
   * @param tableType
   *          表类型
   */
  List<ITableLink> addTable(String tableName, TableType tableType);

  /**
   * 删除一个关联表
   * 
   * @param tableName
   *          表名
   */
  List<ITableLink> deleteTable(String tableName);

  /**
   * 更新关联信息
   */
  String updateLink(String linkId, TableLinkType joinType, String conditions);

  /**
   * 删除关联
   */
  void deleteLink(String linkId);

  /**
   * 保存
   * 
   * @param overwrite
   *          重名时是否覆盖
   */
  String save(String name, String alias, String desc, String layout, boolean overwrite);

  /**
   * 更新表关联
   */
  void update(String layout);

  /**
   * 自动添加关联,根据外键
   */
  List<ITableLink> autoAddLinksByForeignKey();

  /**
   * 自动添加关联,根据表字段名相同
   */
  List<ITableLink> autoAddLinksByColumnsName();

  /**
   * 根据别名相同，自动添加关联
   */
  List<ITableLink> autoAddLinksByColumnsAlias();

  String getName();

  String getAlias();

  String getDesc();

}
