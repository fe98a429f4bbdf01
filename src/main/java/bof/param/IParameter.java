/*
 * One parameter in a panel: its id and type, and a current value set as text with a display value
 * and read back as a ParamValue.
 */
package bof.param;

import com.galtanor.expression.ParamValue;

/**
 * 参数面板中的一个参数.
 */
public interface IParameter {

	String getId();

	ParamType getParamType();

	/**
	 * 设置参数的当前值与显示值.
	 */
	void setValue(String value, String displayValue);

	/**
	 * 当前值转成的参数值，没有值时为 null.
	 */
	ParamValue getParamValue();
}
