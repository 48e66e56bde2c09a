/*
 * Base view for grid charts: onDraw sizes the plot area from the view minus padding, then draws
 * scale labels, the grid, the subclass content and, when lines hold points, the header and cursor.
 * Subclasses convert coordinates and draw the content, header and cursor. They build shapes with
 * moveTo/lineTo, which map chart coordinates (origin at the plot's bottom-left, y upward) onto the
 * shared mPath that draw() strokes. Key and touch input move a cursor index over the points. When
 * the view that got the input redraws, a linked relativeView is given the same cursor state.
 */
package com.lorvoza.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lorvoza.android.utils.MathUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 绘制图表的基类
 */
public abstract class ChartView extends View {

	public final static String PERCENT = "p";
	public final static String COLOR = "c";
	public final static String VOLUME = "v";
	/**
	 * 折线图中折线的类型,绘制曲线
	 */
	public final static String LINE_TYPE_CURVE = "c";
	/**
	 * 折线图中折线的类型,绘制直方图
	 */
	public final static String LINE_TYPE_HISTOGRAM = "h";

	public final static int LEFT = 1;
	public final static int RIGHT = 0;

	/**
	 * 折线图中线的类型，如曲线(c)或直方图(h)
	 */
	public final static String LINE_TYPE = "type";
	/**
	 * 折线图中线的名称
	 */
	public final static String LINE_NAME = "name";
	/**
	 * 折线图中折线的颜色
	 */
	public final static String LINE_COLOR = "color";
	public final static Object VOLUME_STR = "s";
	/**
	 * 包含的点的集合
	 */
	public final static String LINE_POINTS = "points";
	/**
	 * 证券名称
	 */
	public final static String STOCK_NAME = "stkname";

	/**
	 * 两次mouse down之间的时间间隔
	 */
	public long subT;
	/**
	 * 第一次mouse down的时间
	 */
	public long firT;
	/**
	 * 第二次mouse down的时间
	 */
	public long secT;
	/**
	 * 绘图时使用的画笔
	 */
	public Paint mPaint;
	/**
	 * 画文字用的画笔
	 */
	public Paint textPaint;
	/**
	 * Shared path that moveTo and lineTo extend in canvas pixels and draw() strokes and then
	 * empties; it is created in drawCoordinate, so it is null until the first onDraw reaches that
	 * step.
	 */
	public Path mPath;
	/**
	 * 上端距Canvas的距离
	 */
	public int paddingUp = 20;
	/**
	 * 下端距Canvas的距离
	 */
	public int paddingDown = 13;
	/**
	 * 左端距Canvas的距离
	 */
	public int paddingLeft = 0;
	/**
	 * 右端距Canvas的距离
	 */
	public int paddingRight = 1;

	public int headerPadding = 5;
	/**
	 * 在Canvas上画多少行
	 */
	public int rowNum = 4;
	/**
	 * 在Canvas上画多少列
	 */
	public int colNum = 4;
	/**
	 * 内部使用，保存Canvas的宽度减去paddingLeft和paddingRight后剩余的有用宽度
	 */
	public float maxWidth;
	/**
	 * 内部使用，保存Canvas的高度减去paddingUp和paddingDown后剩余的有用高度
	 */
	public float maxHeight;
	/**
	 * 内部使用，保存Canvas的一小格的宽度
	 */
	public float horGap;
	/**
	 * 内部使用，保存Canvas的一小格的高度
	 */
	public float verGap;

	/**
	 * 记录坐标系中的最大值
	 */
	public float maxVal;
	/**
	 * 记录坐标系中的最小值
	 */
	public float minVal;
	/**
	 * 记录坐标系中的最大绝对值
	 */
	public float maxAbsValue;

	/**
	 * 是否画Y轴，即纵向的坐标轴
	 */
	public boolean isHasYAxis = false;
	/**
	 * 是否画X轴，即横向的坐标轴
	 */
	public boolean isHasXAxis = false;
	/**
	 * 每条线上点的数量
	 */
	public int pointsDataLength;

	/**
	 * 显示光标时，应该显示哪个点的内容，由组件自己内部维护.
	 */
	public int cursorScaledNum;

