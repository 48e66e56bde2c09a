/*
 * Shows the branch offices of one province and lets the user open a map for any of them. The
 * request string comes from buildRequestData, and parseRequestData turns the reply rows into maps
 * in ctrList and then posts FILL_CONTENT to basicHandler. fillContent builds one row view per map.
 * Tapping an office name stores queryAdd and opens a choice dialog: one item searches the map for
 * queryAdd, the other plans a route from the phone's cell-tower position. m_isPhone switches both
 * the request built and whether the reply is parsed into the list.
 */
package com.lorvoza.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

import ixretix.com.lorvoza.android.system.SysParameter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description:   显示某省分营业部列表
 */

public class ProvinceCenterList extends BasicActivity{

	// 营业部名称, 联系人名称, 地址, 地理位置
	public final String NAME = "n";
	public final String LINK = "l";
	public final String ADD = "a";
	public final String GPS = "g";
	
	public String PhoneNumber = "";			// 客户电话号码
	public LinearLayout ctrListView;			// 营业部列表容器
	public List ctrList = new ArrayList();	// 营业部信息列表
	
	public int provinceid;							// 省份ID
	public boolean m_isPhone;			   	// 是否联系电话
	public String queryAdd;
	
	/**
	 * 功 能：Activity创建
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.province_center);
		ctrListView = (LinearLayout)findViewById(R.id.center_province_layout);
		// The province id comes from nUID, and buildRequestData sends it.
		provinceid =  nUID;
	
		m_isEncryptData   = false;
		m_isPhone = false;
		// Starts in list mode, without encryption. buildRequestData replaces this URL on every
		// call.
		m_strReqUrl = "tc_mfuncno=504";
	}
	
	/**
	 * 功 能：填充证券营业部列表
	 */
	public void fillContent() {
		LayoutInflater inflater = LayoutInflater.from(this);		
		String szCtrCName;					// 营业部名称
		String szPerson;						// 地址
		// Clears the old rows so a second reply does not duplicate the list.
		ctrListView.removeAllViews();
		Map curCtrInfo;
		
		for (int i=0; i<ctrList.size();i++) {
			curCtrInfo = (Map) ctrList.get(i);
			LinearLayout ctr_item = (LinearLayout)inflater.inflate(R.layout.center_item,null);
			
			TextView ctrname = (TextView) ctr_item.findViewById(R.id.lorvoza_ctr_name);
			TextView ctrperson = (TextView) ctr_item.findViewById(R.id.lorvoza_ctr_person);
			// 点击营业部时, 可以查询GPS位置
			ctrname.setOnClickListener(new View.OnClickListener(){

				public void onClick(View arg0) {
					String str = ((TextView)arg0).getText().toString();
					String name;
					int idx = str.indexOf("(");
					// With no "(" the last character is dropped: "ABC" gives "AB". Names built by
					// parseRequestData always contain "(", so the contact part is cut off here.
					if (idx<0) idx = str.length()-1;
					name = str.substring(0, idx);

					// The tag holds the office's GPS column, so queryAdd becomes GPS text followed
					// by the office name in brackets. Both map options use it.
					queryAdd = arg0.getTag()+"("+name+")";
					showDialog(CHOICE_LOCATION_QUERY);
				}				
			});

			szCtrCName = (String)curCtrInfo.get(NAME);
			ctrname.setText(szCtrCName);
			// The GPS value rides on the view's tag so the click listener can read it without a
			// lookup in ctrList.
			ctrname.setTag(curCtrInfo.get(GPS));
			
			szPerson = (String)curCtrInfo.get(ADD);
			ctrperson.setText(szPerson);
			ctrListView.addView(ctr_item);
		}

	}
	
