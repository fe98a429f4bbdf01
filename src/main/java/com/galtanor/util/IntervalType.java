package com.galtanor.util;

/** 间隔类型 */
public enum IntervalType
{
  /** 一次性执行 */
  ONESHOT,
  /** 每天运行一次 */
  DAILY,
  /** 每周运行一次 */
  WEEKLY,
  /** 每月运行一次 */
  MONTHLY,
  /** 每季度运行一次 */
  QUARTERLY,
  /** 每年运行一次 */
  YEARLY
}
