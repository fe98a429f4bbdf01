package bof.macro;

/**
 * 宏模块（挂在资源上的一段宏脚本）.
 */
public interface IMacroModule {
}
