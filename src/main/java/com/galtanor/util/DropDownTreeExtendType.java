/*
 * A two-value choice of drop-down tree structure.
 */
package com.galtanor.util;

/**
 * 下拉树类型
 * PARENT_CHILD为只有父子关系的树型，EXT_STANDARD扩展树型
 */
public enum DropDownTreeExtendType
{
    PARENT_CHILD,
    EXT_STANDARD;
}
