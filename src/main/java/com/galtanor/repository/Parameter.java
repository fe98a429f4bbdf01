/*
 * Entity in t_parameter for a query parameter, tied lazily to a DataSource. It holds the value
 * type, the display and input-control settings, and three expression pairs for the standby values,
 * the default value and the tree root value. Each pair is an expression type plus CLOB text.
 * checkCombinPara scans those three texts for the "^P_PARAM." marker to tell whether the parameter
 * refers to other parameters. Equality is by id.
 */
package com.galtanor.repository;

import bof.repository.IEditableResource;
import bof.util.ValueType;

import com.galtanor.util.ComponentType;
import com.galtanor.util.DropDownTreeExtendType;
import com.galtanor.util.ParamExprType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Type;

/**
 * 查询参数（OutputParameter、BusinessViewCustomParameter 继承它）
 */
@Entity
@Table(name = "t_parameter")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries({
		// findObjectsByKey has three '?' placeholders, one per text column, so the caller passes
		// the LIKE pattern three times and must include its own wildcards. findObjectsByDsID
		// filters on the data source's id.
		@NamedQuery(name = "Parameter.findObjectsByKey", query = "from Parameter p where p.standByValue like ?"
				+ " or p.defaultValue like ? or p.rootValue like ?"),
		@NamedQuery(name = "Parameter.findObjectsByDsID", query = "from Parameter p where p.dataSource.id = ?") })
public class Parameter implements IEditableResource {

	private static final long serialVersionUID = 1L;

	/** 参数在表达式中的引用形式的开头 */
	private static final String PARAM_REF = "^P_PARAM.";

	private String id;
	private DataSource dataSource;
	private String name;
	private String alias;
	private ValueType type;
	private String desc;
	private ParamExprType standByType;
	private String standByValue;
	private ParamExprType defaultType;
	private String defaultValue;
	private boolean display;
	private boolean manual;
	private ComponentType componentType;
	private String componentDefine;
	private ParamExprType rootType;
	private String rootValue;
	private DropDownTreeExtendType treeExtType;
	private String checkedInStandby;
	private boolean multSelect;

