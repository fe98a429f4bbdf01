package com.galtanor.util;

/**
 * Parameter category: custom, common or output, as noted per constant.
 */
public enum ParameterType {
	CUSTOM, // 常规参数
	COMMON,	// 公共参数
	OUTPUT;	// 输出参数
}
