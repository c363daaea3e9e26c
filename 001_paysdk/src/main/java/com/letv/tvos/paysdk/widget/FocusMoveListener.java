package com.letv.tvos.paysdk.widget;

/**
 * Told by {@link PaymentScrollView} where focus went.
 */
public interface FocusMoveListener {
	/**
	 * @param isAdd true when a view inside the scroll view gained focus
	 * @param lastScreenLocation the window location (x, y) of the view that gained focus
	 */
	void onFocusMove(Boolean isAdd, int[] lastScreenLocation);
}
