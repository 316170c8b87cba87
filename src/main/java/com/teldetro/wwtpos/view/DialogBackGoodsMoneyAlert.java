/*
 * Builds a modal dialog that collects an order id, a transaction id and an amount, with an
 * optional title, an optional message and up to two buttons. Each setter returns the same object
 * so calls can be chained, and each records a flag that show() reads through setLayout to decide
 * which views appear. A button click runs the caller's listener first and then closes the dialog,
 * so the listener can still read the typed values through the getters. Setters must run before
 * show(), because visibility is only computed there.
 */
package com.teldetro.wwtpos.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.teldetro.wwtpos.R;

public class DialogBackGoodsMoneyAlert {

	private Context context;
	public Dialog dialog;

	public TextView title;
	public TextView message;
	private EditText et_orderId;
	private EditText et_transId;
	private EditText et_amount;
	public TextView cancle, ok;
	private View hline;

	private boolean showTitle = false;
	private boolean showMsg = false;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	/**
	 * Loads the layout into the dialog's window and looks up every view once. The dialog starts
	 * non-cancellable, so back presses and outside touches do not close it unless
	 * setCancelable(true) is called later.
	 */
	public DialogBackGoodsMoneyAlert(Context context) {
		dialog = new Dialog(context, R.style.dialogiosalert);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_backgoodsmoney_alert);


		title = window.findViewById(R.id.tv_title);
		message = window.findViewById(R.id.tv_message);
		et_orderId = window.findViewById(R.id.et_orderId);
		et_transId = window.findViewById(R.id.et_transId);
		et_amount = window.findViewById(R.id.et_amount);
		cancle = window.findViewById(R.id.btn_cancel);
		ok = window.findViewById(R.id.btn_ok);
		hline = window.findViewById(R.id.hline);

		dialog.setCancelable(false);
	}

	public DialogBackGoodsMoneyAlert setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public DialogBackGoodsMoneyAlert setTitle(String titleStr) {
		showTitle = true;
		// An empty string falls back to fixed placeholder text. Any other value, null included,
		// goes to the view unchanged.
		if ("".equals(titleStr)) {
			title.setText("标题");
		} else {
			title.setText(titleStr);
		}
		return this;
	}

	public DialogBackGoodsMoneyAlert setMessage(String messageStr) {
		showMsg = true;
		if ("".equals(messageStr)) {
			message.setText("内容");
		} else {
			message.setText(messageStr);
		}
		return this;
	}

	/**
	 * Replaces any click handler set earlier on this button. A null listener leaves a button that
	 * only closes the dialog.
	 */
	public DialogBackGoodsMoneyAlert setPositiveButton(String text, final View.OnClickListener listener) {
		showPosBtn = true;
		if ("".equals(text)) {
			ok.setText("确定");
		} else {
			ok.setText(text);
		}
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}

	public DialogBackGoodsMoneyAlert setNegativeButton(String text, final View.OnClickListener listener) {
		showNegBtn = true;
		if ("".equals(text)) {
			cancle.setText("取消");
		} else {
			cancle.setText(text);
		}
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}

	/**
	 * Reads the field's current text at call time, giving an empty string if nothing was typed.
	 */
	public String getOrderId(){
		return et_orderId.getText().toString();
	}

	public String getTransId(){
		return et_transId.getText().toString();
	}

	public String getAmount(){
		return et_amount.getText().toString();
	}

	/**
	 * Title and message are both hidden only when neither setter was called. The buttons are first
	 * all hidden, then shown again according to the two button flags.
	 */
	private void setLayout() {
		if (!showTitle && !showMsg) {
			title.setVisibility(View.GONE);
			message.setVisibility(View.GONE);
		}


		if (showTitle) {
			title.setVisibility(View.VISIBLE);
		}

		if (showMsg) {
			message.setVisibility(View.VISIBLE);
		}

		ok.setVisibility(View.GONE);
		cancle.setVisibility(View.GONE);
		hline.setVisibility(View.GONE);

		// With no button configured, a positive button with placeholder text that only dismisses
		// is shown, so a non-cancellable dialog can still be closed.
		if (!showPosBtn && !showNegBtn) {
			ok.setText("确定");
			ok.setVisibility(View.VISIBLE);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		// The divider is shown only when both buttons are visible.
		if (showPosBtn && showNegBtn) {
			ok.setVisibility(View.VISIBLE);
			cancle.setVisibility(View.VISIBLE);
			hline.setVisibility(View.VISIBLE);
		}

		if (showPosBtn && !showNegBtn) {
			ok.setVisibility(View.VISIBLE);
		}

		if (!showPosBtn && showNegBtn) {
			cancle.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Setters called after this point do not change which views are visible until show() runs
	 * again.
	 */
	public void show() {
		setLayout();
		dialog.show();

	}

	public void dismiss() {
		dialog.dismiss();
	}

}
