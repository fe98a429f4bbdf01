package bof.catalogtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.transform.sax.TransformerHandler;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.SAXException;

import bof.BOFException;
import bof.config.SystemConfig;
import bof.config.SystemConfigDAO;
import bof.framework.Framework;
import bof.metadata.IMetadataModule;
import bof.metadata.IReference;
import bof.metadata.assist.RefResource;
import bof.repository.IDAOModule;
import bof.state.IStateModule;
import bof.usermanager.IUserManagerModule;

/**
 * The catalog tree module of the framework started from bof-config.xml (in-memory repository): permission rules,
 * order of children, deletion through the registered DAO, export and import.
 */
public class CatalogTreeModuleTest {

	private static CatalogTreeModule tree;

	private static IDAOModule dao;

	private static IStateModule state;

	private static IUserManagerModule users;

	@BeforeClass
	public static void start() {
		System.setProperty("galtanor.repository.url", "jdbc:hsqldb:mem:CatalogTreeModuleTest");
		Framework framework = Framework.start();
		tree = (CatalogTreeModule) framework.getModule("CatalogTreeModule");
		dao = (IDAOModule) framework.getModule("DAOModule");
		state = (IStateModule) framework.getModule("StateModule");
		users = (IUserManagerModule) framework.getModule("UserManagerModule");
	}

	@AfterClass
	public static void stop() {
		Framework.stop();
		System.clearProperty("galtanor.repository.url");
	}

	@Before
	public void asAdmin() {
		as("ADMIN");
	}

	@After
	public void rollback() {
		dao.doRollback();
		state.setCurrentUser(null);
	}

	private static void as(String userId) {
		state.setCurrentUser(users.getUserById(userId));
	}

	private static String folder(String parentId, String name) {
		return tree.createFolder(parentId, name, name, "", "", false).getId();
	}

	private static PermissionItem item(AssigneeType type, String id, boolean deny, PurviewType... purviews) {
		return new PermissionItem(new Assignee(type, id), Arrays.asList(purviews), deny, null);
	}

	@Test
	public void inheritedPermissionsUntilTheChainIsCut() {
		String f = folder("DEFAULT_TREENODE", "f");
		String c = folder(f, "c");
		as("USER");
		// 根目录给所有用户浏览权限
		assertTrue(tree.isAccessible(c, PurviewType.READ));
		assertFalse(tree.isAccessible(c, PurviewType.WRITE));

		tree.setAssignedPermissions(f, false, new ArrayList<PermissionItem>());
		assertFalse(tree.isAccessible(c, PurviewType.READ));
		as("ADMIN");
		assertTrue(tree.isAccessible(c, PurviewType.WRITE));
	}

	@Test
	public void ownerMayDoEverything() {
		String f = folder("DEFAULT_TREENODE", "f");
		tree.setAssignedPermissions(f, false, new ArrayList<PermissionItem>());
		as("USER");
		String mine = tree.createCatalogElement(f, "MINE", "mine", "mine", "", 0, "DEFAULT_TREENODE").getId();
		IAssignee owner = tree.getAssignedPermissions(mine).getOwner();
		assertEquals(AssigneeType.USER, owner.getType());
		assertEquals("USER", owner.getId());
		tree.assertAccessible(mine, PurviewType.WRITE);
		assertFalse(tree.isAccessible(f, PurviewType.READ));
	}

	@Test
	public void denyBeatsAllow() {
		String f = folder("DEFAULT_TREENODE", "f");
		tree.setAssignedPermissions(f, true,
				Collections.singletonList(item(AssigneeType.ROLE, "USERS", false, PurviewType.READ, PurviewType.WRITE)));
		String c = folder(f, "c");
		tree.setAssignedPermissions(c, true, Collections.singletonList(item(AssigneeType.USER, "USER", true, PurviewType.WRITE)));
		as("USER");
		assertTrue(tree.isAccessible(f, PurviewType.WRITE));
		assertTrue(tree.isAccessible(c, PurviewType.REF));
		assertFalse(tree.isAccessible(c, PurviewType.WRITE));

		tree.setAssignedPermissions(c, true, Collections.singletonList(item(AssigneeType.USER, "USER", true, PurviewType.READ)));
		assertFalse(tree.isAccessible(c, PurviewType.REF));
		try {
			tree.assertAccessible(c, PurviewType.READ);
			fail();
		} catch (BOFException e) {
			assertSame(CatalogTreeErrorCode.NO_PERMISSION, e.getErrorCode());
		}
	}

