/*
 * Shows the available payment methods as a focus-driven grid of rows, with at most three cells per
 * row. onAttach takes the order from the arguments and the switcher and data source from the host
 * activity. loadPaymentTypes uses the cached list when it is non-empty; otherwise it requests the
 * list, and PaymentTypeListener calls buildPaymentRows once data arrives. 30 ms after the fragment
 * is shown, PayWayHandler records positions, which onFocusMove then uses to slide a focus frame to
 * each newly focused cell.
 */
package com.letv.tvos.paysdk.appmodule.payway;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.letv.tvos.paysdk.R;
import com.letv.tvos.paysdk.application.activity.BaseFragment;
import com.letv.tvos.paysdk.application.network.HttpRequestManager;
import com.letv.tvos.paysdk.application.network.IRequest;
import com.letv.tvos.paysdk.application.network.RequestMaker;
import com.letv.tvos.paysdk.application.util.DeviceUtil;
import com.letv.tvos.paysdk.appmodule.ClickEventListener;
import com.letv.tvos.paysdk.appmodule.PaymentTypeHolder;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvOrder;
import com.letv.tvos.paysdk.appmodule.payway.model.PaymentTypeModel;
import com.letv.tvos.paysdk.widget.AsyncImageView;
import com.letv.tvos.paysdk.widget.FocusMoveListener;
import com.letv.tvos.paysdk.widget.PaymentScrollView;

import java.util.List;

/**
 * 支付方式列表
 *
 */
public final class PayWayFragment extends BaseFragment implements FocusMoveListener {

	/** 延迟获取位置信息的Handler */
	private Handler handler = new PayWayHandler(this);

	/** 支付界面切换的listener **/
	ClickEventListener switcher;

	/** 数据提供者 **/
	PaymentTypeHolder dataSource;

	/** 当前数据订单 **/
	LetvOrder order;

	/** 顶层的滚动列表 **/
	PaymentScrollView scrollView;

	/** 控制控件聚焦的焦点View **/
	View focusView;

	/** 位置信息数据，焦点View的位置信息 **/
	float focusX, focusY;

	/** 滚动列表在屏幕位置信息 **/
	int[] screenLocation = new int[2];

	/** 焦点View横向偏移量 **/
	private float horizontalOffset;

	/** 焦点View纵向偏移量 **/
	private float verticalOffset;

	/** 每行的宽度 **/
	private int itemWidth;

	/** 每行的间距 **/
	private int rowMargin;

