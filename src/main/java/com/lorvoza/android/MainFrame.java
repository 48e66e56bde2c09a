/*
 * Main menu screen that shows menu icons in a grid and routes taps to other windows. onCreate
 * sizes the grid from the screen height and orientation, attaches ImageAdapter and a custom
 * selector, then readData loads menu bytes from SystemHUB.getParameter(). parseRequestData either
 * shows an error alert or hands the bytes to parseResponse. parseResponse rebuilds
 * SystemHUB.m_colTree from rows of menu records. A tap reads a tree node from the tapped cell's
 * tag, and gridItemReact either asks to quit or calls SystemHUB.switchToWnd. The back key, btn3
 * and the "queryexit" page all open the same quit dialog.
 */
package com.lorvoza.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import ixretix.com.eno.enotree.ENOTree;
import com.talvirex.enotree.ENOTreeNode;
import com.talvirex.kjava.system.WebCol;
import ixretix.com.eno.utils.TCRS;
import com.lorvoza.android.config.SysConfig;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.ui.BasicActivity;
import com.lorvoza.android.utils.ImageAdapter;

public class MainFrame extends BasicActivity{

	public GridView mGridview;

	
	
	/**
	 * Base-class button hook; it opens the same quit confirmation as the back key.
	 */
	@Override
	public void btn3OnClick() {
		showDialog(DialogParam.CLOSE_WIN);
	}
	/**
	 * 
	 * @param pos GridView 的index
	 * @param uid 作为访问节点树的整型索引
	 */
	public void gridItemReact(int pos,int uid)
	{
		// SystemHUB.m_colTree must already be built by parseResponse; an unknown uid yields null
		// and the tap does nothing beyond the selection.
		mGridview.setSelection(pos);
		//邦定获取菜单信息,管理用户选择的信息
		ENOTreeNode nd = SystemHUB.m_colTree.getTreeNode(uid);
		if(nd!=null)
		{
			// The cast throws ClassCastException if the node's obj is not a WebCol.
			WebCol col = (WebCol)nd.obj;
			//判断是否是退出程序
			if("queryexit".equals(col.m_strPageName))
			{
				//退出程序
				showDialog(DialogParam.CLOSE_WIN);
			}
			else
			{
				// Any page other than "queryexit" is opened with its name, tree uid, menu label,
				// the query part after '?', and this activity.
				SystemHUB.switchToWnd
				(col.m_strPageName, uid, col.m_strWCName,col.m_strPageParam, this);
			}
		}
	}

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {

		//创建界面
		super.onCreate(savedInstanceState, R.layout.mainframe);

		//计算界面宽度
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		//获取显示区域
		mGridview = (GridView)findViewById(R.id.resourceGrid);

		//空闲宽和高
		screenHeight -= SysConfig.statusBarHeight;
		// Free height left for the icons; for example, an 800 px display minus the 50 px status
		// bar, zero padding and the 50 px button bar leaves 700.
		screenHeight -= mGridview.getPaddingTop();
		screenHeight -= mGridview.getPaddingBottom();
		screenHeight -= SysConfig.btnBarHeight;

		// Three columns stay in place if the orientation is neither landscape nor portrait.
		int columns = 3,rows = 1;

		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			columns = 5;
		}
		else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			columns = 3;
		}

		//初始化列和行
		rows = (int) Math.ceil(SysConfig.numIcon/columns);

		// rows divides the float numIcon, so portrait gives 9/3 = 3 rows and landscape gives
		// ceil(9/5 = 1.8) = 2. With 700 px free, ImageAdapter gets 233 px per cell in portrait and
		// 350 px in landscape.
		mGridview.setNumColumns(columns);
		//显示
		mGridview.setAdapter(
				new ImageAdapter
				(this,screenHeight/rows));
		
		// The selector is set after the adapter and replaces the default highlight.
		setGridViewSelector();
		
		//捕获触摸事件
		mGridview.setFocusableInTouchMode(true);
		mGridview.setOnItemClickListener(
				new OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int pos, long id)
					{
						//得到节点索引
						ENOTreeNode nd = (ENOTreeNode)mGridview.getChildAt(pos).getTag();
						// The cell's tag is cast to ENOTreeNode, and its nUID serves as the index
						// into the menu tree.
						gridItemReact(pos,nd.nUID);
						Log.i("DebugInfo","Tag: "+nd.nUID);
					}
				});
		//读取数据
		readData();
	}


	/**
	 * Any exception from loading or parsing is only printed, so the grid keeps no tree and taps
	 * find no nodes.
	 */
	public void readData()
	{
		try {
			byte[] bMenu = SystemHUB.getParameter().getMenus();
			parseRequestData(bMenu,false);	
		} catch (Exception e) {
			SystemHUB.println(e.getMessage());
		}			
	}

	
	@Override
	public void parseRequestData(byte[] bData,boolean bError) 
	{
		// The base handling runs before the error check.
		super.parseRequestData(bData, bError);
		if(bError)
		{
			//显示错误，并退出程序
			DialogParam par = new DialogParam();
			par.clear();
			par.setActivity(DialogParam.NO_NEW_ACTIVITY);
			par.setReqCode(0);
			par.setTitleId(R.string.error);
			// On a transport error, the message comes from the communication service and not from
			// the data.
			par.setMsg(SystemHUB.getCommServ().getErrorMessage());
			par.setMainThread(false);
			showAlert(par);
		}
		else
		{
			try
			{
				// Parse failures are shown with a "Parser exception" prefix instead of being
				// thrown.
				parseResponse(bData);
			}
			catch(Exception e)
			{
				//显示错误，并退出程序
				DialogParam par = new DialogParam();
				par.clear();
				par.setActivity(DialogParam.NO_NEW_ACTIVITY);
				par.setReqCode(0);
				par.setTitleId(R.string.error);
				par.setMsg("Parser exception: "+e.getMessage());
				par.setMainThread(false);
				showAlert(par);
			}
		}
	}
	
	//解析数据
	public void parseResponse(byte[] sData)
	{
		com.talvirex.utils.TCRS rs = new com.talvirex.utils.TCRS(sData);
		// Each parse replaces the whole shared tree, and its root is given uid -1.
		SystemHUB.m_colTree = new com.talvirex.enotree.ENOTree();
		SystemHUB.m_colTree.getRootNode().nUID = -1;

		//表结构为
		/*
			create table menucfg(
			  PUID    varchar(10),
			  ID      varchar(10),
			  MENU    varchar(255),
			  PAGE    varchar(255),
			  IMG     varchar(255),
			  TYPE    number(1)
			);
		*/
		//开始解析数据
		while(TCRS.IsEof(rs)==false)
		{
			//取数据
			WebCol t = new WebCol();
			// Column 0 holds the parent id and column 1 the node's own id; InsertObject links the
			// record under that parent.
			int pId = rs.getInt(0);
			int uId = rs.getInt(1);
			
			t.m_strWCName = TCRS.toString(rs, 2);
			{
				//拆分Page Param整理Page Name
				String strTmp = TCRS.toString(rs, 3);
				// The page text is split at the first '?'. For example, "quote?code=1&t=2" gives
				// the page "quote" and the param "code=1&t=2"; with no '?', the whole text is the
				// page and the param is empty.
				int nIndex = strTmp.indexOf("?");
				if(nIndex==-1)
				{
					t.m_strPageName = strTmp;
				}
				else
				{
					t.m_strPageName = strTmp.substring(0,nIndex);
				}
				//m_strPageName为第一个？之前的数据丢弃
				if(nIndex==-1)
				{
					t.m_strPageParam = "";
				}
				else
				{
					t.m_strPageParam = strTmp.substring(nIndex+1);
				}				
			}
			//获取图标
			t.m_menuImg = TCRS.toString(rs, 4);
			// Column 5 is read as a short int into the property field.
			t.m_nProperty = rs.getShortInt(5);

			//新的数据源添加到Tree中
			ENOTree.InsertObject(SystemHUB.m_colTree, pId, uId, t);	

			// Advancing the cursor is what ends the loop at end of data; after the loop, BuildTree
			// links the inserted records.
			TCRS.moveNext(rs);
		}
		//构建节点树
		SystemHUB.m_colTree.BuildTree(null);	
	}	
	
	
	/**
	 * Only CLOSE_WIN is built here; other ids go to the base class.
	 */
	@Override
	public Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch(id)
		{
			case DialogParam.CLOSE_WIN:
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.alert)
				.setMessage(R.string.closeeno)
				.setPositiveButton(R.string.ok, 
						new DialogInterface.OnClickListener() {
				     // Confirming exits through SystemHUB, drops YH_data, then finishes this
				     // activity.
				     public void onClick(DialogInterface dialog, int whichButton) {
				    	 SystemHUB.exitApp();
				    	 SystemHUB.YH_data = null;
				    	 finish();
				     }
				})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
				     // Cancel only lets the dialog dismiss.
				     public void onClick(DialogInterface dialog, int whichButton) {
				    	 
				     }
				})
				.create();
				break;
	        default:
	            return super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.i("DebugInfo","Keycode:"+keyCode);
		switch(keyCode)
		{
			// Returning true consumes Back, so the activity is not finished until the user
			// confirms.
			case KeyEvent.KEYCODE_BACK:
            	showDialog(DialogParam.CLOSE_WIN);
            	return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void setGridViewSelector()
	{
		// The 102x102 bitmap draws a 100 px square outline, lighter blue on the top and left and
		// darker blue on the bottom and right, for a raised look.
		Bitmap b = Bitmap.createBitmap(102, 102, Config.ARGB_8888);  
        BitmapDrawable bitmapDrawable = new BitmapDrawable(b);  
        Canvas c = new Canvas(b);  
        //修改对应的GGridView.selector  
        Paint p = new Paint();  
        Path src = new Path();
        p.setStyle(Style.STROKE);
        p.setStrokeJoin(Join.ROUND);
        p.setStrokeCap(Cap.ROUND);
        p.setStrokeWidth(1);
        //绘制左上角
        src.moveTo(0, 100);
    	src.lineTo(0, 0);
    	src.lineTo(100,0);
    	p.setColor(0xff3079c4);
    	c.drawPath(src, p);
    	src.reset();
    	src.moveTo(100, 0);
    	src.lineTo(100,100);
    	src.lineTo(0,100);
    	p.setColor(0xff0d3d6f);
    	c.drawPath(src, p);
    	bitmapDrawable.draw(c);
    	mGridview.setSelector(bitmapDrawable);
	}
}