	@Test
	public void childrenByOrderThenAlias() {
		String f = folder("DEFAULT_TREENODE", "f");
		tree.createCatalogElement(f, "A", "a", "b", "", 0, "X");
		tree.createCatalogElement(f, "B", "b", "z", "", 5, "X");
		tree.createCatalogElement(f, "C", "c", "a", "", 0, "X");
		List<ICatalogElement> children = tree.getChildElements(f);
		assertEquals("[B, C, A]", ids(children).toString());
		Collections.reverse(children);
		assertEquals("[B, C, A]", ids(tree.orderResource(children)).toString());
		assertEquals("根目录/f/a", tree.getCatalogElementFullPath("C"));
		assertEquals("", tree.getCatalogElementFullPath("NO_SUCH_NODE"));
	}

	@Test
	public void deleteRemovesDescendantsAndTheirResources() {
		SystemConfigDAO configs = new SystemConfigDAO(dao);
		configs.save(new SystemConfig("TEST_RES", "v", null));
		tree.registerDAO("TEST_RES_TYPE", configs);
		String f = folder("DEFAULT_TREENODE", "f");
		String s = folder(f, "s");
		tree.createCatalogElement(s, "TEST_RES", "res", "res", "", 0, "TEST_RES_TYPE");

		tree.deleteCatalogElement(f);
		assertNull(tree.getCatalogElementById(s));
		assertNull(tree.getCatalogElementById("TEST_RES"));
		assertNull(configs.load("TEST_RES"));
	}

	@Test
	public void exportThenImportRebuildsThePath() throws Exception {
		tree.registerExporter(new NoteImporter(tree), new NoteExporter(tree));
		String f = folder("DEFAULT_TREENODE", "f");
		String s = folder(f, "s");
		tree.createCatalogElement(s, "NOTE1", "note", "便条", "", 3, "NOTE");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		tree.exportResources(Collections.singletonList(f), out);

		tree.deleteCatalogElement(f);
		try {
			tree.importResources(new ByteArrayInputStream(out.toString("UTF-8").replace("?>", "?><!DOCTYPE resources>").getBytes("UTF-8")));
			fail();
		} catch (BOFException e) {
			assertSame(CatalogTreeErrorCode.IMPORT_ERROR, e.getErrorCode());
		}
		tree.importResources(new ByteArrayInputStream(out.toByteArray()));
		ICatalogElement note = tree.getCatalogElementById("NOTE1");
		assertNotNull(note);
		assertEquals(3, note.getOrder());
		assertEquals(s, tree.getParentCatalogElement("NOTE1").getId());
		assertEquals(f, tree.getParentCatalogElement(s).getId());
	}

	@Test
	public void metadataAsksTheReferencesWhoUsesAResource() {
		IMetadataModule metadata = (IMetadataModule) Framework.getInstance().getModule("MetadataModule");
		metadata.registerReference(new IReference() {
			public boolean accept(String type) {
				return type.equals("NOTE");
			}

			public RefResource getResource(ICatalogElement element) {
				return new RefResource(Collections.singletonList("DATASOURCES"), new ArrayList<String>(), null, "");
			}
		});
		String f = folder("DEFAULT_TREENODE", "f");
		tree.createCatalogElement(f, "NOTE1", "note", "便条", "", 0, "NOTE");
		assertEquals("[NOTE1]", ids(metadata.getReferencingElements("DATASOURCES")).toString());
	}

	private static List<String> ids(List<ICatalogElement> elements) {
		List<String> ids = new ArrayList<String>();
		for (ICatalogElement element : elements) {
			ids.add(element.getId());
		}
		return ids;
	}

	private static class NoteExporter extends Exporter {

		NoteExporter(ICatalogTreeModule tree) {
			super(null, tree);
		}

		public boolean accept(ICatalogElement element) {
			return element.getType().equals("NOTE");
		}

		public void export(ICatalogElement element, TransformerHandler handler) throws SAXException {
			handler.startElement("", "", "NOTE", buildAttributes(element));
			exportPermission(element, handler);
			handler.endElement("", "", "NOTE");
		}
	}

	private static class NoteImporter extends Importer {

		NoteImporter(ICatalogTreeModule tree) {
			super(tree);
		}

		public boolean accept(ImportResourceItem item) {
			return item.getType().equals("NOTE");
		}

		public void importResource(ImportResourceItem item, ICatalogElement parent) {
			catalogTreeModule.createCatalogElement(parent.getId(), item.getId(), item.getName(), item.getAlias(), "",
					Integer.parseInt(item.getElement().getAttribute("order")), "NOTE");
		}
	}
}
