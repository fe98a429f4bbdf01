/*
 * Reads and writes per-table row permissions through the DAO, and decides whether the current user
 * falls inside a permission's apply range. Client-facing reads and all writes first assert READ or
 * WRITE access on the ROW_PERMISSION catalog item, while internal lookups can skip that check.
 * After storing a change, the writes call addDocument("ROW_PERMISSION") on the metadata module.
 * The range check combines department membership, walked up the parent chain, with role
 * membership, direct user-id matches and the permission's enabled flag.
 */
package com.galtanor.client.permission;

import bof.BOFException;
import bof.catalogtree.PurviewType;
import bof.framework.IModule;
import bof.oltp.GaltaNorModule;
import bof.user.IDepartment;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.repository.BasicTable;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.RowPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <b>数据行权限</b>
 * </p>
 * 
 */
public class RowPermissionService implements IModule {

	private static RowPermissionService _instance;

	public void activate() {
	}

	/**
	 * 
	 * @return RowPermissionService
	 */
	public static RowPermissionService getInstance() {
		// Creates the shared instance on the first call.
		if (_instance == null)
			_instance = new RowPermissionService();
		return _instance;
	}

	protected RowPermissionService() {
	}

	/**
	 * 根据数据源ID和模式名查询设置过数据行权限的数据表ID
	 * 
	 * @param dsId
	 * @param schemaName
	 * @return
	 */
    public List<String> getTablesWithPermission(String dsId, String schemaName) {
		// Access is asserted before any DAO read.
		GaltaNorModule.getInstance().getCatalogTreeModule()
				.assertAccessible("ROW_PERMISSION", PurviewType.READ);
        List<RowPermission> perms =
                GaltaNorDAOFactory.getRowPermissionDAO().getByDataSourceId(
                        dsId, schemaName);
		List<String> result = new ArrayList<String>();
		// Yields one table id per stored permission, in the order the DAO returns them.
		for (RowPermission perm : perms) {
			result.add(perm.getTable().getId());
		}
		return result;
	}

	/**
	 * 根据数据表ID获取数据表行权限(客户端)
	 * 
	 * @param tableId
	 *            数据表ID
	 * @return RowPermissionBO
	 */
	public RowPermissionBO getRowPermissionByTableIdForClient(String tableId) {
		return getRowPermissionByTableId(tableId, true);
	}

	/**
	 * 根据数据表ID获取数据表行权限(系统内部)
	 * 
	 * @param tableId
	 *            数据表ID
	 * @param checkedRight
	 *            是否验证用户管理权限
	 * @return RowPermissionBO
	 */
    public RowPermissionBO getRowPermissionByTableId(String tableId,
                                                     boolean checkedRight) {
		// Internal callers pass false to read without the access assertion.
		if (checkedRight) {
			GaltaNorModule.getInstance().getCatalogTreeModule()
					.assertAccessible("ROW_PERMISSION", PurviewType.READ);
		}
        RowPermission perm =
                GaltaNorDAOFactory.getRowPermissionDAO().getByTableId(tableId);
		// A table with no stored permission gives null.
		if (perm == null)
			return null;
		return new RowPermissionBO(perm);
	}

	/**
	 * 设置数据表行权限,可创建或者更新行权限
	 * 
	 * @param tableId
	 *            参数: 数据表ID
	 * @param expression
	 *            参数: 行权限表达式
	 * @param applyRange
	 *            行权限分配范围
	 * @param priority
	 *            参数: 应用优先级
	 * @param isApplicable
	 *            参数: 是否启用
	 */
    public void setRowPermission(String tableId, String expression,
                                 RowPermissionApplyRange applyRange,
                                 int priority, int isApplicable) {
		GaltaNorModule.getInstance().getCatalogTreeModule()
				.assertAccessible("ROW_PERMISSION", PurviewType.WRITE);
        RowPermission perm =
                GaltaNorDAOFactory.getRowPermissionDAO().getByTableId(tableId);
		// A table's first permission takes the table id as its own id and loads the table entity,
		// while later calls update the existing record; applyRange must be non-null because it is
		// serialized on both paths.
		if (perm == null) {
			perm = new RowPermission();
			perm.setId(tableId);
            perm.setTable((BasicTable) GaltaNorDAOFactory.getBasicTableDAO()
                    .load(tableId));
			perm.setExpression(expression);
			perm.setApplyRangeDefine(applyRange.toXmlString());			
			perm.setPriority(priority);
			perm.setIsApplicable(isApplicable);
            GaltaNorDAOFactory.getRowPermissionDAO().save(perm);
		} else {
			perm.setExpression(expression);
			perm.setApplyRangeDefine(applyRange.toXmlString());
			perm.setPriority(priority);
			perm.setIsApplicable(isApplicable);
            GaltaNorDAOFactory.getRowPermissionDAO().update(perm);
		}
		
		// Runs after both a create and an update.
		GaltaNorModule.getInstance().getMetadataModule()
				.addDocument("ROW_PERMISSION");
	}

