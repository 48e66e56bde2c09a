/*
 * Keeps a user's own list of fund codes as a comma-joined string under the MYFUND system parameter
 * and queries them as one list. m_zxStkCodeVt is reloaded from that parameter at the start of
 * every makeRequest, so the stored string, not the in-memory list, decides what is requested.
 * Codes are added through an input dialog that checks length and duplicates, then saved, then
 * re-requested; removing a code from a row's menu does the same. A row's menu can also open the
 * fund information column with the chosen code.
 */
package com.lorvoza.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.talvirex.enotree.ENOTreeNode;
import com.talvirex.kjava.system.WebCol;
import com.talvirex.utils.ENOUtils;
import com.lorvoza.android.R;
import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.utils.Utils;

import ixretix.com.eno.kjava.net.ENOCommServ;
import ixretix.com.lorvoza.android.system.SysParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 基金自选
 */
public class FundSelected extends CommonTradeQuery {
	/** 自选基金列表描述 */
	public List				m_zxStkCodeVt	= new ArrayList();
	/** 当前选中的基金代码 */
	public String			fundCode;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the list once before the base screen's first request.
		initZXStkCode();
	}

	/**
	 * 初始化自选基金列表
	 */
	public void initZXStkCode() {
		m_zxStkCodeVt.clear();
		// Empty pieces are skipped, so "000001,,000002" yields two codes, and an empty parameter
		// leaves the list empty.
		String[] value = ENOUtils.split(SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.MYFUND), ",");
		for (int i = 0; i < value.length; i++) {
			if ("".equals(value[i])) {
				continue;
			}
			m_zxStkCodeVt.add(value[i]);
		}
	}

	/**
	 * <pre>
	 * 添加基金代码
	 * 
	 * @param fundCode:基金代码
	 * &#64;return:void
	 */
	public void addFundCode(String fundCode) {
		// Only the length is checked here: any six characters pass; digits are checked only by the
		// text watcher in the input dialog.
		if (fundCode.length() != 6) {
			showMessage("基金代码输入错误!");
			return;
		}
		// An existing code is rejected with a message, so no code is stored twice through this
		// path.
		if (m_zxStkCodeVt.indexOf(fundCode) >= 0) {
			showMessage("基金代码已存在!");
			return;
		}
		addStkCode(fundCode);
	}

	/**
	 * <pre>
	 * 添加基金代码
	 * 
	 * @param code:基金代码
	 * &#64;return:void
	 */
	public final void addStkCode(String code) {
		m_zxStkCodeVt.add(code);
		// Saves before requesting, because makeRequest reloads the list from the parameter.
		saveCode(m_zxStkCodeVt);
		makeRequest();
	}

	/**
	 * <pre>
	 * 保存基金代码列表
	 * 
	 * @param strs:基金代码
	 * &#64;return:void
	 */
	public void saveCode(List strs) {

		// Joins with commas and no trailing separator, so [A, B] becomes "A,B" and an empty list
		// becomes "".
		String value = "";
		for (int i = 0; i < strs.size(); i++) {
			if (value.length() > 0) {
				value += ",";
			}
			value += strs.get(i);
		}
		// An exception while saving is caught and not reported, and the following makeRequest then
		// reloads whatever was stored before.
		try {
			SystemHUB.getParameter().saveRecord(com.lorvoza.android.system.SysParameter.MYFUND, value);
		} catch (Exception e) {

		}
	}

	public Dialog onCreateDialog(int id) {
		// The three ids handled here build their own dialogs; every other id goes to the base
		// class.
		switch (id) {
		case CHOICE_FUND_SELECTED: {
			return new AlertDialog.Builder(this).setTitle(R.string.list_menu_title).setItems(
					R.array.stk_list_menu_title_arr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							onMenuItemClick(dialog, whichButton);
						}
					}).create();
		}
		case CHOICE_FUND_SELECTED_ITEM: {
			return new AlertDialog.Builder(this).setTitle(R.string.list_menu_title).setItems(R.array.fund_selected_menu,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							onSelectedItemMenuItemClick(dialog, whichButton);
						}
					}).create();
		}
		/**
		 * 添加基金代码
		 */
		case FUND_CODE_INPUT:
			return createFundCodeInputDialog();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * <pre>
	 * 创建基金代码输入窗口
	 * 
	 * &#64;return:AlertDialog:输入窗口对象
	 */
	public AlertDialog createFundCodeInputDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.stock_input_code_dialog, null);
		final TextView stkCodeEdit = (TextView) textEntryView.findViewById(R.id.stock_code_edit);
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("请输入基金代码").setView(textEntryView)
				.setPositiveButton(R.string.btn_1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						String code = ((EditText) textEntryView.findViewById(R.id.stock_code_edit)).getText().toString();
						addFundCode(code);
					}
				}).setNegativeButton(R.string.btn_2, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();
		// Typing a sixth digit submits the code and closes the dialog without the OK button; text
		// that is not numeric is left for the OK button.
		stkCodeEdit.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if (Utils.isNumeric(arg0.toString())) {
					if (arg0.length() == 6) {
						addFundCode(arg0.toString());
						dialog.dismiss();
					}
				}
			}

			public void afterTextChanged(Editable arg0) {
			}
		});
		return dialog;
	}

	/**
	 * 菜单点击事件
	 */
	public void onMenuItemClick(DialogInterface dialog, int whichButton) {
		// Only the first menu item is handled; other choices do nothing.
		switch (whichButton) {
		case 0:
			showDialog(FUND_CODE_INPUT);
			break;
		}
	}

	/**
	 * 菜单点击事件
	 */
	public void onSelectedItemMenuItemClick(DialogInterface dialog, int whichButton) {
		switch (whichButton) {
		case 0:
			delStkCode();
			break;
		case 1:
			// Opens the "基金资讯" column page with the selected fund code appended to its parameters.
			int colID = ListMenu.getColIDByAlias("基金资讯");
			ENOTreeNode node = SystemHUB.m_colTree.getTreeNode(colID);
			WebCol webCol = (WebCol) node.obj;
			SystemHUB.switchToWnd(webCol.m_strPageName, node.nUID, webCol.m_strWCName, webCol.m_strPageParam
					+ "&ofcode=" + fundCode, this);
			break;
		}
	}

	/**
	 * <pre>
	 * 删除自选基金列表中的选中基金代码
	 * 
	 * &#64;return:void
	 */
	public final void delStkCode() {
		// When fundCode is not in the list, nothing is removed.
		m_zxStkCodeVt.remove(fundCode);
		saveCode(m_zxStkCodeVt);
		makeRequest();
	}

	@Override
	public Object buildRequestData() {
		// The filter fields are sent empty and only the codes select funds: two codes A and B give
		// "...&count=2&ofcode=A,B".
		String url = m_strReqUrl;
		url += "&" + "tacode=";
		url += "&" + "style=";
		url += "&" + "status=";
		url += "&" + "ofname=";
		url += "&" + "qryflag=";
		url += "&" + "poststr=";
		int count = m_zxStkCodeVt.size();
		url += "&" + "count=" + count;
		url += "&";
		url += "ofcode=";
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				url += ",";
			}
			url += m_zxStkCodeVt.get(i);
		}
		return url;
	}

	@Override
	public void makeRequest() {
		m_isRefresh = false;
		// Without a request URL no request is made and the list is not reloaded.
		if (m_strReqUrl == null || m_strReqUrl.equals(""))
			return;
		initZXStkCode();
		// An empty list clears the rows shown and shows a message instead of sending a request.
		if (m_zxStkCodeVt.size() <= 0) {
			contentListView.setAdapter(null);
			hideMainProgressBar();
			showMessage("自选基金列表为空！");
			return;
		}
		// Shows progress and resets the shared request state before the command is handed to the
		// communication service, with this screen as its callbacks.
		basicHandler.sendEmptyMessage(SHOW_PROGRESS);
		SystemHUB.RequestState = 1;
		SystemHUB.TempWidth = 0;
		ENOCommServ.setCommand(SystemHUB.getCommServ(), this, this, this);
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// The row id is used as the index into recList; the code is kept for the menu actions that
		// follow.
		fundCode = getSelectedRowCode((int) id);
		showDialog(CHOICE_FUND_SELECTED_ITEM);
	}

	/**
	 * 获取选中行的基金代码
	 */
	public String getSelectedRowCode(int row) {
		// Each row maps a field id to a map whose "value" entry holds the cell text; the fourth
		// field id is the fund code column, and null is returned when the row or that cell is
		// absent.
		Map rowMap = (Map) recList.get(row);
		if (rowMap != null) {
			Map code = (Map) rowMap.get(fieldids[3]);
			if (code != null) {
				return (String) code.get("value");
			}
		}
		return null;
	}

	/**
	 * 设置第一个按钮文字：选择
	 */
	public void setBtnsText() {
		super.setBtnsText();
		// Keeps the base button setup and only changes the first button's text.
		btn0.setText(R.string.btn_0_15);
	}

	/**
	 * 按钮0的事件(选则)
	 */
	public void btn0OnClick() {
		// Opens the list menu, whose first item leads to the code input dialog.
		showDialog(CHOICE_FUND_SELECTED);
	}
}
