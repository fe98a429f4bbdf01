/*
 * Keeps a message, a progress value and an interrupted flag that both the exporting thread and the
 * client read and write. Each field is volatile, so a write is visible to other threads without
 * locking. The three fields are still written one at a time, not as a single unit.
 */
package com.galtanor.export;

/**
 * 导出的进度，放在会话中（键 "ExportStatus"）：导出线程写入，客户端查询或中断。
 */
public class ExportStatus {

	private volatile String message;

	/** 0 到 1 */
	private volatile double progress;

	private volatile boolean interrupted;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public double getProgress() {
		return progress;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}

	public boolean isInterrupted() {
		return interrupted;
	}

	public void setInterrupted(boolean interrupted) {
		this.interrupted = interrupted;
	}
}
