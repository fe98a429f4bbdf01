/*
 * Writes and deletes operation log rows through the data access module's thread session. activate
 * registers OperationLogEntry so the session factory maps it; addOperationLog saves a new entry,
 * and delete removes the entries in an inclusive time range with a bulk HQL statement. Neither
 * method commits, so the work joins the calling thread's transaction.
 */
package bof.repository;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.hibernate.Query;

import bof.BOFException;
import bof.IErrorCode;
import bof.framework.IModule;
import bof.util.UUIDGenerator;

/**
 * 操作日志模块（框架中的名称为 operationlog）：日志写在表 t_operationlog 中。
 */
public class OperationLogModule implements IOperationLogModule, IModule {

	/**
	 * 操作日志的错误码。
	 */
	public enum ErrorCode implements IErrorCode {

		INVALID_TIME("时间格式应为 yyyy-MM-dd HH:mm:ss");

		private final String message;

		private ErrorCode(String message) {
			this.message = message;
		}

		@Override
		public String toString() {
			return message;
		}
	}

	private IDAOModule daoModule;

	public void setDaoModule(IDAOModule daoModule) {
		this.daoModule = daoModule;
	}

	public void activate() {
		// Registering the class makes an already-built session factory rebuild on the next
		// session.
		daoModule.addPOJOClass(OperationLogEntry.class);
	}

	/**
	 * 记一条日志，时间为现在；表中没有会话标识一列，sessionId 不保存。
	 */
	public void addOperationLog(String userName, String userAlias, String type, String detail, String sessionId) {
		OperationLogEntry entry = new OperationLogEntry();
		entry.setId(UUIDGenerator.generate());
		entry.setUserName(userName);
		entry.setUserAlias(userAlias);
		entry.setType(type);
		entry.setDetail(detail);
		entry.setTime(new Date());
		// Saved in the thread's transaction, so the row is kept only once that transaction is
		// committed through doCommit.
		daoModule.getSession().save(entry);
	}

	public int delete(String start, String end) {
		// Both bounds are inclusive and bind positionally from 0; the return value is the row
		// count from executeUpdate.
		Query query = daoModule.createQuery("delete from OperationLogEntry where time >= ? and time <= ?");
		query.setTimestamp(0, parse(start));
		query.setTimestamp(1, parse(end));
		return query.executeUpdate();
	}

	private static Date parse(String time) {
		try {
			// A new format is made on each call because SimpleDateFormat is not thread-safe; an
			// unparseable string throws INVALID_TIME with the string as detail.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (ParseException e) {
			throw new BOFException(ErrorCode.INVALID_TIME, e).setDetail(time);
		}
	}
}