	/**
	 * 是否画光标，由组件自己内部维护.
	 */
	public boolean isDrawCursor;
	/**
	 * 是否有关联组件同步X轴光标.
	 */
	public boolean hasRelativeView;
	/**
	 * Set by onKeyDown and onTouchEvent, and cleared in onDraw once the cursor has been copied to
	 * the relative view, so the relative view's own redraw does not copy it back.
	 */
	public boolean isEventSource;

	/**
	 * 左侧Y轴刻度数据、右侧Y轴刻度数据、顶部标签、底部X轴标签.
	 */
	public List scaleValues = new ArrayList();

	/**
	 * 被设置X轴为第几条线，从0开始，默认0为最顶部了。
	 */
	public int xAxisNum;
	/**
	 * 被设置Y轴为第几条线，从0开始，
	 */
	public int yAxisNum;

	/**
	 * 画线或画cursor时的X线的单位宽度，即x轴1个单位的宽度，内部维护
	 */
	public float xScaleUnit;

	/**
	 * Each entry is a Map whose "points" key holds a List of point Maps, as read by setLines and
	 * getPointData.
	 */
	public List lines;

	/**
	 * X轴上的单位数目
	 */
	public int xScaleNum = 120;

	/**
	 * Canvas passed to the current onDraw; draw() and the label drawing use it, so they only work
	 * during a draw pass.
	 */
	public Canvas mCanvas;

	public List points = new ArrayList();

	public ChartView relativeView;

	/**
	 * 是否正在装载数据
	 */
	public boolean isLoadingData = false;
	
	public boolean isPaddingLeftSet = false;
	
	/**
	 * Screen positions of the last touch down (startX/startY) and release (endX/endY);
	 * onTouchEvent compares their vertical difference to pick a zoom direction.
	 */
	public float endY;
	public float endX;
	public float curY;
	public float curX;	
	public float cursorX;	//当前光标在x轴位置
	public float startX;
	public float startY;
	/**
	 * Read once by the constructor for textPaint's size and again by drawScaleValue for label
	 * offsets, so changing it later moves labels without resizing the text.
	 */
	public int textSize = 13;

