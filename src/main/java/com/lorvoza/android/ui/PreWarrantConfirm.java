/*
 * Shows a confirmation of an exercise order whose parameters arrive in m_strReqUrl, and sends the
 * order at most once. onCreate reads stkcode, price and qty from m_strReqUrl and the security name
 * from the intent. btn0OnClick sets m_fReturn and calls makeRequest, which sends the body built by
 * buildRequestData. parseRequestData reports the outcome in an alert and sets the activity result.
 */
package com.lorvoza.android.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.talvirex.utils.ENOUtils;
import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;
import com.lorvoza.android.utils.Constants;

import ixretix.com.eno.kjava.net.ENOCommServ;

public class PreWarrantConfirm extends BasicActivity {
    /**
     * Set before the request is sent, so later taps on btn0 do nothing. It stays true after a
     * transport error, so the order cannot be resent from this screen.
     */
    public boolean m_fReturn;

    @Override
    public void onCreate(Bundle icicle) {
        TextView tv = new TextView(this);
        tv.setTextSize(15);
        tv.setTextColor(Color.WHITE);
        super.onCreate(icicle, tv);
        m_isFirstShow = false;
        // While this is true, makeRequest passes 0x24 instead of 0x00 to setCommand.
        m_isEncryptData = true;
        String str = "请确认您的操作 : \n";
        // getURLParam pulls single values out of the query-style m_strReqUrl, e.g. the value of
        // "qty" for the quantity line.
        str = str + "行权代码:" + ENOUtils.getURLParam(m_strReqUrl, "stkcode");
        str = str + "\n证券名称:" + getIntent().getStringExtra(Constants.EXTRAS);
        str = str + "\n行权价格:" + ENOUtils.getURLParam(m_strReqUrl, "price");
        str = str + "\n行权数量:" + ENOUtils.getURLParam(m_strReqUrl, "qty");
        tv.setText(str);
    }
    
    public void makeRequest() {
        // Does nothing unless btn0OnClick has already set m_fReturn.
        if (m_fReturn) {
            SystemHUB.RequestState = 1;
            ENOCommServ.setCommand(SystemHUB.getCommServ(), this, this, this,
                    (byte) (m_isEncryptData ? 0x24 : 0x00), false);
        }
    }

    public Object buildRequestData() {
    	// The body is the fixed function numbers, then SystemHUB.m_tradeInfo, then m_strReqUrl
    	// appended exactly as received.
    	return "tc_mfuncno=100&tc_sfuncno=29&" + SystemHUB.m_tradeInfo +
                m_strReqUrl;
    }

    public void parseRequestData(byte[] responseBody, boolean error) {
        super.parseRequestData(responseBody, error);
        if (error) {
            DialogParam param = new DialogParam();
            param.clear();
            param.setActivity(-1);
            param.setReqCode(0);
            param.setTitleId(R.string.error);
            param.setMsg(SystemHUB.getCommServ().getErrorMessage());
            param.setMainThread(false);
            showAlert(param);
            m_fReturn = true;
            return;
        }

        TCRS tRs = new TCRS(responseBody);
        if (tRs.IsError()) {
            DialogParam param = new DialogParam();
            param.clear();
            param.setActivity(-1);
            param.setReqCode(0);
            param.setTitleId(R.string.error);
            param.setMsg(tRs.getErrMsg());
            param.setMainThread(false);
            showAlert(param);
            // A server error gives RESULT_CANCELED. An accepted reply gives RESULT_FIRST_USER, and
            // the caller can tell the two apart from the result code.
            setResult(RESULT_CANCELED);
        } else {
            String msg;
            // A reply with rows says the order was submitted. An empty reply only points the user
            // to the day's orders.
            if (!tRs.IsEof()) {
                msg = "委托已提交，请在当日委托中查询";
            } else {
                msg = "请在当日委托中查询";
            }
            DialogParam param = new DialogParam();
            param.clear();
            param.setActivity(-1);
            param.setReqCode(0);
            param.setTitleId(R.string.error);
            param.setMsg(msg);
            param.setMainThread(false);
            showAlert(param);
            setResult(RESULT_FIRST_USER);
        }
    }

    @Override
    public void btn0OnClick() {
        if (!m_fReturn) {
            m_fReturn = true;
            makeRequest();
        }
    }
}
