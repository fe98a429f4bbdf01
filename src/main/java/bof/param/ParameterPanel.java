/*
 * Holds the parameters added to one panel and answers value queries for them through a provider
 * chosen by each parameter's type. Providers are created lazily by the owning service, initialised
 * with this panel and cached until the panel is closed or unbound. Lookups use the newest
 * parameter with a given id, while setting a value updates every parameter that shares that id.
 */
package bof.param;

import bof.BOFException;
import bof.util.JSONFields;

import com.galtanor.expression.ParamValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * 参数面板：保存在会话中（键为面板标识），持有加入的参数；每类参数用自己的取值提供者取候选值与默认值。<br>
 * 同一id的参数可由几张报表先后加入，设置值时一起设置。
 */
@JSONFields(fields = { "clientId" })
public class ParameterPanel implements IParameterPanel, HttpSessionBindingListener {

	private final String clientId;

	private final ParameterPanelService service;

	// Insertion order matters for lookups; entries may share an id, but an equal parameter is
	// added only once.
	private final List<IParameter> params = new ArrayList<IParameter>();

	private final Map<ParamType, IParamValueProvider> providers = new HashMap<ParamType, IParamValueProvider>();

	ParameterPanel(String clientId, ParameterPanelService service) {
		this.clientId = clientId;
		this.service = service;
	}

	public String getClientId() {
		return clientId;
	}

	public synchronized void addParameter(IParameter param) {
		if (!params.contains(param)) {
			params.add(param);
		}
	}

	// After this the service finds no panel under the id and reports PANEL_NOT_EXIST for it.
	public void close() {
		closeProviders();
		service.removeParameterPanel(clientId);
	}

	public ArrayList<String> getParamDefaultValue(String paramId) {
		IParameter param = getParameter(paramId);
		return getProvider(param).getParamDefaultValue(param);
	}

	public ArrayList<ArrayList<String>> getParamStandbyValue(String paramId) {
		IParameter param = getParameter(paramId);
		return getProvider(param).getParamStandbyValue(param);
	}

	/**
	 * 树参数的根节点.
	 */
	public ArrayList<ArrayList<String>> getParamRootValue(String paramId) {
		IParameter param = getParameter(paramId);
		return getProvider(param).getParamRootValue(param);
	}

	/**
	 * 树参数某节点的子节点.
	 */
	public ArrayList<ArrayList<String>> getParamChildValue(String paramId, String parentField, String parentId) {
		IParameter param = getParameter(paramId);
		return getProvider(param).getParamChildValue(param, parentField, parentId);
	}

	/**
	 * 按关键字查找树参数的值.
	 */
	public ArrayList<ArrayList<String>> searchTreeParamValueByKeyword(String paramId, String parentField,
			String keyword) {
		IParameter param = getParameter(paramId);
		return getProvider(param).searchTreeParamValueByKeyword(param, parentField, keyword);
	}

	// Example: with params a1, b, a2, where a1 and a2 share id a, the map holds a then b, and a
	// maps to a2's value, because a later put overwrites the value but keeps the key's first
	// position.
	public synchronized Map<String, ParamValue> getParamValues() {
		Map<String, ParamValue> values = new LinkedHashMap<String, ParamValue>();
		for (IParameter param : params) {
			values.put(param.getId(), param.getParamValue());
		}
		return values;
	}

	public synchronized void setParameterValue(String paramId, String value, String displayValue) {
		// There is no break, so every parameter with this id is set; an unknown id is ignored.
		for (IParameter param : params) {
			if (param.getId().equals(paramId)) {
				param.setValue(value, displayValue);
			}
		}
	}

	/** 最后加入的此id的参数. */
	private synchronized IParameter getParameter(String paramId) {
		// Backward scan: with a1 then a2 added under id a, a2 is the one handed to its provider.
		for (int i = params.size() - 1; i >= 0; i--) {
			if (params.get(i).getId().equals(paramId)) {
				return params.get(i);
			}
		}
		throw new BOFException(ParamErrorCode.PARAM_NOT_EXIST).setDetail(paramId);
	}

	private synchronized IParamValueProvider getProvider(IParameter param) {
		// Synchronised, so concurrent requests create at most one provider per type; a provider is
		// cached only after init returns.
		IParamValueProvider provider = providers.get(param.getParamType());
		if (provider == null) {
			provider = service.createProvider(param.getParamType());
			provider.init(this);
			providers.put(param.getParamType(), provider);
		}
		return provider;
	}

	private synchronized void closeProviders() {
		for (IParamValueProvider provider : providers.values()) {
			provider.close();
		}
		// Clearing stops a second call, such as valueUnbound after close, from closing the same
		// providers twice, and lets later lookups create new ones.
		providers.clear();
	}

	public void valueBound(HttpSessionBindingEvent event) {
	}

	/** 会话结束时释放取值提供者. */
	public void valueUnbound(HttpSessionBindingEvent event) {
		closeProviders();
	}
}
