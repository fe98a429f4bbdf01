package bof.oltp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/**
 * The desktop JSON viewer turns pasted text into a tree (needs a display: Xvfb in CI).
 */
public class ShowJSONTest {

	@Test
	public void showsObjectsAndArraysAsBranchesAndRejectsText() {
		ShowJSON app = new ShowJSON();
		// JsonTreeModel is an inner class, so it needs a ShowJSON instance; constructing one needs
		// a display.
		ShowJSON.JsonTreeModel model = app.new JsonTreeModel();

		// Leaves read "key:value", array items read "[i]:value", and containers show only their
		// name. JSON null shows as "null".
		model.parseJson("{\"name\":\"a\",\"items\":[1,{\"x\":true}],\"none\":null}");
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
		assertEquals(3, root.getChildCount());
		assertEquals("name:a", child(root, 0).getUserObject());
		DefaultMutableTreeNode items = child(root, 1);
		assertEquals("items", items.getUserObject());
		assertEquals("[0]:1", child(items, 0).getUserObject());
		assertEquals("x:true", child(child(items, 1), 0).getUserObject());
		assertEquals("none:null", child(root, 2).getUserObject());

		model.parseJson("[\"a\",[]]");
		root = (DefaultMutableTreeNode) model.getRoot();
		assertEquals("[0]:a", child(root, 0).getUserObject());
		assertEquals(0, child(root, 1).getChildCount());

		// A failed parse replaces the tree with a single leaf holding the error message.
		model.parseJson("not json");
		root = (DefaultMutableTreeNode) model.getRoot();
		assertTrue(root.isLeaf());
		assertTrue(((String) root.getUserObject()).startsWith("Error Parsing:"));
	}

	private static DefaultMutableTreeNode child(DefaultMutableTreeNode node, int index) {
		return (DefaultMutableTreeNode) node.getChildAt(index);
	}
}
