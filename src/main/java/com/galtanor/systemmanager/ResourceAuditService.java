/*
 * Lazily created singleton module that serves audit records. Reads go through the audit DAO and
 * come back wrapped as ResAuditResult, status changes are handed to ResAuditBO, and deletions pass
 * a start and end range to the DAO.
 */
package com.galtanor.systemmanager;

import bof.framework.IModule;

import com.galtanor.config.ResAuditBO;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.ResAudit;
import com.galtanor.util.ResAuditStatus;
import com.galtanor.util.ResAuditType;

import java.util.ArrayList;
import java.util.List;

public class ResourceAuditService implements IModule {
	private static ResourceAuditService _instance = null;

	public void activate() {
	}

	public static ResourceAuditService getInstance() {
		if (_instance == null)
			_instance = new ResourceAuditService();
		return _instance;
	}

	protected ResourceAuditService() {
	}

	public void initResAuditReport() {
		ResAuditOperation.getInstance().initResAuditReport();
	}

	/**
	 * The status must be null or the exact name of a ResAuditStatus constant; any other string
	 * makes valueOf throw IllegalArgumentException, and null is passed on to the DAO as is.
	 */
	public List<ResAuditResult> getAuditResultByStatus(String status) {
		ResAuditStatus rs = status == null ? null : ResAuditStatus
				.valueOf(status);
		List<ResAudit> lst = GaltaNorDAOFactory.getAuditDAO().getAuditResultByStatus(rs);
		List<ResAuditResult> result = new ArrayList<ResAuditResult>();
		// Results keep the DAO's order, with one wrapper per record.
		for (ResAudit audit : lst) {
			ResAuditResult auditResult = new ResAuditResult(audit);
			result.add(auditResult);
		}
		return result;
	}

	public ResAuditResult getAuditResultById(String id) {
		ResAudit ra = (ResAudit) GaltaNorDAOFactory.getAuditDAO().load(id);
		if (ra != null) {
			return new ResAuditResult(ra);
		} else {
			return null;
		}
	}

	public void updateStatus(List<String> ids, String auditType, String status,
			String remark) {
		ResAuditStatus rs = status == null ? null : ResAuditStatus
				.valueOf(status);
		// auditType is parsed with no null check, so it must name a ResAuditType constant.
		ResAuditBO.getInstance().auditResources(ids, ResAuditType.valueOf(auditType), rs, remark);
	}

	/**
	 * Returns the DAO's count; start and end are passed on as strings without parsing.
	 */
	public int deleteAuditLog(String start, String end){
		return GaltaNorDAOFactory.getAuditDAO().delete(start, end);		
	}

	public int deleteAuditLogByType(String auditType, String start, String end){
		return GaltaNorDAOFactory.getAuditDAO().deleteByType(ResAuditType.valueOf(auditType), start, end);		
	}
}