	@Id
	@Column(name = "c_paramid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	// Lazy association on c_datasrcid; findObjectsByDsID filters through this link.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "c_datasrcid")
	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Column(name = "c_paramname")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_paramalias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	// All enum columns in this class use Hibernate's EnumType, with the enum class passed as a
	// parameter.
	@Column(name = "c_paramtype")
	@Type(type = "org.hibernate.type.EnumType", parameters = {
			@org.hibernate.annotations.Parameter(name = "enumClass", value = "bof.util.ValueType"),
			@org.hibernate.annotations.Parameter(name = "type", value = "12") })
	public ValueType getType() {
		return type;
	}

	public void setType(ValueType type) {
		this.type = type;
	}

	@Column(name = "c_paramdesc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	// Says how to read the standby text. The type and the text are two separate columns, and
	// nothing here checks that they agree.
	@Column(name = "c_standbytype")
	@Type(type = "org.hibernate.type.EnumType", parameters = {
			@org.hibernate.annotations.Parameter(name = "enumClass", value = "com.galtanor.util.ParamExprType"),
			@org.hibernate.annotations.Parameter(name = "type", value = "12") })
	public ParamExprType getStandByType() {
		return standByType;
	}

	public void setStandByType(ParamExprType standByType) {
		this.standByType = standByType;
	}

	// The CLOB text may hold references such as ^P_PARAM.region^, which checkCombinPara looks for.
	@Column(name = "c_standby")
	@Type(type = "bof.repository.StringClobType")
	public String getStandByValue() {
		return standByValue;
	}

	public void setStandByValue(String standByValue) {
		this.standByValue = standByValue;
	}

	@Column(name = "c_defaulttype")
	@Type(type = "org.hibernate.type.EnumType", parameters = {
			@org.hibernate.annotations.Parameter(name = "enumClass", value = "com.galtanor.util.ParamExprType"),
			@org.hibernate.annotations.Parameter(name = "type", value = "12") })
	public ParamExprType getDefaultType() {
		return defaultType;
	}

	public void setDefaultType(ParamExprType defaultType) {
		this.defaultType = defaultType;
	}

	// The default expression text is also scanned by checkCombinPara and matched by
	// findObjectsByKey.
	@Column(name = "c_default")
	@Type(type = "bof.repository.StringClobType")
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	// numeric_boolean is Hibernate's mapping of a boolean to a 0 or 1 number column.
	@Column(name = "c_isdisplay")
	@Type(type = "numeric_boolean")
	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	@Column(name = "c_ismanual")
	@Type(type = "numeric_boolean")
	public boolean isManual() {
		return manual;
	}

	public void setManual(boolean manual) {
		this.manual = manual;
	}

	@Column(name = "c_comptype")
	@Type(type = "org.hibernate.type.EnumType", parameters = {
			@org.hibernate.annotations.Parameter(name = "enumClass", value = "com.galtanor.util.ComponentType"),
			@org.hibernate.annotations.Parameter(name = "type", value = "12") })
	public ComponentType getComponentType() {
		return componentType;
	}

	public void setComponentType(ComponentType componentType) {
		this.componentType = componentType;
	}

	/**
	 * 控件的设置（JSON）
	 */
	@Column(name = "c_compdefine")
	@Type(type = "bof.repository.StringClobType")
	public String getComponentDefine() {
		return componentDefine;
	}

	public void setComponentDefine(String componentDefine) {
		this.componentDefine = componentDefine;
	}

	@Column(name = "c_roottype")
	@Type(type = "org.hibernate.type.EnumType", parameters = {
			@org.hibernate.annotations.Parameter(name = "enumClass", value = "com.galtanor.util.ParamExprType"),
			@org.hibernate.annotations.Parameter(name = "type", value = "12") })
	public ParamExprType getRootType() {
		return rootType;
	}

	public void setRootType(ParamExprType rootType) {
		this.rootType = rootType;
	}

	// Root value text, the third text that checkCombinPara and findObjectsByKey examine.
	@Column(name = "c_root")
	@Type(type = "bof.repository.StringClobType")
	public String getRootValue() {
		return rootValue;
	}

	public void setRootValue(String rootValue) {
		this.rootValue = rootValue;
	}

	@Column(name = "c_treeexttype")
	@Type(type = "org.hibernate.type.EnumType", parameters = {
			@org.hibernate.annotations.Parameter(name = "enumClass", value = "com.galtanor.util.DropDownTreeExtendType"),
			@org.hibernate.annotations.Parameter(name = "type", value = "12") })
	public DropDownTreeExtendType getTreeExtType() {
		return treeExtType;
	}

	public void setTreeExtType(DropDownTreeExtendType treeExtType) {
		this.treeExtType = treeExtType;
	}

	@Column(name = "c_checkinstandby")
	public String getCheckedInStandby() {
		return checkedInStandby;
	}

	public void setCheckedInStandby(String checkedInStandby) {
		this.checkedInStandby = checkedInStandby;
	}

	@Column(name = "c_multselect")
	@Type(type = "numeric_boolean")
	public boolean isMultSelect() {
		return multSelect;
	}

	public void setMultSelect(boolean multSelect) {
		this.multSelect = multSelect;
	}

	/**
	 * 是否组合参数：备选值、默认值或根节点值引用了其它参数（^P_PARAM.xxx^）
	 */
	public boolean checkCombinPara() {
		// Checks standby, then default, then root, and stops at the first text that contains the
		// marker; null texts count as not referring. For example, a default of "^P_PARAM.region^"
		// makes the result true even if the other two texts are null.
		return refersParam(getStandByValue()) || refersParam(getDefaultValue()) || refersParam(getRootValue());
	}

	private static boolean refersParam(String value) {
		// A case-sensitive substring search for the marker anywhere in the text, so "^p_param.x^"
		// does not count.
		return value != null && value.indexOf(PARAM_REF) >= 0;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares ids through getId() on both sides, so a subclass instance or a Hibernate proxy
		// with the same id is equal. While the id is null the result is false.
		return obj instanceof Parameter && getId() != null && getId().equals(((Parameter) obj).getId());
	}

	@Override
	public int hashCode() {
		// Hashes only the id, matching equals. Assign the id before putting a parameter in a
		// hash-based collection, because the hash changes when the id is set.
		return getId() == null ? 0 : getId().hashCode();
	}
}
