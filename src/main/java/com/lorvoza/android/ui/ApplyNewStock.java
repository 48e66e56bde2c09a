/*
 * Lists new stock offerings in a scrolling table and lets the user pick the ones open for
 * subscription. buildRequestData adds the trading login's markets to the request URL.
 * parseRequestData turns the reply into table rows, colours the rows whose status is "0" and
 * collects their codes and labels in two parallel lists. The choose dialog reads those lists and
 * fills selectedStks. getSelect joins selectedStks with commas and hands the result to the
 * subscribe screen or to the news window, while the options menu opens the news and query windows.
 */
package com.lorvoza.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyNewStock extends HorizonScrollTable
{
    /**
     * Codes of the rows whose status is "0", in reply order. Index i matches applyableStNames
     * index i and item i of the choose dialog.
     */
    public List applyableStk;
    /**
     * Labels of the form name(code) for the same rows as applyableStk, used as the choose dialog's
     * items.
     */
    public List applyableStNames;
    /**
     * Codes checked in the choose dialog. A code is added on check and removed on uncheck.
     */
    public List selectedStks;
    public String[] fieldName;
    public String[] ids;
    /**
     * Code of every row in the last reply, applyable or not.
     */
    public List stkCodes = new ArrayList();

    public ApplyNewStock()
    {
        // Column headers: entry i labels the column whose key is ids[i], so both arrays must keep
        // the same length and order.
        fieldName = new String[] { "股票名称", "申购代码", "发行价格", "申购日期",
                "发行数量", "发行市盈率", "申购上限", "上市时间" };
        ids = new String[] { "stkName", "appCode", "pubPrice", "appDate",
                "pubNum", "appPE", "appLimit", "ipoDate" };
        applyableStNames = new ArrayList();
        applyableStk = new ArrayList();
        selectedStks = new ArrayList();
    }

    public void btn0OnClick()
    {
        showDialog(CHOICE_APPLY_NEW_STK);
    }

    public void btn1OnClick()
    {
        // The dialog opens only when the last reply held at least one row with status "0";
        // otherwise a message is shown instead.
        if (applyableStk.size() > 0)
        {
            showDialog(CHOOSE_NEW_STK);
        } else
        {
            showMessage("没有当日可申购新股");
        }
    }

    public Object buildRequestData()
    {
        // Joins the markets of all login rows. For example, markets "1" and "2" give ",1,2", which
        // is trimmed to "1,2", so the URL ends in "&market=1,2".
        TCRS loginRes = SystemHUB.getTradeLoginRes();
        String markets = "";
        while (!loginRes.IsEof())
        {
            markets = markets + "," + loginRes.toString("market");
            loginRes.moveNext();
        }
        // Rewinds the shared login result so that later readers start from its first row.
        loginRes.moveFirst();
        // With no login rows, markets stays empty and the URL ends in "&market=".
        if (!"".equals(markets))
            markets = markets.substring(1);
        return this.m_strReqUrl + "&market=" + markets;
    }

    public String getSelect()
    {
        // Joins with a leading comma and then drops it: ["A","B"] gives "A,B", and an empty
        // selection gives "".
        String strStk = "";
        for (int i = 0; i < selectedStks.size(); i++)
            strStk = strStk + "," + selectedStks.get(i);
        if (!"".equals(strStk))
            strStk = strStk.substring(1);

        return strStk;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // fieldids is set before super.onCreate runs, so it is in place for the superclass setup.
        // parseRequestData later keys each row by these ids.
        this.fieldids = this.ids;
        super.onCreate(savedInstanceState);
        this.bannerFields = this.fieldName;
        // Lets the table keep several rows checked at once.
        this.contentListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    public Dialog onCreateDialog(int id)
    {
        switch (id)
        {
        case CHOICE_APPLY_NEW_STK:
        {
            return  new AlertDialog.Builder(this)
                    .setTitle(R.string.opt_title)
                    .setItems(R.array.apply_newstk_items, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) 
                        {
                        	// Passes the item index on; onMenuItemClick maps indexes 0 to 3 to
                        	// four windows.
                        	onMenuItemClick(dialog,which); 
                        }
                    }).create();
        }
        case CHOOSE_NEW_STK:
        {
			// Item labels come from applyableStNames. Because that list runs parallel to
			// applyableStk, the listener's which picks the matching code.
			CharSequence[] alter = new CharSequence[applyableStNames.size()];
			for (int i = 0; i < applyableStNames.size(); i++)
				alter[i] = (String) applyableStNames.get(i);
			// A null checked-state array means every item starts unchecked.
			return new AlertDialog.Builder(this).setTitle(R.string.choose_new_stk)
					.setMultiChoiceItems(alter, null,
							new DialogInterface.OnMultiChoiceClickListener() {
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {
										// Checking adds the code at the same index, and unchecking
										// removes one occurrence of that code from selectedStks.
										if(isChecked)
											selectedStks.add(applyableStk.get(which));
										else
											selectedStks.remove(applyableStk.get(which));
								}
							}).setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									// The subscribe screen receives the checked codes as one
									// comma-joined string under "stks"; with nothing checked this
									// string is "".
									intent.putExtra("stks", getSelect());
									intent.setClass(ApplyNewStock.this,
											SubscribeNewStock.class);
									startActivity(intent);
								}
							}).setNegativeButton(R.string.btn_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									/* User clicked Cancel */
								}
							}).create();
		}
        }

        // Any other dialog id goes to the superclass.
        return super.onCreateDialog(id);
    }

    public void onItemClick(AdapterView parent, View v, int position, long id)
    {
        // The row position is ignored: tapping any row opens the same choose dialog as btn1.
        if (applyableStk.size() > 0)
        {
            showDialog(CHOOSE_NEW_STK);
        } else
        {
            showMessage("没有当日可申购新股");
        }
    }

    public void onMenuItemClick(DialogInterface dialog, int which)
    {
        // which is the index of the tapped menu item; values 0 to 3 each open a window and any
        // other value does nothing.
        switch (which)
        {
        case 0:
        {
            // Item 0 opens news for the checked codes when there are any, and otherwise opens the
            // general new-stock news list.
            String sel = getSelect();
            if (!"".equals(sel))
                SystemHUB.switchToWnd("newscontent", -1, "新股资讯", "tc_mfuncno=504&tc_sfuncno=17&stkcode=" + sel, this);
            else
                SystemHUB.switchToWnd("newslist", 749, "新股资讯", "tc_mfuncno=504&tc_sfuncno=15&cont_sfunc=16", this);
            break;
        }
        case 1:
        {
        	SystemHUB.switchToWnd("tradequery", 746, "委托查询", "sign=~bsflag&position=poststr&unlist=|market|&tc_mfuncno=500&tc_sfuncno=8", this);
        	break;
        }
        case 2:
        {
        	SystemHUB.switchToWnd("hisquery", 747, "配号查询", "position=poststr&tc_mfuncno=500&tc_sfuncno=23", this);
        	break;
        }
        case 3:
        {
        	SystemHUB.switchToWnd("hisquery", 748, "中签查询", "position=poststr&tc_mfuncno=500&tc_sfuncno=25", this);
        	break;
        }
        }
    }

    public void parseRequestData(byte[] bytes, boolean isError)
    {
        super.parseRequestData(bytes, isError);
        // Everything is cleared before parsing, so each reply replaces the table rows and the
        // applyable lists.
        recList.clear();
        applyableStk.clear();
        applyableStNames.clear();
        stkCodes.clear();
        // A transport error shows the communication service's message and sends no FILL_CONTENT.
        if (isError)
        {
			DialogParam dialogParam = new DialogParam();
			dialogParam.clear();
			dialogParam.setActivity(0);
			dialogParam.setReqCode(0);
			dialogParam.setTitleId(R.string.btn_error);
			dialogParam
					.setMsg(SystemHUB.getCommServ().getErrorMessage());
			dialogParam.setMainThread(false);
			showAlert(dialogParam);
        }
        else
        {
	        // Only the first result set of the reply is used.
	        TCRS res[] = TCRS.buildMRS(bytes, 0);
	        // A server-side error in that set is shown the same way, again without refreshing the
	        // table.
	        if (res.length > 0 && res[0].IsError())
	        {
				DialogParam dialogParam = new DialogParam();
				dialogParam.clear();
				dialogParam.setActivity(0);
				dialogParam.setReqCode(0);
				dialogParam.setTitleId(R.string.btn_error);
				dialogParam
						.setMsg(res[0].getErrMsg());
				dialogParam.setMainThread(false);
				showAlert(dialogParam);
	        }
	        else
	        {
		        Map record;
		        Map fieldv;
		        int color;
		        for (; res.length > 0 && !res[0].IsEof(); res[0].moveNext())
		        {
		            boolean applyable = false;
		            // Status "0" marks a row as open for subscription. Such rows are drawn in
		            // opaque blue (ARGB 0xff1e90ff) and all other rows in white.
		            if (res[0].getString("status").equals("0"))
		                applyable = true;
		            color = Color.WHITE;
		            if (applyable)
		                color = 0xff1e90ff;
		            // Every code goes into stkCodes, but only applyable codes also go into
		            // applyableStk and applyableStNames, which keeps those two lists aligned.
		            stkCodes.add(res[0].getString("stkcode"));
		            if (applyable)
		            {
		                applyableStk.add(res[0].getString("stkcode"));
		                applyableStNames.add(res[0].getUniString("stkname") + "("
		                        + res[0].getString("stkcode") + ")");
		            }
		            record = new HashMap();
		            fieldv = new HashMap();
		            // The name column is read by field name with getUniString; the other columns
		            // are read by position.
		            fieldv.put("value", res[0].getUniString("stkname"));
		            fieldv.put("color", (color));
		            record.put(fieldids[0], fieldv);
		            // Covers ids 1 through fieldids.length-1, i.e. columns 1 to 7 for the 8 ids.
		            // The reply's column order must follow ids.
		            for (int i = 1; i < fieldids.length; i++)
		            {
		                fieldv = new HashMap();
		                fieldv.put("value", res[0].getString(i));
		                fieldv.put("color", (color));
		                record.put(fieldids[i], fieldv);
		            }
		
		            recList.add(record);
		        }
		
		        // Sent even when the reply has no rows, so the table is redrawn empty.
		        basicHandler.sendEmptyMessage(FILL_CONTENT);
	        }
        }
    }

    public void setBtnsText()
    {
        btn0.setText(R.string.side_liq_querysub_op_clear);
        btn1.setText(R.string.querysub_op_applystock);
        btn2.setText(R.string.hisquery_op_phquery);
        btn3.setText(R.string.hisquery_op_zqquery);
    }
}
