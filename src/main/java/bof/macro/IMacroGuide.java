package bof.macro;

/**
 * 宏向导（挂在资源上的宏的向导定义）.
 */
public interface IMacroGuide {
}
