/*
 * Holds a group of parameters and their current values, keyed by parameter id. Default and
 * candidate values are delegated per parameter to the provider for its type, and close releases
 * those providers.
 */
package bof.param;

import com.galtanor.expression.ParamValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 参数面板：一组参数及其当前值，候选值与默认值由参数类型对应的 IParamValueProvider 提供.
 */
public interface IParameterPanel {

	/**
	 * 面板的标识.
	 */
	String getClientId();

	void addParameter(IParameter param);

	/**
	 * 关闭面板，释放其取值提供者.
	 */
	void close();

	/**
	 * 参数的默认值：[值, 显示值].
	 */
	List<String> getParamDefaultValue(String paramId);

	/**
	 * 参数的候选值：每项为 [值, 显示值].
	 */
	ArrayList<ArrayList<String>> getParamStandbyValue(String paramId);

	/**
	 * 各参数的当前值，键为参数id.
	 */
	Map<String, ParamValue> getParamValues();

	/**
	 * 设置面板中此id的参数的当前值.
	 */
	void setParameterValue(String paramId, String value, String displayValue);
}
