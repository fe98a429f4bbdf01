/*
 * Supplies values for one parameter type on behalf of a panel. init binds the panel before the
 * other calls, and close releases it. Results are rows of strings such as [value, display value],
 * with a third "has children" entry for tree nodes. Children are fetched per parent node, and
 * keyword search and OLAP search with from and size narrow large value sets.
 */
package bof.param;

import java.util.ArrayList;
import java.util.List;

/**
 * 某类参数的取值提供者：每个参数面板一个实例，先以 init 绑定面板.
 */
public interface IParamValueProvider {

	void init(IParameterPanel parameterPanel);

	void close();

	/**
	 * 树参数的根节点：每项为 [值, 显示值, 是否有子节点].
	 */
	ArrayList<ArrayList<String>> getParamRootValue(IParameter param);

	/**
	 * 候选值：每项为 [值, 显示值].
	 */
	ArrayList<ArrayList<String>> getParamStandbyValue(IParameter param);

	/**
	 * 默认值：[值, 显示值].
	 */
	ArrayList<String> getParamDefaultValue(IParameter param);

	/**
	 * 树参数某节点的子节点：每项为 [值, 显示值, 是否有子节点].
	 */
	ArrayList<ArrayList<String>> getParamChildValue(IParameter param, String parentField, String parentId);

	/**
	 * 取值依赖于此参数的其它参数的id.
	 */
	List<String> getRelatedOutputParameterIdList(IParameter param);

	ArrayList<ArrayList<String>> getOlapParamDefaultValue(IParameter param);

	void setParamCurrentValueFromDefaultValue(IParameter param);

	/**
	 * 按关键字查找树参数的值：每项为 [值, 显示值].
	 */
	ArrayList<ArrayList<String>> searchTreeParamValueByKeyword(IParameter param, String parentField, String keyword);

	ArrayList<ArrayList<String>> searchOlapParamValue(IParameter param, Object filter, int from, int size);
}
