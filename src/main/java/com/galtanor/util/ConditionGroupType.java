package com.galtanor.util;

/**
 * 视图的条件组
 */
public enum ConditionGroupType
{
    /**
     * 或
     */
    OR,

    /**
     * 与
     */
    AND,

    /**
     * 非或
     */
    NOT_OR,

    /**
     * 非与
     */
    NOT_AND;
}
