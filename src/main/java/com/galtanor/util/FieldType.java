package com.galtanor.util;

/**
 * 字段类型
 */
public enum FieldType
{
    /**
     * 基本字段
     */
    BASIC_FIELD,

    /**
     * 可视化查询输出字段
     */
    BUSINESSVIEW_OUTPUT_FIELD,

    /**
     * 可视化查询计算字段
     */
    BUSINESSVIEW_CALC_FIELD,

    /**
     * 计算字段
     */
    CALC_FIELD,

    /**
     * 业务属性
     */
    BUSINESS_ATTRIBUTE,

    /**
     * 文本字段
     */
    TEXT_FIELD,

    /**
     * 存储过程字段
     */
    PROC_FIELD;
}