	public void setLeftPadding(int paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public void setRightPadding(int paddingRight) {
		this.paddingRight = paddingRight;
	}

	public void setUpPadding(int paddingUp) {
		this.paddingUp = paddingUp;
	}

	public void setDownPadding(int paddingDown) {
		this.paddingDown = paddingDown;
	}
	
	/**
	 * Sets all four sides at once; onDraw may still widen paddingLeft to fit the left labels.
	 */
	public void setPadding(int padding) {
		this.paddingLeft = padding;
		this.paddingRight = padding;
		this.paddingUp = padding;		
		this.paddingDown = padding;
	}
	
	public float getLeftPadding() {
		return this.paddingLeft;
	}

	public float getRightPadding() {
		return this.paddingRight;
	}

	public float getUpPadding() {
		return this.paddingUp;
	}

	public float getDownPadding() {
		return this.paddingDown;
	}

	/**
	 * Only textPaint is built here; mPaint and mPath are made by drawCoordinate during each draw.
	 * The fixed text colour is overwritten by drawScaleValue while it draws labels.
	 */
	public ChartView(Context context) {
		super(context);		
		this.textPaint = new Paint();
		this.textPaint.setAntiAlias(true);//去锯齿
		this.textPaint.setTextSize(textSize);
		this.textPaint.setStyle(Paint.Style.FILL);
		this.textPaint.setColor(0xFFADD8E6);
	}

	/**
	 * 取出列表中各项指定键的最大值
	 */
	public static Float getListMaxValue(List list, String key) {
		// Casts every item to Map and its value to Float; Collections.max throws
		// NoSuchElementException on an empty list, and a null value fails during comparison.
		List values = new ArrayList();
		for (Object item : list) {
			values.add((Float) ((Map) item).get(key));
		}
		return (Float) Collections.max(values);
	}

	/**
	 * 根据与参考值的比较得到文字颜色：小于为绿，大于为红，相等为白
	 */
	public static int getTextColor(float value, float reference) {
		// Example with reference 10.0: 9.5 gives green, 10.5 red, 10.0 white.
		if (value < reference) {
			return Color.GREEN;
		}
		if (value > reference) {
			return Color.RED;
		}
		return Color.WHITE;
	}

	/**
	 * 计算可以显示内容的有用高度
	 * 
	 * @param cvsHeight
	 * @return
	 */
	public float getCordMaxHeight(int cvsHeight) {
		// Example: a 200-pixel-high canvas with paddingUp 20 and paddingDown 13 leaves 167 pixels.
		return (cvsHeight - paddingUp - paddingDown);
	}

	/**
	 * 计算可以显示内容的有用宽度
	 * 
	 * @param cvsWidth
	 * @return
	 */
	public float getCordMaxWidth(int cvsWidth) {
		return (cvsWidth - paddingLeft - paddingRight);
	}

	/**
	 * 将屏幕x坐标换算为坐标系中的x值
	 */
	public abstract float getCordX(float x);

	/**
	 * 将屏幕y坐标换算为坐标系中的y值
	 */
	public abstract float getCordY(float y);

	public abstract float getScaledValue(float y);

	public float getXScale() {
		// Divides by the fixed 120 rather than xScaleNum; the two agree only while xScaleNum keeps
		// its default of 120.
		return maxWidth / 120.0f;
	}

	public void draw() {
		// Strokes the path and empties it so the next moveTo starts a new shape; needs mCanvas,
		// mPath and mPaint, which onDraw and drawCoordinate set.
		mCanvas.drawPath(mPath, mPaint);
		mPath.reset();
	}

	/**
	 * 由外界传入数据
	 */
	public void setLines(List lines) {
		this.lines = lines;
		// Each line overwrites pointsDataLength with its own point count, so the last line's count
		// is the one kept; a line without a "points" list throws here.
		for (int i = 0; i < this.lines.size(); i++) {
			Map value = (Map) this.lines.get(i);
			List pl = (List) value.get("points");
			this.setPointsDataLength(pl.size());
		}
		this.invalidate();
	}

	/**
	 * 返回线的数据.
	 * 
	 * @return
	 */
	public List getLines(List lines) {
		return this.lines;
	}

	/**
	 * 画出坐标系
	 */
	public void drawCoordinate() {
		// A new paint and path are made on each pass; drawCoordinate runs before drawContent in
		// onDraw, so subclasses can rely on mPath existing.
		this.mPaint = new Paint();
		this.mPaint.setAntiAlias(true);
		this.mPaint.setDither(true);
		this.mPaint.setColor(Color.RED);
		this.mPaint.setStyle(Paint.Style.STROKE);
		this.mPaint.setStrokeCap(Paint.Cap.SQUARE);
		this.mPaint.setStrokeWidth(1f);

		this.mPath = new Path();

		this.mPath.reset();
		// Border of the plot area in chart coordinates; y 0 is the bottom edge, which
		// moveTo/lineTo flip onto the canvas.
		this.moveTo(0, 0);
		this.lineTo(this.maxWidth, 0);
		this.lineTo(this.maxWidth, this.maxHeight);
		this.lineTo(0, this.maxHeight);
		this.lineTo(0, 0);
		this.draw();
		this.mPath.reset();
		DashPathEffect pathEffect = new DashPathEffect(new float[] { 1f, 3f }, 0f);
		// Inner horizontal lines for rows 1 to rowNum-1, counted up from the bottom. With an X
		// axis set, the row equal to xAxisNum is solid at 1.5 px and the others are dashed (1 on,
		// 3 off); without one, every line is solid.
		for (int i = 1; i < this.rowNum; i++) {
			if (i != this.xAxisNum && this.isHasXAxis) {
				this.mPaint.setPathEffect(pathEffect);
				this.mPaint.setStrokeWidth(1f);
			} else {
				this.mPaint.setPathEffect(null);
				if (this.isHasXAxis) {
					this.mPaint.setStrokeWidth(1.5f);
				}
			}
			this.mPath.reset();
			this.moveTo(0, i * this.verGap);
			this.lineTo(this.maxWidth, i * this.verGap);
			this.draw();
		}
		// Same rule for the vertical lines at multiples of horGap, using yAxisNum and isHasYAxis.
		for (int i = 1; i < this.colNum; i++) {
			if (i != this.yAxisNum && this.isHasYAxis) {
				this.mPaint.setPathEffect(pathEffect);
				this.mPaint.setStrokeWidth(1f);
			} else {
				this.mPaint.setPathEffect(null);
				if (this.isHasYAxis) {
					this.mPaint.setStrokeWidth(1.5f);
				}
			}
			this.mPath.reset();
			this.moveTo(i * this.horGap, 0);
			this.lineTo(i * this.horGap, this.maxHeight);
			this.draw();
		}
		this.mPath.reset();
	}

	/**
	 * 画出纵坐标的刻度，横坐标的刻度，横纵坐标还有padding内的标签值
	 */
	public void drawScaleValue() {
		// Requires setScaleValueSource to have filled all four slots, otherwise get throws; a null
		// slot just skips that set of labels.
		String[] leftVals = (String[]) this.scaleValues.get(0);
		String[] rightVals = (String[]) this.scaleValues.get(1);
		String[] upVals = (String[]) this.scaleValues.get(2);
		String[] bottomVals = (String[]) this.scaleValues.get(3);
		if (leftVals != null || rightVals != null) {
			// The row count comes from leftVals when present, else from rightVals; when both are
			// given, rightVals needs at least as many entries as leftVals.
			int j = 0;
			if (leftVals == null) {
				if (rightVals == null) {
					j = 0;
				} else {
					j = rightVals.length;
				}
			} else {
				j = leftVals.length;
			}
			for (int i = 0; i < j; i++) {
				// Colours rows relative to the axis row: the axis label is white, rows above it
				// (smaller index) red, rows below it green.
				if (this.isHasXAxis) {
					if (i == this.xAxisNum) {
						this.textPaint.setColor(Color.WHITE);
					} else if (i > this.xAxisNum) {
						this.textPaint.setColor(Color.GREEN);
					} else if (i < this.xAxisNum) {
						this.textPaint.setColor(Color.RED);
					}
				}
				if (leftVals != null) {
					this.textPaint.setTextAlign(Align.LEFT);
					// The top label's baseline sits textSize-2 below paddingUp so it stays inside
					// the plot, the last sits 2 px above its grid line, and middle labels are
					// centred on theirs. Example: paddingUp 20, verGap 25, textSize 13 and row 1
					// give 20 + 25 + 6 - 2 = 49, since textSize / 2 is integer division.
					if (i == 0) {
						this.mCanvas.drawText(leftVals[i], 0,
								this.paddingUp + this.textSize - 2, this.textPaint);
					} else if (i == leftVals.length - 1) {
						this.mCanvas.drawText(leftVals[i], 0, this.paddingUp + this.verGap
								* i - 2, this.textPaint);
					} else {
						this.mCanvas.drawText(leftVals[i], 0, this.paddingUp + this.verGap
								* i + this.textSize / 2 - 2, this.textPaint);
					}
				}
				if (rightVals != null) {
					this.textPaint.setTextAlign(Align.RIGHT);
					// Right labels align their right end to the plot's right edge; the top one
					// sits textSize+2 below paddingUp.
					if (i == 0) {
						this.mCanvas.drawText(rightVals[i], this.paddingLeft
								+ this.maxWidth, this.paddingUp + this.textSize
								+ 2, this.textPaint);
					} else {
						this.mCanvas.drawText(rightVals[i], this.paddingLeft
								+ this.maxWidth, this.paddingUp + this.verGap
								* i - 2, this.textPaint);
					}
				}
			}
		}
		if (upVals != null || bottomVals != null) {
			int j = 0;
			if (upVals == null) {
				if (bottomVals == null) {
					j = 0;
				} else {
					j = bottomVals.length;
				}
			} else {
				j = upVals.length;
			}
			// Top labels are red. All but the last start at each column line without paddingLeft
			// and use whatever alignment was set last; the last is placed 20 px left of the right
			// edge. A non-null upVals needs at least one entry.
			this.textPaint.setColor(Color.RED);
			if (upVals != null) {
				for (int i = 0; i < j - 1; i++) {
					this.mCanvas.drawText(upVals[i],
							this.horGap * i,
							this.paddingUp + 0,
							this.textPaint);
				}
				this.mCanvas.drawText(upVals[j - 1],
						this.paddingLeft + this.maxWidth - 20,
						this.paddingUp + 0, this.textPaint);
			}
			if (bottomVals != null) {
				// j is recomputed because it may have come from upVals. The first bottom label is
				// left-aligned at the plot's left edge, middle ones are centred on column lines
				// and the last is right-aligned at the right edge, all one textSize below the
				// plot. A one-entry array draws that entry at both ends.
				j = bottomVals.length;
				this.textPaint.setTextAlign(Align.LEFT);
				this.mCanvas.drawText(bottomVals[0],
						this.paddingLeft,
						this.paddingUp + this.maxHeight + this.textSize,
						this.textPaint);
				this.textPaint.setTextAlign(Align.CENTER);
				for (int i = 1; i < j - 1; i++) {
					this.mCanvas.drawText(bottomVals[i],
							this.paddingLeft + this.horGap * i,
							this.paddingUp + this.maxHeight + this.textSize,
							this.textPaint);
				}
				this.textPaint.setTextAlign(Align.RIGHT);
				this.mCanvas.drawText(bottomVals[j - 1],
						this.paddingLeft + this.maxWidth,
						this.paddingUp + this.maxHeight + this.textSize, this.textPaint);
			}
		}
	}

	public abstract void drawCursor();

	/**
	 * 画出头部信息，如股票名、现价
	 */
	public abstract void drawHeaderInfo();

	/**
	 * 画出具体的图形
	 */
	public abstract void drawContent();

	public abstract void cordMoveTo(float x, float y);

	public abstract void cordLineTo(float x, float y);

	public void moveTo(float x, float y) {
		float cx, cy;// 实际点在Canvas上的值
		// Maps chart coordinates to canvas pixels: x shifts by the left padding, and y is flipped
		// so it grows upward from the plot's bottom. Each value is then passed through
		// MathUtils.rint and moved back half a pixel. Example: paddingLeft 35, paddingUp 20,
		// maxHeight 167 and point (10, 0) give rint(45) - 0.5 and rint(187) - 0.5.
		cx = MathUtils.rint(x + this.getLeftPadding()) - 0.5f;
		cy = MathUtils.rint(-y + this.maxHeight + this.getUpPadding()) - 0.5f;
		this.mPath.moveTo(cx, cy);
	}

	public void lineTo(float x, float y) {
		float cx, cy;// 实际点在Canvas上的值
		cx = MathUtils.rint(x + this.getLeftPadding()) - 0.5f;
		// Same mapping as moveTo, so lines meet the points that moveTo starts from.
		cy = MathUtils.rint(-y + this.maxHeight + this.getUpPadding()) - 0.5f;
		this.mPath.lineTo(cx, cy);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// 根据左侧刻度文字的宽度调整左边距，并同步到关联组件
		if (this.scaleValues.get(0) != null) {
			// Each label wider than paddingLeft widens it to that width plus 5. Example:
			// paddingLeft 0 with widths 30 then 32 gives 35, because 32 no longer exceeds it.
			// Padding only grows, and the relative view takes the wider value so both plots start
			// at the same x, though it is not redrawn here.
			String[] leftVals = (String[]) this.scaleValues.get(0);
			for (int i = 0; i < leftVals.length; i++) {
				int textWidth = (int) this.textPaint.measureText(leftVals[i]);
				if (this.paddingLeft < textWidth) {
					this.paddingLeft = textWidth + 5;
				}
			}
			if (this.relativeView != null) {
				if (this.paddingLeft > this.relativeView.paddingLeft) {
					this.relativeView.paddingLeft = this.paddingLeft;
				}
			}
		}
		this.mCanvas = canvas;
		// Geometry for this pass. Example: width 480, paddingLeft 35 and paddingRight 1 give
		// maxWidth 444, then xScaleUnit 3.7 with 120 units and horGap 111 with 4 columns.
		this.maxWidth = this.getCordMaxWidth(this.getWidth());
		this.maxHeight = this.getCordMaxHeight(this.getHeight());
		this.xScaleUnit = this.maxWidth / this.xScaleNum;
		this.horGap = this.maxWidth / this.colNum;
		this.verGap = this.maxHeight / this.rowNum;
		// Labels are drawn first, then drawCoordinate creates mPaint and mPath, and drawContent
		// draws last over the grid.
		this.drawScaleValue();
		this.drawCoordinate();
		this.drawContent();
		// Header and cursor are skipped until setLines has given a nonzero point count.
		if (this.pointsDataLength > 0) {
			this.drawHeaderInfo();
			if (this.isDrawCursor) {
				this.drawCursor();
			}
			// Passes cursor visibility and index to the linked view only when this view took the
			// input, then clears the flag.
			if (this.isEventSource && this.hasRelativeView) {
				ChartView relative = this.getRelativeView();
				relative.isDrawCursor = this.isDrawCursor;
				relative.setCursorScaleNum(this.cursorScaledNum);
				relative.invalidate();
				this.isEventSource = false;
			}
		}
	}

	/**
	 * Called by onTouchEvent on every touch down after the double-tap check; it does nothing here.
	 */
	public void onActionDown() {
		
	}
	
	public ChartView getRelativeView() {
		return relativeView;
	}

	public void setRelativeView(ChartView relativeView) {
		// Links both views; the null check stops the mutual call after one step, and a view
		// already linked elsewhere keeps its own link. relativeView must be non-null.
		this.hasRelativeView = true;
		this.relativeView = relativeView;
		if (relativeView.getRelativeView() == null) {
			relativeView.setRelativeView(this);
		}

	}

	/**
	 * 设置每条线上点的数量
	 */
	public void setPointsDataLength(int pointsDataLength) {

		this.pointsDataLength = pointsDataLength;
	}

	public int getPointsDataLength() {
		return this.pointsDataLength;
	}

	/**
	 * 从第i条线的第j个点的数据.
	 * @param i 从0开始
	 * @param j 从0开始
	 * @return
	 */
	public Map getPointData(int i, int j) {
		// Only an index past the last line returns null. j is clamped into 0..pointsDataLength-1,
		// so 60 becomes 49 with 50 points. A missing lines list or "points" entry raises a
		// NullPointerException that is turned into null.
		if (i > this.lines.size() - 1) {
			return null;
		}
		if (j < 0) {
			j = 0;
		}
		if (j > this.pointsDataLength - 1) {
			j = this.pointsDataLength - 1;
		}
		try {
			Map value = (Map) this.lines.get(i);
			List pl = (List) value.get("points");
			return (Map) pl.get(j);
		} catch (NullPointerException nex) {
			return null;
		}
	}
	public void setCursorScaleNumByX(float x) {
		
		// x is in chart units, and dividing by xScaleUnit gives a point index, e.g. 100 / 3.7 ≈
		// 27.03 before MathUtils.rint. Passing true makes touches past the end stop on the last
		// point.
		int scaleNum = MathUtils.rint(x/this.xScaleUnit);
		this.setCursorScaleNum(scaleNum, true);
	}	
	public void setCursorScaleNum(int d_scaleNum) {
		// Used by key handling and relative-view syncing; passing false makes an index past the
		// end wrap to 0.
		this.setCursorScaleNum(d_scaleNum, false);
	}
	/**
	 * 设置光标所在的点，超出范围时回绕或停在末尾.
	 * 
	 * @param d_scaleNum
	 *            点的下标.
	 */
	public void setCursorScaleNum(int d_scaleNum, boolean isResetZero) {
		// With no points the cursor is set to 0. With 50 points: -1 becomes 49, 50 becomes 0 when
		// isResetZero is false and 49 when true, and 0..49 stay as given.
		int d_num = 0;
        if ((this.pointsDataLength> 0))
        {
        	d_num = d_scaleNum;
            if ((d_num < 0))
            {
                d_num = this.pointsDataLength - 1;
            }
            if ((d_num > (this.pointsDataLength - 1)))
            {
                if (isResetZero)
                {
                    d_num = this.pointsDataLength - 1;
                }
                else
                {
                    d_num = 0;
                }
            }
        }
        this.cursorScaledNum = d_num;
	}
	/**
	 * 返回光标所在的点.
	 */
	public int getCursorScaleNum() {
		return this.cursorScaledNum;
	}		

	public float getCursorX() {
		return this.cursorX;
	}

	public void setCursorX(float cursorX) {
		this.cursorX = cursorX;
	}

	/**
	 * 设置Y坐标系的最大值
	 * 
	 * @param maxVal
	 */
	public void setMaximumVal(float maxVal) {
		this.maxVal = maxVal;
	}

	/**
	 * 设置Y坐标系的最小值
	 * 
	 * @param minVal
	 */
	public void setMinimumVal(float minVal) {
		this.minVal = minVal;
	}

	/**
	 * 设置Y坐标的最大绝对值
	 * 
	 * @param maxAbsValue
	 */
	public void setMaxAbsValue(float maxAbsValue) {
		// Stored as the absolute value, so -8 and 8 both give 8.
		this.maxAbsValue = Math.abs(maxAbsValue);
	}
	
	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}
	
