package bof.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import bof.BOFException;
import bof.state.StateModule;

import com.galtanor.expression.ParamValue;

/**
 * 参数面板：保存在会话中，值设置到同id的所有参数，取值由按参数类型登记的提供者（每面板一个）给出.
 */
public class ParameterPanelServiceTest {

	private final StateModule state = new StateModule();

	private final ParameterPanelService service = new ParameterPanelService();

	@After
	public void tearDown() {
		state.doEndRequest();
	}

	/** 记下值的参数. */
	static class Param implements IParameter {
		final String id;
		String value;

		Param(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public ParamType getParamType() {
			return ParamType.OLTP;
		}

		public void setValue(String value, String displayValue) {
			// Records both parts, so setting ("v", "d") gives "v/d".
			this.value = value + "/" + displayValue;
		}

		public ParamValue getParamValue() {
			return null;
		}
	}

	/** 默认值为 [参数id, 本提供者创建的序号]；记下关闭. */
	public static class Provider implements IParamValueProvider {
		static final List<Provider> created = new ArrayList<Provider>();
		IParameterPanel panel;
		boolean closed;

		public Provider() {
			created.add(this);
		}

		public void init(IParameterPanel parameterPanel) {
			panel = parameterPanel;
		}

		public void close() {
			closed = true;
		}

		public ArrayList<String> getParamDefaultValue(IParameter param) {
			// The second element is this provider's index in created, so "0" means the first
			// provider made since the list was cleared.
			return new ArrayList<String>(Arrays.asList(param.getId(), String.valueOf(created.indexOf(this))));
		}

		public ArrayList<ArrayList<String>> getParamRootValue(IParameter param) {
			return null;
		}

		public ArrayList<ArrayList<String>> getParamStandbyValue(IParameter param) {
			return null;
		}

		public ArrayList<ArrayList<String>> getParamChildValue(IParameter param, String parentField, String parentId) {
			return null;
		}

		public List<String> getRelatedOutputParameterIdList(IParameter param) {
			return null;
		}

		public ArrayList<ArrayList<String>> getOlapParamDefaultValue(IParameter param) {
			return null;
		}

		public void setParamCurrentValueFromDefaultValue(IParameter param) {
		}

		public ArrayList<ArrayList<String>> searchTreeParamValueByKeyword(IParameter param, String parentField,
				String keyword) {
			return null;
		}

		public ArrayList<ArrayList<String>> searchOlapParamValue(IParameter param, Object filter, int from, int size) {
			return null;
		}
	}

	@Test
	public void panelLivesInTheSessionAndUsesOneProviderPerPanel() {
		service.setStateModule(state);
		service.registerProvider(ParamType.OLTP, Provider.class);
		// Cleared after registration, so index 0 is the first provider the panel itself creates.
		Provider.created.clear();

		IParameterPanel panel = service.openParameterPanel();
		assertSame(panel, service.getParameterPanel(panel.getClientId()));
		Param first = new Param("P1");
		Param second = new Param("P1");
		panel.addParameter(first);
		panel.addParameter(second);
		panel.addParameter(new Param("P2"));

		panel.setParameterValue("P1", "v", "d");
		assertEquals("v/d", first.value);
		assertEquals("v/d", second.value);
		// Keys keep the order of first addition, and P1 appears once although two parameters share
		// it.
		assertEquals(Arrays.asList("P1", "P2"), new ArrayList<String>(panel.getParamValues().keySet()));

		// Asking through the service and through the panel reaches the same provider, so only one
		// is ever created.
		assertEquals(Arrays.asList("P2", "0"), service.getParamDefaultValue(panel.getClientId(), "P2"));
		assertEquals(Arrays.asList("P1", "0"), panel.getParamDefaultValue("P1"));
		assertEquals(1, Provider.created.size());
		assertSame(panel, Provider.created.get(0).panel);

		// Closing closes the panel's provider and removes the panel from the session; later calls
		// with its id throw PANEL_NOT_EXIST.
		panel.close();
		assertEquals(true, Provider.created.get(0).closed);
		assertNull(service.getParameterPanel(panel.getClientId()));
		try {
			service.getParamDefaultValue(panel.getClientId(), "P1");
			fail();
		} catch (BOFException e) {
			assertSame(ParamErrorCode.PANEL_NOT_EXIST, e.getErrorCode());
		}
	}
}
