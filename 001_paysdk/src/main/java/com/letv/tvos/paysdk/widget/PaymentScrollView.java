/*
 * Scrolls by moving its own scrollY: onMeasure gives it the full height of its rows, and
 * requestChildFocus shifts the offset whenever focus enters a row.
 */
package com.letv.tvos.paysdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical list of payment rows (one child per row of up to three payment types). When a view
 * inside it gains focus, the list scrolls that row into sight and tells its
 * {@link FocusMoveListener} where the focused view now is in the window.
 */
public class PaymentScrollView extends LinearLayout {

	private FocusMoveListener focusMoveListener;

	public PaymentScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setFocusMoveListener(FocusMoveListener listener) {
		focusMoveListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Rows keep their full height, however many there are; those below are scrolled to.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// resolveSize caps the reported height to what the parent allows, while the rows keep the
		// unbounded heights measured just before.
		setMeasuredDimension(getMeasuredWidth(), resolveSize(getMeasuredHeight(), heightMeasureSpec));
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		// child is the row that holds the focused item.
		int visibleHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (visibleHeight > 0) {
			// With 300 px visible and top padding 0, a row spanning 280 to 380 at scrollY 0
			// overflows by 80, so scrollTo(0, 80) lines its bottom up with the visible bottom; a
			// row above the top is lined up with the top instead.
			if (child.getBottom() - getScrollY() > visibleHeight + getPaddingTop()) {
				scrollTo(0, child.getBottom() - visibleHeight - getPaddingTop());
			} else if (child.getTop() - getScrollY() < getPaddingTop()) {
				scrollTo(0, child.getTop() - getPaddingTop());
			}
		}
		int[] location = new int[2];
		focused.getLocationInWindow(location);
		focusMoveListener.onFocusMove(true, location);
	}
}
