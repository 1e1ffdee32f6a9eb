package com.common.ui;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Touch listeners that turn a tap on a compound drawable of a TextView into onDrawableClick. Any
 * other touch returns false, so the view's own click listener still gets it.
 */
public abstract class DrawableClickListener implements View.OnTouchListener {
	private static final int LEFT = 0;
	private static final int RIGHT = 2;

	private final TextView view;
	private final int side;

	private DrawableClickListener(TextView view, int side) {
		this.view = view;
		this.side = side;
	}

	public abstract boolean onDrawableClick();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Drawable drawable = view.getCompoundDrawables()[side];
		if (drawable == null)
			return false;
		int width = drawable.getBounds().width();
		boolean onDrawable = side == LEFT ? event.getX() <= view.getPaddingLeft() + width
				: event.getX() >= view.getWidth() - view.getPaddingRight() - width;
		// The whole touch on the drawable is kept from the view; its lift is the click.
		if (!onDrawable)
			return false;
		return event.getAction() != MotionEvent.ACTION_UP || onDrawableClick();
	}

	public static abstract class LeftDrawableClickListener extends DrawableClickListener {
		public LeftDrawableClickListener(TextView view) {
			super(view, LEFT);
		}
	}

	public static abstract class RightDrawableClickListener extends DrawableClickListener {
		public RightDrawableClickListener(TextView view) {
			super(view, RIGHT);
		}
	}
}
