/*
 * Data-access object for PublishCatalog entities keyed by String, bound to the application's DAO
 * module when constructed.
 */
package com.galtanor.publish;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

/**
 * 新闻模块的数据对象操作类
 */
public class PublishCatalogDAO extends AbstractDAO<PublishCatalog,String>
		{
        public PublishCatalogDAO()
        {
        	 super(GaltaNorModule.getInstance().getDaoModule());
        }
    }
