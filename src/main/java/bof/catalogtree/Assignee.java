/*
 * A mutable pair of assignee kind and identifier, with a no-argument constructor and setters
 * beside the two-argument constructor.
 */
package bof.catalogtree;

/**
 * 权限授予的对象：用户、角色或用户组的标识。
 */
public class Assignee implements IAssignee {

	private AssigneeType type;

	private String id;

	public Assignee() {
	}

	public Assignee(AssigneeType type, String id) {
		this.type = type;
		this.id = id;
	}

	public AssigneeType getType() {
		return type;
	}

	public void setType(AssigneeType type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
