/*
 * A dialog in the Transparent style with one hint text and one button. Clicking the button calls
 * the listener's onReload, and a null listener makes the click do nothing. One constructor shows
 * the caller's hint under a "sure" label; the other shows the load-failure text under a "reload"
 * label.
 */
package com.letv.tvos.paysdk.appmodule;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.letv.tvos.paysdk.R;

/**
 * 重新加载数据的 对话框
 */
public final class ReloadDialog extends Dialog implements OnClickListener {
	/**
	 * Null is allowed; onClick checks it before calling.
	 */
	private ReloadListener listener;

	/**
	 * 携带提示信息
	 */
	public ReloadDialog(Context context, ReloadListener listener, String msgHint) {
		super(context, R.style.Transparent);
		this.listener = listener;
		View contentView = View.inflate(context, R.layout.dialog_reload, null);
		TextView tvHint = (TextView) contentView.findViewById(R.id.tv_load_desc);
		// The hint text comes from the caller as-is, in place of the default load-failure string.
		tvHint.setText(msgHint);
		Button btnReload = (Button) contentView.findViewById(R.id.bt_reload);
		btnReload.setText(context.getResources().getString(
				R.string.letv_pay_sdk_sure));
		btnReload.setOnClickListener(this);
		setContentView(contentView);
	}

	public ReloadDialog(Context context, ReloadListener listener) {
		super(context, R.style.Transparent);
		this.listener = listener;
		View contentView = View.inflate(context, R.layout.dialog_reload, null);

		Button btnReload = (Button) contentView.findViewById(R.id.bt_reload);
		btnReload.setText(context.getResources().getString(
				R.string.letv_pay_sdk_reload));
		btnReload.setOnClickListener(this);
		TextView tvLoadDesc = (TextView) contentView.findViewById(R.id.tv_load_desc);
		tvLoadDesc.setText(context.getResources().getString(
				R.string.letv_pay_sdk_load_failure));
		setContentView(contentView);
	}

	/**
	 * Only notifies the listener; the dialog is not dismissed here.
	 */
	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onReload();
		}
	}
}
