/*
 * Runs a record query whose request is trade request 22 with an empty moneytype parameter, sent in
 * mode 36 because onCreate turns encryption on.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;

import com.lorvoza.android.system.SystemHUB;

import ixretix.com.eno.kjava.net.ENOCommServ;

public class TransactionQuery extends RecordQueryActivity {

	@Override
	public Object buildRequestData() {
		return SystemHUB.getTradeReq(22)
				+ "&moneytype=";
	}

	@Override
	public void makeRequest() {
		ENOCommServ
				.setCommand(
						SystemHUB.getCommServ(),
						this,
						this,
						this,
						(byte) (m_isEncryptData ? 36
								: 0), true);
		// Unlike TransactionConfirm, RequestState is set only after the command has been handed to
		// setCommand.
		SystemHUB.RequestState = 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_isEncryptData = true;
	}

}// end of class
