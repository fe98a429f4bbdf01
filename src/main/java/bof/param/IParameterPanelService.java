/*
 * Opens parameter panels, finds them by id, reads a parameter's default and candidate values
 * through its panel id, and registers for each parameter type the provider class that each panel
 * instantiates for itself.
 */
package bof.param;

import java.util.ArrayList;

/**
 * 参数面板服务：打开、查找参数面板，登记各类参数的取值提供者.
 */
public interface IParameterPanelService {

	/**
	 * 打开一个新的参数面板.
	 */
	IParameterPanel openParameterPanel();

	/**
	 * 按标识查找已打开的参数面板，没有时为 null.
	 */
	IParameterPanel getParameterPanel(String panelId);

	ArrayList<String> getParamDefaultValue(String panelId, String paramId);

	ArrayList<ArrayList<String>> getParamStandbyValue(String panelId, String paramId);

	/**
	 * 登记某类参数的取值提供者的类，每个面板用它创建自己的提供者.
	 */
	void registerProvider(ParamType type, Class<? extends IParamValueProvider> providerClass);
}