	/** 界面数据 **/
	List<PaymentTypeModel> paymentTypes;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getArguments() must be non-null and hold the order under this key.
		order = (LetvOrder) getArguments().getSerializable("LetvOrderImpl");
		// The host activity must implement both interfaces. If it does not, the cast exception is
		// printed and one or both fields stay null. A null dataSource sends loadPaymentTypes
		// straight to the network.
		try {
			switcher = (ClickEventListener) activity;
			dataSource = (PaymentTypeHolder) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onShown() {
		super.onShown();
		// The delay gives layout a moment before PayWayHandler reads window and view positions.
		handler.sendEmptyMessageDelayed(0, 30);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 加载界面XML文件
		View rootView = inflater.inflate(R.layout.fragment_pay_way, null);
		// 获取滚动界面对象
		scrollView = (PaymentScrollView) rootView.findViewById(R.id.psv_payment);
		// ScrollView中获取焦点的对象
		focusView = rootView.findViewById(R.id.vw_focus_move);
		// 获取每行的宽度
		itemWidth = (int) getActivity().getResources().getDimension(R.dimen.s_961);
		// 获取每行的间距
		rowMargin = (int) getActivity().getResources().getDimension(R.dimen.s_45);
		// Both offsets adjust the focus frame's target in onFocusMove.
		horizontalOffset = getActivity().getResources().getDimension(R.dimen.s_22);
		verticalOffset = getActivity().getResources().getDimension(R.dimen.s_13);
		// 设置界面的焦点切换
		scrollView.setFocusMoveListener(this);
		// 从网络或者缓存获取界面数据信息
		loadPaymentTypes();
		return rootView;
	}

	/** 下载或加载支付方式数据 */
	final void loadPaymentTypes() {
		// Loading is hidden only when a data source exists; on the network path
		// PaymentTypeListener hides it.
		if (dataSource != null) {
			paymentTypes = dataSource.getPaymentTypes();
			hideLoading();
		}
		// A null or empty cached list falls back to a network request, whose listener builds the
		// rows later.
		if (paymentTypes == null || getPaymentTypeCount() <= 0) {
			IRequest request = RequestMaker.getInstance().getPaymentType();
			HttpRequestManager.getInstance().start(request, new PaymentTypeListener(this, request));
			DeviceUtil.isNetDeviceAvailable(getActivity());
		} else {
			buildPaymentRows();
		}
	}

	/** 根据数据构建界面 */
	final void buildPaymentRows() {
		// 通过循环构建每行数据
		for (int rowIndex = 0; rowIndex < getRowCount(); rowIndex++) {
			// Each row is a horizontal layout itemWidth wide, with rowMargin below it.
			LinearLayout itemsLayout = new LinearLayout(getActivity());
			LayoutParams params = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
			params.bottomMargin = rowMargin;
			itemsLayout.setLayoutParams(params);
			// 循环添加左中右各个View
			for (int columnIndex = 0; columnIndex < getRowItemCount(rowIndex); columnIndex++) {
				View itemView = View.inflate(getActivity(), R.layout.item_payment, null);
				int itemViewId = getItemId(rowIndex, columnIndex);
				itemView.setId(itemViewId);
				// 设置右边缘控制器，不允许向右移动，表明是最后一个子元素
				if (rowIndex == getRowCount() - 1 && columnIndex == getRowItemCount(rowIndex) - 1) {
					// The very last cell points its right focus at itself, so pressing right there
					// goes nowhere.
					itemView.setNextFocusRightId(itemViewId);
				}
				// 添加相邻控制焦点表示
				initNextFocusId(itemView, rowIndex, columnIndex);
				// 填充数据
				PaymentItemHolder holder = new PaymentItemHolder();
				holder.logo = (AsyncImageView) itemView.findViewById(R.id.aiv_logo);
				holder.description = (TextView) itemView.findViewById(R.id.tv_desc);
				itemView.setTag(holder);
				// The flat list maps to the grid three per row, so row 1, column 2 reads index 5.
				int index = rowIndex * 3 + columnIndex;
				PaymentTypeModel tempPaymentType = paymentTypes.get(index);
				if (null != tempPaymentType) {
					holder.paymentType = tempPaymentType;
					holder.logo.setImageResource(R.drawable.letv_payment_default);
					holder.logo.setImageUrl(tempPaymentType.logoUrl);
					holder.description.setText(tempPaymentType.name);
				}
				itemView.setOnFocusChangeListener(new ItemFocusListener(this));
				itemView.setOnClickListener(new ItemClickListener(this));
				// 添加到布局中
				itemsLayout.addView(itemView);
			}
			// After all rows are added, the first cell of the first row takes focus, and only then
			// does the focus frame become visible.
			scrollView.addView(itemsLayout);
		}
		((ViewGroup) scrollView.getChildAt(0))// 获取一行数据
				.getChildAt(0)// 获取第一个支付方式
				.requestFocus();// 设置焦点
		focusView.setVisibility(View.VISIBLE);
	}

	private void initNextFocusId(View itemView, int rowIndex, int columnIndex) {
		// 只有每行首尾的View需要跨行焦点转换
		if (rowIndex >= getRowCount() || rowIndex < 0 || (columnIndex != 0 && columnIndex != 2)) {
			return;
		}
		switch (columnIndex) {
		case 0:
			// Left from column 0 goes to the last cell of the row above. For row 0, getItemId
			// returns 0, and the default left focus is kept.
			int leftId = getItemId(rowIndex - 1, 2);
			if (leftId != 0) {
				itemView.setNextFocusLeftId(leftId);
			}
			break;
		case 2:
			// Right from column 2 goes to the first cell of the next row. For the last row,
			// getItemId returns 0, and nothing is set.
			int rightId = getItemId(rowIndex + 1, 0);
			if (rightId != 0) {
				itemView.setNextFocusRightId(rightId);
			}
			break;
		}
	}

	/**
	 * 通过Row和Column获取对应的ViewId
	 * 
	 * @param row
	 * @param column
	 * @return
	 */
	private int getItemId(int row, int column) {
		// 0 is the "no cell" result, which callers check before linking focus.
		if (row < 0 || row >= getRowCount() || column < 0 || column >= 3) {
			return 0;
		}
		// View ids are spaced 52000 apart per row: row 0, column 0 gives 52000, and row 2, column
		// 1 gives 156001.
		return (row + 1) * 52000 + column;
	}

	/** 获取指定行的数据个数 */
	private int getRowItemCount(int rowIndex) {
		// With 7 types, row 0 gets 3 (3 < 7), row 1 gets 3 (6 < 7), and row 2 gets 7 - 6 = 1. With
		// exactly 6 types, row 1 gets 6 - 3 = 3.
		return (rowIndex + 1) * 3 < getPaymentTypeCount() ? 3 : getPaymentTypeCount() - rowIndex * 3;
	}

	/** 获取可展示的行数 */
	private int getRowCount() {
		int rowCount = 0;
		if (getPaymentTypeCount() > 0) {
			// Rounds up in division by three: 7 types give 6/3+1 = 3 rows, 6 give 2, and 0 gives
			// 0.
			rowCount = (getPaymentTypeCount() - 1) / 3 + 1;
		}
		return rowCount;
	}

	/** 获取支付类型数目 */
	final int getPaymentTypeCount() {
		int result = 0;
		if (null != paymentTypes) {
			result = paymentTypes.size();
		}
		return result;
	}

	/** 滚动View回调控制焦点 */
	@Override
	public void onFocusMove(Boolean isAdd, int[] lastScreenLocation) {
		// The callback does nothing when isAdd is false.
		if (isAdd) {
			// The array is changed in place. The float offset is added and then truncated to int.
			// y becomes relative to the scroll view's top, less verticalOffset: a cell at y=400
			// with the view at 100 and an offset of 13 gives 287.
			lastScreenLocation[0] += horizontalOffset;
			lastScreenLocation[1] -= screenLocation[1] + verticalOffset;
			focusView.clearAnimation();
			ObjectAnimator xAnimator = ObjectAnimator.ofFloat(focusView, "x", focusX, lastScreenLocation[0]);
			ObjectAnimator yAnimator = ObjectAnimator.ofFloat(focusView, "y", focusY, lastScreenLocation[1]);
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(xAnimator, yAnimator);
			animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
			animatorSet.setDuration(200);
			animatorSet.start();
			// The targets are stored so the next animation starts from here, even if this one has
			// not finished.
			focusX = lastScreenLocation[0];
			focusY = lastScreenLocation[1];
		}
	}

}
