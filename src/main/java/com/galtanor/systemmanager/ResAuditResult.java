/*
 * Display snapshot of one resource audit record. The constructor copies values from a ResAudit,
 * resolves the resource's catalog path and formats dates as text, so the getters only return
 * stored strings.
 */
package com.galtanor.systemmanager;

import bof.catalogtree.ICatalogTreeModule;
import bof.oltp.GaltaNorModule;
import bof.user.IUser;

import com.galtanor.repository.ResAudit;
import com.galtanor.util.CatalogElementType;

import java.text.SimpleDateFormat;

public class ResAuditResult {

	private String id = "";
	private String reqUserName = "";
	private String auditUserName = "";
	private String resId = "";
	private String resName = "";
	private CatalogElementType resType = null;
	private String resPath = "";
	private String reqDate = "";
	private String auditDate = "";
	private String status = "";
	private String remark = "";

	/**
	 * Prefers the user's alias and falls back to the name when the alias is empty. It returns an
	 * empty string for a null or empty ID and the placeholder "未知" when no user matches.
	 */
	private String getUserNameById(String userId){
		if ( userId == null || userId.equals("")){
			return "";
		}
		else{
			IUser bo = GaltaNorModule.getInstance().getUserManagerModule().getUserById(userId);
			if (bo !=null ){
				return (bo.getAlias().equals("")?bo.getName():bo.getAlias());
			}
			else{
				return "未知";
			}
		}		
	}
	
	public ResAuditResult(ResAudit audit) {

		id = audit.getId();
		reqUserName = audit.getReqUserAlias();
		auditUserName = audit.getAuditUserAlias();
		
		resId = audit.getResId();
		resName = audit.getResAlias();
		resType = audit.getResType();

		String resId = audit.getResId();
		ICatalogTreeModule catalogTreeModule = GaltaNorModule.getInstance().getCatalogTreeModule();
		// An empty path from the catalog module is replaced with a message saying the resource no
		// longer exists.
		resPath = catalogTreeModule.getCatalogElementFullPath(resId);
		if(resPath.equals("")){
			resPath = "该资源已不存在";
		}
		
		// The pattern uses 24-hour HH, so a 2 PM time prints hour 14, and a null date becomes an
		// empty string instead of throwing.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		reqDate = audit.getReqDate()==null?"":formatter.format(audit.getReqDate());
		auditDate = audit.getAuditDate()==null?"":formatter.format(audit.getAuditDate());
		// Stores the status's message text, not the status value itself.
		status = audit.getStatus().getMsg();
		remark = audit.getRemark();
	}

	/**
	 * getImportUserName and getReqUserName return the same field, as do getImportDate and
	 * getReqDate.
	 */
	public String getImportUserName() {return reqUserName;}
	public String getAuditUserName() {return auditUserName;}
	public String getResName() {return resName;}
	public CatalogElementType getResType() {return resType;}
	public String getResPath() {return resPath;}
	public String getStatus() {return status;}

	public String getId(){return id;}
	public String getResId(){return resId;}
	public String getImportDate(){return reqDate;}
	public String getAuditDate(){return auditDate;}
	public String getRemark(){return remark;}

	public String getReqUserName() {
		return reqUserName;
	}
	public String getReqDate() {
		return reqDate;
	}
	
}
