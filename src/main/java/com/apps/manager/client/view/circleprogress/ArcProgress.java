/*
 * Draws a progress ring open at the bottom: a full background arc, a white arc over it sized by
 * progress, the percentage at the centre, and an optional smaller label near the gap. Sizes are
 * read once from XML attributes in the constructor; setProgress only stores the value and redraws.
 */
package com.apps.manager.client.view.circleprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.apps.manager.R;

/**
 * An open 270 degree arc (gap at the bottom) filled to progress out of 100, with the percentage
 * in the middle and an optional bottom text below it.
 */
public class ArcProgress extends View {

	// 从左下开始顺时针画 270 度，缺口在正下方
	private static final float ARC_ANGLE = 270f;
	/**
	 * 90 plus half of the 90-degree gap gives 135, at the lower left. Sweeping 270 degrees
	 * clockwise ends at 45, at the lower right, which leaves the gap centred at the bottom on 90.
	 */
	private static final float START_ANGLE = 90f + (360f - ARC_ANGLE) / 2f;
	private static final int MAX = 100;
	private static final int FINISHED_COLOR = Color.WHITE;
	private static final int UNFINISHED_COLOR = Color.rgb(72, 106, 176);

	private Paint mArcPaint;
	private Paint mTextPaint;
	private RectF mRect = new RectF();

	private int mProgress;
	private float mStrokeWidth;
	private float mTextSize;
	private String mBottomText;

	public ArcProgress(Context context) {
		this(context, null);
	}

	public ArcProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ArcProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ArcProgress, defStyle, 0);
		// The defaults of 4 dp and 18 sp are converted to pixels for this display.
		mStrokeWidth = a.getDimension(R.styleable.ArcProgress_arc_stroke_width, dp2px(4));
		mTextSize = a.getDimension(R.styleable.ArcProgress_arc_text_size, sp2px(18));
		mBottomText = a.getString(R.styleable.ArcProgress_arc_bottom_text);
		a.recycle();

		mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeCap(Paint.Cap.ROUND);
		mArcPaint.setStrokeWidth(mStrokeWidth);

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(FINISHED_COLOR);
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 保持正方形，高度取宽度
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height follows width, whatever the height spec says.
		setMeasuredDimension(width, width);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = mStrokeWidth / 2f;
		// Insetting by half the stroke keeps the stroke inside the view: at 200 pixels with an
		// 8-pixel stroke, the arc box runs from 4 to 196.
		mRect.set(half, half, getWidth() - half, getHeight() - half);

		// 先画底色整条弧，再叠加已完成部分
		mArcPaint.setColor(UNFINISHED_COLOR);
		canvas.drawArc(mRect, START_ANGLE, ARC_ANGLE, false, mArcPaint);
		// Float maths: progress 40 sweeps 270 × 40 / 100 = 108 degrees.
		float sweep = ARC_ANGLE * mProgress / MAX;
		mArcPaint.setColor(FINISHED_COLOR);
		canvas.drawArc(mRect, START_ANGLE, sweep, false, mArcPaint);

		// 中间的百分比数字，基线按字体度量居中
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Reset on every frame because the bottom label below halves the size on the same paint.
		mTextPaint.setTextSize(mTextSize);
		// ascent is negative, so this moves the baseline down by half the glyph height; ascent -40
		// and descent 10 put it 15 below the centre.
		float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
		canvas.drawText(mProgress + "%", cx, baseline, mTextPaint);

		// 底部文字放在弧的缺口附近
		if (mBottomText != null) {
			mTextPaint.setTextSize(mTextSize / 2f);
			// Puts the label's centre three quarters of the way from the centre to the arc box
			// edge, for example 72 pixels below centre for a 192-pixel box.
			float bottomY = cy + mRect.height() / 2f * 0.75f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
			canvas.drawText(mBottomText, cx, bottomY, mTextPaint);
		}
	}

	private float dp2px(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private float sp2px(float sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
	}
}
