package bof.repository;

/**
 * 操作日志模块（框架中的名称为 operationlog）。
 */
public interface IOperationLogModule {

	void addOperationLog(String userName, String userAlias, String type, String detail, String sessionId);

	/**
	 * 删除时间在 start 与 end（yyyy-MM-dd HH:mm:ss）之间的日志，返回删除的条数。
	 */
	int delete(String start, String end);
}
