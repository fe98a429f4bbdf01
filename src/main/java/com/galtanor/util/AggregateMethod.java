/*
 * Lists aggregate functions, each with an optional Chinese label; NULL has no label, so its label
 * falls back to its constant name.
 */
package com.galtanor.util;

/**
 * 聚合函数
 */
public enum AggregateMethod
{
    SUM("合计"),
    MIN("最小值"),
    MAX("最大值"),
    COUNT("计数"),
    DISTINCT_COUNT("唯一计数"),
    AVG("平均值"),
    NULL;

    private final String msg;

    private AggregateMethod()
    {
        this.msg = null;
    }

    private AggregateMethod(String msg)
    {
        this.msg = msg;
    }

    public String getMsg()
    {
        return msg == null ? name() : msg;
    }

    public String getDesc()
    {
        return "聚合函数:" + getMsg();
    }

    public String getDetail()
    {
        // Example: SUM gives SUM:合计, while NULL gives just NULL with no colon.
        return name() + (msg == null ? "" : (":" + msg));
    }
}
