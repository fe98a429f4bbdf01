/*
 * Data access for resource audit records through the module's DAO support, mostly by named queries
 * on ResAudit. Both delete methods use between, which turns yyyy-MM-dd strings into the date
 * parameters the delete queries take at positions 0 and 1.
 */
package com.galtanor.repository;

import bof.BOFException;
import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.util.ResAuditStatus;
import com.galtanor.util.ResAuditType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.hibernate.Query;

/**
 * 资源审核记录的数据访问
 */
public class AuditDAO extends AbstractDAO<ResAudit, String> {

	/**
	 * Package-private, so instances are created only inside this package.
	 */
	AuditDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	/**
	 * 资源尚未通过审核（等待或不通过）的记录，没有时返回 null
	 */
	public ResAudit getUnAuditResource(String resId) {
		return (ResAudit) findByNamedQueryUnique("ResAudit.getUnAuditResource", new Object[] { resId });
	}

	/**
	 * 某状态的记录，status 为 null 时返回全部；新的在前
	 */
	@SuppressWarnings("unchecked")
	public List<ResAudit> getAuditResultByStatus(ResAuditStatus status) {
		if (status == null) {
			return findByNamedQuery("ResAudit.getAll", null);
		}
		return findByNamedQuery("ResAudit.getByStatus", new Object[] { status });
	}

	/**
	 * 删除申请日期在 start 到 end（含，yyyy-MM-dd）之间已审核的记录，返回删除的条数
	 */
	public int delete(String start, String end) {
		return between(getSession().getNamedQuery("ResAudit.delete"), start, end).executeUpdate();
	}

	/**
	 * 同 delete(start, end)，只删除某类审核的记录
	 */
	public int deleteByType(ResAuditType auditType, String start, String end) {
		// The type goes in position 2, after the two dates that between sets.
		return between(getSession().getNamedQuery("ResAudit.deleteByType"), start, end)
				.setParameter(2, auditType).executeUpdate();
	}

	private static Query between(Query query, String start, String end) {
		Calendar endDay = Calendar.getInstance();
		endDay.setTime(parseDay(end));
		// Moves the end bound to midnight of the following day, so the whole end day lies before
		// that bound.
		endDay.add(Calendar.DATE, 1);
		return query.setTimestamp(0, parseDay(start)).setTimestamp(1, endDay.getTime());
	}

	private static Date parseDay(String day) {
		try {
			// Uses a new formatter on each call. Text that cannot be parsed becomes a BOFException
			// with PARAM_VALUE_ERROR and the bad string as detail.
			return new SimpleDateFormat("yyyy-MM-dd").parse(day);
		} catch (ParseException e) {
			throw new BOFException(GaltaNorErrorCode.PARAM_VALUE_ERROR, e).setDetail(day);
		}
	}
}
