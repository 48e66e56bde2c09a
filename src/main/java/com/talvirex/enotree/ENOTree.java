package com.talvirex.enotree;

import java.util.Vector;

/**
 * A flat list of nodes, linked under a root by BuildTree. The root is not in the list, so list
 * indices run over the inserted nodes only. Links change only in BuildTree.
 */
public class ENOTree {
	private ENOTreeNode m_root = new ENOTreeNode(-1, -1, null);
	private Vector<ENOTreeNode> m_nodes = new Vector<ENOTreeNode>();

	public ENOTreeNode getRootNode() {
		return m_root;
	}

	/** The node with that uid, the root included; null if there is none. */
	public ENOTreeNode getTreeNode(int uid) {
		if (m_root.nUID == uid)
			return m_root;
		int i = IndexOf(uid);
		return i < 0 ? null : m_nodes.elementAt(i);
	}

	public void InsertObject(int uid, int parentUid, Object obj) {
		InsertObject(m_nodes.size(), uid, parentUid, obj);
	}

	public void InsertObject(int index, int uid, int parentUid, Object obj) {
		m_nodes.insertElementAt(new ENOTreeNode(uid, parentUid, obj), index);
	}

	public int IndexOf(int uid) {
		for (int i = 0; i < m_nodes.size(); i++)
			if (m_nodes.elementAt(i).nUID == uid)
				return i;
		return -1;
	}

	/** Removes the node at index and, following its links, its descendants. */
	public void DeleteTreeNode(int index) {
		ENOTreeNode nd = m_nodes.elementAt(index);
		m_nodes.removeElementAt(index);
		for (ENOTreeNode c = nd.childNode; c != null; c = c.bortherNode)
			DeleteTreeNode(m_nodes.indexOf(c));
	}

	public int GetMaxUid() {
		int max = m_root.nUID;
		for (int i = 0; i < m_nodes.size(); i++)
			max = Math.max(max, m_nodes.elementAt(i).nUID);
		return max;
	}

	/** Relinks every node, in list order, as the last child of the node with its parent uid. */
	public void BuildTree(ENOTreeNode start) {
		m_root.childNode = null;
		for (int i = 0; i < m_nodes.size(); i++) {
			ENOTreeNode nd = m_nodes.elementAt(i);
			nd.childNode = nd.bortherNode = null;
		}
		for (int i = 0; i < m_nodes.size(); i++) {
			ENOTreeNode nd = m_nodes.elementAt(i);
			ENOTreeNode parent = getTreeNode(nd.nParentUID);
			if (parent == null)
				continue;
			if (parent.childNode == null)
				parent.childNode = nd;
			else {
				ENOTreeNode last = parent.childNode;
				while (last.bortherNode != null)
					last = last.bortherNode;
				last.bortherNode = nd;
			}
		}
	}
}
