/*
 * Creates parameter panels and stores each one in the current session under a generated UUID,
 * which serves as the panel id. The id-based query methods resolve the panel through getPanel and
 * forward to it, failing with PANEL_NOT_EXIST when the session holds no panel under that id. It
 * also keeps the provider class registered for each parameter type and instantiates a new provider
 * whenever a panel asks for one.
 */
package bof.param;

import bof.BOFException;
import bof.framework.IModule;
import bof.state.IStateModule;
import bof.util.UUIDGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 参数面板服务（模块名 ParameterPanelService）：参数面板保存在当前会话中，键为面板标识.
 */
public class ParameterPanelService implements IModule, IParameterPanelService {

	private IStateModule stateModule;

	/**
	 * Shared by all panels; accessed only from the synchronized registerProvider and
	 * createProvider.
	 */
	private final Map<ParamType, Class<? extends IParamValueProvider>> providerClasses = new HashMap<ParamType, Class<? extends IParamValueProvider>>();

	public void activate() {
	}

	public void setStateModule(IStateModule stateModule) {
		this.stateModule = stateModule;
	}

	public IParameterPanel openParameterPanel() {
		ParameterPanel panel = new ParameterPanel(UUIDGenerator.generate(), this);
		stateModule.setSessionAttribute(panel.getClientId(), panel);
		return panel;
	}

	public IParameterPanel getParameterPanel(String panelId) {
		Object panel = stateModule.getSessionAttribute(panelId);
		// Returns null both when the key is absent and when the attribute under it is some other
		// object.
		return panel instanceof ParameterPanel ? (ParameterPanel) panel : null;
	}

	public ArrayList<String> getParamDefaultValue(String panelId, String paramId) {
		return getPanel(panelId).getParamDefaultValue(paramId);
	}

	public ArrayList<ArrayList<String>> getParamStandbyValue(String panelId, String paramId) {
		return getPanel(panelId).getParamStandbyValue(paramId);
	}

	/**
	 * 树参数的根节点：每项为 [值, 显示值, 是否有子节点].
	 */
	public ArrayList<ArrayList<String>> getParamRootValue(String panelId, String paramId) {
		return getPanel(panelId).getParamRootValue(paramId);
	}

	/**
	 * 树参数某节点的子节点：每项为 [值, 显示值, 是否有子节点].
	 */
	public ArrayList<ArrayList<String>> getParamChildValue(String panelId, String paramId, String parentField,
			String parentId) {
		return getPanel(panelId).getParamChildValue(paramId, parentField, parentId);
	}

	/**
	 * 按关键字查找树参数的值.
	 */
	public ArrayList<ArrayList<String>> searchTreeParamValueByKeyword(String panelId, String paramId,
			String parentField, String keyword) {
		return getPanel(panelId).searchTreeParamValueByKeyword(paramId, parentField, keyword);
	}

	public synchronized void registerProvider(ParamType type, Class<? extends IParamValueProvider> providerClass) {
		// A later registration for the same type replaces the earlier one; panels that already
		// cached a provider of that type keep it.
		providerClasses.put(type, providerClass);
	}

	/** 为一个面板创建此类参数的取值提供者. */
	synchronized IParamValueProvider createProvider(ParamType type) {
		Class<? extends IParamValueProvider> providerClass = providerClasses.get(type);
		if (providerClass == null) {
			throw new BOFException(ParamErrorCode.PROVIDER_NOT_EXIST).setDetail(String.valueOf(type));
		}
		try {
			// Needs a no-argument constructor; any reflective failure is rethrown as
			// PROVIDER_NOT_EXIST with the class name as detail, whereas an unregistered type gives
			// the type name as detail.
			return providerClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new BOFException(ParamErrorCode.PROVIDER_NOT_EXIST, e).setDetail(providerClass.getName());
		}
	}

	/**
	 * Called from ParameterPanel.close with the panel's client id.
	 */
	void removeParameterPanel(String panelId) {
		stateModule.removeSessionAttribute(panelId);
	}

	private ParameterPanel getPanel(String panelId) {
		IParameterPanel panel = getParameterPanel(panelId);
		if (panel == null) {
			throw new BOFException(ParamErrorCode.PANEL_NOT_EXIST).setDetail(panelId);
		}
		return (ParameterPanel) panel;
	}
}
