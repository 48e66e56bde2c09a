/*
 * Shows query records in a list where column 0 stays fixed and the other three visible columns
 * slide across a wider set of fields. The offset leftCol chooses which fields fill those three
 * slots. It is changed by the left/right D-pad keys or by a horizontal swipe on the list or the
 * screen. moveCol then clamps leftCol, relabels the header and rebuilds the adapter, keeping the
 * scroll position. fieldids, bannerFields and recList are expected to be filled before fillContent
 * runs.
 */
package com.lorvoza.android.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirex.utils.TCRS;
import com.lorvoza.android.R;
import com.lorvoza.android.utils.Constants;
import com.lorvoza.android.utils.QuoteAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class HorizonScrollTable extends BasicActivity implements OnScrollListener, 
OnItemClickListener,OnKeyListener,OnItemSelectedListener,OnTouchListener{
	/**
	 * Keys handed to QuoteAdapter: slot 0 is always fieldids[0], slots 1 to 3 are
	 * fieldids[1+leftCol] to fieldids[3+leftCol].
	 */
	public String[] showFields=new String[4];
	public String[] bannerFields; 
	
	/**
	 * Row-layout view ids matched index by index with showFields.
	 */
	public int[] viewIds=new int[]{R.id.qhqqf1,R.id.qhqqf2,R.id.qhqqf3,R.id.qhqqf4};
	public ListView contentListView;
	
	public TextView field0;
	public TextView field1;
	public TextView field2;
	public TextView field3;
	/**
	 * Number of movable columns scrolled past, kept by setShownFields within 0 to
	 * bannerFields.length-4.
	 */
	public int leftCol=0;
	
	/**
	 * Row data shared with the adapter; onTouchEvent ignores gestures while it is empty.
	 */
	public List recList=new ArrayList();

	public String[] fieldids;
	public TCRS m_rs;
	public int m_nRows;
	public Vector m_vPostion;
	public int lastFirstVisiblePosition;

	@Override
	public void fillContent() {
		setBannerShowFields();
		setShownFields();
		QuoteAdapter qda=new QuoteAdapter(this, recList, R.layout.qhqqfcontent,showFields,viewIds);
        
		contentListView.setAdapter(qda);
		hideMainProgressBar();
	}
	public boolean ifNoMoreRS()
	{
		return true;
	}
    

	/**
	 * 当字段个数大于4个时,可以通过移动列显示数据
	 */
	public void moveCol(){
		setShownFields();
		setBannerShowFields();
		QuoteAdapter qha=new QuoteAdapter(this, recList,R.layout.qhqqfcontent,showFields,viewIds);
        // Saves the first visible row, because resetting the adapter scrolls the list back to the top.
        lastFirstVisiblePosition=contentListView.getFirstVisiblePosition();
        contentListView.setAdapter(qha);
        contentListView.setSelection(lastFirstVisiblePosition);
	}
	/**
	 * May drop below zero here; moveCol calls setShownFields first, which clamps it back before
	 * anything is indexed.
	 */
	public void moveColLeft() {
		leftCol--;
		moveCol();
	}
	
	public void moveColRight() {
		leftCol++;
		moveCol();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.qhqqf);

		setMainProgressBar();
		contentListView= (ListView)findViewById(R.id.Listsl1);
		contentListView.setOnItemClickListener(this);
		contentListView.setOnItemSelectedListener(this);
		contentListView.setOnTouchListener(this);
		contentListView.setOnKeyListener(this);
		contentListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE) ;
		field0 = (TextView) findViewById(R.id.QueryReturnCol0);
		field1 = (TextView) findViewById(R.id.QueryReturnCol1);
		field2 = (TextView) findViewById(R.id.QueryReturnCol2);
		field3 = (TextView) findViewById(R.id.QueryReturnCol3);
		
		m_vPostion = new Vector();
		m_vPostion.addElement("");
		

	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	public void onNothingSelected(AdapterView<?> parent) {
			
	}
	public String selectedStckCode;
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
        return false;
    	     	
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Saved before the key is handled; moveCol saves it again just before it resets the
		// adapter.
		lastFirstVisiblePosition=contentListView.getFirstVisiblePosition();
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_LEFT:				
				moveColLeft();
				return true ;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				moveColRight();
				return true ;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	/**
	 * Clears m_isRefresh while the list is dragged or flung and sets it again once scrolling
	 * stops.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch(scrollState){
    	case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
    		m_isRefresh=false;
    		break;
    	case OnScrollListener.SCROLL_STATE_FLING:
    		m_isRefresh=false;
    		break;
    	case OnScrollListener.SCROLL_STATE_IDLE:
    		m_isRefresh=true;
    		break;
    	}

	}

	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:{
			startX = x;
			startY = y;
			break;
		}
		case MotionEvent.ACTION_MOVE:
			curX = x;
			curY = y;
			break;
		case MotionEvent.ACTION_UP:
			endX = x;
			endY = y;
			// A swipe counts only if it travels more than HSRange sideways and less than VSRange
			// vertically. With HSRange 50, a move from x=300 to x=200 is a leftward swipe, so
			// columns move right and later fields come into view.
			if (Math.abs(endX - startX) > Constants.HSRange && Math.abs(endY - startY) < Constants.VSRange) {
				if (endX - startX < 0) {
					moveColRight();
					return true;
				} 
				moveColLeft();
				return true;
			}
			
			break;
			
	}	
	// Taps and vertical drags are passed on to the list so it still scrolls and clicks normally.
	return v.onTouchEvent(event);

}
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX();
		float y = event.getY();
		// With no rows there is nothing to shift, and the gesture is left unhandled.
		if(recList.size()<1)
			return false;
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:{
			startX = x;
			startY = y;
			break;
		}
		case MotionEvent.ACTION_MOVE:
			curX = x;
			curY = y;
			break;
		case MotionEvent.ACTION_UP:
			endX = x;
			endY = y;
			if (Math.abs(endX - startX) > Constants.HSRange && Math.abs(endY - startY) < Constants.VSRange)
			{
				if (endX - startX < 0) {
					moveColRight();
					return true;
				} 
				moveColLeft();
				return true;
			}
			break;}	
		return super.onTouchEvent(event);
		
	}
	public void setBannerShowFields()
	{
		field0.setText(bannerFields[0]) ;		
		// A "<" before the first movable title shows that columns are hidden to the left. With six
		// titles and leftCol 1, the header reads b[0], "<"+b[2], b[3], b[4]+">".
		if(leftCol>0)
			field1.setText("<"+bannerFields[1+leftCol]) ;
		else
			field1.setText(bannerFields[1+leftCol]) ;
		field2.setText(bannerFields[2+leftCol]) ;
		// A ">" after the last title appears while leftCol is still below its maximum,
		// bannerFields.length-4.
		if (leftCol<(bannerFields.length-4))
			field3.setText(bannerFields[3+leftCol]+">");
		else
			field3.setText(bannerFields[3+leftCol]) ;
		
		
	}
	/**
	 * Clamps leftCol before use, so the fieldids lookups below stay within bannerFields.length
	 * entries.
	 */
	public void setShownFields(){
		showFields[0]=fieldids[0];
		if(leftCol<0){
			leftCol=0;
		}
		if(leftCol>(bannerFields.length-showFields.length)){
			leftCol=bannerFields.length-showFields.length;
		}
		for(int i=1;i<showFields.length;i++){
			showFields[i]=fieldids[i+leftCol];
		}
	}

}
