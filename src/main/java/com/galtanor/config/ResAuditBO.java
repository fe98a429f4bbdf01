/*
 * Runs the audit workflow for catalog resources: pending audit records are created when resources
 * are submitted, checked before a resource is used, removed, and finally passed or rejected by
 * users with the matching audit permission. Insertion, removal and the use check do nothing unless
 * the RESOURCES_AUDIT config value is exactly true. Permissions come from the user manager's
 * function-type checks, and a session flag can bypass the use check. A decision updates the audit
 * record, the operation log and the status of the resource's catalog tree node.
 */
package com.galtanor.config;

import bof.BOFException;
import bof.catalogtree.ICatalogElement;
import bof.catalogtree.ResourceStatus;
import bof.oltp.GaltaNorModule;
import bof.user.IUser;
import bof.util.UUIDGenerator;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.ResAudit;
import com.galtanor.systemmanager.OperationLog;
import com.galtanor.util.CatalogElementType;
import com.galtanor.util.FunctionType;
import com.galtanor.util.OperationType;
import com.galtanor.util.ResAuditStatus;
import com.galtanor.util.ResAuditType;
import com.galtanor.util.SysParams;

import java.util.Date;
import java.util.List;

public class ResAuditBO {
	/**
	 * Created eagerly; the private constructor keeps this the only instance.
	 */
	private static ResAuditBO instance = new ResAuditBO();

	public static ResAuditBO getInstance() {
		return instance;
	}

	private ResAuditBO() {
	}

	/**
	 * 检查指定资源是否已经审核通过,如果未通过,抛出异常.
	 * 
	 * @param id
	 */
	public void assertAudit(String id) {
		// The session bypass flag is checked before the config, so a flagged session never fails
		// here.
		if (isIgnorePermissionAndStatus())
			return;
		String value=ConfigService.getInstance().getConfigValue(SysParams.RESOURCES_AUDIT);
		// Any value other than the exact string true, including null, turns auditing off.
		if (!"true".equals(value))
			return;
		// Users with the avoid-audit permission pass even when a record is pending; for anyone
		// else, a pending record for this resource id throws RESOURCE_NOT_AUDIT with the id as
		// detail.
		if (!isCurrentUserHasAvoidAudit()) {
			ResAudit audit = GaltaNorDAOFactory.getAuditDAO().getUnAuditResource(id);
			if (audit != null) {
				throw new BOFException(GaltaNorErrorCode.RESOURCE_NOT_AUDIT).setDetail(id);
			}
		}
	}

	/*
	 * 对资源建立确认记录,checkin
	 */
	public void insertAudit(String id) {
		// Defaults to an import audit that is waiting for review.
		insertAudit(id, ResAuditType.IMPORT, ResAuditStatus.WAITING);
	}

	/*
	 * 对资源建立确认记录,checkin
	 */
	public void insertAudit(String id, ResAuditType auditType, ResAuditStatus status) {
		String value = ConfigService.getInstance().getConfigValue(SysParams.RESOURCES_AUDIT);
		if (!"true".equals(value))
			return;
		ResAudit audit = GaltaNorDAOFactory.getAuditDAO().getUnAuditResource(id);
		if (audit != null) { //已经存在审核记录了,应该不应该出现,容错考虑,先删除再新增操作
			GaltaNorDAOFactory.getAuditDAO().delete(audit);
		}
		audit = new ResAudit();
		audit.setId(UUIDGenerator.generate());
		audit.setReqDate(new Date());

		// The requester fields come from the current session user, so a signed-in user is
		// required.
		audit.setReqUser(GaltaNorModule.getInstance().getStateModule().getCurrentUser().getId());
		audit.setReqUserAlias(GaltaNorModule.getInstance().getStateModule().getCurrentUser().getAlias());
		audit.setResId(id);

		ICatalogElement resNode = GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementById(id);
		// The alias and type are filled in only when the resource is in the catalog tree;
		// otherwise they stay unset.
		if (resNode != null) {
			audit.setResAlias(resNode.getAlias());
			audit.setResType(CatalogElementType.valueOf(resNode.getType()));
		}
		audit.setAuditType(auditType);
		audit.setStatus(status);

		// A record created already PASSED is self-approved: the requester and the request date are
		// recorded as the auditor and the audit date.
		if (status == ResAuditStatus.PASSED) {
			audit.setAuditUser(audit.getReqUser());
			audit.setAuditDate(audit.getReqDate());
			audit.setAuditUserAlias("--");
			audit.setRemark("免审核信息");
		} else {
			audit.setAuditUserAlias("--");
			audit.setRemark("--");
		}

		GaltaNorDAOFactory.getAuditDAO().save(audit);
		OperationLog.getInstance().addOperationLog(OperationType.RESAUDIT_SUBMIT, getAuditBOLogDetail(audit));
	}

	/*
	 * 删除资源确认记录
	 */
	public void removeAudit(String id) {
		String value = ConfigService.getInstance().getConfigValue(SysParams.RESOURCES_AUDIT);
		if (!"true".equals(value))
			return;
		// Only users with the avoid-audit permission can remove a pending record; for anyone else
		// the call returns without effect.
		if (!isCurrentUserHasAvoidAudit())
			return;
		ResAudit audit = GaltaNorDAOFactory.getAuditDAO().getUnAuditResource(id);
		if (audit != null) {
			GaltaNorDAOFactory.getAuditDAO().delete(audit);
			OperationLog.getInstance().addOperationLog(OperationType.RESAUDIT_DELETE, getAuditBOLogDetail(audit));
		}
	}

