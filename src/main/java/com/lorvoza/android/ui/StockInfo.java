/*
 * Lists the names of the child columns found under the top-level column named "个股咨询" in
 * SystemHUB.m_colTree. getColIDByAlias finds that column's id among the root's direct children.
 * onCreate then looks up the node and maps each child's WebCol name under the key TEXT for a
 * SimpleAdapter.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.talvirex.enotree.ENOTreeNode;
import com.talvirex.kjava.system.WebCol;
import com.lorvoza.android.R;
import com.lorvoza.android.system.SystemHUB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockInfo extends BasicActivity implements OnItemClickListener {
	public static final String TEXT = "t";
	public static final int list = 1, text = 2;
	public ListView listView;

	/**
	 * Only the root's direct children are searched, following bortherNode. The first child whose
	 * m_strWCName matches gives its nUID, and no match or a missing root gives -1.
	 */
	public int getColIDByAlias(String alias) {

		ENOTreeNode root = SystemHUB.m_colTree.getRootNode();
		if (root != null) {

			ENOTreeNode pNode = root.childNode;
			while (pNode != null) {
				if (((WebCol) pNode.obj).m_strWCName.equals(alias))
					return pNode.nUID;
				pNode = pNode.bortherNode;
			}
		} else
			return -1;
		return -1;
	}

	public void onCreate(Bundle savedInstanceState) {
		listView = new ListView(this);
		super.onCreate(savedInstanceState, listView);
		int m_TreeNodeUID = getColIDByAlias("个股咨询");
		ENOTreeNode node = SystemHUB.m_colTree.getTreeNode(m_TreeNodeUID);
		List l = new ArrayList();

		// If no node comes back, the list is left empty.
		if (node != null) {
			ENOTreeNode pNode = node.childNode;
			while (pNode != null) {
				WebCol col = (WebCol) pNode.obj;
				Map m = new HashMap();
				m.put(TEXT, col.m_strWCName);
				m.put(TEXT, col.m_strWCName);
				l.add(m);
				pNode = pNode.bortherNode;
			}
		}
		listView.setAdapter(new SimpleAdapter(this, l, R.layout.list_item,
				new String[] { TEXT }, new int[] { R.id.list_text }));
		listView.setOnItemClickListener(this);
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	public static final int m_fromFS = 1;
	public static final int m_fromKX = 2;
	
}
