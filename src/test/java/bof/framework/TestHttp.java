package bof.framework;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Minimal map-backed request, session and response for tests (only what the tested code calls).
 */
public class TestHttp {

	/** A session whose attributes live in a map; tells HttpSessionBindingListener values when they are unbound. */
	public static HttpSession session() {
		final Map<String, Object> attributes = new HashMap<String, Object>();
		// Only the methods handled below do anything. Any other call returns null, which throws
		// NullPointerException when the interface method returns a primitive.
		return (HttpSession) Proxy.newProxyInstance(TestHttp.class.getClassLoader(), new Class<?>[] { HttpSession.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if (name.equals("getAttribute")) {
							return attributes.get(args[0]);
						}
						if (name.equals("setAttribute") || name.equals("removeAttribute")) {
							// As a container does, a value that is replaced or removed gets
							// valueUnbound. The new value is not told it was bound.
							Object old = name.equals("setAttribute") ? attributes.put((String) args[0], args[1])
									: attributes.remove(args[0]);
							if (old instanceof HttpSessionBindingListener) {
								((HttpSessionBindingListener) old).valueUnbound(
										new HttpSessionBindingEvent((HttpSession) proxy, (String) args[0]));
							}
							return null;
						}
						// hashCode and equals use identity so the proxy can serve as a map key;
						// toString returns null.
						return name.equals("hashCode") ? System.identityHashCode(proxy) : name.equals("equals") ? proxy == args[0] : null;
					}
				});
	}

	/** A request with the parameters, a url-encoded body (may be null) and the session (may be null). */
	public static HttpServletRequest request(final Map<String, String> parameters, String body, final HttpSession session) {
		final Map<String, Object> attributes = new HashMap<String, Object>();
		// One stream backs every getInputStream call, so the body can be read once in total.
		// getBytes uses the platform charset, so bodies should be ASCII, for example
		// percent-encoded.
		final ByteArrayInputStream in = new ByteArrayInputStream(body == null ? new byte[0] : body.getBytes());
		return (HttpServletRequest) Proxy.newProxyInstance(TestHttp.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if (name.equals("getParameter")) {
							return parameters.get(args[0]);
						}
						if (name.equals("getAttribute")) {
							return attributes.get(args[0]);
						}
						if (name.equals("setAttribute")) {
							return attributes.put((String) args[0], args[1]);
						}
						if (name.equals("getSession")) {
							return session;
						}
						if (name.equals("getInputStream")) {
							return new BytesIn(in);
						}
						return name.equals("hashCode") ? System.identityHashCode(proxy) : name.equals("equals") ? proxy == args[0] : null;
					}
				});
	}

	/** A response writing its body into out. */
	public static HttpServletResponse response(final ByteArrayOutputStream out) {
		return (HttpServletResponse) Proxy.newProxyInstance(TestHttp.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getOutputStream")) {
							// Each call wraps the same buffer, so everything written adds to one
							// body.
							return new BytesOut(out);
						}
						// Status, headers and content type are dropped; only body bytes reach out.
						return null;
					}
				});
	}

	/** The body of a test request. */
	public static class BytesIn extends ServletInputStream {
		private final ByteArrayInputStream in;

		public BytesIn(ByteArrayInputStream in) {
			this.in = in;
		}

		@Override
		public int read() {
			return in.read();
		}

		public boolean isFinished() {
			// Finished once every byte of the body has been read.
			return in.available() == 0;
		}

		public boolean isReady() {
			return true;
		}

		public void setReadListener(ReadListener listener) {
		}
	}

	/** The body of a test response. */
	public static class BytesOut extends ServletOutputStream {
		private final ByteArrayOutputStream out;

		public BytesOut(ByteArrayOutputStream out) {
			this.out = out;
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
		}

		public boolean isReady() {
			return true;
		}

		public void setWriteListener(WriteListener listener) {
		}
	}
}
