/*
 * Retained at runtime and allowed only on types, so a JSON writer can read it reflectively from an
 * object's class.
 */
package bof.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 对象转换为 JSON 时输出的属性名；一项中也可以用逗号分隔多个属性名。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JSONFields {

	String[] fields();
}
