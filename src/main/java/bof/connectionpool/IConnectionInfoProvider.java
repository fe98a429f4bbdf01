package bof.connectionpool;

/**
 * 按数据源标识提供连接信息。
 */
public interface IConnectionInfoProvider {

	/**
	 * Implementations may return null when no data source has the id.
	 */
	IConnectionInfo getConnectionInfo(String id);
}
