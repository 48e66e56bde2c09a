/*
 * Builds a menu screen from the shared column tree in SystemHUB. getData turns the children of a
 * tree node into title/intent rows for a SimpleAdapter, and onItemClick launches a row's intent
 * after handling version, update, logout and login-required rows. onCreate first lists the
 * children of nUID, then addActiveMenu replaces that list with the children of m_nWndID. When this
 * window's request returns, parseActiveMenu splices the server's menu rows into the shared tree as
 * flagged nodes and fillContent lists them again; parseActiveMenu2 and addActiveMenu2 instead keep
 * a separate tree per window in SystemHUB.m_activeMenu.
 */
package com.lorvoza.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.talvirex.enotree.ENOTree;
import com.talvirex.enotree.ENOTreeNode;
import com.talvirex.kjava.system.WebCol;
import com.talvirex.utils.ENOUtils;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.config.SysConfig;
import com.lorvoza.android.system.SystemHUB;

import ixretix.com.lorvoza.android.system.SysParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListMenu extends BasicActivity implements AdapterView.OnItemClickListener{
	public ListView listView;
	public List contentList;
	/**
	 * Static so redirectAfterTradeLogin can still start the clicked row when the login screen
	 * returns; it holds the row clicked last in any ListMenu.
	 */
	public static Intent intent;
	/**
	 * True only when the m_nWndID node gave at least one row; it suppresses btn1OnClick's
	 * inherited action.
	 */
	public boolean activeMenuLoaded = false;
	
	@Override
	public void onCreate(Bundle icicle){
		listView = new ListView(this);
		super.onCreate(icicle, listView);
		if(nUID != 0){
			contentList = getData(SystemHUB.m_colTree.getTreeNode(nUID));
			SimpleAdapter adapter = new SimpleAdapter(this, contentList,
					R.layout.list,new String[]{"title"},new int[]{R.id.list_title});
			//设置adapter
			listView.setAdapter(adapter);
			//开启过滤
			listView.setTextFilterEnabled(true);
		}
		//设置listViews动画
		listView.setLayoutAnimation(SysConfig.getLayoutAnimation());
		//设置点击事件
		listView.setOnItemClickListener(this);
		
		//处理动态菜单
		// Replaces the list built from nUID above with the children of the m_nWndID node, even
		// when that list is empty.
		activeMenuLoaded = addActiveMenu();
		// loginRefreshMenu is cleared here, so a refresh on start is requested once per login
		// event.
		if(activeMenuLoaded){
			needRefreshOnStartFlg = false;
			if(SystemHUB.isTradeLogin() && SystemHUB.loginRefreshMenu) {
				needRefreshOnStartFlg = true;
				SystemHUB.loginRefreshMenu = false;
			}
		}
	}
	
	/**
	 * Follows the sibling chain of node's children in order, one row per child; a node with no
	 * children yields an empty list. The intent chosen depends on which column this screen shows,
	 * not on the child.
	 */
	public List getData(ENOTreeNode node){
		ArrayList<Map<String,Object>> items = new ArrayList<Map<String,Object>>();
		ENOTreeNode child ;
		//迭代所有子节点
		for(child = node.childNode; child != null; child = child.bortherNode){
			Intent intent = null;
			WebCol col = (WebCol)child.obj;
			// Inside the "个股资讯" column every child opens newscontent with the stock taken from
			// this screen's request URL; e.g. child "X" with stockname "Y" passes the name "X(Y)",
			// and isform defaults to 1 when absent.
			if(this.nUID == getColIDByAlias("个股资讯")){
				String stkname  = ENOUtils.getURLParam(m_strReqUrl, "stockname");
				String stkcode  = ENOUtils.getURLParam(m_strReqUrl, "stockcode");
				int  isform = ENOUtils.getURLParam(m_strReqUrl, "isform" , 1);
				intent = SystemHUB.genIntent("newscontent", child.nUID, 
						col.m_strWCName + "(" + stkname + ")", 
						"isform=" + isform + 
				    	"&stockcode=" + stkcode + "&" + col.m_strPageParam + "&stkcode=" + stkcode
				    	, this);
			}else if(this.nUID == getColIDByAlias("基金资讯")){
				// Fund children also open newscontent, with this screen's ofcode appended to the
				// column's own parameters.
				String ofcode  = ENOUtils.getURLParam(m_strReqUrl, "ofcode");
				intent = SystemHUB.genIntent("newscontent", child.nUID, 
						col.m_strWCName, col.m_strPageParam + "&ofcode=" + ofcode, this);
			}else{
				// Only this branch passes the parent node to genIntent.
				intent = SystemHUB.genIntent(col.m_strPageName, 
						child.nUID, col.m_strWCName, col.m_strPageParam, this, node);				
			}
			addItem(items, child, intent);
		}
		return items;
	}
	
	/**
	 * Searches just the root's direct children by exact name; the first match wins and -1 means no
	 * such top-level column.
	 */
	public static int getColIDByAlias(String alias){
		ENOTreeNode parent = SystemHUB.m_colTree.getRootNode();
		if(parent != null){
			for(ENOTreeNode node = parent.childNode; node != null; node = node.bortherNode){
				WebCol col = (WebCol)node.obj;
				if(col.m_strWCName.equals(alias)){
					return node.nUID;
				}
			}
		}
		return -1;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {		
		// Each row map carries its launch intent under "intent", as addItem stores it.
		intent = (Intent)(((Map)listView.getItemAtPosition(position)).get("intent"));
		
		// Checks run in order: version and update rows never reach the login logic below.
		if("bbxx".equals(intent.getStringExtra("a"))){
			showMessage("当前版本号:" + SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.CONT_VERSION));
			return;
		}
		if("update".equals(intent.getStringExtra("a"))){
			try{
				// Equal versions open no browser; any exception here ends in the failure message.
				if(LorvozaLogon.lastVer.compareTo(SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.CONT_VERSION))==0)
				{
					showMessage("您已是最新版本！");
					return;
				}
				String m_updatePath = SysConfig.getUpdatePath();
				if(m_updatePath == null || m_updatePath.equals("")) m_updatePath = "http://wap.broker.example/";
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_updatePath)));
				return;
			}catch(Exception e){
				showMessage("打开升级网址失败！");
				return;
			}
		}
		
		// "l" of "-1" marks a logout row: it clears the trade login result and YH_data, or reports
		// not being logged in.
		if("-1".equals(intent.getExtras().getString("l"))){
			if(!SystemHUB.isTradeLogin()){
				showMessage(R.string.msg_notlogin);
				return;
			}else{
				SystemHUB.setTradeLoginRes(null);
				SystemHUB.YH_data = null;
				showMessage(R.string.msg_logoutok);
				return;
			}
		}
		// "l" of "1" needs trade login: the login screen opens for TRADE_LOGIN and
		// redirectAfterTradeLogin starts the saved intent later; other rows launch directly.
		if("1".equals(intent.getExtras().getString("l"))){
			if(!SystemHUB.isTradeLogin()){
				startActivityForResult(
						SystemHUB.genIntent("tradelogin", 0, "交易登录", "",this), TRADE_LOGIN);
				return;
			}
		}
		
		startActivity(intent);
	}

	@Override
	public void redirectAfterTradeLogin() {
		// Starts the row saved by onItemClick only if login succeeded.
		if(SystemHUB.isTradeLogin()) startActivity(intent);
	}

	@Override
	public void btn1OnClick() {
		if(!activeMenuLoaded)
			super.btn1OnClick();
	}
	
	@Override
	public void fillContent(){
		// Re-reads the m_nWndID node after parseActiveMenu has changed the tree.
		activeMenuLoaded = addActiveMenu();
	}
	
	public void addItem(List data, ENOTreeNode node , Intent intent){
		Map row = new HashMap();
		row.put("title",((WebCol)node.obj).m_strWCName);
		row.put("intent", intent);
		data.add(row);
	}
	
	public Intent browseIntent(ENOTreeNode node){
	    Intent intent = new Intent();
	    intent.setClass(this, ListMenu.class);
		intent.putExtra("uid", node.nUID);
		WebCol col = (WebCol)node.obj;
		intent.putExtra("w", col.m_strWCName);

	    return intent;
	}
	
	public Intent activityIntent(ENOTreeNode node){
		WebCol col = (WebCol)node.obj;
		// Unlike getData's default branch, it passes 0 instead of the node's uid.
		return SystemHUB.genIntent(col.m_strPageName, 0, 
									col.m_strWCName, col.m_strPageParam, this);
	}
	
	
	/**
	 * The adapter is replaced even with an empty list; the result is false when the node has no
	 * children.
	 */
	public boolean addActiveMenu(){	
		List items=getData(SystemHUB.m_colTree.getTreeNode(m_nWndID));
		if(items!=null){
			contentList = items;
			SimpleAdapter adapter = new SimpleAdapter(this, contentList,
					R.layout.list,new String[]{"title"},new int[]{R.id.list_title});
			//设置adapter
			listView.setAdapter(adapter);
			if(items.size()<1) return false;
			return true;
		}
		return false;
	}
	
	public boolean addActiveMenu2(){
		// Returns true whenever a stored tree exists for this window, placing its rows ahead of
		// any rows already listed.
		Integer key = new Integer(m_nWndID);
		ENOTree activeMenu = (ENOTree)SystemHUB.m_activeMenu.get(key);
		if (activeMenu!=null) {
			List items=getData(activeMenu.getRootNode());
			if(items!=null){
				if(contentList==null){
					contentList =  items;
				}else{
					items.addAll(contentList); 
					contentList=items;
				}
				SimpleAdapter adapter = new SimpleAdapter(this, contentList,
						R.layout.list,new String[]{"title"},new int[]{R.id.list_title});
				//设置adapter
				listView.setAdapter(adapter);
			}
			return true;
		}
		return false;
	}
	
	@Override
	public void parseRequestData(byte[] res, boolean isError) {
		// The menu is merged into the tree before FILL_CONTENT is posted, so the refill sees the
		// new nodes.
		super.parseRequestData(res, isError);
		parseActiveMenu(res);
		basicHandler.sendEmptyMessage(FILL_CONTENT);
	}
	
	public void parseActiveMenu(byte[] res){
		ENOTree tree=SystemHUB.m_colTree;
		ENOTreeNode clientNode=tree.getTreeNode(m_nWndID);
		if (clientNode!=null) {
			int nParentID=clientNode.nUID;
			// New uids are shifted past the current maximum so they cannot collide with existing
			// nodes; e.g. with max uid 50, server uid 3 becomes 55 and parent 1 becomes 53.
			int nOffset=tree.GetMaxUid()+2;
			WebCol cWebCol=(WebCol)clientNode.obj;
			
			// Bits are only set here, never cleared.
			if(SystemHUB.isTradeLogin()) cWebCol.m_nProperty |= 0x2000;
			else cWebCol.m_nProperty |= 0x1000;
			
			int offsetIndex=-1;
			// 删除之前加载的动态菜单项（属性带 0x100）
			for(ENOTreeNode cNode=clientNode.childNode; cNode!=null; ){
				if( (((WebCol)(cNode.obj)).m_nProperty & 0x100) == 0x100){
					int nUID=cNode.nUID;
					cNode=cNode.bortherNode;
					int nIndex=tree.IndexOf(nUID);
					tree.DeleteTreeNode(nIndex);
				}else{
					if(offsetIndex<0) offsetIndex=tree.IndexOf(cNode.nUID);
					cNode=cNode.bortherNode;
				}
			}
			if(offsetIndex<0) offsetIndex=tree.IndexOf(nParentID);
			
			TCRS rs = new TCRS(res);
			// An error or zero records leaves the old dynamic items removed with none added;
			// BuildTree still runs.
			if(!rs.IsError() && rs.getRecords()>0){
				rs.moveFirst();
				int nUID, nParent;
				WebCol col;
				String pageurl, pageName, pageParam; 
				while(!rs.IsEof()){
					col = new WebCol();
					nUID    = rs.getInt(0);
					nParent = rs.getInt(1);
					col.m_strWCName = rs.toString(2);
					System.out.println(""+nUID+"  "+nParent+"  "+rs.toString(2));
					pageurl = rs.toString(3);
					// Splits at the first "?": "news?id=2" gives page "news" and params "id=2";
					// without "?" params are empty.
					int pos = pageurl.indexOf("?");
					pageName = pos==-1?pageurl:pageurl.substring(0, pos);
					col.m_strPageName = pageName;
					pageParam = pos==-1?"":pageurl.substring(pos+1);
					col.m_strPageParam = pageParam;
					col.m_menuImg = rs.toString(4);
					// 0x100 tags the node as dynamic so the next parse removes it.
					col.m_nProperty = rs.getShortInt(5) | 0x100 ;
					
					nUID += nOffset;
					// A negative parent means a top-level row under this window's node, inserted
					// at offsetIndex, which advances so successive rows take successive positions.
					if(nParent<0) tree.InsertObject(offsetIndex, nUID, nParentID, col);
					else{
						nParent+=nOffset;
						tree.InsertObject(nUID, nParent, col);
					}
					if(offsetIndex>=0) offsetIndex++;
					rs.moveNext();
				}
			}
			tree.BuildTree(null);
		}
	}

	/**
	 * Builds a standalone tree with unshifted uids and properties and root uid -1, stored per
	 * window for addActiveMenu2; an error or empty result stores nothing and keeps any earlier
	 * tree.
	 */
	public void parseActiveMenu2(byte[] res) {
		TCRS trs = new TCRS(res);
		if(trs.IsError()) return;
		if(trs.getRecords()<=0) return;
		ENOTree activeMenu = new ENOTree();
		activeMenu.getRootNode().nUID = -1;
		int nUID, nParent;
		WebCol col;
		String pageurl, pageName, pageParam; 
		while(!trs.IsEof()){
			col = new WebCol();
			nUID    = trs.getInt(0);
			nParent = trs.getInt(1);
			col.m_strWCName = trs.toString(2);
			pageurl = trs.toString(3);
			int pos = pageurl.indexOf("?");
			pageName = pos==-1?pageurl:pageurl.substring(0, pos);
			col.m_strPageName = pageName;
			pageParam = pos==-1?"":pageurl.substring(pos+1);
			col.m_strPageParam = pageParam;
			col.m_menuImg = trs.toString(4);
			col.m_nProperty = trs.getShortInt(5);
			activeMenu.InsertObject(nUID, nParent, col);
			trs.moveNext();
		}
		activeMenu.BuildTree(null);
		SystemHUB.m_activeMenu.put(new Integer(m_nWndID), activeMenu);
	}
}
