/*
 * A square 3x3 dot grid that records the order in which a finger reaches the dots and draws the
 * dots, the joining line and the chosen dots in blue or red. Touch events feed addHit, which keeps
 * each cell once. The listener hears the start, each added cell, the finished pattern on release,
 * and clears. The owner colours the result through setDisplayMode, and the next touch resets it.
 */
package com.apps.manager.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势图案控件：3x3 个点，手指划过的点按顺序连成图案，抬起时通过
 * {@link OnPatternListener#onPatternDetected(List)} 回调。
 */
public class LockPatternView extends View {

	/** 命中半径占较小格子边长的比例 */
	private static final float HIT_RADIUS_RATIO = 0.35f;

	private static final int COLOR_DOT = Color.LTGRAY;
	private static final int COLOR_CORRECT = Color.rgb(0x33, 0x99, 0xFF);
	private static final int COLOR_WRONG = Color.RED;

	/** 一个格子，行列均为 0..2 */
	public static class Cell {
		public final int row;
		public final int column;

		public Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private OnPatternListener mOnPatternListener;

	/**
	 * The chosen cells in order; there are at most nine because addHit refuses repeats.
	 */
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);

	private DisplayMode mDisplayMode = DisplayMode.Correct;

	/** 手指是否正在绘制，以及当前手指位置 */
	private boolean mDrawing;
	private float mTouchX;
	private float mTouchY;

	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mChosenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDotPaint.setColor(COLOR_DOT);
		mChosenPaint.setStyle(Paint.Style.FILL);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mOnPatternListener = listener;
	}

	public void setDisplayMode(DisplayMode mode) {
		mDisplayMode = mode;
		invalidate();
	}

	/** 清空已选的点，恢复为 Correct 模式 */
	public void clearPattern() {
		resetPattern();
		if (mOnPatternListener != null) {
			mOnPatternListener.onPatternCleared();
		}
	}

	private void resetPattern() {
		mPattern.clear();
		// Clears Wrong so a new attempt starts in the normal colour; unlike clearPattern, it
		// notifies no listener.
		mDisplayMode = DisplayMode.Correct;
		mDrawing = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 保持正方形
		int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(size, size);
	}

	private float cellWidth() {
		return getWidth() / 3f;
	}

	private float cellHeight() {
		return getHeight() / 3f;
	}

	private float centerX(int column) {
		return (column + 0.5f) * cellWidth();
	}

	private float centerY(int row) {
		return (row + 0.5f) * cellHeight();
	}

	/** 返回 (x, y) 命中的格子，没有则返回 null */
	private Cell hitCell(float x, float y) {
		// In a 300-pixel view, cells are 100, the centres are at 50, 150 and 250, and the radius
		// is 35. A touch at (80, 60) is 30 and 10 from the first centre; 1000 ≤ 1225, so it hits
		// (0, 0). A touch at (100, 100) falls between dots and hits nothing.
		float radius = HIT_RADIUS_RATIO * Math.min(cellWidth(), cellHeight());
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float dx = x - centerX(j);
				float dy = y - centerY(i);
				if (dx * dx + dy * dy <= radius * radius) {
					return new Cell(i, j);
				}
			}
		}
		return null;
	}

	/** 命中且未选过则加入图案 */
	private void addHit(float x, float y) {
		Cell cell = hitCell(x, y);
		if (cell == null) {
			return;
		}
		// Compared by fields because every hit is a new Cell object.
		for (Cell chosen : mPattern) {
			if (chosen.row == cell.row && chosen.column == cell.column) {
				return;
			}
		}
		mPattern.add(cell);
		if (mOnPatternListener != null) {
			// Passes the live list, not a copy, so the listener sees later additions and the reset
			// on the next touch.
			mOnPatternListener.onPatternCellAdded(mPattern);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Each new touch starts from an empty pattern in Correct mode, dropping the last
				// attempt.
				resetPattern();
				mDrawing = true;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternStart();
				}
				addHit(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				// The batched samples between move events are checked too, so a fast swipe still
				// catches dots it crossed between two events.
				for (int h = 0; h < event.getHistorySize(); h++) {
					addHit(event.getHistoricalX(h), event.getHistoricalY(h));
				}
				addHit(x, y);
				break;
			case MotionEvent.ACTION_UP:
				mDrawing = false;
				if (!mPattern.isEmpty() && mOnPatternListener != null) {
					// A copy, so the next touch's reset does not empty a list the listener kept; a
					// tap that hit no dot reports nothing.
					mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				clearPattern();
				return true;
			default:
				return true;
		}
		// Kept for onDraw, which runs the line from the last chosen dot to this point while
		// mDrawing is set.
		mTouchX = x;
		mTouchY = y;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float side = Math.min(cellWidth(), cellHeight());
		// In a 300-pixel view, a side of 100 gives dots of radius 8, chosen dots of 12.8 and an
		// 8-pixel line.
		float dotRadius = side * 0.08f;
		int color = mDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;

		// 九个灰点
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				canvas.drawCircle(centerX(j), centerY(i), dotRadius, mDotPaint);
			}
		}
		if (mPattern.isEmpty()) {
			return;
		}

		// 连线：已选的点依次相连，绘制中再连到手指
		mPath.rewind();
		for (int k = 0; k < mPattern.size(); k++) {
			Cell cell = mPattern.get(k);
			if (k == 0) {
				mPath.moveTo(centerX(cell.column), centerY(cell.row));
			} else {
				mPath.lineTo(centerX(cell.column), centerY(cell.row));
			}
		}
		if (mDrawing) {
			mPath.lineTo(mTouchX, mTouchY);
		}
		mPathPaint.setColor(color);
		// Set after setColor, which also sets alpha from the colour, so the line stays half
		// transparent.
		mPathPaint.setAlpha(0x80);
		mPathPaint.setStrokeWidth(dotRadius);
		canvas.drawPath(mPath, mPathPaint);

		// 已选的点高亮
		mChosenPaint.setColor(color);
		for (Cell cell : mPattern) {
			canvas.drawCircle(centerX(cell.column), centerY(cell.row), dotRadius * 1.6f, mChosenPaint);
		}
	}
}
