/*
 * Data-access object for PublishTheme entities keyed by String, bound to the DAO module, with a
 * lookup of themes by group.
 */
package com.galtanor.publish;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

import java.util.List;

/**
 * 新闻模块的数据对象操作类
 */
public class PublishThemeDAO extends AbstractDAO<PublishTheme,String>
		{
        public PublishThemeDAO()
        {
        	 super(GaltaNorModule.getInstance().getDaoModule());
        }
        /**
         * Runs the named query PublishTheme.getThemesByGroupId with groupId as its only positional
         * argument.
         */
        public List<PublishTheme> getThemesByGroupId( String groupId )
        {
        	 return findByNamedQuery("PublishTheme.getThemesByGroupId" , new Object[]{ groupId } );
        }
    }
