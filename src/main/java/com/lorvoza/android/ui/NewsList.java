/*
 * Loads a list of news titles using the activity's request URL unchanged, and opens a NewsView for
 * the tapped title. parseRequestData hands the response to info_parseRequestData. That method
 * clears contentList and shows an alert on a transport or parse error. Otherwise it builds one map
 * per row, holding the title and a prepared Intent, and posts FILL_CONTENT to basicHandler.
 * fillContent then binds contentList to the list and hides the progress bar. A tap on an item
 * starts the Intent stored in that row's map.
 */
package com.lorvoza.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.talvirex.kjava.net.NetNotifier;
import com.talvirex.protocol.ENOBodyBuilder;
import com.talvirex.protocol.ENOBodyParser;
import com.talvirex.utils.ENOUtils;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.config.SysConfig;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 看家新闻左边选择标题显示界面
 */
public class NewsList extends BasicActivity implements ENOBodyBuilder, ENOBodyParser, NetNotifier {

	public ProgressBar progressBar;

	public ListView list;
	
	public DialogParam param;
	
	/**
	 * 请求返回的结果集对象
	 */
	public TCRS m_rs;

	/**
	 * 内容列表
	 */
	public List contentList = new ArrayList();

	public NewsList() {}

	// 请求数据
	@Override
	public Object buildRequestData() {
		return m_strReqUrl;
	}


	@Override
	public void fillContent() {
		// contentList must already be filled; each map's "title" value is shown in news_title.
		list.setAdapter(new SimpleAdapter(this, contentList, R.layout.news_item, new String[] { "title" }, new int[] { R.id.news_title }));
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * 获取服务器返回数据,填入列数据到列表
	 * 
	 * @param data
	 *            服务器返回的数据
	 * @param isError
	 *            请求是否出错
	 */
	public void info_parseRequestData(byte[] data, boolean isError) {
		// The list is cleared first, so an error leaves it empty. On an error FILL_CONTENT is not
		// posted, so the adapter is not rebound.
		contentList.clear();
		if ( isError ) {
			param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.label_warring);
			param.setMsg(SystemHUB.getCommServ().getErrorMessage());
			param.setMainThread(false);
			this.showAlert(param);
			return;
		}

		try {
			m_rs = new TCRS(data);
		} catch (Exception e) {
			param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.label_warring);
			param.setMsg("Parser exception: " + e.getMessage());
			param.setMainThread(false);
			this.showAlert(param);
			return;
		}

		while (!ixretix.com.eno.utils.TCRS.IsEof(m_rs)) {
			Map map = new HashMap();
			// Column 1 of each row holds the title and column 0 holds the news id.
			map.put("title", m_rs.getUniString(1));
			Intent intent = new Intent();

			// The detail request keeps tc_mfuncno from the list URL but takes its sub-function
			// from the list URL's "cont_sfunc". For example, "tc_mfuncno=5&cont_sfunc=7" with news
			// id 42 gives "tc_mfuncno=5&tc_sfuncno=7&newsid=42".
			intent.putExtra(
					"r",
					"tc_mfuncno=" + ENOUtils.getURLParam(m_strReqUrl, "tc_mfuncno") + "&tc_sfuncno=" + ENOUtils.getURLParam(m_strReqUrl, "cont_sfunc")
							+ "&newsid=" + m_rs.getInt((0)));
			// The title is passed to NewsView as "w".
			intent.putExtra("w", m_rs.getUniString((1)));

			intent.setClass(this, NewsView.class);
			map.put("intent", intent);
			contentList.add(map);
			// Advances the result set so the loop ends at end of data.
			ixretix.com.eno.utils.TCRS.moveNext(m_rs);
		}
		// 发消息给处理线程，让其处理上面的列表数据
		basicHandler.sendEmptyMessage(FILL_CONTENT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		list = new ListView(this);
		list.setLayoutAnimation(SysConfig.getLayoutAnimation());
		// The list becomes the content view in super.onCreate; the progress bar is then laid over
		// it until fillContent hides it.
		super.onCreate(savedInstanceState, list);

		progressBar = new ProgressBar(NewsList.this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addContentView(progressBar, params);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// Items come from the SimpleAdapter over contentList, so each one is a row map
				// holding its Intent under "intent".
				Intent intent = (Intent) ((Map) list.getItemAtPosition(position)).get("intent");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onNotify(String title) {
	}

	/**
	 * 处理服务器返回的数据
	 * 
	 * @param data
	 * @param isError
	 */
	@Override
	public void parseRequestData(byte[] data, boolean isError) {
		// The base class handles the response first, then the rows are parsed into contentList.
		super.parseRequestData(data, isError);
		info_parseRequestData(data, isError);
	}
}
