/*
 * Makes identifiers from a random UUID with its four hyphens removed, leaving 32 hex digits after
 * a leading letter.
 */
package bof.util;

import java.util.UUID;

/**
 * 资源标识生成器：以字母 I 开头的 33 位标识，可直接用作数据库对象名。
 */
public class UUIDGenerator {

	private UUIDGenerator() {
	}

	public static String generate() {
		return "I" + UUID.randomUUID().toString().replace("-", "");
	}
}
