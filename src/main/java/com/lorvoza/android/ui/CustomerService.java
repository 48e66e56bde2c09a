/*
 * Shows the user's customer-service contacts (account manager, hotline, branch office and regional
 * branch) from a server reply, and lets the user call, text or look up a branch on a map. onCreate
 * hides all four rows and wires the buttons. buildRequestData supplies a query string chosen by
 * m_isPhone, and parseRequestData receives the reply. That method files each record into itemInfo
 * under T1 to T4 by matching its title against type1 to type4, then posts FILL_CONTENT so
 * fillContent shows only the rows that arrived. Tapping the branch row stores queryAdd and opens a
 * map menu that leads to onMenuItemClick and, for routes, the INPUT_LOCATION dialog.
 */
package com.lorvoza.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.param.DialogParam;
import com.lorvoza.android.system.SystemHUB;

import ixretix.com.lorvoza.android.system.SysParameter;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CustomerService extends BasicActivity{ 

    
    /**
     * Keys of each per-record map stored in itemInfo: the name, telephone and address columns of a
     * reply record.
     */
    public static final String NAME = "n";
    public static final String TEL = "t";
    public static final String ADD = "a";
    //1-客户经理，2-客服热线，3-营业部，4-区域营业部
    
    public static final String type1 = "您的客户经理：";
    /**
     * These titles must equal the first column of a reply record exactly, including the full-width
     * colon, or parseRequestData drops the record; type1 above plays the same role.
     */
    public static final String type2 = "国信证券客服热线：";
    public static final String type3 = "您所在的营业部：";
    public static final String type4 = "您所在区域的营业部：";
    
    /**
     * Keys into itemInfo, one per title in the same order, read back by fillContent.
     */
    public static final String T1 = "1";
    public static final String T2 = "2";
    public static final String T3 = "3";
    public static final String T4 = "4";
    
    public LinearLayout itemManager, itemHotline, itemSalesCenter, itemDistrictCenter;
    public TextView managerName, managerTel, hotlineInfo, salesCenterInfo, districtCenterInfo;
    
    /**
     * Number taken from the tapped manager row and sent as the too parameter in call mode.
     */
    public String PhoneNumber = "";
    /**
     * Branch text used as the map search term or route destination; set when the branch row is
     * tapped, before either map action can run.
     */
    public String queryAdd;
    /**
     * Chooses which request buildRequestData builds and makes parseRequestData skip the reply;
     * after onCreate this class only ever sets it to true.
     */
    public boolean m_isPhone;
    /**
     * Maps T1 to T4 to the record for that title; a later record with the same title replaces the
     * earlier one, and entries persist across replies.
     */
    public Map itemInfo = new HashMap();
    /**
     * Filled from the type1 record and used as the greeting in the SMS body; stays empty if no
     * manager record arrived.
     */
    public String custManagerName = "";
    
    /* (non-Javadoc)
     * @see com.lorvoza.android.ui.BasicActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flags are set before super.onCreate so they are in place for anything the base setup
        // does with them.
        m_isEncryptData = true;
        m_isPhone =false;
        super.onCreate(savedInstanceState, R.layout.customer_service_activity);
        
        itemManager = (LinearLayout)findViewById(R.id.custmanager); //专属客户经理信息条目
        itemHotline = (LinearLayout)findViewById(R.id.hotline); //客服热线
        itemSalesCenter = (LinearLayout)findViewById(R.id.salescenter); //营业部
        itemDistrictCenter = (LinearLayout)findViewById(R.id.districtcenter); //区域营业部
        
        // Rows stay hidden until fillContent finds data for them, so a failed or partial reply
        // leaves them invisible.
        itemManager.setVisibility(View.GONE);
        itemHotline.setVisibility(View.GONE);
        itemSalesCenter.setVisibility(View.GONE);
        itemDistrictCenter.setVisibility(View.GONE);
        
        managerName = (TextView)findViewById(R.id.managername); //客户经理名称控件
        managerTel = (TextView)findViewById(R.id.tel); //联系电话
        hotlineInfo = (TextView)findViewById(R.id.hotlineinfo); //名称和联系电话
        salesCenterInfo = (TextView)findViewById(R.id.salescenterinfo); //营业部名称和联系电话
        districtCenterInfo = (TextView)findViewById(R.id.districtcenterinfo); //区域营业部名称和联系电话
        
        //客户经理电话点击
        managerTel.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) {
                // Switches to call mode and turns off encryption; nothing here switches back, so
                // any later request from this activity is also a call request.
                m_isPhone = true;
                m_isEncryptData = false;
                PhoneNumber = ((TextView)v).getText().toString();
                makeRequest();
            }
        });
        
        Button btnSendSMS = (Button)findViewById(R.id.btnsendsms);
        btnSendSMS.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                sendSMS();
            }
        });
        
        Button btnSalesCenterQuery = (Button)findViewById(R.id.salescenterquery);
        btnSalesCenterQuery.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
            	SystemHUB.switchToWnd("allCtr", 0, "国信证券营业网点", "", CustomerService.this);
            }
        });
        
        Button btnHotCode = (Button)findViewById(R.id.setmobiletoken);
        btnHotCode.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                SystemHUB.switchToWnd("dyncode", 0, "手机令牌", "", CustomerService.this);
            }
        });
    }

    /* (non-Javadoc)
     * @see com.lorvoza.android.ui.BasicActivity#buildRequestData()
     */
    @Override
    public Object buildRequestData() {
        // Both branches read the stored phone number and send the value parameter blank if it is
        // null or empty; m_strReqUrl is overwritten on every call. Example: in contact mode with
        // stored number 123 the result is
        // tc_mfuncno=504&tc_sfuncno=31&ipaddr=&packageid=&mobile=123.
        if(m_isPhone) //拨打电话
        {
            // In call mode the tapped number goes into too only when the device has a stored
            // number of its own.
            m_strReqUrl = "tc_mfuncno=100&tc_sfuncno=21";
            String mobileNo = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.PHONENUM);
            String params = "";
            if(mobileNo != null && !mobileNo.equals(""))
                params = "&too=" + PhoneNumber;
            else
                params = "&too=";
            return m_strReqUrl + params;
        }
        else
        {
            m_strReqUrl = "tc_mfuncno=504&tc_sfuncno=31";
            String mobileNo = SysParameter.getRecord(SystemHUB.getParameter(), com.lorvoza.android.system.SysParameter.PHONENUM);
            String params = "";
            if(mobileNo != null && !mobileNo.equals(""))
                params = "&ipaddr=&packageid=&mobile="+mobileNo;
            else
                params = "&ipaddr=&packageid=&mobile=";
    
            return m_strReqUrl + params;
        }
        
    }
    
    public void sendSMS(){
        // The recipient is read straight from the manager row, so with no manager record the
        // number is empty.
        Uri smsUri = Uri.parse("smsto://" + managerTel.getText());
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
        intent.putExtra("sms_body", custManagerName + "，你好！");
        startActivity(intent);
    }
    
  
    
    

    /* (non-Javadoc)
     * @see com.lorvoza.android.ui.BasicActivity#fillContent()
     */
    @Override
    public void fillContent() {
        // Runs after parseRequestData posts FILL_CONTENT; each row's text is rebuilt from its map
        // and the row is made visible only if its key exists.
        Map item = (Map)itemInfo.get(T1);
        if(item != null)
        {
            managerName.setText(item.get(NAME) + "  ");
            // Only the number goes in this view because its click handler dials whatever text the
            // view holds.
            managerTel.setText((String)item.get(TEL));
            itemManager.setVisibility(View.VISIBLE);
        }
        
        item = (Map)itemInfo.get(T2);
        if(item != null)
        {
            hotlineInfo.setText(item.get(NAME) + "  " + item.get(TEL));
            itemHotline.setVisibility(View.VISIBLE);
        }
        
        item = (Map)itemInfo.get(T3);
        if(item != null)
        {
            salesCenterInfo.setText(item.get(NAME) + "  " + item.get(TEL) + "\n" + item.get(ADD));
            salesCenterInfo.setOnClickListener(new OnClickListener(){
                public void onClick(View v) {
                    // The text is name, two spaces, phone, a newline and address, with a fixed
                    // prefix in front; everything from the first ( is cut, and with no ( the whole
                    // text is kept. Example: prefix plus "Branch(East)  123" keeps prefix plus
                    // "Branch".
                    queryAdd = "国信证券" + ((TextView)v).getText();
                    int index = queryAdd.indexOf("(");
                    if(index < 0)
                    {
                        index = queryAdd.length();
                    }
                    queryAdd = queryAdd.substring(0, index);
                    // The map menu and route dialog read queryAdd, so it must be set before this
                    // call.
                    showDialog(CHOICE_LOCATION_QUERY);
                    
                }
            });
            itemSalesCenter.setVisibility(View.VISIBLE);
        }
        
        item = (Map)itemInfo.get(T4);
        if(item != null)
        {
            districtCenterInfo.setText(item.get(NAME) + "  " + item.get(TEL) + "\n" + item.get(ADD));
            itemDistrictCenter.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void parseRequestData(byte[] content, boolean isError) {
        // super runs for every reply; in call mode nothing further is parsed.
        super.parseRequestData(content, isError);
        if(m_isPhone)
            return;
            
        // A transport error shows the comm service's message, while a reply that flags its own
        // error shows that message; both alerts use the same dialog setup.
        if(isError)
        {
            //请求错误
            DialogParam param = new DialogParam();
            param.clear();
            param.setActivity(0);
            param.setReqCode(0);
            param.setTitleId(R.string.slaf_dlg_title);
            param.setMsg(SystemHUB.getCommServ().getErrorMessage());
            param.setMainThread(false);
            showAlert(param);
        }
        else
        {
            TCRS tcrs = new TCRS(content);
            if (tcrs.IsError())
            {
                DialogParam param = new DialogParam();
                param.clear();
                param.setActivity(0);
                param.setReqCode(0);
                param.setTitleId(R.string.slaf_dlg_title);
                param.setMsg(tcrs.getErrMsg());
                param.setMainThread(false);
                showAlert(param);
            }
            else
            {
                if (tcrs != null)
                {
                    // Walks every record from the first; columns 0 to 3 are title, name, phone and
                    // address. A record whose title matches none of the four types is skipped but
                    // still stepped past.
                    tcrs.moveFirst();
                    while (!ixretix.com.eno.utils.TCRS.IsEof(tcrs))
                    {
                        String titleStr = tcrs.getUniString(0); //标题
                        String name = tcrs.getUniString(1); //姓名
                        String tel = tcrs.getUniString(2); //电话
                        String address = tcrs.getUniString(3); //地址
                        Map item = new HashMap();
                        item.put(NAME, name);
                        item.put(TEL, tel);
                        item.put(ADD, address);
                        if(titleStr.equals(type1))
                        {
                            custManagerName = name;
                            itemInfo.put(T1, item);
                        }else if(titleStr.equals(type2))
                        {
                            itemInfo.put(T2, item);
                        }else if(titleStr.equals(type3))
                        {
                            itemInfo.put(T3, item);
                        }else if(titleStr.equals(type4))
                        {
                            itemInfo.put(T4, item);
                        }
                        
                        ixretix.com.eno.utils.TCRS.moveNext(tcrs);
                    }
                }else
                {
                    SystemHUB.println("空结果集");
                }
                // Filling is posted to basicHandler rather than done here, and it is posted even
                // when no record matched, so rows filed by earlier replies are still shown.
                basicHandler.sendEmptyMessage(FILL_CONTENT);
            }
        }
    }

    /**
     * Activity creates each managed dialog once per id and reuses it; queryAdd is read when a
     * button is pressed, not when the dialog is built, so a reused dialog still uses the latest
     * address.
     */
    public Dialog onCreateDialog(int id) {
        switch(id)
        {
            case CHOICE_LOCATION_QUERY: //地图菜单
                return new AlertDialog.Builder(this)
                    .setTitle(R.string.initmenu)
                    .setItems(R.array.gpsitem2, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                            onMenuItemClick(dialog, which);                        
                        }
                    })
                    .create();
            case INPUT_LOCATION: //路径查看
                {
                	LayoutInflater factory = LayoutInflater.from(CustomerService.this);
                    // The input view is inflated once with the dialog, and its editor is read only
                    // when the query button is pressed.
                    final View view = factory.inflate(R.layout.input, null);
                    return new AlertDialog.Builder(CustomerService.this)
                        .setTitle(R.string.query_path)
                        .setView(view)
                        .setPositiveButton(R.string.query, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                EditText editorAddress = (EditText)view.findViewById(R.id.editor_addr);
                                String clientAddress = editorAddress.getText().toString();
                                // Builds a directions query with the typed address as start and
                                // queryAdd as destination, both encoded with URLEncoder's
                                // default-charset form.
                                String uriString = "http://maps.google.com/maps?f=d&hl=zh_CN" + "&saddr=" + URLEncoder.encode(clientAddress) + "&daddr=" + URLEncoder.encode(queryAdd);
                            Uri uri = Uri.parse(uriString);
                            Intent it = new Intent(Intent.ACTION_VIEW,uri);
                            startActivity(it);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .create();
                        }
            
        }
        
        // Any other id falls through to the base activity's dialogs.
        return super.onCreateDialog(id);
    }
    
    public void onMenuItemClick(DialogInterface dialog, int item)
    {
        // Item 0 opens a map search for queryAdd, item 1 asks for a start address to route from,
        // and any other index does nothing; the order must match the gpsitem2 array.
        switch(item)
        {
            case 0:
                String uriString = "http://maps.google.com/maps?zoom=20&hl=" + "zh-CN" + "&q=" + URLEncoder.encode(queryAdd);
                Uri uri = Uri.parse(uriString);
                Intent it = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(it);
                break;

            case 1:
                showDialog(INPUT_LOCATION);
                break;
        }
    }
}
