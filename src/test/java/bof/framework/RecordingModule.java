package bof.framework;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.hibernate.Query;
import org.hibernate.Session;

import bof.repository.IDAOModule;
import bof.repository.IRepository;
import bof.state.IStateModule;

/**
 * Test module: remote methods plus a record of the request lifecycle (start, commit, rollback, end).
 */
public class RecordingModule implements IModule, IDAOModule, IRequestListener {

	/**
	 * Static and shared, in call order; RMIServletTest asserts the exact sequence and clears it
	 * before each test.
	 */
	public static final List<String> events = new ArrayList<String>();

	private IStateModule stateModule;

	public void setStateModule(IStateModule stateModule) {
		this.stateModule = stateModule;
	}

	public void activate() {
	}

	public String hello(String name) {
		return "hello " + name;
	}

	public String describe(int n) {
		return "int " + n;
	}

	public String describe(List<String> names) {
		return "list " + names;
	}

	public void remember(String value) {
		stateModule.setSessionAttribute("remembered", value);
	}

	public Object recall() {
		return stateModule.getSessionAttribute("remembered");
	}

	/**
	 * RMIServletTest checks both the message "boom" and that this method name appears in the
	 * returned stack trace.
	 */
	public void fail() {
		throw new IllegalStateException("boom");
	}

	public void doStartRequest(HttpServletRequest request) {
		events.add("start");
	}

	public void doEndRequest() {
		events.add("end");
	}

	public void doCommit() {
		events.add("commit");
	}

	public void doRollback() {
		events.add("rollback");
	}

	public void addPOJOClass(Class<?> clazz) {
	}

	/**
	 * Only the lifecycle callbacks are recorded; the data-access members return null and must not
	 * be relied on.
	 */
	public IRepository getRepository() {
		return null;
	}

	public Session getSession() {
		return null;
	}

	public Query createQuery(String hql) {
		return null;
	}
}
