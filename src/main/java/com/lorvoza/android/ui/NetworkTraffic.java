/*
 * Shows the stored network traffic count and the date of its last reset, both read from system
 * parameters (FLUX and REFLUX_DATE) once in onCreate. The reset button calls SystemHUB.reFlux. On
 * success the count shows "0" and the reset date is read again; on failure a message is shown.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvoza.android.R;
import com.lorvoza.android.system.SystemHUB;

import ixretix.com.lorvoza.android.system.SysParameter;

/**
 * 通讯流量显示窗口
 */
public class NetworkTraffic extends BasicActivity {
	public String networkTraffic;

	public String lastResetDate;

	public TextView curNetworkTraffic;

	public TextView lastReset;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_traffic);

		// Both values are read once here; afterwards the view changes only through the reset
		// button.
		networkTraffic = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.FLUX);
		lastResetDate = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.REFLUX_DATE);

		curNetworkTraffic = (TextView) findViewById(R.id.curNetworkTraffic);
		curNetworkTraffic.setText(networkTraffic);

		lastReset = (TextView) findViewById(R.id.lastReset);
		lastReset.setText(lastResetDate);

		// 绑定监听器
		Button cmdReset = (Button) findViewById(R.id.cmd_reset);
		cmdReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 重置流量
			    showMessage(R.string.network_traffic_reseting);
				// On success the count is shown as the literal "0", while the reset date is read
				// again from the parameters.
				if ( SystemHUB.reFlux() ) {
					// 更新界面
					curNetworkTraffic.setText("0");
					lastReset.setText(SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.REFLUX_DATE));
				} else { // 重置失败
				    showMessage(R.string.network_traffic_reset_failed);
				}
			}
		});
	}

}
