package com.galtanor.util;

/**
 * 目录树元素类型
 */
public enum CatalogElementType
{
    /**
     * 安全管理器
     */
    SECURITY_MANAGER,

    /**
     * 组群
     */
    GROUP,

    /**
     * 用户
     */
    USER,

    /**
     * 角色管理器
     */
    ROLE_MANAGER,

    /**
     * 角色
     */
    ROLE,

    /**
     * 高级安全
     */
    ADVANCED_SECURITY,

    /**
     * 自定义属性管理
     */
    USER_PROPERTIES,

    /**
     * 自定义属性
     */
    USER_PROPERTY,

    /**
     * 数据权限
     */
    ROW_PERMISSION,

    /**
     * 自定义宏
     */
    MACROS,

    /**
     * 单个宏
     */
    MACRO,

    /**
     * 跳转规则管理
     */
    JUMPRULES,

    /**
     * 单个跳转规则
     */
    JUMPRULE,

    /**
     * 数据转移规则库
     */
    TRANSFORMRULES,

    /**
     * 单个数据转移规则
     */
    TRANSFORMRULE,

    /**
     * 任务和运行计划
     */
    SCHEDULETASK,

    /**
     * 任务管理器
     */
    TASKS,

    /**
     * 单个任务
     */
    TASK,

    /**
     * 运行计划管理器
     */
    SCHEDULES,

    /**
     * 单个运行计划
     */
    SCHEDULE,

    /**
     * 数据类型转换库
     */
    DATAFORMATS,

    /**
     * 数据类型转换库引用项的参数配置
     */
    DATATYPE_REF_PARAM,

    /**
     * 注册参数
     */
    OPTIONS,

    /**
     * 地图区域维护
     */
    MAPAREA_MANAGE,

    /**
     * 宏IDE
     */
    MACROIDE,

    /**
     * 数据源管理器
     */
    DATASOURCES,

    /**
     * 单个数据源
     */
    DATASOURCE,

    /**
     * 数据仓库数据源
     */
    METRICDATASOURCE,

    /**
     * 大宽表数据源
     */
    UNIONDATASOURCE,

    /**
     * Schema
     */
    SCHEMA,

    /**
     * 物理表管理器
     */
    BASETABLE_REF,

    /**
     * 单个物理表
     */
    BASETABLE,

    /**
     * 物理视图管理器
     */
    BASEVIEW_REF,

    /**
     * 单个物理视图
     */
    BASEVIEW,

    /**
     * 单个字段
     */
    FIELD,

    /**
     * BASEPROCEDURE has no description, unlike its neighbours. Constants' declaration order fixes
     * ordinal() and values() order, so a constant inserted above the end shifts every later
     * ordinal. Names such as Dashboard and DashboardMap are what name() returns and valueOf()
     * expects, so renaming one changes that string.
     */
    BASEPROCEDURE,

    /**
     * 单个存储过程字段
     */
    PROC_FIELD,

    /**
     * 链接管理器
     */
    LINK_VIEWS,

    /**
     * 单个链接
     */
    LINK_VIEW,

    /**
     * 计算字段管理器
     */
    CALC_FIELDS,

    /**
     * 单个计算字段
     */
    CALC_FIELD,

    /**
     * 临时表管理器
     */
    TEMPTABLEWORKSPACE,

    /**
     * 单个临时表
     */
    TEMPTABLE,

    /**
     * 业务主题管理器
     */
    BUSINESS_THEMES,

    /**
     * 单个业务主题
     */
    BUSINESS_THEME,

    /**
     * 业务对象
     */
    BUSINESS_OBJECT,

    /**
     * 业务属性
     */
    BUSINESS_ATTRIBUTE,

    /**
     * 函数管理
     */
    FUNCTIONS,

    /**
     * 系统函数管理
     */
    SYSTEM_FUNCTIONS,

    /**
     * 系统函数
     */
    FUNCTION,

    /**
     * 数据库函数管理
     */
    DB_FUNCTIONS,

    /**
     * 数据库函数
     */
    DB_FUNCTION,

    /**
     * 动态参数管理器
     */
    PARAMS,

    /**
     * 动态参数
     */
    PARAM,

    /**
     * OLAP动态参数
     */
    OLAP_PARAM,

    /**
     * 默认目录树节点
     */
    DEFAULT_TREENODE,

    /**
     * 系统目录树节点
     */
    SYSTEM_TREENODE,

    /**
     * 自维护目录树节点
     */
    SELF_TREENODE,

    /**
     * 收藏目录树节点
     */
    FAVORITE_TREENODE,

    /**
     * 存储过程可视化查询
     */
    PROC_BUSINESS_VIEW,

    /**
     * 文本查询
     */
    TEXT_BUSINESS_VIEW,

    /**
     * SQL执行
     */
    RAWSQL_BUSINESS_VIEW,

    /**
     * 可视化查询
     */
    BUSINESS_VIEW,

    /**
     * 可视化查询字段
     */
    BUSINESS_VIEW_FIELD,

    /**
     * 二维报表
     */
    SIMPLE_REPORT,

    /**
     * 指标报表
     */
    METRIC_REPORT,

    /**
     * FREEREPORT
     */
    FREE_REPORT,

    /**
     * 综合表
     */
    COMPLEX_REPORT,

    /**
     * 多维综合表
     */
    BI3OLAP_REPORT,

    /**
     * 网址
     */
    URL,

    /**
     * 看板
     */
    Dashboard,

    /**
     * 区域地图
     */
    DashboardMap,

    /**
     * 单个页面
     */
    PAGE,

    /**
     * 门户页面
     */
    PORTAL_PAGE,

    /**
     * 自维护门户页面
     */
    SELF_PORTAL_PAGE,

    /**
     * 自维护门户引用
     */
    SELF_PORTAL_REF,

    /**
     * 页面互动
     */
    PAGE_INTERACTS,

    /**
     * 单个页面互动事件
     */
    PAGE_INTERACT,

    /**
     * 宏库管理
     */
    MACRO_LIBRARIES,

    /**
     * 单个宏包
     */
    MACRO_PACKAGE,

    /**
     * 单个宏库
     */
    MACRO_LIBRARY,

    /**
     * 资源包
     */
    RESOURCE_PACK,
    /**
     * 旧的跳转规则配置
     */
    OLD_JUMP_RULES,
    /**
     * OLAP数据源
     */
    OLAP_DATASOURCE,
    /**
     * OLAP报表
     */
    OLAP_REPORT,

    /**
     * OLAP标记样式
     */
    OLAP_WARNING_STYLE,
    /**
     * OLAP立方体
     */
    CUBE,
    /**
     * OLAP自定义成员
     */
    CUSTOMMEMBER,
    /**
     * OLAP命名集
     */
    NAMEDSET;
}
