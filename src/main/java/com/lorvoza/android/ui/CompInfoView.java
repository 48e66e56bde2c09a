/*
 * Scrollable text panel that draws sections of labeled cells in a grid. Callers add sections with
 * addContent, each a list of cell maps built by buildColorText, and onDraw lays every section out
 * in colNum columns, numbering rows across all sections. onDraw also records the content height,
 * and onTouchEvent uses it to clamp vertical drags that shift the text through originY, requesting
 * a redraw after each move. Touches are ignored while isLoadingData is set.
 */
package com.lorvoza.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompInfoView extends View{
	/**
	 * COLNUM and CONLIST are keys of the section maps made by addContent; TITLE, CONTENT, COLOR
	 * and EXTRA are keys of the cell maps from buildColorText.
	 */
	public final static String COLNUM="0";
	public final static String CONLIST="1";
	public final static String TITLE="2";
	public final static String CONTENT="3";
	public final static String COLOR="4";
	public final static String EXTRA="5";
	
	public boolean isLoadingData;
	public int width;
	public int height;
	public int textSize;
	public Paint paint;
	public List content=new ArrayList();
	public float paddingUp,paddingDown,paddingLeft,paddingRight;
	/**
	 * Vertical scroll offset applied to the text: 0 shows the first row, and negative values move
	 * the content up.
	 */
	public float originY=0;
	public int vGap,hGap;
	public float lastOriginY=0;
	/**
	 * Baseline of the last drawn row, set during onDraw; it stays 0 until the first draw.
	 */
	public float contentHeight=0;
	public float y0=0;
	public int gap=5;
	public boolean drawCell=true;
	public int rowHeight;
	
	public CompInfoView(Context context) {
		this(context,15);
	}
	
	public CompInfoView(Context context,int textSize) {
		super(context);
		this.textSize=textSize;
	}
	
	public void onDraw(Canvas canvas){
		width=getWidth();
		height=getHeight();
		paint=new Paint();
		
		vGap=5;
		
		// With the default text size of 15, a row is 20 pixels tall.
		rowHeight=textSize+vGap;
		
		super.onDraw(canvas);
		
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setStrokeWidth(2);
		if(drawCell){
			// border around the view
			Path path=new Path();
			path.reset();
			path.moveTo(0, 0);
			path.lineTo(width, 0);
			path.lineTo(width, height);
			path.lineTo(0, height);
			path.lineTo(0,0);
			canvas.drawPath(path, paint);
					
			// scroll arrows at the top and bottom right corners
			path.reset();
			path.moveTo(width-4, 12);
			path.lineTo(width-9, 2);
			path.lineTo(width-14, 12);
			path.lineTo(width-4, 12);
					
			path.moveTo(width-4, height-12);
			path.lineTo(width-14, height-12);
			path.lineTo(width-9, height-2);
			path.lineTo(width-4, height-12);
			
			canvas.drawPath(path, paint);
		}
		// The canvas is translated only after the border and arrows are drawn, so they stay fixed
		// while the text scrolls.
		canvas.translate(0, originY);

		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT );
		paint.setTextSize(textSize);
		if(content!=null){
			// The row counter is shared by all sections, so each new section starts below the
			// previous one.
			int row=0;
			for(int i=0;i<content.size();i++){
				Map map=(Map)content.get(i);
				int colNum=(Integer)map.get(COLNUM);
				List contentList=(List)map.get(CONLIST);
				// Each column gets an equal share of the width: a width of 300 with 3 columns
				// gives 100 pixels per column.
				hGap=width/colNum;
				// Only the second section is reordered, and only when it has a single column;
				// reverseBS returns a new list, so the stored list keeps its order on every draw.
				if(i==1){
					if(colNum==1){
						contentList=reverseBS(contentList);
					}
				}
				
				float left=0;
				for(int j=0;j<contentList.size();j++){
					Map cellMap=(Map)contentList.get(j);
					String title=(String)cellMap.get(TITLE);
					String str=(String)cellMap.get(CONTENT);
					String extra=(String)cellMap.get(EXTRA);
					Integer color=(Integer)cellMap.get(COLOR);
					int colNo=j%colNum;
					// A new row starts at each multiple of colNum: with 2 columns, cells 0 and 1
					// share row 1, and cell 2 starts row 2 at baseline 2*(15+5)=40.
					if(j%colNum==0){
						row++;
						contentHeight=row*(textSize+vGap);
					}
					paint.setColor(Color.WHITE);
					// A cell's pieces are laid out left to right from its column's left edge,
					// separated by gap pixels: the title in white, the content in the cell color,
					// the extra text in yellow.
					left=0;
					if(title!=null){
						canvas.drawText(title,hGap*colNo,row*(textSize+vGap),paint);
						left+=paint.measureText(title)+gap;
					}
					if(color!=null){
						paint.setColor(color);
					}else{
						paint.setColor(Color.WHITE);
					}
					if(str!=null){
						canvas.drawText(str, left+hGap*colNo, row*(textSize+vGap),paint);
						left+=paint.measureText(str)+gap;
					}
					if(extra!=null){
						paint.setColor(Color.YELLOW);
						canvas.drawText(extra, left+hGap*colNo, row*(textSize+vGap),paint);
					}
					
				}
			}
		}
	}
	
	public float getDownPadding() {
		return paddingDown;
	}

	public float getLeftPadding() {
		return paddingLeft;
	}

	public float getRightPadding() {
		return paddingRight;
	}

	public float getUpPadding() {
		return paddingUp;
	}
	
	public boolean isDrawCell() {
		return drawCell;
	}
	
	public boolean onTouchEvent(MotionEvent event){
		// Returning false while loading leaves the touch unconsumed, so no drag begins.
		if(isLoadingData)
			return false;
		
		float y=event.getY();
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			y0=y;
			// Saving the offset at touch down makes each move relative to the start of the
			// gesture.
			lastOriginY=originY;
			break;
		case MotionEvent.ACTION_MOVE:				
			// vertical scrolling, clamped to the content
			originY=lastOriginY+y-y0;				
			if(originY>0)
				originY=0;
			// The lower bound lets the last row scroll up to the top: with 10 rows of 20 pixels,
			// contentHeight is 200 and originY stops at -180.
			if(originY<rowHeight-contentHeight)
				originY=rowHeight-contentHeight;
			invalidate();
			break;
		}
		
		return true;
	}
	
	public void addContent(List contentList,int col){
		Map map=new HashMap();
		// Sections are drawn in the order they are added.
		map.put(COLNUM, new Integer(col));
		map.put(CONLIST, contentList);
		content.add(map);
	}
	
	public void clearConent(){
		content.clear();
	}
	
	public static Map buildColorText(String title,String content,int color,String extra){
		Map map=new HashMap();
		map.put(TITLE, title);
		map.put(CONTENT, content);
		// A color of 0 (Color.TRANSPARENT) becomes white, so every cell map carries a visible
		// color.
		if(color==0)
			color=Color.WHITE;
		map.put(COLOR, new Integer(color));
		map.put(EXTRA, extra);
		return map;
	}
	
	public void setDownPadding(int paddingDown) {
		this.paddingDown = paddingDown;
	}


	public void setDrawCell(boolean drawCell) {
		this.drawCell = drawCell;
	}

	public void setLeftPadding(int paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public void setPadding(int padding){
		this.paddingUp=padding;
		this.paddingDown=padding;
		this.paddingLeft=padding;
		this.paddingRight=padding;
	}

	public void setRightPadding(int paddingRight) {
		this.paddingRight = paddingRight;
	}

	public void setUpPadding(int paddingUp) {
		this.paddingUp = paddingUp;
	}
		
	public void isLoadingData(boolean loadingData) {
		this.isLoadingData = loadingData;
	}

	// even-indexed items in reverse order, followed by the odd-indexed items
	public List reverseBS(List list){
		// Example: [a,b,c,d,e] gives even [a,c,e], reversed to [e,c,a], then odd [b,d], so the
		// result is [e,c,a,b,d].
		List result=new ArrayList();
		List odd=new ArrayList();
		List even=new ArrayList();
		for(int i=0;i<list.size();i++){
			if(i%2==0){
				even.add(list.get(i));
			}else{
				odd.add(list.get(i));
			}
		}
		Collections.reverse(even);
		result.addAll(even);
		result.addAll(odd);
		return result;
	}

}
