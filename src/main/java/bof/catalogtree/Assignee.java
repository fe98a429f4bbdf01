package bof.catalogtree;

/**
 * 权限授予的对象：用户、角色或用户组的标识。
 */
public class Assignee implements IAssignee {

	private final AssigneeType type;

	private final String id;

	public Assignee(AssigneeType type, String id) {
		this.type = type;
		this.id = id;
	}

	public AssigneeType getType() {
		return type;
	}

	public String getId() {
		return id;
	}
}
