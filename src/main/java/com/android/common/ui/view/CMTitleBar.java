/*
 * Builds a title bar by inflating a fixed layout into this LinearLayout, then finding its back,
 * title and more text views and styling them from XML attributes. Both constructors run the same
 * setup, so the layout is inflated and the views are bound before any styled attribute is applied.
 * After construction, callers change only the title text and attach click listeners to the two
 * side views. Everything else comes from the layout attributes.
 */
package com.android.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.manager.R;

public class CMTitleBar extends LinearLayout{
	/**
	 * Back (left), title (centre) and more (right) views, looked up in the inflated layout. Every
	 * method below assumes findViews has already set them.
	 */
	private TextView mBackTextView,mTitleTextView,mMoreTextView;
	
	/**
	 * Because a root is passed to View.inflate, the layout is attached to this bar and the bar
	 * itself is returned, so a background set here styles the whole bar.
	 */
	private View mViewBar;

	/**
	 * Only the XML constructors exist, so the bar is built through layout inflation or with an
	 * explicit attribute set.
	 */
	public CMTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCMTitleBar(context, attrs);
	}
	
	public CMTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCMTitleBar(context, attrs);
	}

	/**
	 * Order matters: the views must be found before initAttributes writes text, colours and sizes
	 * into them.
	 */
	private void initCMTitleBar(Context context, AttributeSet attrs) {
		mViewBar = View.inflate(context, R.layout.cm_title_bar, this);
		findViews();
		initAttributes(context, attrs);
	}
	
	/**
	 * A null listener leaves that side's current listener untouched rather than clearing it.
	 */
	public void setOnclick(
			OnClickListener leftClickListener,
			OnClickListener rightClickListener){
		if(mBackTextView != null && leftClickListener != null){
			mBackTextView.setOnClickListener(leftClickListener);
		}
		if(mMoreTextView != null && rightClickListener != null){
			mMoreTextView.setOnClickListener(rightClickListener);
		}
	}
	
	private void findViews(){
		mBackTextView = (TextView)findViewById(R.id.textView_sub_view_back_text);
		mTitleTextView = (TextView)findViewById(R.id.textView_main_tab_title);
		mMoreTextView = (TextView)findViewById(R.id.textView_icon_more_1);
	}
	
	public void setTitleTextView(String titleStr){
		mTitleTextView.setText(titleStr);
	}
	
	/**
	 * Reads every CMTitleBar attribute first, then applies only those that were set, keeping the
	 * layout's own values for the rest.
	 */
	@SuppressWarnings("deprecation")
	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.CMTitleBar, 0, 0);
		try {
			// Bar Background
			Drawable bar_background = a.getDrawable(R.styleable.CMTitleBar_bar_background);
			// Title
			String bar_title_text = a.getString(R.styleable.CMTitleBar_bar_title_text);
			// -1 marks an absent size or visibility; the checks below only apply values greater
			// than -1. Opaque colours are negative ints (white is -1 itself), so a colour is
			// applied whenever its attribute is set.
			int bar_title_text_color = a.getColor(R.styleable.CMTitleBar_bar_title_text_color, -1);
			float bar_title_text_size = a.getDimension(R.styleable.CMTitleBar_bar_title_text_size, -1);
			// Left TextView
			int bar_left_visibility = a.getInteger(R.styleable.CMTitleBar_bar_left_visibility, -1);
			String bar_left_text = a.getString(R.styleable.CMTitleBar_bar_left_text);
			int bar_left_text_color = a.getColor(R.styleable.CMTitleBar_bar_left_text_color, -1);
			float bar_left_text_size = a.getDimension(R.styleable.CMTitleBar_bar_left_text_size, -1);
			Drawable bar_left_drawable = a.getDrawable(R.styleable.CMTitleBar_bar_left_drawable);
			// Right TextView
			int bar_right_visibility = a.getInteger(R.styleable.CMTitleBar_bar_right_visibility, -1);
			String bar_right_text = a.getString(R.styleable.CMTitleBar_bar_right_text);
			int bar_right_text_color = a.getColor(R.styleable.CMTitleBar_bar_right_text_color, -1);
			float bar_right_text_size = a.getDimension(R.styleable.CMTitleBar_bar_right_text_size, -1);
			Drawable bar_right_drawable = a.getDrawable(R.styleable.CMTitleBar_bar_right_drawable);
			//set Bar Background
			if(bar_background != null){
				mViewBar.setBackground(bar_background);
			}
			// Set Title
			if(!TextUtils.isEmpty(bar_title_text)){
				mTitleTextView.setText(bar_title_text);
			}
			if(a.hasValue(R.styleable.CMTitleBar_bar_title_text_color)){
				mTitleTextView.setTextColor(bar_title_text_color);
			}
			if(bar_title_text_size > -1){
				// getDimension already returns pixels, so the unit is PX. With bar_title_text_size
				// of 18sp at a density scale of 2, the value is 36; passing it as sp would scale
				// it again to 72 pixels.
				mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bar_title_text_size);
			}
			// Set Left TextView
			if(bar_left_visibility > -1){
				// 0, 1 and 2 map to visible, invisible and gone; any other value leaves the
				// layout's visibility unchanged.
				switch (bar_left_visibility) {
				case 0:
					mBackTextView.setVisibility(View.VISIBLE);
					break;
				case 1:
					mBackTextView.setVisibility(View.INVISIBLE);
					break;
				case 2:
					mBackTextView.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
			if(!TextUtils.isEmpty(bar_left_text)){
				mBackTextView.setText(bar_left_text);
			}
			if(a.hasValue(R.styleable.CMTitleBar_bar_left_text_color)){
				mBackTextView.setTextColor(bar_left_text_color);
			}
			if(bar_left_text_size > -1){
				mBackTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bar_left_text_size);
			}
			if(bar_left_drawable != null){
				// setCompoundDrawables uses the drawable's own bounds, so they are set to its
				// minimum width and height before it is attached.
				bar_left_drawable.setBounds(0, 0, bar_left_drawable.getMinimumWidth(), bar_left_drawable.getMinimumHeight());
				mBackTextView.setCompoundDrawables(bar_left_drawable, null, null, null);
			}
			// Set Right TextView
			if(bar_right_visibility > -1){
				switch (bar_right_visibility) {
				case 0:
					mMoreTextView.setVisibility(View.VISIBLE);
					break;
				case 1:
					mMoreTextView.setVisibility(View.INVISIBLE);
					break;
				case 2:
					mMoreTextView.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
			if(!TextUtils.isEmpty(bar_right_text)){
				mMoreTextView.setText(bar_right_text);
			}
			if(a.hasValue(R.styleable.CMTitleBar_bar_right_text_color)){
				mMoreTextView.setTextColor(bar_right_text_color);
			}
			if(bar_right_text_size > -1){
				mMoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bar_right_text_size);
			}
			if(bar_right_drawable != null){
				bar_right_drawable.setBounds(0, 0, bar_right_drawable.getMinimumWidth(), bar_right_drawable.getMinimumHeight());
				// The right drawable also goes in the left slot, ahead of the more view's text.
				mMoreTextView.setCompoundDrawables(bar_right_drawable, null, null, null);
			}
		} finally {
			// The TypedArray is returned to the system in finally, so it is released even if an
			// attribute lookup throws. It must not be read afterwards.
			a.recycle();
		}
	}

	
}
