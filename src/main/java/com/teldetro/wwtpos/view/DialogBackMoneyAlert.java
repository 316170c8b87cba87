/*
 * Shows a modal dialog with two input fields, an order id and a transaction id, plus an optional
 * title, an optional message and up to two buttons. Chained setters fill in the text, register
 * click handlers and set flags. show() turns those flags into view visibility before displaying
 * the dialog. Each button runs the caller's listener and then dismisses, so the listener can read
 * both fields through the getters before the dialog closes.
 */
package com.teldetro.wwtpos.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.teldetro.wwtpos.R;

public class DialogBackMoneyAlert {

	private Context context;
	public Dialog dialog;

	public TextView title;
	public TextView message;
	private EditText et_orderId;
	private EditText et_transId;
	public TextView cancle, ok;
	private View hline;

	private boolean showTitle = false;
	private boolean showMsg = false;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	/**
	 * The view lookups happen once here. The dialog stays non-cancellable until
	 * setCancelable(true) is called.
	 */
	public DialogBackMoneyAlert(Context context) {
		dialog = new Dialog(context, R.style.dialogiosalert);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_backmoney_alert);


		title = window.findViewById(R.id.tv_title);
		message = window.findViewById(R.id.tv_message);
		et_orderId = window.findViewById(R.id.et_orderId);
		et_transId = window.findViewById(R.id.et_transId);
		cancle = window.findViewById(R.id.btn_cancel);
		ok = window.findViewById(R.id.btn_ok);
		hline = window.findViewById(R.id.hline);

		dialog.setCancelable(false);
	}

	public DialogBackMoneyAlert setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public DialogBackMoneyAlert setTitle(String titleStr) {
		showTitle = true;
		// Only an exact empty string gets placeholder text. Any other value, null included, is
		// passed on as is.
		if ("".equals(titleStr)) {
			title.setText("标题");
		} else {
			title.setText(titleStr);
		}
		return this;
	}

	public DialogBackMoneyAlert setMessage(String messageStr) {
		showMsg = true;
		if ("".equals(messageStr)) {
			message.setText("内容");
		} else {
			message.setText(messageStr);
		}
		return this;
	}

	public DialogBackMoneyAlert setPositiveButton(String text, final View.OnClickListener listener) {
		showPosBtn = true;
		if ("".equals(text)) {
			ok.setText("确定");
		} else {
			ok.setText(text);
		}
		// The caller's listener runs before dismiss, so the entered ids are still on screen while
		// it runs.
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

	public DialogBackMoneyAlert setNegativeButton(String text, final View.OnClickListener listener) {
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
	 * Returns whatever is typed at the moment of the call, an empty string when the field is
	 * blank.
	 */
	public String getOrderId(){
		return et_orderId.getText().toString();
	}

	public String getTransId(){
		return et_transId.getText().toString();
	}

	/**
	 * Resets both buttons and the divider to hidden, then re-enables them from the button flags.
	 * For example, with only setNegativeButton called, just the cancel button shows and the
	 * divider stays hidden.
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

		// When no button was configured, the positive button gets placeholder text and a
		// dismiss-only handler, so the dialog always has a way to close.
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
	 * Layout is derived from the current flags each time, so all setters must be called before
	 * this.
	 */
	public void show() {
		setLayout();
		dialog.show();

	}

	public void dismiss() {
		dialog.dismiss();
	}

}
