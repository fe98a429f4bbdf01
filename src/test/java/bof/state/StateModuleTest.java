package bof.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.junit.After;
import org.junit.Test;

import bof.framework.TestHttp;
import bof.user.IUser;

import com.galtanor.util.FakeHttpRequest;

public class StateModuleTest {

	private final StateModule state = new StateModule();

	private final IUser user = new IUser() {
		public String getId() { return "I1"; }
		public String getName() { return "u"; }
		public String getAlias() { return "U"; }
	};

	@After
	public void end() {
		// Ends the request after each test so state on this thread does not reach the next test.
		state.doEndRequest();
	}

	@Test
	public void keepsStateInTheHttpSession() {
		final boolean[] unbound = new boolean[1];
		HttpSession session = TestHttp.session();
		HttpServletRequest request = TestHttp.request(new java.util.HashMap<String, String>(), null, session);
		state.doStartRequest(request);
		state.setCurrentUser(user);
		state.setSessionAttribute("report", new HttpSessionBindingListener() {
			public void valueBound(HttpSessionBindingEvent event) { }
			public void valueUnbound(HttpSessionBindingEvent event) { unbound[0] = true; }
		});
		// The same request again: the user must now be found as an attribute of the HttpSession
		// itself.
		state.doStartRequest(request);
		assertSame(user, session.getAttribute(StateModule.CURRENT_USER));
		// valueUnbound firing shows the attribute was stored in the real HttpSession.
		state.removeSessionAttribute("report");
		assertTrue(unbound[0]);

		state.doEndRequest();
		// After the request ends, reattaching the session alone is enough to get the user back.
		state.setSession(session);
		assertSame(user, state.getCurrentUser());
	}

	@Test
	public void keepsStatePerThreadWithoutSession() throws Exception {
		state.doStartRequest(new FakeHttpRequest());
		state.setCurrentUser(user);
		state.setSessionAttribute("a", "1");
		state.setRequestAttribute("r", "2");
		assertEquals("1", state.getSessionAttribute("a"));
		assertEquals("2", state.getRequestAttribute("r"));
		final Object[] seen = { "unset" };
		// State kept without a session belongs to the thread: another thread sees no user.
		Thread other = new Thread() {
			@Override
			public void run() {
				seen[0] = state.getCurrentUser();
			}
		};
		other.start();
		other.join();
		assertNull(seen[0]);
		assertSame(user, state.getCurrentUser());
		// A new request on this thread starts from empty state.
		state.doStartRequest(new FakeHttpRequest());
		assertNull(state.getCurrentUser());
		assertNull(state.getSessionAttribute("a"));
	}
}
