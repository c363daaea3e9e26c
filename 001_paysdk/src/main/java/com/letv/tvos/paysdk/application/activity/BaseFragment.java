/*
 * Keeps at most one ProgressBar, placed straight into the activity's content frame; the
 * loadingView field is both the handle and the guard that makes show and hide idempotent.
 */
package com.letv.tvos.paysdk.application.activity;

import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Base of the SDK's fragments: a loading indicator over the activity's content, and onShown once
 * the fragment's view is on screen.
 */
public class BaseFragment extends Fragment {

	/** 加载中的进度条，显示时位于Activity内容的中央 */
	private ProgressBar loadingView;

	/**
	 * Shows the loading indicator. It can be called before the fragment's view exists, and a
	 * second call while it shows does nothing.
	 */
	public void showLoading() {
		// A null activity means the fragment is detached and there is no content frame to add to.
		if (loadingView != null || getActivity() == null) {
			return;
		}
		ViewGroup content = (ViewGroup) getActivity().findViewById(android.R.id.content);
		loadingView = new ProgressBar(getActivity());
		// Not focusable, so key navigation cannot land on the spinner.
		loadingView.setFocusable(false);
		content.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/** 隐藏加载进度条，未显示时什么都不做 */
	public void hideLoading() {
		if (loadingView == null) {
			return;
		}
		if (loadingView.getParent() != null) {
			((ViewGroup) loadingView.getParent()).removeView(loadingView);
		}
		// Cleared whether or not the bar still had a parent, so the next showLoading adds a fresh
		// one.
		loadingView = null;
	}

	/**
	 * Called each time the fragment resumes, when its view is attached and shown.
	 */
	public void onShown() {
	}

	@Override
	public void onResume() {
		super.onResume();
		onShown();
	}

	@Override
	public void onDestroyView() {
		// The bar lives in the activity, so without this it would outlast the fragment's view.
		hideLoading();
		super.onDestroyView();
	}
}