	public void setColNum(int colNum) {
		this.colNum = colNum;
	}

	/**
	 * 设置X轴为第几条线，第一条为0.
	 * 
	 * @param xAxisNum
	 */
	public void setXAxis(int xAxisNum) {
		this.xAxisNum = xAxisNum;
		// Setting an axis index also turns that axis on; no method here turns it off.
		this.isHasXAxis = true;
	}

	/**
	 * 设置Y轴为第几条线，第一条为0.
	 * 
	 * @param yAxisNum
	 */
	public void setYAxis(int yAxisNum) {
		this.yAxisNum = yAxisNum;
		this.isHasYAxis = true;
	}

	/**
	 * 返回X轴上的单位数目.
	 * 
	 * @return
	 */
	public int getxScaleNum() {
		return xScaleNum;
	}

	/**
	 * 设置X轴上的单位数目，同时将光标复位
	 * 
	 * @param xScaleNum
	 */
	public void setxScaleNum(int xScaleNum) {
		// Resets the cursor to the first point whenever the scale changes.
		this.cursorScaledNum = 0;
		this.xScaleNum = xScaleNum;
	}

	/**
	 * 设置左右两侧将要显示的Y刻度值，一般有多少行，就设置多少个
	 * 
	 * @param leftVals
	 *            从上向下数,0,1,2,3...
	 * @param rightVals
	 */
	public void setScaleValueSource(String[] leftVals, String[] rightVals,
			String[] upVals, String[] bottomVals) {
		// Slot order is fixed (left, right, top, bottom), matching the indexes drawScaleValue and
		// onDraw read; any of the arrays may be null.
		this.scaleValues.clear();
		this.scaleValues.add(leftVals);
		this.scaleValues.add(rightVals);
		this.scaleValues.add(upVals);
		this.scaleValues.add(bottomVals);
	}

