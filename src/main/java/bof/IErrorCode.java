package bof;

/**
 * 错误码：由各模块的错误码枚举实现，BOFException 以它为参数。
 */
public interface IErrorCode {

	/**
	 * 错误码的名称（枚举常量名），作为远程调用应答的 retCode。
	 */
	String name();
}