	/**
	 * 审核资源
	 * 
	 * @param ids
	 * @param auditType
	 * @param status
	 * @param remark
	 * @throws BOFException
	 */
	public void auditResources(List<String> ids, ResAuditType auditType, ResAuditStatus status, String remark) {
		boolean hasAudit = false;
		// Only IMPORT and QUERY are checked against a permission; any other audit type leaves
		// hasAudit false and is refused.
		if (auditType == ResAuditType.IMPORT) {
			hasAudit = isCurrentUserHasImportAudit();
		} else if (auditType == ResAuditType.QUERY) {
			hasAudit = isCurrentUserHasQueryAudit();
		}
		if (!hasAudit) {
			throw new BOFException(GaltaNorErrorCode.NO_PERMISSION);
		}

		String userId = GaltaNorModule.getInstance().getStateModule().getCurrentUser().getId();
		for (String id : ids) {
			// The ids are audit record ids, not resource ids; the resource id is read from each
			// record.
			ResAudit audit = (ResAudit) GaltaNorDAOFactory.getAuditDAO().load(id);
			if (audit == null) {
				throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND).setDetail(id);
			}

			// Records are handled one by one, so a missing or already decided record throws after
			// the earlier records in the list have already been updated.
			if (audit.getStatus() != ResAuditStatus.WAITING) {
				throw new BOFException(GaltaNorErrorCode.RESOURCE_HAS_AUDIT).setDetail(id);
			}

			audit.setAuditUser(userId);
			IUser user = GaltaNorModule.getInstance().getUserManagerModule().getUserById(userId);
			if (user != null) {
				audit.setAuditUserAlias(user.getAlias());
			}
			audit.setAuditDate(new Date());
			audit.setStatus(status);
			audit.setRemark(remark);
			/*
			 * 更新质询记录
			 */
			GaltaNorDAOFactory.getAuditDAO().update(audit);

			//记录操作日志
			String logDetail = getAuditBOLogDetail(audit);
			// Only PASSED and NOPASS decisions are logged; any other status updates the record
			// without a log entry.
			if (status == ResAuditStatus.PASSED) {
				OperationLog.getInstance().addOperationLog(OperationType.RESAUDIT_PASSED, logDetail);
			} else if (status == ResAuditStatus.NOPASS) {
				OperationLog.getInstance().addOperationLog(OperationType.RESAUDIT_NOPASS, logDetail);
			}

			/*
			 * 更新树结点状态
			 */
			String resId = audit.getResId();
			String resStatus = status.name(); //ResourceStatus与ResAuditStatus的常量名称一致,所以才可以这样做
			ICatalogElement node = GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementById(resId);
			// The tree node is updated only while the resource still exists in the tree, and a
			// rejected import also deletes that node.
			if (node != null) {
				GaltaNorModule.getInstance().getCatalogTreeModule().updateResourceTreeNodeStatus(resId,
						ResourceStatus.valueOf(resStatus));
				/*
				 * 如果导入审核被拒绝,则删掉该结点
				 */
				if (status == ResAuditStatus.NOPASS && auditType == ResAuditType.IMPORT) {
					GaltaNorModule.getInstance().getCatalogTreeModule().deleteCatalogElementIntern(resId);
				}
			}
		}
	}

	/**
	 * 当前用户是否有免审核权限
	 * 
	 * @return
	 */
	public boolean isCurrentUserHasAvoidAudit() {
		return isCurrentUserHasAudit(FunctionType.RESOURCEAUDIT_QUERYAVOIDAUDIT);
	}

	/**
	 * 当前用户是否有query质询审核的功能权限
	 * 
	 * @return
	 */
	public boolean isCurrentUserHasQueryAudit() {
		return isCurrentUserHasAudit(FunctionType.RESOURCEAUDIT_QUERYAUDIT);
	}

	/**
	 * 当前用户是否有import质询审核的功能权限
	 * 
	 * @return
	 */
	public boolean isCurrentUserHasImportAudit() {
		return isCurrentUserHasAudit(FunctionType.RESOURCEAUDIT_IMPORTAUDIT);
	}

	/**
	 * 当前用户是否有指定质询审核的功能权限
	 * 
	 * @param functionType
	 * @return
	 */
	private boolean isCurrentUserHasAudit(FunctionType functionType) {
		return GaltaNorModule.getInstance().getUserManagerModule().isCurUserFuncTypeAccessible(functionType.name());
	}

	/**
	 * 获取资源质询记录的操作日志详情
	 * 
	 * @param audit
	 * @return
	 */
	private String getAuditBOLogDetail(ResAudit audit) {
		// Builds a braced detail of resource alias, resource id, full catalog path and remark,
		// used by every audit log entry in this class.
		String logDetail = "{资源名称:" + audit.getResAlias() + ";资源ID:" + audit.getResId() + ";资源路径:"
				+ GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(audit.getResId())+ ";备注:" + audit.getRemark() + "}";
		return logDetail;
	}

	public boolean isIgnorePermissionAndStatus() {
		Boolean enabled = (Boolean) GaltaNorModule.getInstance().getStateModule().getSessionAttribute("IgnorePermissionAndStatus");
		// A missing attribute counts as false, so the bypass applies only when the session holds
		// Boolean true.
		if (enabled != null) {
			return enabled;
		}
		return false;
	}
}
