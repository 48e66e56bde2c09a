/*
 * Shows a scrolling block of text built from a server reply. onCreate puts a text view inside a
 * scroll view and sizes its text from the stored font setting. It then lays a progress bar over
 * the scroll view. parseRequestData joins the reply's rows into newsContent and posts FILL_CONTENT
 * to basicHandler instead of touching the views itself. fillContent is the method that puts the
 * text on screen. A failed or unparsable reply raises an alert, and this class then never hides
 * the progress bar.
 */
package com.lorvoza.android.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

import ixretix.com.lorvoza.android.system.SysParameter;

public class NewsView extends BasicActivity {
	public  String newsTitle;
	public  int newsId;
	public TextView textView;
	public String newsContent = "";
	public ProgressBar progressBar;
	public DialogParam param;


	/**
	 * Expects newsContent to be filled already. It shows the text in white and sets the progress
	 * bar to GONE, so the bar no longer takes layout space.
	 */
	public void fillContent() {
		textView.setText(newsContent);
		textView.setTextColor(Color.WHITE);
		progressBar.setVisibility(View.GONE);
	}


	public void onCreate(Bundle savedInstanceState) {
		ScrollView scrollView = new ScrollView(this);
		textView = new TextView(this);
		textView.setPadding(0, 0, 5, 0);

		// A font setting of "0" gives size 20 and "1" gives 15. Anything else, including a missing
		// record, gives 25.
		String fontSet = SysParameter.getRecord(
				SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.FONTSIZE);
		if("0".equals(fontSet))
			textView.setTextSize(20);
		else if("1".equals(fontSet))
			textView.setTextSize(15);
		else
			textView.setTextSize(25);

		scrollView.addView(textView);
		// The scroll view becomes the base content. The progress bar is added afterwards with
		// addContentView, so it sits on top of the text instead of replacing it.
		super.onCreate(savedInstanceState, scrollView);
		progressBar = new ProgressBar(this);
		this.addContentView(progressBar, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void parseRequestData(byte[] responseBody, boolean error) {
		// Cleared first so that a repeated reply, or an error reply, does not leave the previous
		// text behind.
		newsContent = "";
		super.parseRequestData(responseBody, error);
		if (error) {
			param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.error);
			param.setMsg(SystemHUB.getCommServ().getErrorMessage());
			param.setMainThread(false);
			showAlert(param);
			return;
		}

		TCRS tRs;
		try {
			tRs = new TCRS(responseBody);
		} catch (Exception e) {
			param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.error);
			param.setMsg("Parser exception: " + e.getMessage());
			param.setMainThread(false);
			showAlert(param);
			return;
		}
		if (tRs != null) {
			int fields = tRs.getFields();
			// 两列数据时取第二列
			int idx = fields == 2 ? 1 : 0;
			tRs.moveFirst();
			while (!tRs.IsEof()) {
				// Carriage returns are stripped and every row ends with a blank line, so rows "a"
				// and "b" give "a\n\nb\n\n".
				String news = tRs.getUniString(idx).replace("\r", "");
				newsContent += news + "\n\n";
				tRs.moveNext();
			}
			basicHandler.sendEmptyMessage(FILL_CONTENT);
		}
	}
}
