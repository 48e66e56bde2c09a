/*
 * Lists the locally stored fund accounts as a single-choice list and lets the user either return
 * the checked account to the caller or delete it. setListViewContent reads the records through
 * AccountManager and builds one text row per record. Both button handlers query the same records
 * again and treat the checked list position as the cursor row at that position, so the list and
 * the query must stay in the same order.
 */
package com.lorvoza.android.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.lorvoza.android.R;
import com.lorvoza.android.system.AccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示本地存储的资金账户列表，供选择或删除账户
 * 
 */
public class AccountList extends ListActivity {

	public ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountlist);
		setListViewContent();
		getListView().setEmptyView(findViewById(R.id.empty));

		listView = getListView();

		listView.setItemsCanFocus(false);// 不能获取焦点，以避免干扰其它控件的正常事件响应
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		Button btnOK = (Button) findViewById(R.id.btnOK);
		Button btnRemove = (Button) findViewById(R.id.btnRemove);

		btnOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 用户点击"确定"返回该资金账户
				int pos = listView.getCheckedItemPosition();

				if (pos >= 0) {

					AccountManager accountManager = new AccountManager(
							AccountList.this);
					Cursor cursor = accountManager.fetchAllAccRecords();
					// The checked list position is used directly as the cursor row, which relies
					// on fetchAllAccRecords returning rows in the order used to build the list.
					cursor.moveToPosition(pos);

					Intent intent = new Intent();

					// Columns 1, 4, 3 and 5 are returned as the extras accnum, ctrcode, ctrname
					// and acctype.
					intent.putExtra("accnum", cursor.getString(1));
					intent.putExtra("ctrcode", cursor.getString(4));
					intent.putExtra("ctrname", cursor.getString(3));
					intent.putExtra("acctype", cursor.getString(5));
					cursor.close();

					// Result code 6 is set only when a row is checked; with nothing checked the
					// activity finishes without a result.
					setResult(6, intent);
				}
				finish();
			}
		});

		btnRemove.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int pos = listView.getCheckedItemPosition();

				if (pos < 0)
					return;

				AccountManager accMgr = new AccountManager(AccountList.this);
				Cursor cursor = accMgr.fetchAllAccRecords();
				cursor.moveToPosition(pos);
				// Column 6, the value shown on the first line of each row, is the key passed to
				// removeAccount.
				accMgr.removeAccount(cursor.getString(6));
				cursor.close();
				// Rebuilding the adapter refreshes the rows after the delete.
				setListViewContent();
			}
		});
	}

	public void setListViewContent() {
		AccountManager accountManager = new AccountManager(this);
		Cursor cursor = accountManager.fetchAllAccRecords();
		List<String> content = new ArrayList<String>();

		// 将所有资金账号添加到列表中
		while (cursor != null && !cursor.isAfterLast()) {

			// Each row shows column 6, a newline, then columns 2 and 3 separated by a space.
			content.add("" + cursor.getString(6) + "\n" + cursor.getString(2)
					+ " " + cursor.getString(3));
			cursor.moveToNext();
		}
		if (cursor != null)
			cursor.close();

		if (content.size() < 0)// 如果列表为空，使其显示为空
			setListAdapter(null);
		else {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_single_choice, content);
			setListAdapter(adapter);
		}
	}
}
