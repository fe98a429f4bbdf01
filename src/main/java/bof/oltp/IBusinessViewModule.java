package bof.oltp;

import bof.framework.IModule;

/**
 * Module contract for building business views and mapping client ids to stored object ids.
 */
public interface IBusinessViewModule extends IModule {
    /**
     * 创建业务视图
     *
     * @param objectId 业务数据对象标识
     * @param query    是否对象为查询过程
     */
    Object[] createBusinessView(String objectId, boolean query);

    /**
     * 设置指定的查询关键字。这个关键字在查询时使用。
     *
     * @param clientId   业务数据对象标识
     * @param queryValue 查询字符串
     */
    void setTextQueryValue(String clientId, String queryValue);

    /**
     * 根据指定的界面ID获取数据库ID
     *
     * @param clientId 界面ID
     */
    String getBOIdByClientId(String clientId);

}
