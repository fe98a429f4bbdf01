package com.galtanor.config;

/**
 * 界面配置（galtanor 配置中 uiConfig 的一项）。
 */
public class EntityAttribute {
}
