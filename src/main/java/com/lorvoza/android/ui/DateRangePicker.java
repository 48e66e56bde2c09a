/*
 * Collects a start and an end date as yyyyMMdd text, defaulting to one month ago and today, and on
 * confirm starts TradeHisQuery with both dates added to the intent that launched this activity.
 * Each image button records its target field in fillContentId and opens the single date dialog.
 * onPrepareDialog seeds that dialog from the field's text, and the set callback writes the choice
 * back through updateDisplay. Confirm checks both fields and their order before starting the
 * query.
 */
package com.lorvoza.android.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lorvoza.android.R;
import com.lorvoza.android.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Lets the user pick a start and an end date, then opens TradeHisQuery with them.
 */
public class DateRangePicker extends Activity {
	public EditText startDate, endDate;
	public Button confirm, cancel;
	public ImageButton startDatePicker, endDatePicker;
	public Animation shake;
	public String startDateStr, endDateStr;
	/**
	 * Target field of the shared date dialog; it must be set before showDialog(0) because
	 * onPrepareDialog and updateDisplay both switch on it.
	 */
	public int fillContentId = 0;
	public Intent intent;
	public static final String STARTDATE = "s";
	public static final String ENDDATE = "e";
	public static final int FILL_START_DATE = 0;
	public static final int FILL_END_DATE = 1;
	
	
	/** This callback is called only when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Kept so the launching intent's extras are forwarded to TradeHisQuery.
		intent = this.getIntent();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_range_picker_layout);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		startDate = (EditText)findViewById(R.id.startdate);
		endDate = (EditText)findViewById(R.id.enddate);
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat();   
	    sdf.applyPattern("yyyyMMdd");
	    String today = sdf.format(now);
	    endDate.setText(today);
	    //默认查询一个月的历史数据
	    now.setMonth(now.getMonth()-1);
	    // Date normalises an out-of-range month, so in January a month of -1 becomes December of
	    // the previous year.
	    String monthAgo = sdf.format(now);
	    startDate.setText(monthAgo);
		confirm = (Button)findViewById(R.id.query);
		cancel = (Button)findViewById(R.id.cancel);
		
		startDatePicker = (ImageButton)findViewById(R.id.btnstartdate);
		endDatePicker = (ImageButton)findViewById(R.id.btnenddate);
		
		startDatePicker.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				fillContentId = FILL_START_DATE;
				showDialog(0);
				startDate.requestFocus();
			}
		});
		
		endDatePicker.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				fillContentId = FILL_END_DATE;
				showDialog(0);
				endDate.requestFocus();
			}
		});
		
		confirm.setOnClickListener(mOnClickListener);
		
		cancel.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
		// Fallback dialog date is the creation time; onPrepareDialog replaces it whenever the
		// field holds eight characters.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
	}

	public OnClickListener mOnClickListener = new OnClickListener(){

		public void onClick(View v) {
			startDateStr = startDate.getText().toString();
			endDateStr = endDate.getText().toString();
			// Checks run in order and stop at the first failure: start, then end, then their
			// order. Year, month and day sit at fixed positions, so a larger yyyyMMdd integer is a
			// later date.
			if(startDateStr == null || !Utils.checkDate(startDateStr))
			{
				Toast.makeText(DateRangePicker.this, "开始日期不正确！", Toast.LENGTH_SHORT).show();
				    startDate.requestFocus();
				    startDate.startAnimation(shake);
			}else if(endDateStr == null || !Utils.checkDate(endDateStr))
			{
				Toast.makeText(DateRangePicker.this, "结束日期不正确！", Toast.LENGTH_SHORT).show();
				endDate.requestFocus();
				endDate.startAnimation(shake);
			}else if(Integer.valueOf(startDateStr).intValue() > Integer.valueOf(endDateStr).intValue())
			{
				Toast.makeText(DateRangePicker.this, "结束日期早于开始日期！", Toast.LENGTH_SHORT).show();
				endDate.requestFocus();
				endDate.startAnimation(shake);
			}else
			{
				// The launching intent is reused, so its existing extras travel along with the two
				// dates.
				intent.setClass(DateRangePicker.this, TradeHisQuery.class);
				intent.putExtra(STARTDATE, startDateStr);
		        intent.putExtra(ENDDATE, endDateStr);
	            startActivity(intent);
			}
		}
		
	};
	
	/**
	 * Last date chosen in the dialog, with the month zero-based as Calendar gives it.
	 */
	public int mYear, mMonth, mDay, mHour, mMinute;

	public DatePickerDialog.OnDateSetListener mDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {

	    public void onDateSet(DatePicker view, int year, 
	                          int monthOfYear, int dayOfMonth) {
	        mYear = year;
	        mMonth = monthOfYear;
	        mDay = dayOfMonth;
	        updateDisplay();
	    }
	};
	
	public static String pad(int c) {
	    // Zero-pads to two digits for month and day, so 7 becomes 07 while 10 or more passes
	    // unchanged.
	    return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}
	
	
	@Override
    public Dialog onCreateDialog(int id) {
        // Every id yields the same date dialog; Activity caches it, so onPrepareDialog refreshes
        // its date each time it is shown.
        return new DatePickerDialog(this,
                    mDateSetListener,
                    mYear, mMonth, mDay);
    }
	
	@Override
    public void onPrepareDialog(int id, Dialog dialog) {
		int year = mYear;
		int month = mMonth;
		int day = mDay;
		String dateStr = null;
    	switch(fillContentId)
    	{
    	    case FILL_START_DATE:
    	    	dateStr = startDate.getText().toString();
    	    	break;
    	    case FILL_END_DATE:
    			dateStr = endDate.getText().toString();
    			break;
    	}
    	// Only eight-character text is parsed, with the month made zero-based; otherwise the last
    	// picked or initial date is shown. Example: text ending 0315 gives month 2 and day 15.
    	if(dateStr != null && dateStr.length() == 8){
    		year = Integer.valueOf(dateStr.substring(0, 4)).intValue();
    		month = Integer.valueOf(dateStr.substring(4, 6)).intValue()-1;
    		day = Integer.valueOf(dateStr.substring(6, 8)).intValue();
    	}
    	((DatePickerDialog) dialog).updateDate(year, month, day);
    }
	
	public void updateDisplay() {
    	// Writes yyyyMMdd into the field chosen by fillContentId, adding 1 back to the zero-based
    	// month, so year Y, month 0, day 5 becomes Y0105.
    	switch(fillContentId)
    	{
    	    case FILL_START_DATE:
    	    	startDate.setText(
    	                (new StringBuilder().append(mYear).append(pad(mMonth + 1)).append(pad(mDay)))
    	             );
    	    	break;
    	    case FILL_END_DATE:
    	    	endDate.setText(
    	                (new StringBuilder().append(mYear).append(pad(mMonth + 1)).append(pad(mDay)))
    	             );
    	    	break;
    	}
        
    }
	
	
}
