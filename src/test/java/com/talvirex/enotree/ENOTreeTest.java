/*
 * Builds an ENOTree from rows inserted in any order, with each row naming its own uid and its
 * parent's uid. It then checks the resulting child order, the lookups by uid and index, and that
 * deleting a node removes its subtree.
 */
package com.talvirex.enotree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ENOTreeTest {
	/**
	 * Follows childNode, then the bortherNode chain, and concatenates each child's obj in sibling
	 * order.
	 */
	static String kids(ENOTreeNode n) {
		String s = "";
		for (ENOTreeNode c = n.childNode; c != null; c = c.bortherNode)
			s += c.obj;
		return s;
	}

	@Test
	public void buildsFromRowsInAnyOrderAndDeletesSubtrees() {
		ENOTree t = new ENOTree();
		// Giving the root uid -1 makes the rows whose parent is -1 its children.
		t.getRootNode().nUID = -1;
		t.InsertObject(3, 1, "c");
		t.InsertObject(1, -1, "a");
		t.InsertObject(2, -1, "b");
		t.InsertObject(4, 1, "d");
		// Parent 9 never exists, so this row is not attached anywhere and getTreeNode(9) returns
		// null.
		t.InsertObject(6, 9, "orphan");
		// This overload inserts at index 0, so IndexOf(5) is 0 and the list becomes e, c, a, b, d,
		// orphan.
		t.InsertObject(0, 5, 2, "e");
		t.BuildTree(null);
		assertEquals("ab", kids(t.getRootNode()));
		assertEquals("cd", kids(t.getTreeNode(1)));
		assertEquals("e", kids(t.getTreeNode(2)));
		assertSame(t.getRootNode(), t.getTreeNode(-1));
		assertNull(t.getTreeNode(9));
		assertEquals(0, t.IndexOf(5));
		assertEquals(6, t.GetMaxUid());

		// Deleting a (uid 1) also removes its children c and d, leaving e, b, orphan. After the
		// rebuild, the orphan's index is 2.
		t.DeleteTreeNode(t.IndexOf(1));
		assertEquals(-1, t.IndexOf(3));
		assertEquals(-1, t.IndexOf(4));
		t.BuildTree(null);
		assertEquals("b", kids(t.getRootNode()));
		assertEquals(2, t.IndexOf(6));
	}
}