	/**
	 * 根据数据表ID删除行权限
	 * 
	 * @param tableId
	 *            数据表ID
	 */
	public void deleteRowPermissionByTableId(String tableId) {
		GaltaNorModule.getInstance().getCatalogTreeModule()
				.assertAccessible("ROW_PERMISSION", PurviewType.WRITE);
        //行权限管理模块删除行权限
        RowPermission perm = GaltaNorDAOFactory.getRowPermissionDAO()
                .getByTableId(tableId);
		// A missing permission raises META_ROW_PERMISSION_NOT_EXIST, so addDocument runs only
		// after an actual delete.
		if (perm != null) {
            GaltaNorDAOFactory.getRowPermissionDAO().delete(perm);
		} else
			throw new BOFException(
					GaltaNorErrorCode.META_ROW_PERMISSION_NOT_EXIST);
		GaltaNorModule.getInstance().getMetadataModule()
				.addDocument("ROW_PERMISSION");
	}

	/**
	 * 获取数据行权限ID与规则表达式
	 * 
	 * @param tableId
	 *            参数: 数据表ID
	 * @param perm
	 *            行权限模型
	 * @return
	 */
	private String getRowPermissionLogDetail(String tableId, RowPermission perm) {
		String detail = "表ID：" + tableId + ";行权限ID：" + perm.getId() + ";行权限表达式："
				+ perm.getExpression();
		return detail;
	}

	/**
	 * 行权限分配范围是否为空
	 * 
	 * @param tableId
	 *            表ID
	 * @return
	 */
	public boolean isApplyRangeEmpty(String tableId) {
		// Uses the unchecked lookup; a table with no stored permission, or one whose range has no
		// groups, roles or users, counts as empty.
		RowPermissionBO rp = getRowPermissionByTableId(tableId, false);
		if (rp != null) {
			RowPermissionApplyRange applyRange = rp.getApplyRange();
			if (applyRange != null && !applyRange.checkEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 当前用户是否在行权限应用范围内
	 * 
	 * @param tableId
	 * @return boolean
	 */
	public boolean checkCurrentUserInApplyRange(String tableId) {
		boolean find = false;
		RowPermissionBO rp = getRowPermissionByTableId(tableId, false);
		RowPermissionApplyRange applyRange = null;
		if (rp != null) {
			applyRange = rp.getApplyRange();
		}
		// A table with no stored permission gives false.
		if (applyRange == null) {
			return false;
		}
		List<GroupElement> groups = applyRange.getGroups();
		String currentUserId = GaltaNorModule.getInstance().getStateModule()
				.getCurrentUser().getId();
		boolean findGroup = false;
		// 判断当前用户是否属于应用范围内的用户组
		if (groups != null && groups.size() > 0) {
			for (GroupElement gel : groups) {
				if (this.isUserOfGroupRecursively(currentUserId, gel)) {
					findGroup = true;
					break;
				}
			}
		}
		boolean findRole = false;
		List<RoleElement> roles = applyRange.getRoles();
		if (roles != null && roles.size() > 0) {
			for (RoleElement rel : roles) {
				if (GaltaNorModule.getInstance().getUserManagerModule()
						.hasRoleByUserId(currentUserId, rel.getId())) {
					findRole = true;
					break;
				}
			}
		}
		boolean findUser = false;
		List<UserElement> users = applyRange.getUsers();
		if (users != null && users.size() > 0) {
			for (UserElement uel : users) {
				if (currentUserId.equals(uel.getId())) {
					findUser = true;
					break;
				}
			}
		}
		// True when the user matched and the permission is enabled, and also when nothing matched
		// and the permission is disabled. A match on a disabled permission, or no match on an
		// enabled one, gives false; for example, a disabled permission and a user in none of the
		// lists gives true.
		if ((findGroup || findRole || findUser) && rp.isApplicable()) {
			return true;
		} else if (!findGroup && !findRole && !findUser && !rp.isApplicable()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 用户是否属于该用户组;若用户组允许包含下级,用户所在下级组也算
	 * 
	 * @param userId
	 * @param gel
	 * @return boolean
	 */
	private boolean isUserOfGroupRecursively(String userId, GroupElement gel) {
		// For each department the user belongs to, a direct id match counts whatever the descend
		// flag is; otherwise the parents are walked upward, and an ancestor match counts only when
		// descend is set. For example, with a user in C, C under B and B under A, an entry for A
		// gives true with descend and false without it.
		List<? extends IDepartment> groups = GaltaNorModule.getInstance().getUserManagerModule()
				.getAllDepartmentsOfUser(userId);
		if (groups != null) {
			for (IDepartment group : groups) {
				if (group.getId().equals(gel.getId()))
					return true;
				IDepartment pgroup = GaltaNorModule.getInstance()
						.getUserManagerModule().getParentDepartment(group.getId());
				while (pgroup != null) {
					if (pgroup.getId().equals(gel.getId()) && gel.isDescend())
						return true;
					pgroup = GaltaNorModule.getInstance()
							.getUserManagerModule().getParentDepartment(
									pgroup.getId());
				}
			}
		}
		return false;
	}

	/**
	 * @param tableId
	 * @return int
	 */
	public int getPriorityByTableId(String tableId) {
        // A table with no permission gives priority 0, the same as a stored 0; no access assertion
        // is made here.
        RowPermission perm =
                GaltaNorDAOFactory.getRowPermissionDAO().getByTableId(tableId);
		if (perm == null)
			return 0;
		return perm.getPriority();
	}
}
