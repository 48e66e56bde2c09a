/*
 * Shows a scrollable notice, in white text, listing the terms for opening a personal fund account.
 * The first button opens the account-opening window and finishes this screen so it does not stay
 * on the back stack.
 */
package com.lorvoza.android.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvoza.android.system.SystemHUB;

public class FundOpenWarn extends BasicActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ScrollView _svRoot = new ScrollView(this);
		TextView _label = new TextView(this);
		_label.setTextSize(20);
		_label.setTextColor(Color.WHITE);
		// The ScrollView is handed to the base onCreate as the content root, and the label is
		// attached to it afterwards.
		super.onCreate(savedInstanceState, _svRoot);
		_label.setText(
				"1、本开户系统仅适用于个人开放式基金账户开户。\n" +
				"2、示例财富仅作为基金代理销售机构，对所代理基金的业绩不作任何保证和承诺。各类基金委托业务以注册登记机构确认结果为准，请于T+2日后（T日为委托日，以上均指交易日）查询确认结果。\n" +
				"3、您已仔细阅读基金产品法律文件并确认接受其强制性法律效力。\n" +
				"4、您了解自身风险承受能力并自愿承担投资风险。请投资与风险承受能力相匹配的产品。\n" +
				"5、您自愿申请办理示例财富代理的上述基金业务，并保证所提供的资料真实准确、完整有效。 \n" +
				"6、您已阅读《网上交易风险提示》。请注意防范因信息安全、异常操作、系统故障等因素而产生的风险，并妥善保管自己账户密码、证书等身份数据。您可通过第三方核实我公司信息。\n" +
				"7、您已阅读《基金投资者权益须知》，并完全了解和接受其内容。");
		_svRoot.addView(_label);
	}
	
	@Override
	public void btn0OnClick() {
		SystemHUB.switchToWnd("openfundacc", -1, "基金开户", "", this);
		finish();
	}

}