	public boolean isHasRelativeView() {	
		return this.hasRelativeView;
	}

	public void isLoadingData(boolean isLoadingData) {
		this.isLoadingData = isLoadingData;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While data is loading, keys are not consumed and the cursor stays still.
		if (this.isLoadingData) {
			return false;
		}
		// Marked as source before the switch, so keys passed on to super also set it.
		this.isEventSource = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// Left and right step the cursor one point and wrap around at both ends.
				this.setCursorScaleNum(this.getCursorScaleNum() - 1);
				this.invalidate();
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				this.setCursorScaleNum(this.getCursorScaleNum() + 1);
				this.invalidate();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Same loading guard as onKeyDown.
		if (this.isLoadingData) {
			return false;
		}
		this.isEventSource = true;		
		float x = event.getX();
		float y = event.getY();
		// Every touch action, including moves and the release, moves the cursor to the touched x
		// after getCordX converts it.
		this.setCursorScaleNumByX(this.getCordX(x));
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				 this.isDrawCursor = true;
				 //双击检测
				 Calendar c = Calendar.getInstance();
				 // Double-tap check: the first down stores firT, and the next stores secT and
				 // their gap in subT. A gap under 500 ms clears both and hides the cursor, e.g.
				 // downs 300 ms apart. A gap over 500 ms makes the second down the new first.
				 if(firT == 0) {
					 firT = c.getTimeInMillis(); 
					 subT = 0;
				 }else if(secT==0){
					 secT = c.getTimeInMillis();
					 subT = secT - firT;
				 }
				 if (subT > 0 && subT < 500) {
					 firT = 0;
					 secT = 0;
					 this.isDrawCursor = false;
				 } else if (subT > 500) {
					 firT = secT;
					 secT = 0;			 
				 }		
				this.onActionDown();
				this.startX = x;
				this.startY = y;	
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				// A release more than 10 px below the start sets CandleStickChart.zoomType to 1,
				// and more than 10 px above sets it to -1; e.g. startY 100 and endY 130 gives 1.
				// Both return false and skip the redraw.
				this.endX = x;   
				this.endY = y;
				//上下拖动时设置缩放方向
				if ((endY - startY) > 10.0f) {
					CandleStickChart.zoomType = 1;
					return false;
				} else if ((endY - startY) < -10.0f) {
					CandleStickChart.zoomType = -1;
					return false;
				}
				break;
		}
		// Other touches are consumed and trigger a redraw, which also syncs the relative view
		// through onDraw.
		this.invalidate();
		return true;
	}
}
