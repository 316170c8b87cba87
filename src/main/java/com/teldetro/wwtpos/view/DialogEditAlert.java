/*
 * Shows a modal dialog with a single editable text field, an optional title, an optional message
 * and up to two buttons. setInput pre-fills the field and getInput reads it back. The remaining
 * chained setters set flags that show() turns into view visibility through setLayout. A button
 * click calls the caller's listener before dismissing, which lets the listener read the entered
 * value.
 */
package com.teldetro.wwtpos.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.teldetro.wwtpos.R;

public class DialogEditAlert {

	private Context context;
	public Dialog dialog;

	public TextView title;
	public TextView message;
	private EditText editText;
	public TextView cancle, ok;
	private View hline;

	private boolean showTitle = false;
	private boolean showMsg = false;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	/**
	 * Finds each view once after the layout is set. The dialog begins non-cancellable, so only a
	 * button or an explicit setCancelable(true) lets it close.
	 */
	public DialogEditAlert(Context context) {
		dialog = new Dialog(context, R.style.dialogiosalert);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_edit_alert);


		title = window.findViewById(R.id.tv_title);
		message = window.findViewById(R.id.tv_message);
		editText = window.findViewById(R.id.et_money);
		cancle = window.findViewById(R.id.btn_cancel);
		ok = window.findViewById(R.id.btn_ok);
		hline = window.findViewById(R.id.hline);

		dialog.setCancelable(false);
	}

	public DialogEditAlert setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public DialogEditAlert setTitle(String titleStr) {
		showTitle = true;
		if ("".equals(titleStr)) {
			title.setText("标题");
		} else {
			title.setText(titleStr);
		}
		return this;
	}

	public DialogEditAlert setMessage(String messageStr) {
		showMsg = true;
		if ("".equals(messageStr)) {
			message.setText("内容");
		} else {
			message.setText(messageStr);
		}
		return this;
	}

	/**
	 * Fills the field and moves the cursor to the end of the text. For example, input "12.5"
	 * leaves the cursor at index 4, so typing appends. Both branches write the field, so an empty
	 * string clears any earlier text.
	 */
	public DialogEditAlert setInput(String inputStr){
		if ("".equals(inputStr)){
			editText.setText("");
		}else {
			editText.setText(inputStr);
		}
		editText.setSelection(editText.getText().toString().length());
		return  this;
	}

	public DialogEditAlert setPositiveButton(String text, final View.OnClickListener listener) {
		showPosBtn = true;
		if ("".equals(text)) {
			ok.setText("确定");
		} else {
			ok.setText(text);
		}
		// A new handler replaces any earlier one. With a null listener the button only dismisses.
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

	public DialogEditAlert setNegativeButton(String text, final View.OnClickListener listener) {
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
	 * Returns the field's text when called, or an empty string if it is blank.
	 */
	public String getInput(){
		return editText.getText().toString();
	}

	/**
	 * Title and message are hidden together only if neither was set. The button rules hide
	 * everything first, then show the button, or buttons, that were configured.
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

		// With no configured button, a placeholder positive button that just dismisses keeps a
		// non-cancellable dialog closable.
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

		// Both buttons are visible here, so the divider between them is shown as well.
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
	 * Visibility is computed from the flags at this moment, so setters called afterwards have no
	 * visible effect until show() is called again.
	 */
	public void show() {
		setLayout();
		dialog.show();

	}

	public void dismiss() {
		dialog.dismiss();
	}

}
