/*
 * Enumerates the type choices offered for data format conversion.
 */
package com.galtanor.util;

/**
 * 数据转换 可用类型
 */
public enum DataFormatViewType
{
    NONE,

    TNUMBER,

    ENUMBER;
}
