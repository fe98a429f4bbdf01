package bof.param;

/**
 * 参数的类型：决定由哪个 IParamValueProvider 提供参数的取值.
 */
public enum ParamType {
	OLTP
}