	/**
	 * 功 能：构建请求报文
	 */
	public Object buildRequestData() {
		String str;
		if (m_isPhone) {
			// In phone mode the query is "too=" followed by the PhoneNumber field. The stored
			// number is only checked for being empty.
			m_strReqUrl = "tc_mfuncno=100&tc_sfuncno=21";	
			str = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.PHONENUM);
			if (str==null || str.equals("")) {
				str = "&too=";
			}else{
				str = "&too="+PhoneNumber;
			}
			return m_strReqUrl+str;
		}
		// In list mode the query asks for this province's offices and adds the stored phone number
		// as mobile. It is left blank when none is stored.
		m_strReqUrl = "tc_mfuncno=504&tc_sfuncno=13&provinceid=" + provinceid;	
		
		str = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.PHONENUM);
		if (str==null || str.equals("")) {
			str ="&ipaddr=&packageid=&mobile=";
		}else{
			str = "&ipaddr=&packageid=&mobile="+ str;
		}
		return m_strReqUrl+str;
	}
    
    // 打开Google地图
    public boolean    displayMap() throws IOException {
       	TelephonyManager tManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
       	// Only GPRS and EDGE networks go on. Any other type shows the text "CDMA" and returns
       	// false.
       	if (tManager.getNetworkType()!=TelephonyManager.NETWORK_TYPE_GPRS&&
       			tManager.getNetworkType()!=TelephonyManager.NETWORK_TYPE_EDGE) {
       		showMessage("CDMA");
       		return false;
       	}
       	GsmCellLocation tLocation = (GsmCellLocation) tManager.getCellLocation(); 
       	int cellId = tLocation.getCid(); 
       	int lac = tLocation.getLac(); 
       	int mnc = 0;
       	int mcc = 0;
       	String networkOperator = tManager.getNetworkOperator(); 
       	// The operator code is split as MCC (first three digits) and MNC (the rest). For example,
       	// "46000" gives mcc 460 and mnc 0.
       	if (networkOperator != null) {
       		mcc = Integer.parseInt(networkOperator.substring(0, 3));
       		mnc = Integer.parseInt(networkOperator.substring(3));
       	}	
       	HttpURLConnection client;
           // Open a HTTP connection to the URL   
       	client = (HttpURLConnection) new URL("http://www.google.com/glm/mmap").openConnection(); 
    	client.setRequestMethod("POST"); 
    	client.setDoOutput(true); 
       	client.setDoInput(true); 
       	client.connect();    	
    	// The request body must be written before getInputStream is read.
    	WriteData(client.getOutputStream(), cellId, lac, mnc, mcc);   // 向Google服务器请求位置信息
    	DataInputStream dataIn = new DataInputStream(client.getInputStream());
        // The reply is read in a fixed order: a short and a byte are skipped, then an int status,
        // where only 0 means success.
        dataIn.readShort();   dataIn.readByte();
        int code = dataIn.readInt();
        if (code == 0) {
            // Coordinates arrive as integers in millionths of a degree, so 39904200 becomes
            // 39.9042.
            double latitude = dataIn.readInt() / 1000000D;
            double longitude = dataIn.readInt() / 1000000D;
            dataIn.readInt(); dataIn.readInt(); dataIn.readUTF();
            String loaction = latitude+","+longitude;  
            // 打开Goolge地图，查询路线    	  
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d" + "&hl=zh_CN" + "&saddr=" + loaction
		            + "&daddr=" + URLEncoder.encode(queryAdd))));
            return true;
         }
     	   return false;    	
       }
    
        // 向Goolge服务器请求定位信息
    	public void WriteData(OutputStream out, int cellId, int lac, int mnc, int mcc)  throws IOException  {
    	    DataOutputStream dataOut = new DataOutputStream(out);
            dataOut.writeShort(0x15); dataOut.writeLong(0); dataOut.writeUTF("en");
            dataOut.writeUTF("Android"); dataOut.writeUTF("1.5"); dataOut.writeUTF("Web");
            dataOut.writeByte(27); dataOut.writeInt(0); dataOut.writeInt(0);
            dataOut.writeInt(3); dataOut.writeUTF("");
            dataOut.writeInt(cellId); dataOut.writeInt(lac);
            dataOut.writeInt(0); dataOut.writeInt(0);
            dataOut.writeInt(0); dataOut.writeInt(0);
            dataOut.flush();
        }
    	
   	public void onMenuItemClick(DialogInterface dialog, int which) {
   		switch(which) {
       	case 0:
       		// 打开Google地图, 查询地理位置
       		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?zoom=20&hl=zh-CN&q="+URLEncoder.encode(queryAdd))));
       		break;
       	case 1:
       		try {
       			// Item 1 tries the cell-tower route. Any exception, such as a parse or network
       			// error, shows a failure alert instead. A false return shows nothing here.
       			displayMap();
       		}catch (Exception e){
       			showAlert(R.string.str_warning, "抱歉, 定位失败!");
       		}   		
       		break;
       	}		
   	}
    
   	public Dialog onCreateDialog(int id) {
   		Dialog dialog=null;
   		switch (id) {
       	// The dialog items come from R.array.ctr_map_items, and their positions map to cases 0 and
       	// 1 in onMenuItemClick.
       	case CHOICE_LOCATION_QUERY:									// 选择查询方式
       		dialog = new AlertDialog.Builder(this)
       			.setTitle(R.string.str_choice)
       			.setItems(R.array.ctr_map_items, new DialogInterface.OnClickListener(){
       				public void onClick(DialogInterface dialog, int which) {
       					onMenuItemClick(dialog, which);
       				}
       			})
       			.create();
    		break;
       	default:
    		dialog = super.onCreateDialog(id);
    		break;
       	}
    	return dialog;		
   	}
   	
	public void parseRequestData(final byte[] recvData, boolean isTimeOut)  {
		super.parseRequestData(recvData, isTimeOut);
		// Phone-mode replies get only the base class handling and never touch ctrList.
		if (m_isPhone) return;
		if (isTimeOut) {	// 通信超时
			DialogParam param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.str_warning);
			param.setMsg(SystemHUB.getCommServ().getErrorMessage());
			param.setMainThread(false);
			showAlert(param);
			return;
		}

		// An error reply shows its message in an alert and leaves the current list as it is.
		TCRS tcrs = new TCRS(recvData);
		if (tcrs.IsError()) {
			DialogParam param = new DialogParam();
			param.clear();
			param.setActivity(0);
			param.setReqCode(0);
			param.setTitleId(R.string.str_warning);
			param.setMsg(tcrs.getErrMsg());
			param.setMainThread(false);
			showAlert(param);
			SystemHUB.println(tcrs.getErrMsg());
			
			return;
		}
		
		if (tcrs != null) {
			tcrs.moveFirst();
			// The list is cleared only after a good reply. Columns are: 1 = name, 2 = contact, 3 =
			// address, 4 = GPS. The shown name becomes "name(contact)", which the click handler
			// splits again at "(".
			ctrList.clear();
			while (!ixretix.com.eno.utils.TCRS.IsEof(tcrs)) {			
				SystemHUB.println(Integer.toString(tcrs.getInt(0)) + " -- " + 
						tcrs.getUniString(1) + " -- " + tcrs.getUniString(2) +
						" -- " + tcrs.getUniString(3));
				Map ctr = new HashMap();
				ctr.put(NAME, tcrs.getUniString(1)+"("+tcrs.getUniString(2)+")");
				ctr.put(LINK, tcrs.getUniString(2));
				ctr.put(ADD, tcrs.getUniString(3));
				ctr.put(GPS, tcrs.getString(4));
				ctrList.add(ctr);

				ixretix.com.eno.utils.TCRS.moveNext(tcrs);
			}
		}
		
		// Posts FILL_CONTENT to basicHandler after ctrList is complete. fillContent reads that
		// list to rebuild the rows.
		basicHandler.sendEmptyMessage(FILL_CONTENT);
	}
}
