package com.talvirex.enotree;

/** A menu tree node: childNode is the first child, bortherNode the next sibling. */
public class ENOTreeNode {
	public int nUID;
	public int nParentUID;
	public Object obj;
	public ENOTreeNode childNode;
	public ENOTreeNode bortherNode;

	public ENOTreeNode(int uid, int parentUid, Object o) {
		nUID = uid;
		nParentUID = parentUid;
		obj = o;
	}
}
