/*
 * Sends the response body into a caller-supplied stream, while headers and status still reach the
 * wrapped response. The output stream and the writer share one ServletOutputStream that forwards
 * every byte to that stream. Each status setter, sendError and sendRedirect also records the
 * status locally, so getStatus can report it.
 */
package com.galtanor.filter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 把响应体写入给定的流（由过滤器改写后再发出），并记下状态码；头信息照常交给原响应。
 * 长度由过滤器在改写后设置，所以这里不转交 setContentLength，flushBuffer 也不提交原响应。
 */
public class GenericResponseWrapper extends HttpServletResponseWrapper {

	private int status = SC_OK;

	private final ServletOutputStream out;

	private PrintWriter writer;

	public GenericResponseWrapper(HttpServletResponse response, final OutputStream stream) {
		super(response);
		// OutputStream's write(byte[]) reaches the three-argument form, so every write path lands
		// in stream.
		this.out = new ServletOutputStream() {
			public void write(int b) throws IOException {
				stream.write(b);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				stream.write(b, off, len);
			}

			public void flush() throws IOException {
				stream.flush();
			}
		};
	}

	public ServletOutputStream getOutputStream() {
		return out;
	}

	/**
	 * 按响应的字符集写入；每次写入后即刷到给定的流，过滤器在 chain.doFilter 之后就能取到全部内容
	 */
	public PrintWriter getWriter() throws IOException {
		if (writer == null) {
			// The encoding is read once, at the first call; changing it later does not affect the
			// writer.
			writer = new PrintWriter(new OutputStreamWriter(out, getCharacterEncoding())) {
				public void write(int c) {
					super.write(c);
					flush();
				}

				public void write(char[] buf, int off, int len) {
					super.write(buf, off, len);
					flush();
				}

				public void write(String s, int off, int len) {
					super.write(s, off, len);
					flush();
				}
			};
		}
		return writer;
	}

	public void setStatus(int status) {
		this.status = status;
		super.setStatus(status);
	}

	@SuppressWarnings("deprecation")
	public void setStatus(int status, String msg) {
		this.status = status;
		super.setStatus(status, msg);
	}

	public void sendError(int status) throws IOException {
		this.status = status;
		super.sendError(status);
	}

	public void sendError(int status, String msg) throws IOException {
		this.status = status;
		super.sendError(status, msg);
	}

	public void sendRedirect(String location) throws IOException {
		this.status = SC_MOVED_TEMPORARILY;
		super.sendRedirect(location);
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Left empty, so a length set by the servlet never reaches the wrapped response.
	 */
	public void setContentLength(int len) {
	}

	public void flushBuffer() throws IOException {
		flush();
	}

	/**
	 * 把写入器和流中的内容写到给定的流
	 */
	public void flush() throws IOException {
		// The writer goes first so its encoded bytes are in out before out is flushed.
		if (writer != null) {
			writer.flush();
		}
		out.flush();
	}
}
